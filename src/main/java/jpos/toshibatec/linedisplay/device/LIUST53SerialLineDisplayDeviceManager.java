/*
 * Drives a line display over a serial port through the gnu.io API. openDevice must run first: it
 * reads the port name and baud rate from the per-discernment settings, then opens and configures
 * the port field. After that every command method writes an escape sequence or raw bytes to that
 * port's output stream and wraps any failure in a JposException with JPOS_E_ILLEGAL; closeDevice
 * closes the port again. Most getters return fixed values; getPowerNotify and getPowerState read
 * shared property data, and the statistics, firmware and power-notify operations reject every
 * call.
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

/**
 * LIUST53 Serial Line Display Device Manager.
 */
public class LIUST53SerialLineDisplayDeviceManager implements ILineDisplayDeviceManager, JposConst, LineDisplayConst, LineDisplayServiceConst{
	/**
	 * Logs under the LineDisplayService category, not under this class's name, so this manager's
	 * messages appear in that logger.
	 */
	private static Log logger = LogFactory.getLog(LineDisplayService.class);
	
	protected JavaPOSEventManager eventMgr = null;
	protected JavaPOSEventThread eventThread = null;
	/**
	 * Supplies the PowerNotify and PowerState values returned by the power getters.
	 */
	protected LineDisplayPropData propData = null;
	protected LineDisplayServiceDiscernment discernment = null;
	/**
	 * Supplies portName, baudRate and modelName when the device is opened.
	 */
	protected ISetting setting = null;
	private String comPort;
	private int baudRate;
	private int dataBit;
	private int stopBit;
	private int parityBit;
	private int flowControl;
	/**
	 * Assigned by openDevice and used by every write. Before that it is null, so a write fails
	 * with a NullPointerException that the write methods report as a JposException.
	 */
	protected SerialPort port;
	/**
	 * Defaults until openDevice rebuilds both from modelName; closeDevice sets both to empty
	 * strings.
	 */
	private String deviceDescription = "LIUST-53 Serial Line Display";
	private String deviceName = "TEC LIUST-53";

	/**
	 * Looks up the shared event, property and setting objects for this discernment. It presets the
	 * line to COM4, 9600 baud, 8 data bits, 1 stop bit, odd parity and no flow control; openDevice
	 * later replaces the port name and baud rate from the settings and keeps the other four
	 * values.
	 */
	public LIUST53SerialLineDisplayDeviceManager(LineDisplayServiceDiscernment discernment) {
		this.discernment = discernment;
		this.eventThread = LineDisplayEventThreadFactory.getInstance(discernment);
		this.eventMgr = LineDisplayEventManagerFactory.getInstance(discernment);
		this.propData = LineDisplayPropData.getInstance(discernment);
		this.setting = LineDisplaySettingFactory.getInstance(discernment);
		
		comPort			= "COM4";
		baudRate		= 9600;
		dataBit			= SerialPort.DATABITS_8;
		stopBit			= SerialPort.STOPBITS_1;
		parityBit		= SerialPort.PARITY_ODD;
		flowControl	=  SerialPort.FLOWCONTROL_NONE;
		
		return;
	}
	/**
	 * Stores only the serial parameters; discernment, setting, propData and both event fields stay
	 * null. openDevice still overwrites comPort and baudRate from the settings.
	 */
	public LIUST53SerialLineDisplayDeviceManager(String comPort,
												int baudRate,
												int dataBit,
												int stopBit,
												int parityBit,
												int flowControl) {
		this.comPort = comPort;
		this.baudRate = baudRate;
		this.dataBit = dataBit;
		this.stopBit = stopBit;
		this.parityBit = parityBit;
		this.flowControl = flowControl;
		return;
	}

	private void setPhysicalDeviceDescription(String description) {
		this.deviceDescription = description;
	}

	private void setPhysicalDeviceName(String physicalDeviceName) {
		this.deviceName = physicalDeviceName;
	}
	
	public String getPhysicalDeviceName() {
		return this.deviceName;
	}

	public String getPhysicalDeviceDescription() {
		return this.deviceDescription;
	}

