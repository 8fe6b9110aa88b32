/*
 * Defines the full contract of a line display device manager. It joins the base open, close,
 * enable and write lifecycle with the power, statistics and firmware contracts from the extended
 * interfaces. It adds read-only capability and property getters and the display commands below, so
 * callers can drive a display without knowing which implementation sits behind it.
 */
package jpos.toshibatec.linedisplay.device;

public interface ILineDisplayDeviceManager extends IDeviceManager,IDevicePowerManager,IDeviceStatisticsManager,IDeviceFirmwareManager{
	/**
	 * Capability and property getters take no arguments and declare no exceptions, so
	 * implementations answer from stored or fixed values without touching the port.
	 */
	public int getCapBlink();
	public boolean getCapBitmap();
	public boolean getCapBlinkRate();
	public boolean getCapBrightness();
	public int getCapCharacterSet();
	public int getCapCursorType();
	public boolean getCapCustomGlyph();
	public boolean getCapDescriptors();
	public boolean getCapHMarquee();
	public boolean getCapICharWait();
	public boolean getCapMapCharacterSet();
	public int getCapReadBack();
	public int getCapReverse();
	public boolean getCapScreenMode();
	public boolean getCapVMarquee();
	public int getBlinkRate();
	public int getCharacterSet();
	public String getCharacterSetList();
	public int getColumns();
	public int getCurrentWindow();
	public int getCursorColumn();
	public int getCursorRow();
	public int getCursorType();
	public boolean getCursorUpdate();
	public String getCustomGlyphList();
	public int getDeviceBrightness();
	public int getDeviceColumns();
	public int getDeviceDescriptors();
	public int getDeviceRows();
	public int getDeviceWindows();
	public int getGlyphHeight();
	public int getGlyphWidth();
	public int getInterCharacterWait();
	public boolean getMapCharacterSet();
	public int getMarqueeFormat();
	public int getMarqueeRepeatWait();
	public int getMarqueeType();
	public int getMarqueeUnitWait();
	public int getMaximumX();
	public int getMaximumY();
	public int getRows();
	public int getScreenMode();
	public String getScreenModeList();

	/**
	 * Display commands may throw any Exception; the LIUST53 implementation wraps every failure in
	 * a JposException.
	 */
	public void clearDisplay() throws Exception;
	public void moveHomePosition() throws Exception;
	public void clearDescriptors() throws Exception;
	public void setDescriptor(char[] aDescriptor) throws Exception;
	public void setDeviceBrightness(int aBright) throws Exception;
	public void setDeviceCursor(int aRow, int aColumn) throws Exception;
	/**
	 * Single-byte overload next to the inherited writeDevice(byte[]).
	 */
	public void writeDevice(byte aData) throws Exception;
}
