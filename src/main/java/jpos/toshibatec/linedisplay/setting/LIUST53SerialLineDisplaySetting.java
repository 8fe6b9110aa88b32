/*
 * Reads the serial display's port, baud rate, country code, bus, model name and string-conversion
 * flag from a JposEntry into string fields and hands them back by name. setEntry must run before
 * any retrieve call, since retrieveSetting reads entry directly and a null entry throws
 * NullPointerException. Missing or empty properties get fixed defaults and a logged warning; the
 * conversion flag alone has no such check. The check methods and settingAction do nothing here,
 * and setSetting changes only the model name.
 */
package jpos.toshibatec.linedisplay.setting;

import jpos.JposException;
import jpos.config.JposEntry;
import jpos.toshibatec.linedisplay.services.LineDisplayService;
import jpos.toshibatec.linedisplay.services.LineDisplayServiceConst;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;


public class LIUST53SerialLineDisplaySetting implements ISetting ,LineDisplayServiceConst{
	/**
	 * Uses the LineDisplayService class as the log category, so these messages go out under that
	 * name.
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

	public LIUST53SerialLineDisplaySetting(){
	}

	@Override
	public void settingAction(int flag, Object value) throws JposException {
	}

	public void setEntry(JposEntry e){
		entry = e;
	}

	/**
	 * Both check methods are empty, so nothing validates values beyond the per-property
	 * null-or-empty tests in retrieveSetting.
	 */
	public void checkSettingAll() throws JposException {
	}

	public void checkSetting(String name) throws JposException {
	}

	/**
	 * Loads all six names in a fixed order; a JposException from any step stops the rest and is
	 * passed on unchanged by the catch.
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
	 * Each branch reads the property of the same name and casts it to String, so a non-String
	 * value throws ClassCastException; an unrecognized name changes nothing. Example: a null or
	 * empty portName fails checkPortName, a warning is logged and "COM4" is stored.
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
	 * Unknown names give ""; a known name not yet retrieved gives null, since the fields start
	 * unset.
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
	 * Only modelName is writable, and the value is stored without the null-or-empty check that
	 * retrieveSetting applies; other names are ignored.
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
	 * Returns false only for null or "", so a string of spaces passes as set.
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
