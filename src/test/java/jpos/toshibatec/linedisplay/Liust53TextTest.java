package jpos.toshibatec.linedisplay;

import static org.junit.Assert.assertEquals;

import jpos.LineDisplayConst;

import org.junit.Test;

/** LIUST-53 text rules: line breaks, trailing escape sequences, windows and viewports. */
public class Liust53TextTest
{
  @Test
  public void textRules() throws Exception
  {
    String line = "12345678901234567890123456789012345678901";
    String got = DisplayStandIn.received("LIUST-53", "LIUST-53", control -> {
      // a trailing CR or LF, and a trailing escape sequence
      control.displayText("abc\r", LineDisplayConst.DISP_DT_NORMAL);
      control.displayText("def\n", LineDisplayConst.DISP_DT_NORMAL);
      control.displayText("abc\u001b|N", LineDisplayConst.DISP_DT_NORMAL);
      control.displayText("def\u001b|rvC", LineDisplayConst.DISP_DT_NORMAL);
      // a line one shorter than the row, then CRLF
      control.displayTextAt(3, 0, line + "\r\nx", LineDisplayConst.DISP_DT_NORMAL);
      // a CRLF on the last row of a window with fewer rows than the device
      control.createWindow(0, 0, 2, 10, 2, 10);
      control.displayText("PlaceRow1\r\nE1\r\nE2", LineDisplayConst.DISP_DT_NORMAL);
      control.destroyWindow();
      // a 4-row window in a 2-row viewport keeps its text inside the viewport
      control.createWindow(2, 5, 2, 10, 4, 10);
      control.displayText("W0\r\nW1\r\nW2\r\nW3", LineDisplayConst.DISP_DT_NORMAL);
      // reverse, blink, then reverse again: each switch is sent
      control.displayTextAt(0, 0, "\u001b|rvCA\u001b|kCB\u001b|rvCC", LineDisplayConst.DISP_DT_BLINK_REVERSE);
    });
    assertEquals("\u001bR\u0002\u001b[2J"
        + "\u001b[1;1Habc\r\u001b[0m\u001b[1;1Hdef\n\u001b[0m\u001b[2;4Habc\u001b[0m\u001b[2;7Hdef\u001b[0m"
        + "\u001b[4;1H" + line + "\n\r\u001b[0m\u001b[5;1Hx\u001b[0m"
        + "\u001b[1;1HPlaceRow1\n\r\u001b[0m\u001b[2;1HE1\n\r\u001b[0m\u001b[2;1HE2\u001b[0m"
        + "\u001b[3;6HW0\n\r\u001b[0m\u001b[4;6HW1\n\r\u001b[0m\u001b[4;6HW2\n\r\u001b[0m\u001b[4;6HW3\u001b[0m"
        + "\u001b[3;6H\u001b[7mA\u001b[0m\u001b[5mB\u001b[0m\u001b[7mC\u001b[0m",
        got);
  }
}
