/*
 * Reads a serial line display's configuration from a JposEntry into string fields and returns
 * those values by key name. Call setEntry first, then retrieveSettingAll (or retrieveSetting for
 * one key), then getSetting with the same key strings. Each retrieved value is checked, and a
 * failing value is replaced by a fixed default with a warning logged; for brightness, failing
 * means text that is not exactly one of the decimals 1 to 100. The string-conversion flag is not
 * checked and falls back to "0" only when it is null. After retrieval, setSetting can overwrite
 * the model name and no other value.
 */
package jpos.toshibatec.linedisplay.setting;

import jpos.JposException;
import jpos.config.JposEntry;
import jpos.toshibatec.linedisplay.services.LineDisplayService;
import jpos.toshibatec.linedisplay.services.LineDisplayServiceConst;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Holds the settings for one device; the factory keeps one instance per callbacks object, so
 * values retrieved here persist while that object stays registered.
 */
public class LIUSTC10SerialLineDisplaySetting implements ISetting, LineDisplayServiceConst {

  /**
   * Logs under the LineDisplayService category, so these messages follow that logger's
   * configuration rather than one of their own.
   */
  static private Log logger = LogFactory.getLog(LineDisplayService.class);
  /**
   * Starts as null and every retrieveSetting branch reads through it, so setEntry must run before
   * any retrieval or a NullPointerException results.
   */
  protected JposEntry entry = null;

  protected String deviceName;

  /**
   * These hold raw strings, either from the entry or a default, and nothing here parses them as
   * numbers; each stays null until its key is retrieved.
   */
  protected String portName;
  protected String baudRate;
  protected String countryCode;
  protected String deviceBus;
  protected String modelName;
  protected String batteryModeBrightness;
  protected String strConvertFlag;

  public LIUSTC10SerialLineDisplaySetting() {
    super();
  }

  public void setEntry(JposEntry entry) {
    this.entry = entry;
  }

  public void checkSettingAll() throws JposException
  {
    return;
  }

  public void checkSetting( String setting) throws JposException
  {
  }

  /**
   * Reads the keys one at a time in this order, and any exception stops the sequence, so later
   * fields keep their earlier values. The keys are case-sensitive and must match the strings
   * tested in retrieveSetting exactly.
   */
  public void retrieveSettingAll() throws JposException
  {
    try
    {
      retrieveSetting( "portName" );
      retrieveSetting( "baudRate" );
      retrieveSetting( "countryCode" );
      retrieveSetting( "deviceBus" );
      retrieveSetting( "modelName" );
      retrieveSetting( "batteryModeBrightness" );
      retrieveSetting( "StringConvertion" );
    }
    catch( JposException e )
    {
      throw e;
    }
    return;
  }

  /**
   * Compares the key with each known name in turn and returns after the first match. An unknown
   * key changes nothing and throws nothing.
   */
  public void retrieveSetting( String setting) throws JposException
  {
    if( setting.equals( "portName" ) )
    {
      logger.debug("retrieveSetting : PORT_NAME");
      // The cast needs the entry to hold a String for this key, and any other type fails with
      // ClassCastException; a null value is caught by the check below.
      String data = (String)entry.getPropertyValue( setting );
      logger.debug("portName : " + data);
      // Example: null or "" fails, so "COM2" is stored; any other text, even "xyz", passes
      // unchanged.
      if( !checkPortName(data) )
      {
        logger.warn("portName is not defined! A default value(COM2) is used.");
        data = "COM2";	// default value
      }
      setPortName(data);
      return;
    }

    if( setting.equals( "baudRate" ) )
    {
      logger.debug("retrieveSetting : BAUDRATE");
      String data = (String)entry.getPropertyValue( setting );
      logger.debug("baudRate : " + data);
      if( !checkBaudRate(data) )
      {
        logger.warn("baudRate is not defined! A default value(115200) is used.");
        data = "115200";	// default value
      }
      setBaudRate(data);
      return;
    }

    if( setting.equals( "countryCode" ) )
    {
      logger.debug("retrieveSetting : COUNTRY_CODE");
      String data = (String)entry.getPropertyValue( setting );
      logger.debug("countryCode : " + data);
      if( !checkCountryCode(data) )
      {
        logger.warn("countryCode is not defined! A default value(2) is used.");
        data = "2";	// default value
      }
      setCountryCode(data);
      return;
    }

    if( setting.equals( "deviceBus" ) )
    {
      logger.debug("retrieveSetting : DEVICE_BUS");
      String data = (String)entry.getPropertyValue( setting );
      logger.debug("deviceBus : " + data);
      if( !checkDeviceBus(data) )
      {
        logger.warn("deviceBus is not defined! A default value(RS232C) is used.");
        data = "RS232C";	// default value
      }
      setDeviceBus(data);
      return;
    }

    if( setting.equals( "modelName" ) )
    {
      logger.debug("retrieveSetting : MODEL_NAME");
      String data = (String)entry.getPropertyValue( setting );
      logger.debug("modelName : " + data);
      if( !checkModelName(data) )
      {
        logger.warn("modelName is not defined! A default value(LIUST-A10) is used.");
        data = "LIUST-A10";	// default value
      }
      setModelName(data);
      return;
    }

    if( setting.equals( "batteryModeBrightness" ) )
    {
      logger.debug("retrieveSetting : BATTERY_MODE_BRIGHTNESS");
      String data = (String)entry.getPropertyValue( setting );
      logger.debug("batteryModeBrightness : " + data);
      // Example: "60" is kept, but "060", " 60", "0" or "101" each fail, and "60" is stored as the
      // default.
      if( !checkBatteryModeBrightness(data) )
      {
        logger.warn("batteryModeBrightness is not defined! A default value(60) is used.");
        data = "60";	// default value
      }
      setBatteryModeBrightness(data);
      return;
    }

    if( setting.equals( "StringConvertion" ) )
    {
      logger.debug("retrieveSetting : COUNTRY_CODE_STR_CONVERT");
      String data = (String)entry.getPropertyValue( setting );
      logger.debug("String convert flag : " + data);

      // There is no check before storing, so "" is kept as-is; only null becomes "0".
      setStrConvertionFlag(data);
      return;
    }
  }

