package jpos.toshibatec.linedisplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import jpos.JposConst;
import jpos.LineDisplay;
import jpos.LineDisplayConst;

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

  /** Presses the button of that text on the dialog once it shows, or closes the dialog by its window button. */
  private static void press(String text, boolean close) throws Exception
  {
    for (int tries = 0; tries < 100; tries++)
    {
      for (Window window : Window.getWindows())
      {
        JButton button = window instanceof JDialog && window.isShowing() ? button(window, close ? "OK" : text) : null;
        if (button != null)
        {
          SwingUtilities.invokeAndWait(close ? () -> window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING)) : button::doClick);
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
      interactive(control, "Indicates ANK Code", "Indicates Descriptors", "OK");
      assertEquals("Interactive HCheck:Successful", control.getCheckHealthText());
      // a check closed by the window button has no result and stops the ANK test
      interactive(control, "Indicates ANK Code", null);
      assertEquals("", control.getCheckHealthText());
      control.displayText("end", LineDisplayConst.DISP_DT_NORMAL);
      Thread.sleep(1000);
    });
    // the ANK test shows a row of each character, one every 500 ms
    assertTrue(got.contains("!!!!!!!!!!!!!!!!!!!!\n\r\"\"\"\"\"\"\"\"\"\"\"\"\"\"\"\"\"\"\"\""));
    // once the descriptors are shown, no ANK row follows until the second check starts
    int descriptors = got.indexOf("\u001b\\?LT8");
    assertFalse(got.substring(descriptors, got.indexOf("!!!!", descriptors)).contains("\n\r"));
    assertTrue(got.endsWith("end"));
  }

  /** Runs the interactive check, pressing those buttons 1.5 s apart; null closes the dialog. */
  private static void interactive(LineDisplay control, String... buttons) throws Exception
  {
    Thread user = new Thread(() -> {
      try
      {
        for (String button : buttons)
        {
          press(button, button == null);
          Thread.sleep(1500);
        }
      }
      catch (Exception e)
      {
        throw new IllegalStateException(e);
      }
    });
    user.start();
    control.checkHealth(JposConst.JPOS_CH_INTERACTIVE);
    user.join();
  }
}
