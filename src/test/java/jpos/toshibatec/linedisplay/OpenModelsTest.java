package jpos.toshibatec.linedisplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import jpos.JposConst;
import jpos.JposException;
import jpos.LineDisplay;
import jpos.LineDisplayConst;

import org.junit.Test;

/** Opens each model through the JavaPOS loader and the control, as the example does. */
public class OpenModelsTest
{
  private static final String CLEAR = "\u001bR\u0002\u001b[2J";

  private static String show(String logicalName, String text) throws Exception
  {
    return DisplayStandIn.received(logicalName, logicalName,
        control -> control.displayTextAt(0, 0, text, LineDisplayConst.DISP_DT_NORMAL));
  }

  @Test
  public void eachModelShowsText() throws Exception
  {
    assertEquals(CLEAR + "\u001b[1;1HTotal 12.50\u001b[0m", show("LIUST-53", "Total 12.50"));
    assertEquals(CLEAR + "\u001b[1;1HTotal 12.50", show("LIUST-A10", "Total 12.50"));
    assertEquals(CLEAR + "\u001b[1;1HTotal 12.50", show("LIUST-C10BI", "Total 12.50"));
    assertEquals("\f      12.50 ", show("WD-111", "Total 12.50"));
  }

  @Test
  public void otherProductNameIsRefusedAtOpen() throws Exception
  {
    try
    {
      DisplayStandIn.enable("OtherProduct");
      fail("opened a productName that is not TECLineDisplay");
    }
    catch (JposException e)
    {
      assertEquals(JposConst.JPOS_E_NOEXIST, e.getErrorCode());
    }
  }

  /** a claim refused by a baud rate the port refuses, or by a country code the display lacks, frees the port */
  @Test
  public void portIsFreeAfterARefusedClaim() throws Exception
  {
    String[][] refused = {{"LIUST-53", "LIUST-53-12345"}, {"LIUST-A10", "LIUST-A10-12345"},
        {"LIUST-C10BI", "LIUST-C10BI-12345"}, {"WD-111", "WD-111-12345"}, {"LIUST-A10", "LIUST-A10-50"}};
    for (String[] entry : refused)
    {
      DisplayStandIn display = new DisplayStandIn(entry[0]);
      try
      {
        LineDisplay control = new LineDisplay();
        control.open(entry[1]);
        DisplayStandIn.refused(control, c -> c.claim(1000));
        control.close();
        DisplayStandIn.close(DisplayStandIn.enable(entry[0]));
      }
      finally
      {
        display.stop();
      }
    }
  }
}
