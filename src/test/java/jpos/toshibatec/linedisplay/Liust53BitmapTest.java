package jpos.toshibatec.linedisplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import jpos.LineDisplayConst;

import org.junit.Test;

/** LIUST-53 bitmaps and screen modes. */
public class Liust53BitmapTest
{
  /** A monochrome BMP file 8 pixels high with a cross on its first 8 x 8 pixels, the rest dark. */
  private static String bitmap(int width) throws Exception
  {
    int rowBytes = (width + 31) / 32 * 4;
    byte[] bmp = new byte[62 + 8 * rowBytes];
    int[][] fields = {{0, 0x4d42, 2}, {2, bmp.length, 4}, {10, 62, 4}, {14, 40, 4}, {18, width, 4}, {22, 8, 4},
                      {26, 1, 2}, {28, 1, 2}, {58, 0xffffff, 3}};
    for (int[] field : fields)
    {
      for (int i = 0; i < field[2]; i++)
      {
        bmp[field[0] + i] = (byte) (field[1] >> (8 * i));
      }
    }
    for (int row = 0; row < 8; row++)
    {
      bmp[62 + row * rowBytes] = (byte) ~((0x80 >> row) | (1 << row));
    }
    File file = new File(DisplayStandIn.DIR, "bitmap" + width + ".bmp");
    Files.write(file.toPath(), bmp);
    return file.getPath();
  }

  @Test
  public void bitmaps() throws Exception
  {
    String file = bitmap(8);
    String got = DisplayStandIn.received("LIUST-53", "LIUST-53", control -> {
      control.setBitmap(1, file, LineDisplayConst.DISP_BM_ASIS, LineDisplayConst.DISP_BM_LEFT, LineDisplayConst.DISP_BM_TOP);
      control.displayText("ab\u001b|1B", LineDisplayConst.DISP_DT_NORMAL);
      control.setCursorRow(2);
      control.setCursorColumn(0);
      control.displayBitmap(file, LineDisplayConst.DISP_BM_ASIS, LineDisplayConst.DISP_BM_LEFT, LineDisplayConst.DISP_BM_TOP);
      // 48 pixels fit in the width of the screen's 42 columns
      control.setCursorRow(4);
      control.displayBitmap(bitmap(48), LineDisplayConst.DISP_BM_ASIS, LineDisplayConst.DISP_BM_LEFT, LineDisplayConst.DISP_BM_TOP);
    });
    String cross = "\u0081B$\u0018\u0018$B\u0081";
    // ESC|1B draws bitmap 1 after "ab"; displayBitmap at row 2 first blanks the cells under it
    assertTrue(got.startsWith("\u001bR\u0002\u001b[2J\u001b[1;1Hab\u001b[0m"
        + "\u001b[1;3H\u001b[1;3H  \u001b\\?LG14;1;8;8;" + cross
        + "\u001b[3;5H\u001b[3;1H\u001b[3;1H  \u001b\\?LG2;17;8;8;" + cross + "\u001b[4;3H"));
    assertTrue(got.contains("\u001b[5;3H        \u001b\\?LG14;33;8;48;"));
  }

  @Test
  public void screenMode() throws Exception
  {
    String got = DisplayStandIn.received("LIUST-53", "LIUST-53", control -> {
      control.setDeviceEnabled(false);
      control.setScreenMode(3);
      control.setDeviceEnabled(true);
      assertEquals(2, control.getDeviceRows());
      assertEquals(20, control.getDeviceColumns());
      control.displayText("n0\r\nn1\r\nn2", LineDisplayConst.DISP_DT_NORMAL);
      DisplayStandIn.refused(control, c -> c.createWindow(5, 0, 1, 10, 1, 10));
    });
    assertTrue(got.endsWith("\u001b\\?LS3"
        + "\u001b[1;1Hn0\n\r\u001b[0m\u001b[2;1Hn1\n\r\u001b[0m\u001b[2;1Hn2\u001b[0m"));
  }
}