  /**
   * Returns null for a known key that has not been retrieved yet, and an empty string for any
   * unknown key.
   */
  public String getSetting(String setting)
  {
    if ( setting.equals("portName"))
    {
      return getPortName();
    }
    if ( setting.equals("baudRate"))
    {
      return getBaudRate();
    }
    if ( setting.equals( "countryCode" ))
    {
      return getCountryCode();
    }
    if( setting.equals( "deviceBus" ) )
    {
      return getDeviceBus();
    }
    if( setting.equals( "modelName" ) )
    {
      return getModelName();
    }
    if( setting.equals( "batteryModeBrightness" ) )
    {
      return getBatteryModeBrightness();
    }
    if( setting.equals( "StringConvertion" ) )
    {
      return getStrConvertionFlag();
    }

    return "";
  }

  /**
   * Only the model name can be changed here, and other keys are silently ignored. Unlike
   * retrieval, no check runs, so null or "" would be stored as given.
   */
  public void setSetting(String setting, String data) throws JposException {
    if ( setting.equals("modelName")) {
      setModelName(data);
    }
  }

  public void settingAction( int filter, Object data ) throws JposException
  {
    return;
  }

  private String getDeviceName() {
    return deviceName;
  }

  private void setDeviceName(String str) {
    deviceName = str;
  }

  /**
   * Accepts any text that is not null and not empty. The baud rate, country code, device bus and
   * model name checks apply this same rule.
   */
  private boolean checkPortName(String data)
  {
    if( data == null  || data.equals(""))
    {
      return false;
    }
    return true;
  }

  private String getPortName() {
    return portName;
  }

  private void setPortName(String str) {
    portName = str;
  }

  private boolean checkBaudRate(String data)
  {
    if( data == null  || data.equals(""))
    {
      return false;
    }
    return true;
  }

  private String getBaudRate() {
    return baudRate;
  }

  private void setBaudRate(String str) {
    baudRate = str;
  }

  private boolean checkCountryCode(String data)
  {
    if( data == null  || data.equals(""))
    {
      return false;
    }
    return true;
  }

  private String getCountryCode() {
    return countryCode;
  }

  private void setCountryCode(String data) {
    countryCode = data;
  }

  private boolean checkDeviceBus(String data)
  {
    if( data == null  || data.equals(""))
    {
      return false;
    }
    return true;
  }

  private String getDeviceBus() {
    return deviceBus;
  }

  private void setDeviceBus(String str) {
    deviceBus = str;
  }

  private boolean checkModelName(String data)
  {
    if( data == null  || data.equals(""))
    {
      return false;
    }
    return true;
  }

  private String getModelName() {
    return modelName;
  }

  private void setModelName(String str) {
    modelName = str;
  }

  private boolean checkBatteryModeBrightness(String data)
  {
    if( data == null  || data.equals("") )
    {
      return false;
    }
    // Compares the value with the strings "1" through "100". "60" matches when i is 60, but a
    // leading zero or space makes the text differ from every candidate. compareToIgnoreCase acts
    // as plain equality here because digits have no case.
    for (int i = 1; i <= 100; i++) {
      if (data.compareToIgnoreCase(String.valueOf(i)) == 0) {
        return true;
      }
    }
    return false;
  }

  private String getBatteryModeBrightness() {
    return batteryModeBrightness;
  }

  private void setBatteryModeBrightness(String str) {
    batteryModeBrightness = str;
  }

  /**
   * A missing flag is stored as "0", so getStrConvertionFlag never returns null once
   * retrieveSetting has read this key.
   */
  private void setStrConvertionFlag(String data)
  {
    if(data == null)
    {
      strConvertFlag = "0";
    }
    else
    {
      strConvertFlag = data;
    }
  }

  private String getStrConvertionFlag()
  {
    return strConvertFlag;
  }

}