	/**
	 * The device corresponding to claim() open
	 */
	public void openDevice(Object parameterObject)throws JposException{
		logger.debug("openDevice()");

		CommPortIdentifier portID = null;

		// Any parameter type other than OpenDeviceParameter raises a ClassCastException, which is
		// not wrapped in a JposException.
		OpenDeviceParameter openDeviceParameter = (OpenDeviceParameter)parameterObject;
		// get configuration
		comPort = setting.getSetting("portName");
		// A non-numeric baudRate setting throws NumberFormatException here, before any port is
		// touched.
		baudRate = Integer.parseInt(setting.getSetting("baudRate"));
		
		// The owner name is given to open; the port to open comes from the "portName" setting.
		String name		= openDeviceParameter.ownerName;
		// gnu.io waits up to this many milliseconds for the current owner to release the port.
		int timeout		= openDeviceParameter.timeout;

		// acquisition of portID
		try {
			// NoSuchPortException means gnu.io knows no port by the configured name; it is
			// reported as JPOS_E_ILLEGAL with the cause attached.
			portID = CommPortIdentifier.getPortIdentifier(comPort);

		} catch (NoSuchPortException e) {
			logger.error("It failed in the acquisition of portID.", e);
			throw(new JposException(JPOS_E_ILLEGAL, "It failed in the acquisition of portID.", e));
		}

		// opening of port
		try {
			// The cast assumes the identifier names a serial port. If another owner holds it past
			// the timeout, PortInUseException is thrown.
			port = (SerialPort)portID.open(name, timeout);

		} catch (PortInUseException e) {
			logger.error("It failed in the opening of the port. " +
					   "portName=" + name +
					   ", timeout=" + timeout, e);
			throw(new JposException(JPOS_E_ILLEGAL, "It failed in the opening of the port.", e));

		}

		// Any failure here closes the port again, so a later open can take it.
		try {
			// Line settings are applied before anything is written: comPort and baudRate come from
			// the settings, the data bits, stop bits and parity from the constructor.
			port.setSerialPortParams(	  baudRate,
										  dataBit,
										  stopBit,
										parityBit);

			port.setFlowControlMode(flowControl);

			// Requests 256-byte driver buffers in each direction.
			port.setOutputBufferSize(256);
			port.setInputBufferSize(256);

		} catch (Exception e) {
			logger.error("It failed in the setting of the serial port params.", e);
			port.close();
			throw(new JposException(JPOS_E_ILLEGAL, "It failed in the setting of the serial port params.", e));
		}

		// Plain concatenation with no spaces, so a modelName M gives "TECMRS232C LineDisplay". A
		// null setting becomes the text null in both strings.
		setPhysicalDeviceDescription("TEC" + setting.getSetting("modelName") + "RS232C LineDisplay");
		setPhysicalDeviceName("" + setting.getSetting("modelName"));		
		
	}

	/**
	 * The device corresponding to close()
	 * 
	 */
	public void closeDevice()throws Exception{
		logger.debug("closeDevice()");

		try{
			// disableDevice only logs, so port.close does the real work. If the port was never
			// opened, the resulting NullPointerException is rethrown as a JposException.
			disableDevice();
			port.close();
			
		}catch(Exception e){
			logger.error("DeviceManager closeDevice() is failure", e);
			throw(new JposException(JPOS_E_ILLEGAL, "DeviceManager closeDevice() is failure", e));
		}

		// Names are cleared only after a successful close; on failure they keep the values set at
		// open.
		this.setPhysicalDeviceDescription("");
		this.setPhysicalDeviceName("");
	}

	/**
	 * The device corresponding to enable open
	 */
	public void enableDevice()throws Exception{
		// Only logs; nothing is sent to the display.
		logger.debug("enableDevice()");
	}

	/**
	 * The device corresponding to disable open
	 */
	public void disableDevice()throws Exception{
		// Only logs; closeDevice calls it before closing the port.
		logger.debug("disableDevice()");
	}

	/**
	 * Writes the data to the device.
	 */
	public void writeDevice(byte[] data)throws Exception{
		logger.debug("writeDevice(byte[] data)");

		try {
			// Bytes go out unchanged with no framing, so callers must supply any escape sequences.
			port.getOutputStream().write(data);

		}catch(Exception e){
			logger.error("DeviceManager writeDevice(byte[]) is failure", e);
			throw(new JposException(JPOS_E_ILLEGAL, "DeviceManager writeDevice(byte[]) is failure", e));
		}
	}
	/**
	 * Writes one byte to the device.
	 */
	public void writeDevice(byte data)throws Exception{
		logger.debug("writeDevice(byte data)");
		try {
			// The cast changes nothing. OutputStream.write(int) sends the low 8 bits, so negative
			// bytes go out as 0x80 to 0xFF.
			port.getOutputStream().write((byte)data);
		}catch(Exception e){
			logger.error("DeviceManager writeDevice(byte) is failure", e);
			throw(new JposException(JPOS_E_ILLEGAL, "DeviceManager writeDevice(byte) is failure", e));
		}
	}

