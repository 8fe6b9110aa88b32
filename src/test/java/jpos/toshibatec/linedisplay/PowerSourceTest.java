package jpos.toshibatec.linedisplay;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/** The LIUST-C10BI dims to batteryModeBrightness while the machine runs on battery. */
public class PowerSourceTest
{
  @Test
  public void brightnessFollowsThePowerSource() throws Exception
  {
    File supply = new File(DisplayStandIn.DIR, "power_supply/AC");
    supply.mkdirs();
    Files.write(new File(supply, "type").toPath(), "Mains\n".getBytes());
    File online = new File(supply, "online");
    Files.write(online.toPath(), "1\n".getBytes());
    System.setProperty("power.monitor.dir", supply.getParent());
    try
    {
      String got = DisplayStandIn.received("LIUST-C10BI", "LIUST-C10BI", control -> {
        Files.write(online.toPath(), "0\n".getBytes());
        Thread.sleep(2500);
        Files.write(online.toPath(), "1\n".getBytes());
        Thread.sleep(2500);
      });
      // on mains at claim (100), batteryModeBrightness 20 on battery, then 100 again
      assertEquals("\u001b\\?LD5\u001bR\u0002\u001b[2J\u001b\\?LD1\u001b\\?LD5", got);
    }
    finally
    {
      System.clearProperty("power.monitor.dir");
    }
  }
}
