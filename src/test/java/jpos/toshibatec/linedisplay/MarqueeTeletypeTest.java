package jpos.toshibatec.linedisplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import jpos.LineDisplay;
import jpos.LineDisplayConst;

import org.junit.Test;

/** The window thread: a marquee that runs and stops, and teletype output. */
public class MarqueeTeletypeTest
{
  @Test(timeout = 20000)
  public void marqueeStopsWhenTypeIsSetToNone() throws Exception
  {
    for (String model : new String[] {"LIUST-53", "LIUST-A10"})
    {
      DisplayStandIn display = new DisplayStandIn(model);
      try
      {
        LineDisplay control = DisplayStandIn.enable(model);
        control.createWindow(0, 0, 2, 20, 2, 20);
        control.displayText("Marquee", LineDisplayConst.DISP_DT_NORMAL);
        control.setMarqueeFormat(LineDisplayConst.DISP_MF_WALK);
        control.setMarqueeUnitWait(100);
        control.setMarqueeRepeatWait(100);
        control.setMarqueeType(LineDisplayConst.DISP_MT_UP);
        Thread.sleep(2000);
        control.setMarqueeType(LineDisplayConst.DISP_MT_NONE);
        DisplayStandIn.close(control);
        // received() returns once no more bytes arrive, so a marquee left running times out
        assertTrue(model, display.received().contains("\u001b[2;1HMarquee             "));
      }
      finally
      {
        display.stop();
      }
    }
  }

  @Test
  public void chineseTeletypeSendsNoNul() throws Exception
  {
    DisplayStandIn display = new DisplayStandIn("LIUST-C10BI");
    try
    {
      LineDisplay control = DisplayStandIn.enable("LIUST-C10BI-112");
      control.setInterCharacterWait(20);
      control.displayText("\u4e2d\u6587", LineDisplayConst.DISP_DT_NORMAL);
      Thread.sleep(500);
      DisplayStandIn.close(control);
      String got = display.received();
      assertEquals(-1, got.indexOf('\0'));
      assertTrue(got.contains("\u001b[1;1H\u00d6\u00d0"));
      assertTrue(got.endsWith("\u001b[1;3H\u00ce\u00c4"));
    }
    finally
    {
      display.stop();
    }
  }
}
