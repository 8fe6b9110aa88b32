/*
 * Stand-in for the display maker's power.monitor library, which no registry serves. It reads the
 * machine's mains supply from Linux's /sys/class/power_supply, or from the folder that the system
 * property power.monitor.dir names, and calls its listener with 10 (power status change) when
 * that supply goes on or off line.
 */
package power.monitor;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class PowerMonitor
{
  /** AC line status: 0 on battery, 1 on mains, 255 when the machine reports no mains supply. */
  private volatile int acLineStatus = 255;
  private final PowerStateListener listener;
  private Thread watcher;

  public PowerMonitor(PowerStateListener listener)
  {
    this.listener = listener;
  }

  /** Reads the mains supply's state into the AC line status. */
  public void getSystemPowerStatus()
  {
    File[] supplies = new File(System.getProperty("power.monitor.dir", "/sys/class/power_supply")).listFiles();
    int status = 255;
    for (int i = 0; supplies != null && i < supplies.length; i++)
    {
      if ("Mains".equals(read(new File(supplies[i], "type"))))
      {
        String online = read(new File(supplies[i], "online"));
        if (online != null && status != 1)
        {
          status = "1".equals(online) ? 1 : 0;
        }
      }
    }
    acLineStatus = status;
  }

  public int getAcLineStatus()
  {
    return acLineStatus;
  }

  /** Starts watching the mains supply; returns the handle that destroy takes. */
  public synchronized long create()
  {
    getSystemPowerStatus();
    watcher = new Thread("PowerMonitor")
    {
      public void run()
      {
        int last = acLineStatus;
        while (!isInterrupted())
        {
          try
          {
            Thread.sleep(1000);
          }
          catch (InterruptedException e)
          {
            return;
          }
          getSystemPowerStatus();
          if (acLineStatus != last)
          {
            last = acLineStatus;
            listener.powerStateChange(10);
          }
        }
      }
    };
    watcher.setDaemon(true);
    watcher.start();
    return watcher.getId();
  }

  /** Stops the watch that create started. */
  public synchronized void destroy(long handle)
  {
    if (watcher != null && watcher.getId() == handle)
    {
      watcher.interrupt();
      watcher = null;
    }
  }

  private static String read(File file)
  {
    try
    {
      return new String(Files.readAllBytes(file.toPath()), StandardCharsets.US_ASCII).trim();
    }
    catch (Exception e)
    {
      return null;
    }
  }
}
