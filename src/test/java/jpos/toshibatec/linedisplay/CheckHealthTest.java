package jpos.toshibatec.linedisplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import jpos.JposConst;

import org.junit.Test;

/** checkHealth on the LIUST-A10; the interactive one shows its dialog (run under Xvfb). */
public class CheckHealthTest
{
  private static JButton button(Container container, String text)
  {
    for (Component component : container.getComponents())
    {
      if (component instanceof JButton && text.equals(((JButton) component).getText()))
      {
        return (JButton) component;
      }
      JButton inside = component instanceof Container ? button((Container) component, text) : null;
      if (inside != null)
      {
        return inside;
      }
    }
    return null;
  }

  /** Presses the button of that text on the dialog once it shows. */
  private static void press(String text) throws Exception
  {
    for (int tries = 0; tries < 100; tries++)
    {
      for (Window window : Window.getWindows())
      {
        JButton button = window instanceof JDialog && window.isShowing() ? button(window, text) : null;
        if (button != null)
        {
          SwingUtilities.invokeAndWait(button::doClick);
          return;
        }
      }
      Thread.sleep(100);
    }
    throw new AssertionError("no dialog with " + text);
  }

  @Test(timeout = 30000)
  public void checkHealth() throws Exception
  {
    String got = DisplayStandIn.received("LIUST-A10", "LIUST-A10", control -> {
      DisplayStandIn.refused(control, c -> c.checkHealth(JposConst.JPOS_CH_INTERNAL));
      assertEquals("Internal HCheck: Illegal", control.getCheckHealthText());
      Thread user = new Thread(() -> {
        try
        {
          press("Indicates ANK Code");
          Thread.sleep(1500);
          press("OK");
        }
        catch (Exception e)
        {
          throw new IllegalStateException(e);
        }
      });
      user.start();
      control.checkHealth(JposConst.JPOS_CH_INTERACTIVE);
      user.join();
      assertEquals("Interactive HCheck:Successful", control.getCheckHealthText());
    });
    // the ANK test shows a row of each character, one every 500 ms
    assertTrue(got.contains("!!!!!!!!!!!!!!!!!!!!\n\r\"\"\"\"\"\"\"\"\"\"\"\"\"\"\"\"\"\"\"\""));
  }
}
