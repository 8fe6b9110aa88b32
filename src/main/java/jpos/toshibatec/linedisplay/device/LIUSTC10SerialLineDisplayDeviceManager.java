/*
 * Drives a serial line display: it opens a serial port, configures it, and writes escape-sequence
 * commands for clearing, homing, cursor placement, descriptors, brightness and country code. Port
 * name and baud rate come from the shared setting object when the device is opened, while the
 * remaining line parameters keep the values set by the constructor. A power monitor created in
 * openDevice calls back on power events, and changeDevicePowerMode dims the display on battery and
 * restores the remembered brightness on AC power. Callers must run openDevice before any write
 * method, since every write goes through the port field that it assigns.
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

import power.monitor.PowerMonitor;
import power.monitor.PowerStateListener;

public class LIUSTC10SerialLineDisplayDeviceManager implements
											ILineDisplayDeviceManager,
											JposConst,
											LineDisplayConst,
											LineDisplayServiceConst
{
	private static Log logger = LogFactory.getLog( LineDisplayService.class );

	/**
	 * The event thread, event manager, property data and settings are obtained from factories
	 * keyed by the same discernment, so they are the instances shared with the rest of that
	 * service.
	 */
	protected JavaPOSEventManager eventMgr = null;
	protected JavaPOSEventThread eventThread = null;

	protected LineDisplayPropData propData = null;
	protected LineDisplayServiceDiscernment discernment = null;
	protected ISetting setting = null;

	private String comPort;
	private int baudRate;
	private int dataBit;
	private int stopBit;
	private int parityBit;
	private int flowControl;

	protected SerialPort port;
	/**
	 * Set when the country code is 112; it switches the reported geometry between 3 rows by 16
	 * columns and 4 rows by 20 columns, and setDeviceCursor checks its bounds against that
	 * geometry.
	 */
	private boolean iskanjiFlag;
	private String deviceDescription = "LIUST-C10BI Serial Line Display";
	private String deviceName = "TEC LIUST-C10BI";

	/**
	 * Handle returned by pwrMonitor.create in openDevice and handed back to pwrMonitor.destroy in
	 * closeDevice.
	 */
	private long hPower;
	/**
	 * Brightness to restore when the system runs on AC power; it is captured from propData at open
	 * and then follows each successful setDeviceBrightness while overwriteOriBrightnessBand is
	 * true.
	 */
	private int originalBrightnessBand;
	/**
	 * Cleared only while the battery brightness is being applied, so that temporary dim level is
	 * not remembered as the value to restore on AC power.
	 */
	private boolean overwriteOriBrightnessBand;
	/**
	 * Listener for power events: on resume it re-sends the configured country code and then
	 * reapplies the power-mode brightness, and on a power-status change it only reapplies the
	 * brightness; other events are just logged.
	 */
	PowerMonitor pwrMonitor            = new PowerMonitor(new PowerStateListener()
	{
		public void powerStateChange( int status )
		{
			logger.info("standby requested event = " + status + "\n" );

			switch( status )
			{
				case 4:		// PBT_APMSUSPEND
					logger.info( "System is suspending operation\n" );
					break;

				case 7:		// PBT_APMRESUMESUSPEND
					logger.info( "Operation resuming after suspension\n" );
					try {
						// A failing country-code resend is logged and does not stop the brightness
						// update that follows.
						setCountryCode( Integer.parseInt( setting.getSetting("countryCode") ) );
					}
					catch(JposException e){
						logger.error( "Exception in PowerMonitor Event === PBT_APMRESUMESUSPEND (e = %i)\n", e );
					}
					changeDevicePowerMode();
					break;

				case 9:		// PBT_APMBATTERYLOW
					logger.info("Battery power is low \n");
					break;

				case 10:	// PBT_APMPOWERSTATUSCHANGE
					logger.info("Power status has changed \n");
					changeDevicePowerMode();
					break;

				default:  break;
			}
		}
	} );

	public String getPhysicalDeviceDescription()
	{
		return deviceDescription;
	}

	public String getPhysicalDeviceName()
	{
		return deviceName;
	}

	private void setPhysicalDeviceDescription( String name )
	{
		deviceDescription = name;
		return;
	}

	private void setPhysicalDeviceName( String name )
	{
		deviceName = name;
		return;
	}
	/**
	 * コンストラクタ
	 *
	 * @param discernment サービス識別情報
	 */
	public LIUSTC10SerialLineDisplayDeviceManager( LineDisplayServiceDiscernment discernment )
	{
		// The setting object must be ready before the countryCode lookup at the end of this
		// constructor, so these assignments have to come first.
		this.discernment = discernment;
		this.eventThread = LineDisplayEventThreadFactory.getInstance(this.discernment);
		this.eventMgr = LineDisplayEventManagerFactory.getInstance(this.discernment);
		this.propData = LineDisplayPropData.getInstance(this.discernment);
		this.setting = LineDisplaySettingFactory.getInstance(this.discernment);

		// Port name and baud rate set here are replaced by the settings in openDevice; data bits,
		// stop bits, parity and flow control are used as set here.
		this.comPort = "COM4";
		this.baudRate = 9600;
		this.dataBit = SerialPort.DATABITS_8;
		this.stopBit = 1;
		this.parityBit = 1;
		this.flowControl = SerialPort.FLOWCONTROL_NONE;
		overwriteOriBrightnessBand = true;
		// Integer.parseInt throws NumberFormatException if the countryCode setting is not numeric,
		// and nothing here catches it.
		if( Integer.parseInt( setting.getSetting( "countryCode" ) ) == 112 ){
			iskanjiFlag = true;
		}
		else{
			iskanjiFlag = false;
		}
	}

	public LIUSTC10SerialLineDisplayDeviceManager
		(
			String comPort,
			int baudRate,
			int dataBit,
			int stopBit,
			int parityBit,
			int flowControl
	    )
	{
		// Only the line parameters are stored here; the discernment-based fields keep their null
		// initial values.
		this.comPort = comPort;
		this.baudRate = baudRate;
		this.dataBit = dataBit;
		this.stopBit = stopBit;
		this.parityBit = parityBit;
		this.flowControl = flowControl;
	}

	/**
	 * デバイスをオープンする。
	 *
	 * @exception JposException デバイスのオープンに失敗した場合
	 * <BR>  E_ILLEGAL     ポートのオープンまたは設定に失敗した。
	 * <BR>  E_NOSERVICE   電源監視ハンドルの作成に失敗した。
	 */
	public void openDevice( Object param ) throws JposException
	{
		logger.debug("openDevice()");
		CommPortIdentifier    portId   = null;

		// The parameter must be an OpenDeviceParameter, otherwise the cast throws
		// ClassCastException before any port is touched.
		OpenDeviceParameter deviceParam = (OpenDeviceParameter)param;
		this.comPort = setting.getSetting( "portName" );
		this.baudRate = Integer.parseInt( setting.getSetting( "baudRate" ) );
		// The owner name is passed to open as its first argument and is used in the failure log;
		// the port itself is located by comPort.
		String ownerName = deviceParam.ownerName;
		int timeout = deviceParam.timeout;

		// ポートIDの取得
		try
		{
			portId = CommPortIdentifier.getPortIdentifier(comPort);
		}
		catch( NoSuchPortException e )
		{
			logger.error( "It failed in the acquisition of portID.", e );
			throw new JposException( JPOS_E_ILLEGAL, "It failed in the acquisition of portID.", e );
		}

		// ポートのオープン
		try
		{
			// ownerName identifies this program as the owner of the port, and timeout is how long
			// open waits when the port is held by another owner.
			port = (SerialPort)portId.open( ownerName, timeout );
		}
		catch( PortInUseException e )
		{
			logger.error( "It failed in the opening of the port. portName=" + ownerName + ", timeout=" + timeout, e );
			throw new JposException( JPOS_E_ILLEGAL, "It failed in the opening of the port.", e);
		}

		// ポートパラメータの設定
		try
		{
			// If any of these settings fail, the port that was just opened is closed before the
			// exception is rethrown, so a failed open leaves no port held.
			port.setSerialPortParams( baudRate, dataBit, stopBit, parityBit );
			port.setFlowControlMode( flowControl );
			port.setOutputBufferSize( 256 );
			port.setInputBufferSize( 256 );
		}
		catch( Exception e )
		{
			logger.error( "It failed in the setting of the serial port params.", e );
			port.close();
			throw new JposException( JPOS_E_ILLEGAL, "It failed in the setting of the serial port params.", e );
		}

		try
		{
			// The power-monitor handle is created only after the port is fully configured, so a
			// handle failure closes the port again.
			hPower = pwrMonitor.create();
		}
		catch( Exception e )
		{
			logger.error( "It failed in creating power monitor handle.", e );
			port.close();
			throw new JposException( JPOS_E_NOSERVICE, "It failed in creating power monitor handle.", e );
		}

		// The description and name are built from the modelName setting and cleared again to empty
		// strings by closeDevice.
		this.setPhysicalDeviceDescription( "TEC" + setting.getSetting( "modelName" ) + "RS232C LineDisplay" );
		this.setPhysicalDeviceName( "" + setting.getSetting( "modelName" ) );

		//プロセス起動時に設定されていたブライトネスを保持しておく。
		originalBrightnessBand = propData.getDeviceBrightness();
		//そしてACアダプタモードかバッテリーモードかを判定する。
		changeDevicePowerMode();

	}

	/**
	 * デバイスをクローズする。
	 *
	 * @exception JposException デバイスのクローズに失敗した場合
	 * <BR>  E_ILLEGAL     ポートのクローズに失敗した。
	 */
	public void closeDevice() throws Exception
	{
		logger.debug( "closeDevice()" );
		try
		{
			// A failure to release the power handle is only logged, so the port is still closed
			// afterwards.
			pwrMonitor.destroy( hPower );
		}
		catch( Exception e )
		{
			logger.error( "It failed in destroying power monitor handle.", e );
		}
		try
		{
			disableDevice();
			port.close();
		}
		catch( Exception e )
		{
			logger.error( "DeviceManager closeDevice() is failure",e );
			throw new JposException( JPOS_E_ILLEGAL, "DeviceManager closeDevice() is failure",e );
		}

		// These reset only after the port has closed; a close failure throws first and leaves the
		// previous description and name in place.
		this.setPhysicalDeviceDescription( "" );
		this.setPhysicalDeviceName( "" );
	}

	/**
	 * デバイスを有効にする。
	 * ログ出力のみ行う。
	 */
	public void enableDevice() throws Exception
	{
		logger.debug( "enableDevice()" );

	}

	/**
	 * デバイスを無効にする。
	 * ログ出力のみ行う。
	 */
	public void disableDevice() throws Exception
	{
		logger.debug( "disableDevice()" );
	}

	/**
	 * デバイスを制御する。
	 * 未対応のため常に null を返す。
	 */
	public Object deviceIOCtrl( int controlCode, Object parameter ) throws JposException
	{
	    return null;
	}


	/**
	 * データを送信する。
	 *
	 * @param data 送信するデータ（バイト配列）
	 * @exception Exception データの送信に失敗した場合
	 * <BR>  E_ILLEGAL     データ送信に失敗した。
	 */
	public void writeDevice( byte[] data ) throws Exception
	{
		logger.debug( "writeDevice(byte[] data)" );

		try
		{
			// Bytes go straight to the port's output stream with no framing; any IOException, or a
			// port that was never opened, is reported as JposException E_ILLEGAL.
			port.getOutputStream().write( data );
		}
		catch( Exception e )
		{
			logger.error( "DeviceManager writeDevice(byte[]) is failure",e );
			throw new JposException( JPOS_E_ILLEGAL, "DeviceManager writeDevice(byte[]) is failure", e );
		}

		return;
	}
	/**
	 * データをデバイスから読み出す。
	 * 未対応のため常に 0 を返す。
	 *
	 * @param data 読み出すデータ（バイト配列）
	 * @return 読み出したデータ量
	*/
	public int readDevice( byte[] data, int mstimeout ) throws JposException
	{

		// Nothing is read from the device, and data is left unchanged.
		return 0;
	}

	/**
	 * データを送信する。
	 *
	 * @param data 送信するデータ
	 * @exception Exception データの送信に失敗した場合
	 * <BR>  E_ILLEGAL     データ送信に失敗した。
	 */
	public void writeDevice( byte data ) throws Exception
	{
		logger.debug( "writeDevice(byte data)" );

		try
		{
			port.getOutputStream().write( data );
		}
		catch( Exception e )
		{
			logger.error( "DeviceManager writeDevice(byte) is failure",e );
			throw new JposException( JPOS_E_ILLEGAL, "DeviceManager writeDevice(byte) is failure", e );
		}

		return;

	}
	/**
	 * ディスプレイをクリアする。
	 *
	 * <BR>  E_ILLEGAL     データ送信に失敗した。
	 */
	public void clearDisplay() throws Exception
	{
		logger.debug( "clearDisplay()" );

		try
		{
			// Same path as writeDevice(byte[]) but with the fixed clear command constant from
			// LineDisplayServiceConst.
			port.getOutputStream().write( CMD_CLEAR_DISPLAY );
		}
		catch( Exception e )
		{
			logger.error( "DeviceManager clearDisplay() is failure",e );
			throw new JposException( JPOS_E_ILLEGAL, "DeviceManager clearDisplay() is failure", e );
		}
	}

	/**
	 * ディスプレイホームポジションに移動する。
	 *
	 * <BR>  E_ILLEGAL     データ送信に失敗した。
	 */
	public void moveHomePosition() throws Exception
	{
		logger.debug( "moveHomePosition()" );

		try
		{
			port.getOutputStream().write( CMD_HOME_POSITION );
		}
		catch( Exception e )
		{
			logger.error( "DeviceManager moveHomePosition() is failure",e );
			throw new JposException( JPOS_E_ILLEGAL, "DeviceManager moveHomePosition() is failure", e );
		}
	}

	/**
	 * 指定したディスクプリタを点灯する。
	 *
	 * @param descriptors 各ディスクプリタの点灯指定（'1' で点灯、20 個分）
	 * <BR>  E_ILLEGAL     データ送信に失敗した。
	 */
	public void setDescriptor( char[] descriptors ) throws Exception
	{
		logger.debug( "setDescriptor()" );

		String LDdata01 = "";
		String LDdata02 = "";

		String LDdata03 = "";
		int bitCnt = 0;
		int k = 0;

		try
		{
			// 4 ビットごとに 16 進 1 桁へ変換する
			for( int j=0; j<20; j++ ) {
				// The array must hold at least 20 entries; a shorter one throws inside the try and
				// comes back as E_ILLEGAL. Any character other than '1' counts as off.
				if( descriptors[j] == '1' ) {
					LDdata02 = LDdata02 + "1";
				}
				else {
					LDdata02 = LDdata02 + "0";
				}

				bitCnt++;

				// Every four flags form one binary nibble, so 20 flags give five hex digits; for
				// example flags 1111 0000 0000 0000 0001 give the digits F, 0, 0, 0, 1 and the
				// command suffix F0001.
				if( bitCnt >= 4 )
				{
					k = Integer.parseInt( LDdata02, 2 );
					LDdata01 = LDdata01 + Integer.toHexString( k );

					LDdata02 ="";
					bitCnt=0;
				}

				// Rebuilt on each pass, so only the value after the last pass is sent; toUpperCase
				// is needed because Integer.toHexString produces lowercase digits.
				LDdata03 = "\u001b\\?LT" + LDdata01.toUpperCase();
			}

			port.getOutputStream().write( convertToBytes( LDdata03 ) );
		}
		catch( Exception e )
		{
			logger.error( "DeviceManager setDescriptor() is failure",e );
			throw new JposException( JPOS_E_ILLEGAL, "DeviceManager setDescriptor() is failure", e );
		}
	}

	/**
	 * 全ディスクプリタを消灯する。
	 *
	 * <BR>  E_ILLEGAL     データ送信に失敗した。
	 */
	public void clearDescriptors() throws Exception
	{
		logger.debug( "clearDescriptors()" );

		try
		{
			// Five zero digits match the five-digit form built by setDescriptor, turning all 20
			// descriptors off.
			port.getOutputStream().write( convertToBytes( "\u001b\\?LT" + "00000" ) );
		}
		catch( Exception e )
		{
			logger.error( "DeviceManager clearDescriptors() is failure",e );
			throw new JposException( JPOS_E_ILLEGAL, "DeviceManager clearDescriptors() is failure", e );
		}
	}

	/**
	 * 画面の輝度を設定する。
	 *
	 * @param brightness 輝度（0-100）
	 * <BR>  E_ILLEGAL     輝度が範囲外、またはデータ送信に失敗した。
	 */
	public void setDeviceBrightness( int brightness ) throws Exception
	{
		logger.debug( "setDeviceBrightness()" );

		try {
			// 0-100 を 6 段階（0-5）に変換する
			int level = -1;
			// The 0 to 100 range falls into six levels: 0 alone is level 0 and each further band
			// of 20 is one level, so 55 becomes level 3 and is sent as ESC \?LD3.
			if( brightness == 0 ){
				level = 0;
			}
			else if( 1 <= brightness && brightness <= 20 ){
				level = 1;
			}
			else if( 21 <= brightness && brightness <= 40 ){
				level = 2;
			}
			else if( 41 <= brightness && brightness <= 60 ){
				level = 3;
			}
			else if( 61 <= brightness && brightness <= 80 ){
				level = 4;
			}
			else if( 81 <= brightness && brightness <= 100 ){
				level = 5;
			}

			if(level != -1){
				writeDevice( convertToBytes( "\u001b\\?LD" + level ) );
			}
			else {
				// Values below 0 or above 100 leave level at -1; the exception thrown here is
				// caught just below and rethrown wrapped as another E_ILLEGAL.
				throw new JposException( JPOS_E_ILLEGAL, "deviceBrightness is not between from 0 to 100" );
			}
			// Reached only after a successful write, so a rejected or failed brightness never
			// becomes the value to restore.
			if( overwriteOriBrightnessBand ){
				originalBrightnessBand = brightness;
			}
		}
		catch( Exception e )
		{
			logger.error( "DeviceManager setDeviceBrightness() is failure",e );
			throw new JposException( JPOS_E_ILLEGAL, "DeviceManager setDeviceBrightness() is failure", e );
		}
	}

	/**
	 * 文字表示位置を設定する。
	 * 範囲外の位置は無視する。
	 *
	 * @param row 行
	 * @param column 桁
	 * <BR>  E_ILLEGAL     データ送信に失敗した。
	 */
	public void setDeviceCursor( int row, int column ) throws Exception
	{
		logger.debug( "setDeviceCursor(row=" + row + ", column=" + column + ")" );

		try {
			// Positions are zero-based and checked against the current geometry; out-of-range
			// positions are ignored without an exception or a write.
			if(0 <= row && row < getDeviceRows()){
				if(0 <= column && column < getDeviceColumns()){
					// The device position is one-based, so row 1, column 3 is sent as ESC[2;4H.
					writeDevice( convertToBytes( "\u001b[" + (row + 1) + ";" + (column + 1) + "H" ) );
				}
			}
		}
		catch( Exception e )
		{
			logger.error( "setDeviceCursor() is failure",e );
			throw new JposException( JPOS_E_ILLEGAL, "setDeviceCursor() is failure", e );
		}
	}

	/**
	 * 国を設定する。
	 *
	 * @param countryCode 国コード
	 * <BR>  E_ILLEGAL     未対応の国コード、またはデータ送信に失敗した。
	 */
	public void setCountryCode(int countryCode) throws JposException
	{
		int controlCode;

		logger.debug( "setCountryCode : CountryCode = " + countryCode  );
		// 国コードにより制御コードを切り替える。
		switch( countryCode )
		{
			case 0:
				controlCode = 0;

				break;
			case 1:
				controlCode = 1;
				break;
			case 2:
				controlCode = 2;
				break;
			case 3:
				controlCode = 3;
				break;
			case 4:
				controlCode = 4;
				break;
			case 5:
				controlCode = 5;
				break;
			case 6:
				controlCode = 6;
				break;
			case 7:
				controlCode = 7;
				break;
			case 8:
				controlCode = 8;
				break;
			case 9:
				controlCode = 9;
				break;
			case 10:
				controlCode = 10;
				break;
			case 11:
				controlCode = 11;
				break;
			case 12:
				controlCode = 12;
				break;
			case 13:
				controlCode = 13;
				break;
			case 14:
				controlCode = 14;
				break;
			case 15:
				controlCode = 15;
				break;
			case 16:
				controlCode = 16;
				break;
			case 17:
				controlCode = 17;
				break;
			case 99:
				controlCode = 99;
				break;
			case 112:
				controlCode = 112;
				break;
			default:
				logger.error( "setCountryCode(countryCode=" + countryCode + ")[JPOS_E_ILLEGAL] : This CountryCode Number is not suportted." );
				throw new JposException( JPOS_E_ILLEGAL, "This CountryCode Number is not suportted." );
		}
		// The flag is updated only once the code is validated, so a rejected code keeps it.
		if( countryCode == 112 ) {
			iskanjiFlag = true;
		}
		else {
			iskanjiFlag = false;
		}
		// 国コードをセットする。
		try
		{
			// The command is three bytes: ESC, 0x52, then the control code, so code 112 goes out
			// as the byte value 112.
			byte[] sendData = new byte[3];
			sendData[0] = 0x1B;
			sendData[1] = 0x52;
			sendData[2] = (byte)controlCode;

			port.getOutputStream().write( sendData );
		}
		catch( Exception e )
		{
			logger.error( "<<< setCountryCode(countryCode=" + countryCode + ")[JPOS_E_ILLEGAL] : internal error." , e );
			throw new JposException( JPOS_E_ILLEGAL, "internal error.", e );
		}

	    return;
	}
	/**
	 * The fixed values below are what this manager reports as capabilities and properties; only
	 * rows and columns change, following iskanjiFlag.
	 */
	public boolean getCapCompareFirmwareVersion(){return false;}
	public boolean getCapUpdateFirmware(){return false;}
	public void compareFirmwareVersion(String str, int[] ver) throws JposException {throw new JposException( JPOS_E_ILLEGAL, "not support." );}
	public void updateFirmware(String str ) throws JposException {throw new JposException( JPOS_E_ILLEGAL, "not support." );}
	/** 点滅機能を使用するか否か
	 */
	public int getCapBlink(){return 0;}
	/** 点滅間隔
	 */
	public int getBlinkRate(){return 0;}
	/** ビットマップ機能を使用するか否か
	 */
	public boolean getCapBitmap(){return false;}
	/** 点滅間隔の変更を使用するか否か
	 */
	public boolean getCapBlinkRate(){return false;}
	/** 輝度調整機能を使用するか否か
	 */
	public boolean getCapBrightness(){return true;}
	/** 対応している文字セット
	 */
	public int getCapCharacterSet(){return 998;}
	public int getCapCursorType(){return 0;}
	public boolean getCapCustomGlyph(){return false;}
	public boolean getCapDescriptors(){return false;}
	public boolean getCapHMarquee(){return true;}
	public boolean getCapICharWait(){return true;}
	public boolean getCapMapCharacterSet(){return false;}
	public int getCapReadBack(){return 0;}
	public int getCapReverse(){return 0;}
	public boolean getCapScreenMode(){return false;}
	public boolean getCapVMarquee(){return true;}
	public int getCharacterSet(){return 998;}
	public String getCharacterSetList(){return "998";}
	public int getColumns(){return iskanjiFlag ? 16: 20;}
	public int getCurrentWindow(){return 0;}
	public int getCursorColumn(){return 0;}
	public int getCursorRow(){return 0;}
	public int getCursorType(){return 0;}
	public boolean getCursorUpdate(){return true;}
	public String getCustomGlyphList(){return "";}
	/**
	 * A fixed 100 is reported here; the brightness actually applied is held in
	 * originalBrightnessBand.
	 */
	public int getDeviceBrightness(){return 100;}
	public int getDeviceColumns(){return iskanjiFlag ? 16: 20;}
	public int getDeviceDescriptors(){return 20;}
	public int getDeviceRows(){return iskanjiFlag ? 3: 4;}
	public int getDeviceWindows(){return 999;}
	public int getGlyphHeight(){return 0;}
	public int getGlyphWidth(){return 0;}
	public int getInterCharacterWait(){return 0;}
	public boolean getMapCharacterSet(){return false;}
	public int getMarqueeFormat(){return 0;}
	public int getMarqueeRepeatWait(){return 0;}
	public int getMarqueeType(){return 0;}
	public int getMarqueeUnitWait(){return 0;}
	public int getMaximumX(){return 0;}
	public int getMaximumY(){return 0;}
	public int getRows(){return iskanjiFlag ? 3: 4;}
	public int getScreenMode(){return 0;}
	public String getScreenModeList(){return "";}
	public int getCapPowerReporting() {
		return JPOS_PR_NONE;
	}

	public int getPowerNotify() {
		// Power notify and power state are read from the shared property data; setPowerNotify does
		// not change the value and always throws E_ILLEGAL.
		return propData.getPowerNotify();
	}
	public void setPowerNotify(int val) throws JposException {
		throw new JposException( JPOS_E_ILLEGAL, "not support." );
	}

	public int getPowerState() {
		return propData.getPowerState();
	}

	public boolean getCapStatisticsReporting() {return false;}
	public boolean getCapUpdateStatistics() {return false;}
	public String retrieveStatistics(String[] arg0) throws JposException {throw new JposException( JPOS_E_ILLEGAL, "not support." );}
	public void  resetStatistics(String statistics) throws JposException {throw new JposException( JPOS_E_ILLEGAL, "not support." );}
	public void  updateStatistics(String statistics) throws JposException {throw new JposException( JPOS_E_ILLEGAL, "not support." );}

	/**
	 * 文字列の各文字を下位 8 ビットのバイトに変換する。
	 *
	 * @param convertStr 変換する文字列
	 * @return 変換後のバイト配列
	 */
	private byte[] convertToBytes( String convertStr )
	{
		// Each char keeps only its low 8 bits, so ESC (0x1B) stays 0x1B and the result has one
		// byte per character; chars above 0xFF lose their high bits.
		byte[] bytes = new byte[convertStr.length()];
		for( int i = 0; i < convertStr.length(); i++ )
		{
			bytes[i] = (byte)convertStr.charAt( i );
		}

		return bytes;
	}

	private void changeDevicePowerMode()
	{
		// Refreshes the monitor's power status before the AC line status is read below.
		pwrMonitor.getSystemPowerStatus();
		// 0: バッテリー駆動、1: AC 電源
		if( pwrMonitor.getAcLineStatus() == 0 )
		{
			logger.info( "Device is using battery power! Dimming Line Display \n" );
			try {
				// Cleared so the battery level is not stored as the brightness to restore; the
				// finally block sets it back even when the brightness write fails.
				overwriteOriBrightnessBand = false;
				setDeviceBrightness( Integer.parseInt( setting.getSetting( "batteryModeBrightness" ) ) );
			} catch (Exception e) {
				// Failures are only logged, so a power event or openDevice is never aborted by a
				// brightness write error.
				logger.error( "setDeviceBrightness(deviceBrightness=" + setting.getSetting( "batteryModeBrightness" ) + ") Fail."  );
			} finally {
				overwriteOriBrightnessBand = true;
			}
		}
		else if(pwrMonitor.getAcLineStatus() == 1) {
			logger.info( "Device is using AC power \n" );
			try {
				setDeviceBrightness( originalBrightnessBand );
			} catch (Exception e) {
				logger.error( "setDeviceBrightness(deviceBrightness=" + originalBrightnessBand + ") Fail."  );
			}
		}
	}
}
