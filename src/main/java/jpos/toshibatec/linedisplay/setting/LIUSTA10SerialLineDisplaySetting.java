/*
 * Holds the connection and model settings for a serial line display, loaded as strings from a
 * JposEntry and served back by property name. Call setEntry first, because retrieveSetting
 * dereferences entry without a null check. retrieveSetting replaces a null or empty port, baud
 * rate, country code, bus or model name with a fixed default ("COM4", "9600", "2", "RS232C",
 * "LIUST-A10") and logs a warning. The StringConvertion flag only maps null to "0". Validation
 * hooks and settingAction are empty, and setSetting accepts only modelName.
 */
package jpos.toshibatec.linedisplay.setting;

import jpos.JposException;
import jpos.config.JposEntry;
import jpos.toshibatec.linedisplay.services.LineDisplayService;
import jpos.toshibatec.linedisplay.services.LineDisplayServiceConst;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;


public class LIUSTA10SerialLineDisplaySetting implements ISetting ,LineDisplayServiceConst{

   /**
    * The log category is LineDisplayService, not this class.
    */
   private static Log logger = LogFactory.getLog(LineDisplayService.class);

   protected JposEntry entry = null;
   protected String deviceName;
   protected String portName;
   protected String baudRate;
   protected String countryCode;
   protected String deviceBus;
   protected String modelName;
   protected String strConvertFlag;

   public LIUSTA10SerialLineDisplaySetting(){
   }

    @Override
    public void settingAction(int flag, Object value) throws JposException {
    }

   public void setEntry(JposEntry e){
      entry = e;
   }

   /**
    * Both check methods are empty bodies; the only value tests are the null-or-empty ones inside
    * retrieveSetting.
    */
   public void checkSettingAll() throws JposException {
   }

   public void checkSetting(String name) throws JposException {
   }

   /**
    * Runs the six reads in order from portName through StringConvertion. The catch rethrows the
    * same exception, so a failure leaves later fields unread and earlier ones already set.
    */
   public void retrieveSettingAll() throws JposException {
      try{
         retrieveSetting("portName");
         retrieveSetting("baudRate");
         retrieveSetting("countryCode");
         retrieveSetting("deviceBus");
         retrieveSetting("modelName");
         retrieveSetting("StringConvertion");
      }
      catch( JposException e ){
         throw e;
      }
   }

    /**
     * Names are matched case-sensitively with equals; an unknown name falls through every branch
     * and leaves all fields untouched. Each property value is cast to String, so a non-String
     * entry value throws ClassCastException.
     */
    public void retrieveSetting(String name) throws JposException {
        if( name.equals( "portName" ) ){
            String str;
            logger.debug("retrieveSetting : PORT_NAME");
            str = (String)entry.getPropertyValue(name);
            logger.debug("portName : " + str);
            if(!checkPortName(str)){
                logger.warn("portName is not defined! A default value(COM4) is used.");
                str = "COM4";
            }
            setPortName( str );
        }
        else if( name.equals( "baudRate" ) ){
            String str;
            logger.debug("retrieveSetting : BAUDRATE");
            str = (String)entry.getPropertyValue(name);
            logger.debug("baudRate : " + str);
            if(!checkBaudRate(str)){
                logger.warn("baudRate is not defined! A default value(9600) is used.");
                str = "9600";
            }
            setBaudRate( str );
        }
        else if( name.equals( "countryCode" ) ){
            String str;
            logger.debug("retrieveSetting : COUNTRY_CODE");
            str = (String)entry.getPropertyValue(name);
            logger.debug("countryCode : " + str);
            if(!checkCountryCode(str)){
                logger.warn("countryCode is not defined! A default value(2) is used.");
                str = "2";
            }
            setCountryCode( str );
            
        }else if( name.equals( "deviceBus" ) ){
            String str;
            logger.debug("retrieveSetting : DEVICE_BUS");
            str = (String)entry.getPropertyValue(name);
            logger.debug("deviceBus : " + str);
            if(!checkDeviceBus(str)){
                logger.warn("deviceBus is not defined! A default value(RS232C) is used.");
                str = "RS232C";
            }
            setDeviceBus( str );
        }
        else if( name.equals( "modelName" ) ){
            String str;
            logger.debug("retrieveSetting : MODEL_NAME");
            str = (String)entry.getPropertyValue(name);
            logger.debug("modelName : " + str);
            if(!checkModelName(str)){
                logger.warn("modelName is not defined! A default value(LIUST-A10) is used.");
                str = "LIUST-A10";
            }
            setModelName( str );
        }
        else if( name.equals( "StringConvertion" ) ){
            String str;
            logger.debug("retrieveSetting : COUNTRY_CODE_STR_CONVERT");
            str = (String)entry.getPropertyValue(name);
            logger.debug("String convert flag : " + str);
            setStrConvertionFlag( str );
        }
    }

