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

import power.monitor.PowerMonitor;
import power.monitor.PowerStateListener;

/**
 * This class is acquired by main class of JavaPOS. Acquire the control to the
 * device and control it.<br>
 * 
 */

public class LIUSTA10SerialLineDisplayDeviceManager implements
		ILineDisplayDeviceManager, JposConst, LineDisplayConst,
		LineDisplayServiceConst {

	/** User trace log. */
	private static Log logger = LogFactory.getLog(LineDisplayService.class);

	/** Event control object. */
	protected JavaPOSEventManager eventMgr = null;

	/** Event control thread. */
	protected JavaPOSEventThread eventThread = null;

	/** Property data management object. */
	protected LineDisplayPropData propData = null;

	/** Service-classID int. */
	protected LineDisplayServiceDiscernment discernment = null;

	/** Setting access management object. */
	protected ISetting setting = null;

	// define serialport params
	private String comPort;

	private int baudRate;

	private int dataBit;

	private int stopBit;

	private int parityBit;

	private int flowControl;

	/** Serial port */
	protected SerialPort port;

	// physical device description
	private String deviceDescription = "LIUST-A10 Serial Line Display";

	// physical device name
	private String deviceName = "TEC LIUST-A10";

	private long hPower;

	PowerMonitor pwrMonitor = new PowerMonitor(new PowerStateListener() {

		public void powerStateChange(int ename) {

			logger.info("pwrMonitor() => standby requested event = " + ename
					+ "\n");

			switch (ename) {
			case 9: // battery low
				logger.info("Battery power is low \n");
				break;

			case 10: // power status change
				logger.info("Power status has changed \n");
				break;

			case 4: // suspend
				logger.info("System is suspending operation\n");
				break;

			case 7: // resume from suspend
				logger.info("Operation resuming after suspension\n");

				// restore the country code after resuming
				try {
					setCountryCode(Integer.parseInt(setting
							.getSetting("countryCode")));
				} catch (JposException e) {
					logger
							.error(
									"Exception in PowerMonitor Event === PBT_APMRESUMESUSPEND (e = %i)\n",
									e);
				}

				break;
			}
		}

	});

	/**
	 * Constructor.
	 * 
	 * @param disc
	 *            LineDisplayServiceDiscernment
	 */
	public LIUSTA10SerialLineDisplayDeviceManager(
			LineDisplayServiceDiscernment disc) {

		discernment = disc;

		// set eventThread object.
		eventThread = LineDisplayEventThreadFactory
				.getInstance(this.discernment);

		// set eventMgr object.
		eventMgr = LineDisplayEventManagerFactory.getInstance(this.discernment);

		// Get the device property data.
		propData = LineDisplayPropData.getInstance(this.discernment);

		// Get an instance of setting access management.
		setting = LineDisplaySettingFactory.getInstance(this.discernment);

		// Set and initialize.
		comPort = "COM4";
		baudRate = 9600;
		dataBit = SerialPort.DATABITS_8;
		stopBit = SerialPort.STOPBITS_1;
		parityBit = SerialPort.PARITY_ODD;
		flowControl = SerialPort.FLOWCONTROL_NONE;

	}

	/**
	 * Constructor.
	 * 
	 * @param portName
	 * @param baudRate
	 * @param dataBit
	 * @param stopBit
	 * @param parityBit
	 * @param flowControl
	 */
	public LIUSTA10SerialLineDisplayDeviceManager(String portName,
			int baudRate, int dataBit, int stopBit, int parityBit,
			int flowControl) {

		// Set and initialize.
		this.comPort = portName;
		this.baudRate = baudRate;
		this.dataBit = dataBit;
		this.stopBit = stopBit;
		this.parityBit = parityBit;
		this.flowControl = flowControl;

	}

	/**
	 * Returns the physical device description.
	 */
	public String getPhysicalDeviceDescription() {

		return deviceDescription;
	}

	/**
	 * Returns the physical device name.
	 */
	public String getPhysicalDeviceName() {

		return deviceName;
	}

	/**
	 * Sets the physical device description.
	 * 
	 * @param description
	 */
	private void setPhysicalDeviceDescription(String description) {
		deviceDescription = description;
	}

	/**
	 * Sets the physical device name.
	 * 
	 * @param name
	 */
	private void setPhysicalDeviceName(String name) {
		deviceName = name;
	}

	/**
	 * Opens the serial port and starts the power monitor.
	 * 
	 * @param deviceParams
	 *            Object
	 * @throws JposException
	 */

	public void openDevice(Object deviceParams) throws JposException {

		logger.debug("openDevice()");

		OpenDeviceParameter parameter = (OpenDeviceParameter) deviceParams;

		// port name and baud rate come from the settings
		comPort = setting.getSetting("portName");
		baudRate = Integer.parseInt(setting.getSetting("baudRate"));

		//parameter
		String appName = parameter.ownerName;
		int timeout = parameter.timeout;

		CommPortIdentifier portId;
		try {
			portId = CommPortIdentifier.getPortIdentifier(comPort);
		} catch (NoSuchPortException e) {
			logger.error("It failed in the acquisition of portID.", e);
			throw new JposException(JPOS_E_ILLEGAL,
					"It failed in the acquisition of portID.", e);
		}

		try {
			port = (SerialPort) portId.open(appName, timeout);
		} catch (PortInUseException e) {
			logger.error("It failed in the opening of the port. "
					+ "portName=" + appName + ", " + "timeout=" + timeout, e);
			throw new JposException(JPOS_E_ILLEGAL,
					"It failed in the opening of the port.", e);
		}

		try {
			port.setSerialPortParams(baudRate, dataBit, stopBit, parityBit);

			// Set the flow control.
			port.setFlowControlMode(flowControl);
			
			port.setOutputBufferSize(256);
			port.setInputBufferSize(256);

		} catch (Exception e) {
			logger.error("It failed in the setting of the serial port params.",
					e);
			port.close();
			throw new JposException(JPOS_E_ILLEGAL,
					"It failed in the setting of the serial port params.", e);
		}
		
		// monitor create
		try {
			hPower = pwrMonitor.create();
		} catch(Exception e) {
			logger.error("It failed in creating power monitor handle.", e);
			port.close();
			throw new JposException(JPOS_E_NOSERVICE, "It failed in creating power monitor handle." ,e);			
		}

		// Physical device description, filled in at open time.
		setPhysicalDeviceDescription("TEC"
				+ setting.getSetting("modelName") + "RS232C LineDisplay");

		// Physical device name, filled in at open time.
		setPhysicalDeviceName(""
				+ setting.getSetting("modelName"));

	}

	/**
	 * Stops the power monitor and closes the serial port.
	 */
	public void closeDevice() throws Exception {

		logger.debug("closeDevice()");

		// destroy
		try {
			pwrMonitor.destroy(hPower);
		} catch(Exception e) {
			logger.error("It failed in destroying power monitor handle.", e);
		}
		
		/** Disable the device. */
		try {
			disableDevice();
			port.close();
		} catch (Exception e) {
			logger.error("DeviceManager closeDevice() is failure", e);
			throw new JposException(JPOS_E_ILLEGAL,
					"DeviceManager closeDevice() is failure", e);
		}

		/**
		 * Reset the device physical information that you acquired an Open time.
		 */
		setPhysicalDeviceDescription("");
		setPhysicalDeviceName("");

	}

	public void enableDevice() throws Exception {
		logger.debug("enableDevice()");
	}

	public void disableDevice() throws Exception {
		logger.debug("disableDevice()");
	}

	/**
	 * Writes the data to the serial port.
	 * 
	 * @param data
	 *            byte[]
	 * @throws Exception
	 */
	public void writeDevice(byte[] data) throws Exception {
		logger.info("*** writeDevice:  print data: " + new String(data));
		try {
			port.getOutputStream().write(data);
		} catch (Exception e) {
			logger.error("DeviceManager writeDevice(byte[]) is failure", e);
			throw new JposException(JPOS_E_ILLEGAL,
					"DeviceManager writeDevice(byte[]) is failure", e);
		}
	}

	/**
	 * Writes a single byte to the serial port.
	 * 
	 * @param data
	 *            byte
	 * @throws Exception
	 */
	public void writeDevice(byte data) throws Exception {
		logger.debug("writeDevice(byte data)");
		try {
			port.getOutputStream().write(data);
		} catch (Exception e) {
			logger.error("DeviceManager writeDevice(byte) is failure", e);
			throw new JposException(JPOS_E_ILLEGAL,
					"DeviceManager writeDevice(byte) is failure", e);
		}
	}

	/**
	 * Clears the display.
	 * 
	 * @throws Exception
	 */
	public void clearDisplay() throws Exception {

		logger.debug("clearDisplay()");
		try {
			port.getOutputStream().write(CMD_CLEAR_DISPLAY);
		} catch (Exception e) {
			logger.error("DeviceManager clearDisplay() is failure", e);
			throw new JposException(JPOS_E_ILLEGAL,
					"DeviceManager clearDisplay() is failure", e);
		}
	}

	/**
	 * Moves the cursor to the home position.
	 * 
	 * @throws Exception
	 */
	public void moveHomePosition() throws Exception {

		logger.debug("moveHomePosition()");
		try {
			port.getOutputStream().write(CMD_HOME_POSITION);
		} catch (Exception e) {
			logger.error("DeviceManager moveHomePosition() is failure", e);
			throw new JposException(JPOS_E_ILLEGAL,
					"DeviceManager moveHomePosition() is failure", e);
		}
	}

	/**
	 * Sets the descriptors. Each of the 20 entries is '1' for on, anything
	 * else for off; every 4 entries are sent as one hex digit.
	 * 
	 * @param descriptors
	 *            char[]
	 * @throws Exception
	 */
	public void setDescriptor(char descriptors[]) throws Exception {

		logger.debug("setDescriptor()");
		String msg = "";
		String bin = "";
		String cmd = "";
		int cnt = 0;
		try {

			for (int i = 0; i < 20; i++) {
				if (descriptors[i] == '1') {
					bin += "1";
				} else {
					bin += "0";
				}
				cnt++;
				if (cnt >= 4) {
					int x = Integer.parseInt(bin, 2);
					cmd += Integer.toHexString(x);
					bin = "";
					cnt = 0;
				}
				msg = "\u001b\\?LT" + cmd.toUpperCase();
			}
			port.getOutputStream().write(convertToBytes(msg));
		} catch (Exception e) {
			logger.error("DeviceManager setDescriptor() is failure", e);
			throw new JposException(JPOS_E_ILLEGAL,
					"DeviceManager setDescriptor() is failure", e);
		}
	}

	/**
	 * Turns all descriptors off.
	 */
	public void clearDescriptors() throws Exception {

		logger.debug("clearDescriptors()");
		try {
			port.getOutputStream().write(convertToBytes("\u001b\\?LT00000"));
		} catch (Exception e) {
			logger.error("DeviceManager clearDescriptors() is failure", e);
			throw new JposException(JPOS_E_ILLEGAL,
					"DeviceManager clearDescriptors() is failure", e);
		}
	}

	/**
	 * Sets the brightness. A value from 0 to 100 is mapped to one of the
	 * device levels 0 to 5.
	 */
	public void setDeviceBrightness(int deviceBrightness) throws Exception {

		logger.debug("setDeviceBrightness()");
		try {
			int setValue = -1;

			if (deviceBrightness == 0) {
				setValue = 0;
			} else if (deviceBrightness >= 1 && deviceBrightness <= 20) {
				setValue = 1;
			} else if (deviceBrightness >= 21 && deviceBrightness <= 40) {
				setValue = 2;
			} else if (deviceBrightness >= 41 && deviceBrightness <= 60) {
				setValue = 3;
			} else if (deviceBrightness >= 61 && deviceBrightness <= 80) {
				setValue = 4;
			} else if (deviceBrightness >= 81 && deviceBrightness <= 100) {
				setValue = 5;
			}

			if (setValue == -1) {
				throw new JposException(JPOS_E_ILLEGAL,
						"deviceBrightness is not between from 0 to 100");
			} else {
				writeDevice(convertToBytes("\u001b\\?LD" + setValue));
			}

		} catch (Exception e) {
			logger.error("DeviceManager setDeviceBrightness() is failure", e);
			throw new JposException(JPOS_E_ILLEGAL,
					"DeviceManager setDeviceBrightness() is failure", e);
		}
	}

	/**
	 * Moves the cursor to the given row and column.
	 * 
	 * @param row
	 *            int
	 * @param column
	 *            int
	 * @throws Exception
	 */
	public void setDeviceCursor(int row, int column) throws Exception {

		logger.debug("setDeviceCursor(row=" + row + ", column=" + column + ")");
		try {
			if (row < 0 || row >= getDeviceRows() || column < 0
					|| column >= getDeviceColumns()) {
				// param out of range: do nothing.
				// exception not throw.
			} else {
				writeDevice(convertToBytes("\u001b[" + (row + 1) + ";"
						+ (column + 1) + "H"));
			}
		} catch (Exception e) {
			logger.error("setDeviceCursor() is failure", e);
			throw new JposException(JPOS_E_ILLEGAL,
					"setDeviceCursor() is failure", e);
		}
	}

	/**
	 * Sends the country code to the device.
	 * 
	 */
	public void setCountryCode(int countryCode) throws JposException {

		logger.debug("COC -> setCountryCode : CountryCode = " + countryCode);

		// Verify the values.

		byte countrycode;
		switch (countryCode) {
		case 0:
			countrycode = 0x00;
			break;

		case 1:
			countrycode = 0x01;
			break;

		case 2:
			countrycode = 0x02;
			break;

		case 3:
			countrycode = 0x03;
			break;

		case 4:
			countrycode = 0x04;
			break;

		case 5:
			countrycode = 0x05;
			break;

		case 6:
			countrycode = 0x06;
			break;

		case 7:
			countrycode = 0x07;
			break;

		case 8:
			countrycode = 0x08;
			break;

		case 9:
			countrycode = 0x09;
			break;

		case 10:
			countrycode = 0x0A;
			break;

		case 11:
			countrycode = 0x0B;
			break;

		case 12:
			countrycode = 0x0C;
			break;

		case 13:
			countrycode = 0x0D;
			break;

		case 14:
			countrycode = 0x0E;
			break;

		case 15:
			countrycode = 0x0F;
			break;

		case 16:
			countrycode = 0x10;
			break;

		case 17:
			countrycode = 0x11;
			break;

		case 99:
			countrycode = 0x63;
			break;

		default:
			logger.error("setCountryCode( countryCode="
							+ countryCode
							+ ")[JPOS_E_ILLEGAL] : This CountryCode Number is not suportted.");
			throw new JposException(JPOS_E_ILLEGAL,
					"This CountryCode Number is not suportted.");

		}

		try {
			// send ESC R <code> to the open port
			byte[] command = { 0x1B, 0x52, countrycode };
			port.getOutputStream().write(command);

		} catch (Exception e) {
			// should not be failed.
			logger.error("<<< setCountryCode(countryCode=" + countryCode
					+ ")[JPOS_E_ILLEGAL] : internal error.", e);
			throw new JposException(JPOS_E_ILLEGAL, "internal error.", e);
		}

	}

	public int readDevice(byte[] data, int timeout) throws JposException {

		return 0;
	}

	public Object deviceIOCtrl(int command, Object reserve)
			throws JposException {

		return null;
	}

	public int getCapPowerReporting() {
		return 0;
	}

	public int getPowerNotify() {

		return propData.getPowerNotify();
	}

	public void setPowerNotify(int value) throws JposException {

		throw new JposException(JPOS_E_ILLEGAL, "not support.");
	}

	public int getPowerState() {

		return propData.getPowerState();
	}

	public boolean getCapStatisticsReporting() {
		return false;
	}

	/**
	 * Whether updateStatistics is supported; always false.
	 * 
	 */
	public boolean getCapUpdateStatistics() {
		return false;
	}

	public String retrieveStatistics(String[]names)
			throws JposException {

		throw new JposException(JPOS_E_ILLEGAL, "not support.");
	}

	public void resetStatistics(String names) throws JposException {

		throw new JposException(JPOS_E_ILLEGAL, "not support.");
	}

	public void updateStatistics(String names) throws JposException {

		throw new JposException(JPOS_E_ILLEGAL, "not support.");
	}

	/**
	 * Whether compareFirmwareVersion is supported; always false.
	 * 
	 * @return boolean
	 */
	public boolean getCapCompareFirmwareVersion() {
		return false;
	}

	public boolean getCapUpdateFirmware() {
		return false;
	}

	public void compareFirmwareVersion(String s, int[] ai) throws JposException {

		throw new JposException(JPOS_E_ILLEGAL, "not support.");
	}

	public void updateFirmware(String fileName) throws JposException {

		throw new JposException(JPOS_E_ILLEGAL, "not support.");
	}

	public int getCapBlink() {
		return 0;
	}

	public boolean getCapBitmap() {
		return false;
	}

	public boolean getCapBlinkRate() {
		return false;
	}

	public boolean getCapBrightness() {
		return true;
	}

	public int getCapCharacterSet() {

		return 998;
	}

	public int getCapCursorType() {

		return 0;
	}

	public boolean getCapCustomGlyph() {
		return false;
	}

	public boolean getCapDescriptors() {
		return true;
	}

	public boolean getCapHMarquee() {
		return true;
	}

	public boolean getCapICharWait() {
		return true;
	}

	public boolean getCapMapCharacterSet() {
		return false;
	}

	public int getCapReadBack() {
		return 0;
	}

	public int getCapReverse() {
		return 0;
	}

	public boolean getCapScreenMode() {
		return false;
	}

	public boolean getCapVMarquee() {
		return true;
	}

	public int getBlinkRate() {
		return 0;
	}

	public int getCharacterSet() {
		return 998;
	}

	public String getCharacterSetList() {
		return "998";
	}

	public int getColumns() {
		return 20;
	}

	public int getCurrentWindow() {
		return 0;
	}

	public int getCursorColumn() {
		return 0;
	}

	public int getCursorRow() {
		return 0;
	}

	public int getCursorType() {
		return 0;
	}

	public boolean getCursorUpdate() {
		return true;
	}

	public String getCustomGlyphList() {
		return "";
	}

	public int getDeviceBrightness() {
		return 100;
	}

	public int getDeviceColumns() {
		return 20;
	}

	public int getDeviceDescriptors() {
		return 20;
	}

	public int getDeviceRows() {
		return 2;
	}

	public int getDeviceWindows() {
		return 999;
	}

	public int getGlyphHeight() {
		return 0;
	}

	public int getGlyphWidth() {
		return 0;
	}

	public int getInterCharacterWait() {
		return 0;
	}

	public boolean getMapCharacterSet() {
		return false;
	}

	public int getMarqueeFormat() {
		return 0;
	}

	public int getMarqueeRepeatWait() {
		return 0;
	}

	public int getMarqueeType() {
		return 0;
	}

	public int getMarqueeUnitWait() {
		return 0;
	}

	public int getMaximumX() {
		return 0;
	}

	public int getMaximumY() {
		return 0;
	}

	public int getRows() {
		return 2;
	}

	public int getScreenMode() {
		return 0;
	}

	public String getScreenModeList() {
		return "";
	}

	 /**
	  * Converts each character of the string to one byte.
	  * 
	  * @param descriptors
	  * @return byte array
	  */
	 private byte[] convertToBytes(String descriptors) {

		logger.info("LIUSTA10SerialLineDisplayDeviceManager::convertToBytes( "
						+ descriptors + " )\n");
		byte[] cmd = new byte[descriptors.length()];

		for (int idx = 0; idx < descriptors.length(); idx++) {
			cmd[idx] = (byte) descriptors.charAt(idx);
		}

		return cmd;
	}
}