	/**
	 * Reading is not supported; always returns 0.
	 */
	public int readDevice(byte[] buff, int timeout)throws JposException{
		// buff is left untouched and timeout ignored; nothing is read from the port.
		return 0;
	}
	/**
	 * Clears the display.
	 */
	public void clearDisplay() throws Exception{
		logger.debug("clearDisplay()");
		try {
			// The command constant comes from LineDisplayServiceConst and is written as is.
			port.getOutputStream().write(CMD_CLEAR_DISPLAY);
		}catch(Exception e){
			logger.error("DeviceManager clearDisplay() is failure", e);
			throw(new JposException(JPOS_E_ILLEGAL, "DeviceManager clearDisplay() is failure", e));
		}
	}
	/**
	 * Moves the cursor to the home position.
	 */
	public void moveHomePosition() throws Exception{
		logger.debug("moveHomePosition()");
		try {
			port.getOutputStream().write(CMD_HOME_POSITION);
		}catch(Exception e){
			logger.error("DeviceManager moveHomePosition() is failure", e);
			throw(new JposException(JPOS_E_ILLEGAL, "DeviceManager moveHomePosition() is failure", e));
		}
	}
	/**
	 * Sends the 20 descriptor flags ('1' = on), packed four per hex digit.
	 *    "00000000000000000000"
	 *   01234567890123456789
	 * 
	 */
	public void setDescriptor(char[] descriptor) throws Exception{
		logger.debug("setDescriptor()");
		String cmd = "";
		String str = "";
		String binary = "";
		int binaryLen = 0;
		try{
			// Reads exactly the first 20 entries and ignores any extra ones. A shorter array gives
			// ArrayIndexOutOfBoundsException and a null one NullPointerException, and both are
			// reported as a JposException.
			for(int i=0; i<20; i++) {
				// Only the character '1' turns a flag on; any other character, such as '0' or a
				// space, counts as off.
				if((descriptor[i] == '1')) {
					binary = binary + "1";
				} else {
					binary = binary + "0";
				}		
				// every 4 bits become one hex digit
				binaryLen++;
				if(binaryLen >= 4) {
					// Each group is read most significant bit first: flags 1000 give 8, 0001 gives
					// 1, and 1111 gives f, which toUpperCase then makes F.
					int n = Integer.parseInt(binary, 2);
					str = str + Integer.toHexString(n);
					binary = "";
					binaryLen = 0;
				}								
				// The command is rebuilt on every pass, but only the version built after the 20th
				// flag is sent, when str holds five hex digits. Example: flags
				// 10000000000000000001 group as 1000 0000 0000 0000 0001 and give 80001, so the
				// command is ESC, backslash, ?LT80001.
				cmd = "\u001b\\?LT" + str.toUpperCase();
			}
			// convertToBytes narrows each char to one byte, which keeps the text intact because
			// this command is plain ASCII.
			port.getOutputStream().write(convertToBytes(cmd));

		}catch(Exception e){
			logger.error("DeviceManager setDescriptor() is failure", e);
			throw(new JposException(JPOS_E_ILLEGAL, "DeviceManager setDescriptor() is failure", e));
		}
	}
	/**
	 * Turns off all descriptors.
	 */
	public void clearDescriptors() throws Exception{
		logger.debug("clearDescriptors()");
		try{
			// The same command setDescriptor sends for twenty off flags: five zero hex digits.
			port.getOutputStream().write(convertToBytes("\u001b\\?LT00000"));

		}catch(Exception e){
			logger.error("DeviceManager clearDescriptors() is failure", e);
			throw(new JposException(JPOS_E_ILLEGAL, "DeviceManager clearDescriptors() is failure", e));
		}
	}
	/**
	 * Sets the device brightness; 0-100 is mapped to levels 0-5.
	 */
	public void setDeviceBrightness(int deviceBrightness) throws Exception{
		logger.debug("setDeviceBrightness()");
		try{
			int cmd = -1;
			// Each 20-point band becomes one level: 55 falls in 41 to 60 and sends level 3, 1
			// sends level 1, and 0 sends level 0.
			if(deviceBrightness == 0) {
				cmd = 0;
			}else if((deviceBrightness >= 1) && (deviceBrightness <= 20)) {
				cmd = 1;
			}else if((deviceBrightness >= 21) && (deviceBrightness <= 40)) {
				cmd = 2;
			}else if((deviceBrightness >= 41) && (deviceBrightness <= 60)) {
				cmd = 3;
			}else if((deviceBrightness >= 61) && (deviceBrightness <= 80)) {
				cmd = 4;
			}else if((deviceBrightness >= 81) && (deviceBrightness <= 100)) {
				cmd = 5;
			}
			// Negative values and values above 100 leave cmd at -1. The exception thrown here is
			// caught below and rethrown with the generic failure message, with this one as its
			// cause.
			if(cmd == -1) {
				throw(new JposException(JPOS_E_ILLEGAL, "deviceBrightness is not between from 0 to 100"));
			}
			// The level is appended as one decimal digit, for example ESC, backslash, ?LD3.
			writeDevice(convertToBytes("\u001b\\?LD" + cmd));
		}catch(Exception e){
			logger.error("DeviceManager setDeviceBrightness() is failure", e);
			throw(new JposException(JPOS_E_ILLEGAL, "DeviceManager setDeviceBrightness() is failure", e));
		}
	}
	/**
	 * Moves the cursor; positions outside the device are ignored.
	 */
	public void setDeviceCursor(int row, int column) throws Exception{
		logger.debug("setDeviceCursor(row=" + row + ", column=" + column + ")");
		try{
			// The bounds come from getDeviceRows (8) and getDeviceColumns (42), so valid positions
			// are rows 0 to 7 and columns 0 to 41. Any other position writes nothing and raises no
			// error.
			if((row >= 0) && (row < getDeviceRows())) {
				if((column >= 0) && (column < getDeviceColumns())) {
					// The device command counts from 1, so row 2, column 5 sends ESC[3;6H.
					writeDevice(convertToBytes("\u001b[" + 
														(row + 1) + ";" + (column + 1) + "H"));
				}
			}
		}catch(Exception e){
			logger.error("setDeviceCursor() is failure", e);
			throw(new JposException(JPOS_E_ILLEGAL, "setDeviceCursor() is failure", e));
		}
	}
	/**
	 * Accepts codes 0 to 14, 99 and 100 and passes each one through unchanged. Any other value is
	 * logged and rejected before anything reaches the port.
	 */
	public void setCountryCode(int cc) throws JposException{
		logger.debug("setCountryCode : CountryCode = " + cc);
		int countryCode;
		switch(cc){
		case 0:
			countryCode = 0;
			break;
		case 1:
			countryCode = 1;
			break;
		case 2:
			countryCode = 2;
			break;
		case 3:
			countryCode = 3;
			break;
		case 4:
			countryCode = 4;
			break;
		case 5:
			countryCode = 5;
			break;
		case 6:
			countryCode = 6;
			break;
		case 7:
			countryCode = 7;
			break;
		case 8:
			countryCode = 8;
			break;
		case 9:
			countryCode = 9;
			break;
		case 10:
			countryCode = 10;
			break;
		case 11:
			countryCode = 11;
			break;
		case 12:
			countryCode = 12;
			break;
		case 13:
			countryCode = 13;
			break;
		case 14:
			countryCode = 14;
			break;
		case 99:
			countryCode = 99;
			break;
		case 100:
			countryCode = 100;
			break;
		default:
			logger.error("setCountryCode(countryCode="+cc+")[JPOS_E_ILLEGAL] : This CountryCode Number is not suportted.");
			throw(new JposException(JPOS_E_ILLEGAL,"This CountryCode Number is not suportted."));
		}
		try{
			byte[] com = new byte[3];
			com[0] = 27; // ESC
			com[1] = 82; // R
			// Every accepted code is at most 100, so the byte cast keeps its value.
			com[2] = (byte)countryCode;
			port.getOutputStream().write(com);
		}catch(Exception e){
			logger.error("<<< setCountryCode(countryCode="+cc+")[JPOS_E_ILLEGAL] : internal error.",e);
			throw(new JposException(JPOS_E_ILLEGAL,"internal error.",e));
		}
	}

