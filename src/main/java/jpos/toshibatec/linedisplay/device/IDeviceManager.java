package jpos.toshibatec.linedisplay.device;

/**
 * Low-level device access shared by line display managers; open, enable, write and close are
 * driven by the service layer.
 */
public interface IDeviceManager{
	
/**
 * Returns the name of the physical device.
 */
public String getPhysicalDeviceName();
	
/**
 * Returns the description of the physical device.
 */
public String getPhysicalDeviceDescription();

	/**
	 * The parameter object's type is up to the implementation.
	 */
	public void openDevice(Object aDevObj)throws Exception;

	public void closeDevice()throws Exception;

	
	public void enableDevice()throws Exception;
	public void disableDevice()throws Exception;

	public void writeDevice(byte[] aData)throws Exception;
	/**
	 * Returns the number of bytes read into aData.
	 */
	public int readDevice(byte[] aData, int aTimeout)throws Exception;
	
	public void setCountryCode(int aCountryCode) throws Exception;
	
	/**
	 * Device specific control.
	 */
	public Object deviceIOCtrl(int aControl, Object aParams) throws Exception;
}
