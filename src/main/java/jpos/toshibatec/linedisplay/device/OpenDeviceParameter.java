/*
 * Carries the owner name and the open timeout in milliseconds for openDevice, defaulting to
 * SerialLineDisplay and 1000.
 */
package jpos.toshibatec.linedisplay.device;

public class OpenDeviceParameter {
	String ownerName;
	int timeout;
	
	public OpenDeviceParameter() {
		this.ownerName = "SerialLineDisplay";
		this.timeout = 1000;
	}
	
	public OpenDeviceParameter(String ownerName, int timeout) {
		this.ownerName = ownerName;
		this.timeout = timeout;
	}
}
