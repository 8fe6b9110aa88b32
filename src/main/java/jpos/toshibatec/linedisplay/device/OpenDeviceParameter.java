package jpos.toshibatec.linedisplay.device;

public class OpenDeviceParameter {
	String portName;
	int timeout;
	
	/**
	 * Defaults: owner name "SerialLineDisplay" and a 1000 ms open timeout.
	 */
	public OpenDeviceParameter() {
		this.portName = "SerialLineDisplay";
		this.timeout = 1000;
	}
	
	public OpenDeviceParameter(String portName, int timeout) {
		this.portName = portName;
		this.timeout = timeout;
	}
}
