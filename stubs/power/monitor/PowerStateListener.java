/*
 * Stand-in for the display maker's power.monitor library, which no registry serves: the listener
 * that PowerMonitor calls with a power-broadcast code (4 suspend, 7 resume, 9 battery low,
 * 10 power status change).
 */
package power.monitor;

public interface PowerStateListener
{
  void powerStateChange(int status);
}