	/**
	 * Capability get interface.
	 */
	public int getCapPowerReporting(){
		// Reports no power reporting support, in line with setPowerNotify refusing every value.
		return JPOS_PR_NONE;
	}
	public int getPowerNotify(){
		// Read from the shared property data for this discernment, not from the device.
		return propData.getPowerNotify();
	}
	public void setPowerNotify(int aPowerNotify) throws JposException{
		// Every value is refused, even one equal to the current setting.
		throw(new JposException(JPOS_E_ILLEGAL, "not support."));
	}
	public int getPowerState(){
		return propData.getPowerState();
	}
	

	/**
	 * Both statistics capabilities are false, and each of the three statistics methods below
	 * always throws.
	 */
	public boolean getCapStatisticsReporting(){
		return false;
	}
	public boolean getCapUpdateStatistics(){
		return false;
	}
	public String retrieveStatistics(String[] aStatistics) throws JposException{
		throw(new JposException(JPOS_E_ILLEGAL, "not support."));
	}
	public void resetStatistics(String aStatistics) throws JposException{
		throw(new JposException(JPOS_E_ILLEGAL, "not support."));
	}
	public void updateStatistics(String aStatistics) throws JposException{
		throw(new JposException(JPOS_E_ILLEGAL, "not support."));
	}

