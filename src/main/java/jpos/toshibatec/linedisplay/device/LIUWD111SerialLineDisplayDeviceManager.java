/*
 * Drives a single-row, 11-column serial line display through an RXTX serial port for the JavaPOS
 * line display service. The discernment constructor fetches the event thread, event manager,
 * property data and settings from their factories. openDevice then reads the port name, baud rate
 * and model name from those settings, and opens and configures the port. Every later write, clear,
 * home or cursor call sends bytes through the port's output stream, so these calls and closeDevice
 * need a successful openDevice first. Most capability and property getters return fixed values,
 * and unsupported operations throw JposException with JPOS_E_ILLEGAL.
 */
package jpos.toshibatec.linedisplay.device;

import gnu.io.CommPortIdentifier;
import gnu.io.NoSuchPortException;
import gnu.io.PortInUseException;
import gnu.io.SerialPort;

import jpos.JposConst;
import jpos.JposException;
import jpos.LineDisplayConst;
import jpos.toshibatec.linedisplay.event.JavaPOSEventManager;
import jpos.toshibatec.linedisplay.event.JavaPOSEventThread;
import jpos.toshibatec.linedisplay.event.LineDisplayEventManagerFactory;
import jpos.toshibatec.linedisplay.event.LineDisplayEventThreadFactory;
import jpos.toshibatec.linedisplay.propdata.LineDisplayPropData;
import jpos.toshibatec.linedisplay.services.LineDisplayService;
import jpos.toshibatec.linedisplay.services.LineDisplayServiceConst;
import jpos.toshibatec.linedisplay.services.LineDisplayServiceDiscernment;
import jpos.toshibatec.linedisplay.setting.ISetting;
import jpos.toshibatec.linedisplay.setting.LineDisplaySettingFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LIUWD111SerialLineDisplayDeviceManager implements
		ILineDisplayDeviceManager, JposConst, LineDisplayConst,
		LineDisplayServiceConst {
	private static Log logger = LogFactory.getLog(LineDisplayService.class);
		
	/**
	 * These five are obtained in the discernment constructor from getInstance factories; of them,
	 * only propData and setting are read in this class.
	 */
	protected JavaPOSEventManager eventMgr = null;
	protected JavaPOSEventThread eventThread = null;
	protected LineDisplayPropData propData = null;
	protected LineDisplayServiceDiscernment discernment = null;
	protected ISetting setting = null;
	/**
	 * Serial parameters come from the constructors, but openDevice overwrites comPort and baudRate
	 * from the settings before opening, so the defaults for those two last only until open.
	 */
	private String comPort;
	private int baudRate;
	private int dataBit;
	private int stopBit;
	private int parityBit;
	private int flowControl;
	protected SerialPort port;
	/**
	 * Returned by the physical-device getters; openDevice rebuilds both from the modelName setting
	 * and closeDevice blanks them.
	 */
	private String deviceDescription = "WD-111 Serial Line Display";
	private String deviceName = "WD-111";
	
	/**
	 * Binds this manager to one discernment and takes the shared collaborators for it, then sets
	 * serial defaults of which only data bits, stop bits, parity and flow control survive
	 * openDevice.
	 */
	public LIUWD111SerialLineDisplayDeviceManager(LineDisplayServiceDiscernment discernment) {
		this.discernment = discernment;
		eventThread = LineDisplayEventThreadFactory.getInstance(this.discernment);
		eventMgr = LineDisplayEventManagerFactory.getInstance(this.discernment);
		propData = LineDisplayPropData.getInstance(this.discernment);
		setting = LineDisplaySettingFactory.getInstance(this.discernment);
		
		this.comPort = "COM4";
		this.baudRate = 9600;
		this.dataBit = SerialPort.DATABITS_8;
		this.stopBit = 1;
		this.parityBit = 0;
		this.flowControl = SerialPort.FLOWCONTROL_NONE;
	}
	
	/**
	 * Sets only the serial parameters, and eventMgr, eventThread, propData, setting and
	 * discernment stay null. openDevice reads setting, and getPowerNotify and getPowerState read
	 * propData, so those calls need the discernment constructor.
	 */
	public LIUWD111SerialLineDisplayDeviceManager(String comPort, int baudRate, int dataBit, int stopBit, int parityBit, int flowControl) {
		this.comPort = comPort;
		this.baudRate = baudRate;
		this.dataBit = dataBit;
		this.stopBit = stopBit;
		this.parityBit = parityBit;
		this.flowControl = flowControl;
	}
	
	public String getPhysicalDeviceDescription() {
		return deviceDescription;
	}
	
	public String getPhysicalDeviceName() {
		return deviceName;
	}
	
	private void setPhysicalDeviceDescription(String name) {
		deviceDescription = name;
	}
	
	private void setPhysicalDeviceName(String name) {
		deviceName = name;
	}

	/**
	 * deviceParameter must be an OpenDeviceParameter, or the cast throws ClassCastException. The
	 * port that is opened is the "portName" setting; param.ownerName is the owner name passed
	 * to open, and param.timeout is how long open waits, in milliseconds.
	 */
	public void openDevice(Object deviceParameter) throws JposException {
		logger.debug("openDevice()");
		
		String ownerName = null;
		int timeout = 0;
		OpenDeviceParameter param = (OpenDeviceParameter)deviceParameter;
		
		// The settings override whatever port and baud rate the constructor chose; a non-numeric
		// baudRate setting makes parseInt throw NumberFormatException before any port is touched.
		this.comPort = setting.getSetting("portName");
		this.baudRate = Integer.parseInt(setting.getSetting("baudRate"));
		ownerName = param.ownerName;
		timeout = param.timeout;
		
		CommPortIdentifier portId;
		try {
			// An unknown port name is reported as JPOS_E_ILLEGAL, with the cause attached.
			portId = CommPortIdentifier.getPortIdentifier(this.comPort);
		} catch (NoSuchPortException e) {
			logger.error("It failed in the acquisition of portID.", e);
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "It failed in the acquisition of portID.", e);
		}
		
		try {
			// RXTX waits up to timeout milliseconds for another owner to release the port. On
			// PortInUseException the port field keeps its previous value and JPOS_E_ILLEGAL is
			// thrown.
			port = (SerialPort)portId.open(ownerName, timeout);
		} catch (PortInUseException e) {
			logger.error("It failed in the opening of the port. portName="+ownerName+", timeout="+timeout, e);
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "It failed in the opening of the port.", e);
		}
		
		try {
			// If any setter fails, the catch closes the port before it throws.
			port.setSerialPortParams(this.baudRate, this.dataBit, this.stopBit, this.parityBit);
			port.setFlowControlMode(this.flowControl);
			// Both buffers are fixed at 256 bytes whatever the settings say.
			port.setOutputBufferSize(256);
			port.setInputBufferSize(256);
		} catch (Exception e) {
			logger.error("It failed in the setting of the serial port params.", e);
			port.close();
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "It failed in the setting of the serial port params.", e);
		}
		
		// For example, a modelName of WD-111 gives the description "WD-111 Serial Line Display"
		// and the name "WD-111"; the defaults are replaced only once the port is fully configured.
		setPhysicalDeviceDescription(setting.getSetting("modelName")+" Serial Line Display");
		setPhysicalDeviceName(""+setting.getSetting("modelName"));
	}

	/**
	 * disableDevice only logs, so closing amounts to closing the port. If the port was never
	 * opened, the NullPointerException is wrapped as JPOS_E_ILLEGAL, and the name and description
	 * are left as they were.
	 */
	public void closeDevice()
				throws Exception {
		logger.debug("closeDevice()");
		
		try {
			disableDevice();
			port.close();
		} catch (Exception e) {
			logger.error("DeviceManager closeDevice() is failure", e);
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "DeviceManager closeDevice() is failure", e);
		}
		setPhysicalDeviceDescription("");
		setPhysicalDeviceName("");
	}

	/**
	 * Enable and disable only log; the port stays open and writable whatever the enabled state.
	 */
	public void enableDevice()
				throws Exception {
		logger.debug("enableDevice()");
	}

	public void disableDevice()
				throws Exception {
		logger.debug("disableDevice()");
	}

	public void writeDevice(byte[] data)
				throws Exception {
		logger.debug("writeDevice(byte[] data)");
		
		try {
			// The array is passed unchanged to the stream. Any IOException, or a
			// NullPointerException before openDevice, is rethrown as JposException with
			// JPOS_E_ILLEGAL.
			port.getOutputStream().write(data);
		} catch (Exception e) {
			logger.error("DeviceManager writeDevice(byte[]) is failure", e);
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "DeviceManager writeDevice(byte[]) is failure", e);
		}
	}
	
	public void writeDevice(byte data)
				throws Exception {
		logger.debug("writeDevice(byte data)");
		
		try {
			// OutputStream.write(int) keeps the low 8 bits, so the sign extension of a negative
			// byte has no effect on what is sent.
			port.getOutputStream().write(data);
		} catch (Exception e) {
			logger.error("DeviceManager writeDevice(byte) is failure", e);
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "DeviceManager writeDevice(byte) is failure", e);
		}
	}
	
	public void clearDisplay() throws Exception {
		logger.debug("clearDisplay()");
		
		try {
			// Sends the single CMD_FORM_FEED code; no cursor state is kept here, so the cursor
			// getters keep returning 0.
			port.getOutputStream().write(CMD_FORM_FEED);
		} catch (Exception e) {
			logger.error("DeviceManager clearDisplay() is failure", e);
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "DeviceManager clearDisplay() is failure", e);
		}
	}

	public void moveHomePosition()
					throws Exception {
		logger.debug("moveHomePosition()");
		
		try {
			// Sends the CMD_CARRIAGE_RETURN code and wraps write failures the same way as
			// writeDevice.
			port.getOutputStream().write(CMD_CARRIAGE_RETURN);
		} catch (Exception e) {
			logger.error("DeviceManager moveHomePosition() is failure", e);
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "DeviceManager moveHomePosition() is failure", e);
		}
	}

	/**
	 * Descriptors, brightness, country code, power notify, statistics and firmware are all refused
	 * the same way: the call throws JPOS_E_ILLEGAL without touching the port.
	 */
	public void setDescriptor(char[] descriptors) throws JposException {
		logger.debug("setDescriptor()");
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "not support.");
	}

	public void clearDescriptors()
				throws Exception {
		logger.debug("clearDescriptors()");
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "not support.");
	}

	public void setDeviceBrightness(int brightness) throws JposException {
		logger.debug("setDeviceBrightness()");
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "not support.");
	}

	public void setDeviceCursor(int row, int column)
				throws Exception {
		logger.debug("setDeviceCursor(row="+row+", column="+column+")");
		
		try {
			// ESC [ row ; column H, 1-based
			if (0 <= row && row < getDeviceRows() && 0 <= column && column < getDeviceColumns()) {
				writeDevice(convertToBytes("\u001b"+"["+(row+1)+";"+(column+1)+"H"));
			}
		} catch (Exception e) {
			logger.error("setDeviceCursor() is failure", e);
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "setDeviceCursor() is failure", e);
		}
	}

	public void setCountryCode(int countryCode) throws JposException {
		logger.debug("setCountryCode : CountryCode = " + countryCode);
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "not support.");
	}



	/**
	 * Nothing is read: data is left untouched and 0 is returned whatever the timeout.
	 */
	public int readDevice(byte[] data, int timeout)
				throws JposException{
		return 0;
	}

	/**
	 * Accepts any command and data, and returns null without acting.
	 */
	public Object deviceIOCtrl(int unknownParameter, Object data)
							throws JposException{
		return null;
	}

	/**
	 * Reports no power reporting capability, while getPowerNotify and getPowerState still return
	 * whatever the shared propData holds.
	 */
	public int getCapPowerReporting() {
		return 0;
	}

	public int getPowerNotify() {
		return propData.getPowerNotify();
	}

	public void setPowerNotify(int powerNotify) throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "not support.");
	}

	public int getPowerState() {
		return propData.getPowerState();
	}

	public boolean getCapStatisticsReporting(){
		return false;
	}

	public boolean getCapUpdateStatistics(){
		return false;
	}

	public String retrieveStatistics(String[] statisticsNames) throws JposException{
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "not support.");
	}

	public void resetStatistics(String statisticsNames) throws JposException{
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "not support.");
	}

	public void updateStatistics(String statisticsNames) throws JposException{
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "not support.");
	}

	public boolean getCapCompareFirmwareVersion(){
		return false;
	}

	public boolean getCapUpdateFirmware(){
		return false;
	}

	public void compareFirmwareVersion(String firmware_version_file_path, int[] result)
						throws JposException{
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "not support.");
	}

	public void updateFirmware(String firmware_version_file_path)
					throws JposException{
		throw new JposException(JposConst.JPOS_E_ILLEGAL, "not support.");
		}


	public int getCapBlink(){
		return 0;
	}

	public boolean getCapBitmap(){
		return false;
	}

	public boolean getCapBlinkRate(){
		return false;
	}

	public boolean getCapBrightness(){
		return false;
	}

	public int getCapCharacterSet(){
		return 0;
	}

	public int getCapCursorType(){
		return 0;
	}

	public boolean getCapCustomGlyph(){
		return false;
	}

	public boolean getCapDescriptors(){
		return false;
	}

	public boolean getCapHMarquee(){
		return false;
	}

	public boolean getCapICharWait(){
		return false;
	}

	public boolean getCapMapCharacterSet(){
		return false;
	}

	public int getCapReadBack(){
		return 0;
	}

	public int getCapReverse(){
		return 0;
	}

	public boolean getCapScreenMode(){
		return false;
	}

	public boolean getCapVMarquee(){
		return false;
	}

	public int getBlinkRate(){
		return 0;
	}

	/**
	 * The current character set and the list agree on the single value 101.
	 */
	public int getCharacterSet(){
		return 101;
	}

	public String getCharacterSetList(){
		return "101";
	}

	/**
	 * The logical size of 1 by 11 matches getDeviceRows and getDeviceColumns, which are the bounds
	 * setDeviceCursor checks against.
	 */
	public int getColumns(){
			return 11;
		}

	public int getCurrentWindow(){
		return 0;
	}

	public int getCursorColumn(){
		return 0;
	}

	public int getCursorRow(){
		return 0;
	}

	public int getCursorType(){
		return 0;
	}

	public boolean getCursorUpdate(){
		return false;
	}

	public String getCustomGlyphList(){
		return "";
	}

	/**
	 * Fixed at 100, since setDeviceBrightness always throws.
	 */
	public int getDeviceBrightness(){
		return 100;
	}

	public int getDeviceColumns(){
		return 11;
	}

	public int getDeviceDescriptors(){
		return 0;
	}

	public int getDeviceRows(){
		return 1;
	}

	public int getDeviceWindows(){
	      return 999;
	}

	public int getGlyphHeight(){
		return 0;
	}

	public int getGlyphWidth(){
		return 0;
	}

	public int getInterCharacterWait(){
		return 0;
	}

	public boolean getMapCharacterSet(){
		return false;
	}

	public int getMarqueeFormat(){
		return 0;
	}

	public int getMarqueeRepeatWait(){
		return 0;
	}

	public int getMarqueeType(){
		return 0;
	}

	public int getMarqueeUnitWait(){
		return 0;
	}

	public int getMaximumX(){
		return 0;
	}

	public int getMaximumY(){
		return 0;
	}

	public int getRows(){
	      return 1;
	}

	public int getScreenMode(){
		return 0;
	}

	public String getScreenModeList(){
		return "";
	}

	/**
	 * Produces one byte per char by keeping only the low 8 bits. ASCII such as the escape sequence
	 * in setDeviceCursor maps unchanged, while chars above 0xFF lose their high bits.
	 */
	private byte[] convertToBytes(String chars) {
		byte[] bytes = new byte[chars.length()];
		for (int i=0; i<chars.length(); i++) {
			bytes[i] = (byte)chars.charAt(i);
		}
		return bytes;
	}
	
}
