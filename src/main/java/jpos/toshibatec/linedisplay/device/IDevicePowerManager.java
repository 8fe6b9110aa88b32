/*
 * Declares power reporting: a capability, a notify setting that may be rejected, and the current
 * power state.
 */
package jpos.toshibatec.linedisplay.device;

import jpos.JposException;

public interface IDevicePowerManager {
	public int getCapPowerReporting();
	public int getPowerNotify();
	public void setPowerNotify(int aPowerNotify) throws JposException;
	public int getPowerState();
}
