package jpos.toshibatec.linedisplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
      // the LIUST-53 shows it reversed
      boolean reverse = model.equals("LIUST-53");
      // received() returns once no more bytes arrive, so a marquee left running times out
      String got = DisplayStandIn.received(model, model, control -> {
        control.createWindow(0, 0, 2, 20, 2, 20);
        control.displayText(reverse ? "\u001b|rvCMarquee" : "Marquee", reverse ? LineDisplayConst.DISP_DT_REVERSE : LineDisplayConst.DISP_DT_NORMAL);
        control.setMarqueeFormat(LineDisplayConst.DISP_MF_WALK);
        control.setMarqueeUnitWait(100);
        control.setMarqueeRepeatWait(100);
        control.setMarqueeType(LineDisplayConst.DISP_MT_UP);
        Thread.sleep(2000);
        control.setMarqueeType(LineDisplayConst.DISP_MT_NONE);
      });
      assertTrue(model, got.contains("\u001b[2;1H" + (reverse ? "\u001b[7mMarquee\u001b[0m" : "Marquee") + "             "));
      // each round keeps the attribute after the text has walked out of view
      assertFalse(model, reverse && got.contains("HMarquee"));
    }
    // LIUST-53: a full-width character that the walk brings to the last column is left out
    String got = DisplayStandIn.received("LIUST-53", "LIUST-53", control -> {
      control.createWindow(0, 0, 1, 4, 1, 4);
      control.displayText("AB\u3042", LineDisplayConst.DISP_DT_NORMAL);
      control.setMarqueeFormat(LineDisplayConst.DISP_MF_WALK);
      control.setMarqueeUnitWait(100);
      control.setMarqueeType(LineDisplayConst.DISP_MT_LEFT);
      Thread.sleep(1000);
      control.setMarqueeType(LineDisplayConst.DISP_MT_NONE);
    });
    assertTrue(got.contains("\u001b[1;1H AB\u001b[0m"));
    assertFalse(got.contains(" ABB"));
  }

  /** the first text by displayText, each further one at once by displayTextAt at the next row's start */
  private static String teletype(String model, String logicalName, String... texts) throws Exception
  {
    return DisplayStandIn.received(model, logicalName, control -> {
      control.setInterCharacterWait(20);
      control.displayText(texts[0], LineDisplayConst.DISP_DT_NORMAL);
      for (int row = 1; row < texts.length; row++)
      {
        control.displayTextAt(row, 0, texts[row], LineDisplayConst.DISP_DT_NORMAL);
      }
      Thread.sleep(500);
    });
  }

  @Test
  public void teletypeSendsOneCharacterAtATime() throws Exception
  {
    assertEquals("\u001bR\u0002\u001b[2J\u001b[1;1Ha\u001b[1;2Hb\u001b[1;3Hc", teletype("LIUST-A10", "LIUST-A10", "abc"));
    // GB18030 on the LIUST-C10BI: two bytes a character, with no NUL halves; a second text
    // queued before the first is written does not cut the first
    assertEquals("\u001bRp\u001b[2J\u001b[1;1H\u00d6\u00d0\u001b[1;3H\u00ce\u00c4\u001b[2;1HA\u001b[2;2HB",
        teletype("LIUST-C10BI", "LIUST-C10BI-112", "\u4e2d\u6587", "AB"));
    // LIUST-53: a full-width character in a window's last column, then the text goes on at the next row
    String got = DisplayStandIn.received("LIUST-53", "LIUST-53", control -> {
      control.createWindow(0, 0, 2, 4, 2, 4);
      control.setInterCharacterWait(20);
      control.displayTextAt(0, 3, "\u3042ab", LineDisplayConst.DISP_DT_NORMAL);
      Thread.sleep(500);
    });
    // the display gets the character's low byte, as the LIUST-53 sends without conversion
    assertEquals("\u001bR\u0002\u001b[2J\u001b[1;4HB\u001b[0m\u001b[2;1Ha\u001b[0m\u001b[2;2Hb\u001b[0m", got);
  }
}
