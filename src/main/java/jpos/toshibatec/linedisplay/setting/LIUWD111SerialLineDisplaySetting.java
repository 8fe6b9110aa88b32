/*
 * Reads a serial line display's port, baud rate, device bus, model name and string-conversion flag
 * from a JposEntry and returns them by key name. setEntry must come first; retrieveSettingAll then
 * fills the fields, and getSetting reads them back. A null or empty value is replaced by a fixed
 * default with a logged warning. The conversion flag is the exception: it becomes "0" only when
 * null. The country code key is recognised but never read: retrieving it only logs, and getSetting
 * answers it with an empty string.
 */
package jpos.toshibatec.linedisplay.setting;

import jpos.JposException;
import jpos.config.JposEntry;
import jpos.toshibatec.linedisplay.services.LineDisplayService;
import jpos.toshibatec.linedisplay.services.LineDisplayServiceConst;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Holds one device's settings; the factory returns the same instance for the same callbacks
 * object, so retrieved values persist across its calls.
 */
public class LIUWD111SerialLineDisplaySetting implements ISetting, LineDisplayServiceConst {
  static private Log logger = LogFactory.getLog(LineDisplayService.class);
  /**
   * Starts as null, so setEntry has to be called before any retrieval that reads a property.
   */
  protected JposEntry entry = null;

  protected String deviceName;

  /**
   * Each field stays null until its key is retrieved; a default replaces only a null or empty
   * value.
   */
  protected String portName;
  protected String baudRate;
  protected String countryCode;
  protected String deviceBus;
  protected String modelName;
  protected String strConvertFlag;

  public LIUWD111SerialLineDisplaySetting() {
    super();
  }

  public void setEntry(JposEntry entry) {
    this.entry = entry;
  }

  public void checkSettingAll() throws JposException {
  }

  public void checkSetting( String setting) throws JposException
  {
  }

  /**
   * Reads five keys in order, and an exception from one stops the rest. countryCode is not
   * requested, since its branch reads nothing.
   */
  public void retrieveSettingAll() throws JposException
  {
    try
    {
      retrieveSetting( "portName" );
      retrieveSetting("baudRate");
      retrieveSetting( "deviceBus" );
      retrieveSetting("modelName");
      retrieveSetting( "StringConvertion" );

    }
    catch( JposException e )
    {
      throw e;
    }
    return;
  }

  /**
   * Checks the key against each known name and returns after the first match; an unrecognised key
   * is ignored.
   */
  public void retrieveSetting( String setting) throws JposException
  {
    if( setting.equals( "portName" ) )
    {
      logger.debug("retrieveSetting : PORT_NAME");
      // The cast fails with ClassCastException if the entry holds a non-String value for this key.
      String data = (String)entry.getPropertyValue( setting );
      logger.debug("portName : " + data);
      // Example: a null or empty port name is replaced by "COM4", while any non-empty text is
      // accepted unchanged.
      if( !checkPortName(data) )
      {
        logger.warn("portName is not defined! A default value(COM4) is used.");
        data = "COM4";	// default value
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
        // The check only rejects null or empty text, so a non-numeric value such as "abc" is
        // stored unchanged.
        logger.warn("baudRate is not defined! A default value(9600) is used.");
        data = "9600";	// default value
      }
      setBaudRate(data);
      return;
    }

    // Returns before touching the entry, so the countryCode field keeps its null.
    if( setting.equals( "countryCode" ) )
    {
      logger.debug("retrieveSetting : COUNTRY_CODE");
      logger.debug("retrieve COUNTRY_CODE not supported");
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
        // The fallback is used only for null or empty text; setSetting can still replace the model
        // name later.
        data = "LIUST-A10";	// default value
      }
      setModelName(data);
      return;
    }
    if( setting.equals( "StringConvertion" ) )
    {
      logger.debug("retrieveSetting : COUNTRY_CODE_STR_CONVERT");
      String data = (String)entry.getPropertyValue( setting );
      logger.debug("String convert flag : " + data);

      // Null becomes "0", but an empty string is stored unchanged.
      setStrConvertionFlag(data);
      return;
    }
  }

  /**
   * Returns null for a known key not yet retrieved, and "" for an unknown key.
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
    // Answers countryCode with "", the same as an unknown key, because no value is ever stored for
    // it.
    if ( setting.equals( "countryCode" ))
    {
      return "";
    }
    if( setting.equals( "deviceBus" ) )
    {
      return getDeviceBus();
    }
    if( setting.equals( "modelName" ) )
    {
      return getModelName();
    }
    if( setting.equals( "StringConvertion" ) )
    {
      return getStrConvertionFlag();
    }

    return "";
  }

  /**
   * Only modelName is writable; the value is stored without the null or empty check that retrieval
   * applies.
   */
  public void setSetting(String setting, String data) throws JposException
  {
    if ( setting.equals("modelName") )
    {
      setModelName((String)data);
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
   * Accepts any text that is not null and not empty. The baud rate, device bus and model name
   * checks repeat this same rule.
   */
  private boolean checkPortName(String data)
  {
    if( data == null  || data.equals("")) {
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
    if( data == null  || data.equals("")) {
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

  private boolean checkDeviceBus(String data)
  {
    if( data == null  || data.equals("")) {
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
    if( data == null  || data.equals("")) {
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