    /**
     * Returns "" for a name it does not know and null for a known field that retrieveSetting has
     * not filled yet.
     */
    public String getSetting(String name) {
        String str = "";
        
        if( name.equals( "portName" ) ){
            str = getPortName();
        }
        else if( name.equals( "baudRate" ) ){
            str = getBaudRate();
        }
        else if( name.equals( "countryCode" ) ){
            str = getCountryCode();
        }
        else if( name.equals( "deviceBus" ) ){
            str = getDeviceBus();
        }
        else if( name.equals( "modelName" ) ){
            str = getModelName();
        }
        else if( name.equals( "StringConvertion" ) ){
            str = getStrConvertionFlag();
        }
        return str;
    }

    /**
     * Other names are ignored without error, and the model name is taken as given, null or empty
     * included.
     */
    public void setSetting(String name, String value) throws JposException {
        if(name.equals("modelName")) {
            setModelName(value);
        }
    }


    private String getDeviceName(){
        return deviceName;
    }
    
    private void setDeviceName(String name){
        deviceName = name;
    }
    
    /**
     * False only for null or the empty string; whitespace-only text counts as a value.
     */
    private boolean checkPortName(String str){
        boolean ret = true;
        if ((str == null) || (str.equals(""))){
            ret = false;
        }
        return ret;
    }

    private String getPortName(){
        return portName;
    }

    private void setPortName(String str){
        portName = str;
    }
    
    private boolean checkBaudRate(String str){
        boolean ret = true;
        if ((str == null) || (str.equals(""))){
            ret = false;
        }
        return ret;
    }

    private String getBaudRate(){
        return baudRate;
    }
    
    private void setBaudRate(String str){
        baudRate = str;
    }
    
    private boolean checkCountryCode(String str){
        boolean ret = true;
        if ((str == null) || (str.equals(""))){
            ret = false;
        }
        return ret;
    }

    private String getCountryCode(){
        return countryCode;
    }
    
    private void setCountryCode(String str){
        countryCode = str;
    }
    
    private boolean checkDeviceBus(String str){
        boolean ret = true;
        if ((str == null) || (str.equals(""))){
            ret = false;
        }
        return ret;
    }

    private String getDeviceBus(){
        return deviceBus;
    }
    
    private void setDeviceBus(String str){
        deviceBus = str;
    }

    private boolean checkModelName(String str){
        boolean ret = true;
        if ((str == null) || (str.equals(""))){
            ret = false;
        }
        return ret;
    }

    private String getModelName(){
        return modelName;
    }
    
    private void setModelName(String str){
        modelName = str;
    }
    
    /**
     * An empty string is kept here, unlike in the checked properties where it triggers a default.
     */
    private void setStrConvertionFlag(String str){
        if( str == null){
            strConvertFlag = "0";
        }
        else
{
            strConvertFlag = str;
        }
    }
    
    private String getStrConvertionFlag(){
        return strConvertFlag;
    }
}
