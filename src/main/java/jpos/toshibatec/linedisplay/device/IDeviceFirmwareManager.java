/*
 * Declares firmware support for a device manager: capability flags, comparing the device version
 * with a file, and updating from a file.
 */
package jpos.toshibatec.linedisplay.device;

import jpos.JposException;

public interface IDeviceFirmwareManager {
	public boolean getCapCompareFirmwareVersion();
	public boolean getCapUpdateFirmware();
	public void compareFirmwareVersion(String firmwareFileName,int[] firmwareVersion)throws JposException;
	public void updateFirmware(String firmwareFileName)throws JposException;
}
