package jpos.toshibatec.linedisplay;

import static jpos.toshibatec.linedisplay.DisplayStandIn.received;
import static jpos.toshibatec.linedisplay.DisplayStandIn.refused;
import static org.junit.Assert.assertEquals;

import jpos.LineDisplayConst;

import org.junit.Test;

/** One test for each job of the service, through the control, on the display stand-in. */
public class JobsTest
{
  private static final String CLEAR = "\u001bR\u0002\u001b[2J";
  private static final String BLANK_ROW = "                    ";

  @Test
  public void textAtCursor() throws Exception
  {
    String got = received("LIUST-A10", "LIUST-A10", control -> {
      control.displayTextAt(1, 3, "Hi", LineDisplayConst.DISP_DT_NORMAL);
      assertEquals(1, control.getCursorRow());
      assertEquals(5, control.getCursorColumn());
      control.clearText();
      control.setCursorRow(1);
      control.setCursorColumn(5);
      control.displayText("X", LineDisplayConst.DISP_DT_NORMAL);
      refused(control, c -> c.displayTextAt(2, 0, "Z", LineDisplayConst.DISP_DT_NORMAL));
    });
    assertEquals(CLEAR + "\u001b[2;4HHi\u001b[1;1H" + BLANK_ROW + "\u001b[2;1H" + BLANK_ROW
        + "\u001b[1;1H\u001b[2;1H\u001b[2;6H\u001b[2;6HX", got);
  }

  @Test
  public void windows() throws Exception
  {
    String got = received("LIUST-A10", "LIUST-A10", control -> {
      control.createWindow(1, 0, 1, 10, 1, 20);
      control.displayText("abcdefghijklmnopqrst", LineDisplayConst.DISP_DT_NORMAL);
      control.scrollText(LineDisplayConst.DISP_ST_LEFT, 5);
      control.scrollText(LineDisplayConst.DISP_ST_RIGHT, 2);
      control.setCurrentWindow(0);
      control.displayText("W0", LineDisplayConst.DISP_DT_NORMAL);
      control.setCurrentWindow(1);
      control.refreshWindow(1);
      control.destroyWindow();
      refused(control, c -> c.destroyWindow());
    });
    assertEquals(CLEAR + "\u001b[2;1Habcdefghij\u001b[2;1Hfghijklmno\u001b[2;1Hdefghijklm"
        + "\u001b[1;1HW0\u001b[2;1Hdefghijklm", got);
  }

  @Test
  public void descriptors() throws Exception
  {
    String got = received("LIUST-A10", "LIUST-A10", control -> {
      control.setDescriptor(0, LineDisplayConst.DISP_SD_ON);
      control.setDescriptor(5, LineDisplayConst.DISP_SD_BLINK);
      control.setDescriptor(0, LineDisplayConst.DISP_SD_OFF);
      control.clearDescriptors();
    });
    assertEquals(CLEAR + "\u001b\\?LT80000\u001b\\?LT84000\u001b\\?LT04000\u001b\\?LT00000", got);
  }

  @Test
  public void brightness() throws Exception
  {
    String got = received("LIUST-A10", "LIUST-A10", control -> {
      control.setDeviceBrightness(50);
      control.setDeviceBrightness(0);
      control.setDeviceBrightness(100);
      refused(control, c -> c.setDeviceBrightness(101));
    });
    assertEquals(CLEAR + "\u001b\\?LD3\u001b\\?LD0\u001b\\?LD5", got);
  }

  @Test
  public void glyphAndCursorType() throws Exception
  {
    String got = received("LIUST-53", "LIUST-53", control -> {
      control.defineGlyph(0x80, new byte[] {0x1f, 0x0f, 0x1f, 0x0f, 0x1f, 0x0f, 0x1f});
      control.setCursorType(LineDisplayConst.DISP_CT_UNDERLINE);
    });
    assertEquals(CLEAR + "\u001b\\?LW1;01;\u0080;\u00f8x\u00f8x\u00f8x\u00f8\u001b\\?LC2", got);
  }

  @Test
  public void characterConversion() throws Exception
  {
    // StringConvertion 1 encodes by the country's code page (17: Cp866)
    assertEquals("\u001bR\u0011\u001b[2J\u001b[1;1H\u0086?", received("LIUST-A10", "LIUST-A10-SC1",
        control -> control.displayText("\u0416\u00e9", LineDisplayConst.DISP_DT_NORMAL)));
    // StringConvertion 2 maps by the service's own tables (14: Latin I)
    assertEquals("\u001bR\u000e\u001b[2J\u001b[1;1H\u0082\u00d5", received("LIUST-A10", "LIUST-A10-SC2",
        control -> control.displayText("\u00e9\u20ac", LineDisplayConst.DISP_DT_NORMAL)));
    // countryCode 112 on the LIUST-C10BI: GB18030 on 3 rows of 16 columns
    assertEquals("\u001bRp\u001b[2J\u001b[1;1H\u00d6\u00d0\u00ce\u00c4ab", received("LIUST-C10BI", "LIUST-C10BI-112", control -> {
      assertEquals(3, control.getDeviceRows());
      assertEquals(16, control.getDeviceColumns());
      control.displayText("\u4e2d\u6587ab", LineDisplayConst.DISP_DT_NORMAL);
    }));
  }

  @Test
  public void directIOCountryCode() throws Exception
  {
    String got = received("LIUST-A10", "LIUST-A10", control -> {
      control.directIO(103, new int[] {5}, new Object[1]);
      refused(control, c -> c.directIO(999, new int[] {5}, new Object[1]));
    });
    assertEquals(CLEAR + "\u001bR\u0005", got);
    received("WD-111", "WD-111", control -> refused(control, c -> c.directIO(103, new int[] {5}, new Object[1])));
  }

  @Test
  public void missingCapabilitiesAreRefused() throws Exception
  {
    received("LIUST-A10", "LIUST-A10", control -> {
      refused(control, c -> c.retrieveStatistics(new String[] {""}));
      refused(control, c -> c.resetStatistics(""));
      refused(control, c -> c.updateStatistics(""));
      refused(control, c -> c.compareFirmwareVersion("firmware", new int[1]));
      refused(control, c -> c.updateFirmware("firmware"));
      refused(control, c -> c.setBlinkRate(100));
      refused(control, c -> c.readCharacterAtCursor(new int[1]));
    });
    received("WD-111", "WD-111", control -> {
      refused(control, c -> c.setDescriptor(0, LineDisplayConst.DISP_SD_ON));
      refused(control, c -> c.clearDescriptors());
    });
  }
}
