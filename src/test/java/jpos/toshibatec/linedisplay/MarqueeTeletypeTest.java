package jpos.toshibatec.linedisplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
      // received() returns once no more bytes arrive, so a marquee left running times out
      String got = DisplayStandIn.received(model, model, control -> {
        control.createWindow(0, 0, 2, 20, 2, 20);
        control.displayText("Marquee", LineDisplayConst.DISP_DT_NORMAL);
        control.setMarqueeFormat(LineDisplayConst.DISP_MF_WALK);
        control.setMarqueeUnitWait(100);
        control.setMarqueeRepeatWait(100);
        control.setMarqueeType(LineDisplayConst.DISP_MT_UP);
        Thread.sleep(2000);
        control.setMarqueeType(LineDisplayConst.DISP_MT_NONE);
      });
      assertTrue(model, got.contains("\u001b[2;1HMarquee             "));
    }
  }

  @Test
  public void teletypeSendsOneCharacterAtATime() throws Exception
  {
    String got = DisplayStandIn.received("LIUST-A10", "LIUST-A10", control -> {
      control.setInterCharacterWait(20);
      control.displayText("abc", LineDisplayConst.DISP_DT_NORMAL);
      Thread.sleep(500);
    });
    assertEquals("\u001bR\u0002\u001b[2J\u001b[1;1Ha\u001b[1;2Hb\u001b[1;3Hc", got);
  }

  @Test
  public void chineseTeletypeSendsNoNul() throws Exception
  {
    String got = DisplayStandIn.received("LIUST-C10BI", "LIUST-C10BI-112", control -> {
      control.setInterCharacterWait(20);
      control.displayText("\u4e2d\u6587", LineDisplayConst.DISP_DT_NORMAL);
      Thread.sleep(500);
    });
    assertEquals("\u001bRp\u001b[2J\u001b[1;1H\u00d6\u00d0\u001b[1;3H\u00ce\u00c4", got);
  }
}