	/**
	 * Both firmware capabilities are false, and compareFirmwareVersion and updateFirmware always
	 * throw.
	 */
	public boolean getCapCompareFirmwareVersion(){
		return false;
	}
	public boolean getCapUpdateFirmware(){
		return false;
	}
	public void compareFirmwareVersion(String aFirmwareFileName,int[] aFirmwareVersion)throws JposException{
		throw(new JposException(JPOS_E_ILLEGAL, "not support."));
	}
	public void updateFirmware(String aFirmwareFileName)throws JposException{
		throw(new JposException(JPOS_E_ILLEGAL, "not support."));
	}
	/**
	 * Every control code and parameter returns null and sends nothing to the port.
	 */
	public Object deviceIOCtrl(int aControl, Object aParams)throws JposException{
		return null;
	}
	/**
	 * The capability and property values below are constants and do not change with the opened
	 * model or the settings.
	 */
	public int getCapBlink(){
		return 2;
	}
	public boolean getCapBitmap(){
		return true;
	}
	public boolean getCapBlinkRate(){
		return false;
	}
	public boolean getCapBrightness(){
		return true;
	}
	public int getCapCharacterSet(){
		return 998;
	}
	public int getCapCursorType(){
		return 72;
	}
	public boolean getCapCustomGlyph(){
		return true;
	}
	public boolean getCapDescriptors(){
		return false;
	}
	public boolean getCapHMarquee(){
		return true;
	}
	public boolean getCapICharWait(){
		return true;
	}
	public boolean getCapMapCharacterSet(){
		return false;
	}

	public int getCapReadBack(){
		return 0;
	}
	public int getCapReverse(){
		return 2;
	}
	public boolean getCapScreenMode(){
		return true;
	}
	public boolean getCapVMarquee(){
		return true;
	}
	public int getBlinkRate(){
		return 0;
	}
	public int getCharacterSet(){
		return 998;
	}
	public String getCharacterSetList(){
		return "998,932,850,852";
	}
	/**
	 * Same 42 as getDeviceColumns, just as getRows matches getDeviceRows.
	 */
	public int getColumns(){
		return 42;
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
		return true;
	}
	public String getCustomGlyphList(){
		return "20-FF";
	}
	/**
	 * A fixed 100, independent of any value passed to setDeviceBrightness.
	 */
	public int getDeviceBrightness(){
		return 100;
	}
	/**
	 * Exclusive column bound used by setDeviceCursor.
	 */
	public int getDeviceColumns(){
		return 42;
	}
	public int getDeviceDescriptors(){
		return 0;
	}
	/**
	 * Exclusive row bound used by setDeviceCursor.
	 */
	public int getDeviceRows(){
		return 8;
	}
	public int getDeviceWindows(){
		return 999;
	}
	public int getGlyphHeight(){
		return 7;
	}
	public int getGlyphWidth(){
		return 5;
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
		return 256;
	}
	public int getMaximumY(){
		return 64;
	}
	public int getRows(){
		return 8;
	}
	public int getScreenMode(){
		return 0;
	}
	public String getScreenModeList(){
		// Entries are listed as rows x columns, and the first one matches the 8 rows and 42
		// columns reported above.
		return "8x42,3x32,2x20,4x32";
	}
	
	/**
	 * Narrows each char to its low 8 bits, one byte per char, with no charset. Characters above
	 * U+00FF lose their high bits, so only single-byte text survives unchanged; an empty string
	 * gives an empty array.
	 */
	private byte[] convertToBytes(String str) {
		int len = 0;
		char[] ch = str.toCharArray();
		len = ch.length;
		byte[] bytes = new byte[len];
		
		for(int i=0; i<str.length(); i++) {
			bytes[i] = (byte)str.charAt(i);
		}
		
		return bytes;
	}
}
