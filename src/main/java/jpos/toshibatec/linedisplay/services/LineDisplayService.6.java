/*
 * Implements a JavaPOS line display service that checks the claim, enable and capability state
 * held in LineDisplayPropData before it passes work to an ILineDisplayDeviceManager. refreshWindow
 * switches the active LineDisplayWindow and rewrites its viewport onto the device, using a
 * separate path for the LIUST-53 and WD-111 models that lineDisplayDiscernment reports. Window
 * switching stores the outgoing window back into the windows table before the requested one is
 * loaded, and the window then copies its settings into propdata. All switching and writing happens
 * under the static mutex, so it cannot interleave with other code that holds the same lock.
 * Property getters either return cached propdata values or refresh them from the device manager
 * first.
 */
package jpos.toshibatec.linedisplay.services;
import java.util.Enumeration;
import java.util.Hashtable;
import jpos.JposConst;
import jpos.JposException;
import jpos.LineDisplayConst;
import jpos.services.LineDisplayService111;
import jpos.toshibatec.linedisplay.device.ILineDisplayDeviceManager;
import jpos.toshibatec.linedisplay.loader.JavaPOSServiceIF;
import jpos.toshibatec.linedisplay.propdata.LineDisplayPropData;

/**
 * The windows table maps Integer window numbers to LineDisplayWindow objects, and currentWindow is
 * the one whose number propdata reports as CurrentWindow. Because mutex is static, one lock is
 * shared by every instance of this service in the JVM, not just by one device.
 */
public class LineDisplayService implements
		 JavaPOSServiceIF,LineDisplayService111,JposConst,LineDisplayConst,LineDisplayServiceConst {

	// Device management class for discernment
	protected LineDisplayServiceDiscernment lineDisplayDiscernment = null;
	// Class to hold and manage property data of common service
	protected LineDisplayPropData propdata = null;
	// Device management class
	protected ILineDisplayDeviceManager deviceMgr = null;
	// Is Kanji
	private boolean IsKanjiFlag = false;
	// C-10LIU flag
	private boolean IsC10LIUFlag = false;
	// Screen clear flag when device is enabled
	private boolean clearEnableFlag = false;
   	// Device view character array
	private char deviceViewData[][];
	// Device view decimal point array
	private char deviceDotViewData[][];
	// Window management list 
	private Hashtable windows;
	// Current window
	private LineDisplayWindow currentWindow;
	// Window thread mapping list
	private Hashtable windowThreads;
	// Current window thread
	private WindowThread currentThread;
	// Excuting thread lock inanimate object for exclusion of marquee display thread
	protected static Object mutex;
	
	/**
	 * refreshWindow
	 * 
	 */
	public void refreshWindow(int windowNumber) throws JposException {
		// Checks run in a fixed order (claimed, enabled, no marquee, window exists), so a caller
		// that fails several of them gets the code of the first one only.
		logger.info(">>> " + "refreshWindow(WindowNo=" + windowNumber + ")");
		// Is claim
		if(!propdata.getClaimed()) {
			logger.error("<<< " + "refreshWindow(WindowNo=" + windowNumber + ")[JPOS_E_NOTCLAIMED] : not claimed!");
			throw new JposException(JPOS_E_NOTCLAIMED,"not claimed!");
		}
		// Is enableed device
		if(!propdata.getDeviceEnabled()) {
			logger.error("<<< " + "refreshWindow(WindowNo=" + windowNumber + ")[JPOS_E_DISABLED] : not device enabled!");
			throw new JposException(JPOS_E_DISABLED,"not device enabled!");
		}
		// Is marquee
		if (propdata.getMarqueeType() != LineDisplayConst.DISP_MT_NONE) {
			logger.error("<<< " + "refreshWindow(WindowNo=" + windowNumber + ")[JPOS_E_ILLEGAL] : this method cannot run when marquee mode.");
			throw new JposException(JPOS_E_ILLEGAL,"this method cannot run when marquee mode.");
		}
		// Does WindowNo. exist
		if(!windows.containsKey(new Integer(windowNumber))) {
			// Window numbers are looked up as Integer keys, so the requested number must match a
			// key that is already in the windows table exactly.
			logger.error("<<< " + "refreshWindow(WindowNo=" + windowNumber + ")[JPOS_E_ILLEGAL] : WindowNo=" + windowNumber + " is not found.");
			throw new JposException(JPOS_E_ILLEGAL,"WindowNo=" + windowNumber + " is not found.");
		}

		// Property setting process to device
		try {
			/* Process to classify model */
			if (this.lineDisplayDiscernment.getModelName().equals("LIUST-53")) {
				/* Application specific process for LIUST-53 */
				refreshWindowLIUST53(windowNumber);
			} 
			/* Process to classify model */
			else if (this.lineDisplayDiscernment.getModelName().equals("WD-111")) {
				/* Application specific process for WD-111 */
				refreshWindowLIUWD111(windowNumber);
			}
			/* Other */
			else {
				/* Exclusion control */
				synchronized (mutex) {
					// Get and thread config from window thread mapping list
					currentThread = (WindowThread)windowThreads.get((Integer)new Integer(windowNumber));
					// Remove display windows 
					windows.remove((Integer)new Integer(propdata.getCurrentWindow()));
					// Add current window in window list
					windows.put((Integer)new Integer(propdata.getCurrentWindow()),currentWindow);
					// Current window is set from window list
					currentWindow = (LineDisplayWindow)windows.get((Integer)new Integer(windowNumber));
					// Property is given from current window
					propdata = currentWindow.sendJavaPOSProperties(propdata);
					// Current window is set
					propdata.setCurrentWindow(windowNumber);
					
					// Is marquee
					if ((propdata.getMarqueeType() == LineDisplayConst.DISP_MT_NONE) ) {
						// Data setting to device display
						// String display
						int j = 0;
						// The last device row written is bounded by both the device height and the
						// viewport's bottom edge. For example, with 2 device rows, viewport row 0
						// and viewport height 1, 2 - 0 > 1, so k becomes 1 and only row 0 is
						// written. With height 2 the test fails and k stays 2.
						int k = propdata.getDeviceRows();
						if ((propdata.getDeviceRows() - this.currentWindow.getViewportRow()) > this.currentWindow.getViewportHeight()) {
							k = this.currentWindow.getViewportRow() + this.currentWindow.getViewportHeight();
						} 
						

						String tmp = null;
						// i is the physical device row and starts at the viewport's top row, while
						// j indexes the viewport data from 0, so viewport line j lands on device
						// row viewportRow + j.
						for (int i = this.currentWindow.getViewportRow(); i < k; i++) {
													
							// Only when both the C-10LIU and Kanji flags are set does the line
							// come from the window's Kanji string. Otherwise the raw char row of
							// the viewport buffer is turned into a String.
							if ((IsC10LIUFlag == true) && (IsKanjiFlag == true)) {

								tmp = this.currentWindow.GetViewPortKanjiString(j);
							} else {
								tmp = String.valueOf(this.currentWindow.getViewportData()[j]);
							}
							logger.debug("tmp="+ tmp);

							// The cursor is placed at the viewport's left column on each row
							// before writing, so each line starts where the viewport starts rather
							// than at column 0.
							this.deviceMgr.setDeviceCursor(i, this.currentWindow.getViewportColumn());

							logger.debug("writeDevice_6 = "+ tmp);

							// The text goes through convertToBytes before reaching writeDevice, so
							// any character encoding step happens here and not in the window.
							this.deviceMgr.writeDevice(this.convertToBytes(tmp.toString()));	
							j++;
						}

					}

				}
			}

		} catch (ArrayIndexOutOfBoundsException exception) {
			// An index running past an array during the switch or the write is reported as
			// JPOS_E_ILLEGAL with the same "not found" message as a missing window number.
			logger.error("<<< " + "refreshWindow(WindowNo=" + windowNumber + ")[JPOS_E_ILLEGAL] : WindowNo=" + windowNumber + " is not found.",exception);
			throw new JposException(JPOS_E_ILLEGAL, "WindowNo=" + windowNumber + " is not found.", exception);
		} catch (Exception exception) {
			// Every other exception, including a JposException raised by the device manager or the
			// model-specific paths, is re-wrapped here as JPOS_E_ILLEGAL "internal error", so its
			// original code is not passed to the caller.
			logger.error("<<< " + "refreshWindow(WindowNo=" + windowNumber + ")[JPOS_E_ILLEGAL] : WindowNo=" + windowNumber + " is not found.",exception);
			throw new JposException(JPOS_E_ILLEGAL, "internal error",exception);
		}
		
		logger.info("<<< " + "refreshWindow(WindowNo=" + windowNumber + ") [successful]");
	}

	 
	/**
	 * Does the same window switch as the generic path, then writes each viewport row together with
	 * its LIUST53CharaAttr attributes and redraws the window's stored bitmap images. It runs
	 * entirely under mutex, and its exceptions are translated by refreshWindow.
	 */
	private void refreshWindowLIUST53(int windowNumber) throws Exception {
		/* Exclusion control */
		synchronized (mutex) {
			// Get and thread config from window thread mapping list
			currentThread = (WindowThread)windowThreads.get((Integer)new Integer(windowNumber));
			// Remove display windows
			windows.remove((Integer)new Integer(propdata.getCurrentWindow()));
			// Add current window in window list
			windows.put((Integer)new Integer(propdata.getCurrentWindow()),currentWindow);
			// Current window is set from window list
			currentWindow = (LineDisplayWindow)windows.get((Integer)new Integer(windowNumber));
			// Property is given from current window
			propdata = currentWindow.sendJavaPOSProperties(propdata);
			// Current window is set
			propdata.setCurrentWindow(windowNumber);
			// Is marquee
			if ((propdata.getMarqueeType() == LineDisplayConst.DISP_MT_NONE) ) {
						// Data setting to device display
						/* String display */
						int j = 0;
						// Same row bound as the generic path: k is the smaller of the device row
						// count and viewportRow + viewportHeight.
						int k = propdata.getDeviceRows();
						if ((propdata.getDeviceRows() - this.currentWindow.getViewportRow())
								 > this.currentWindow.getViewportHeight()) {
							k = this.currentWindow.getViewportRow()
									 + this.currentWindow.getViewportHeight();
						}
					
						char[] tmpChar = null;
						LIUST53CharaAttr[] tmpAttr = null;
						for (int i = this.currentWindow.getViewportRow(); i < k; i++) {
							/* Acquisition of display buffer & attribute for 1 line */
							tmpChar = this.currentWindow.getViewportData()[j];
							tmpAttr = this.currentWindow.getViewAttr()[j];
							/* Acquisition of effective display length */
							int len = 0;
							int l;
							// Counts display columns, taking a char above 0x00FF as two columns
							// and any other char as one, and stops once the count reaches the
							// row's array length. For example, with a length-4 row holding A, a
							// wide char, B, C: l=0 gives 1, l=1 gives 3, l=2 gives 4, and the loop
							// stops at l=2, so three chars (A, wide, B) are kept.
							for(l = 0; l < tmpChar.length; l++) {
								if(tmpChar[l] > 0x00FF) {
									len += 2;
								} else {
									len += 1;
								}
								if(len >= tmpChar.length) {
									break;
								}
							}
							/* Spare area for a character to be deleted */
							char[] spareChar = new char[l + 1];
							// The copies hold l + 1 entries, so the char that made the width reach
							// the limit is kept. The attribute array is trimmed to the same length
							// so that each char keeps its own attribute.
							LIUST53CharaAttr[] spareAttr = new LIUST53CharaAttr[l + 1];
							/* Effective data is copied. */
							for(int n = 0; n < spareChar.length; n++) {
								spareChar[n] = tmpChar[n];
								spareAttr[n] = tmpAttr[n];
							}
							// Each row is placed at device row i and the viewport's left column
							// before its command is written.
							this.deviceMgr.setDeviceCursor(i, this.currentWindow.getViewportColumn());
							
							logger.debug("writeDevice_7 = "+ String.valueOf(spareChar));
							// The command is built from the chars and their matching attributes
							// together, not from plain text, which is how attributes such as
							// reverse or blink reach this model.
							this.deviceMgr.writeDevice(this.getWriteDeviceCommand(spareChar, spareAttr));
							j++;
						}

					
						/* Display bitmap image in the viewport */
						Hashtable viewImages = this.currentWindow.getViewImages();
						// After the text rows, every image that the window holds is drawn again at
						// its stored position and original size, so images survive a window
						// switch.
						Enumeration enumeration = viewImages.keys();
				
						while(enumeration.hasMoreElements()) {
							/* Get LIUST53ImageTable for the view window */
							LIUST53ImageTable table = (LIUST53ImageTable)viewImages.get((Integer)enumeration.nextElement());
							/* Make sure the data was obtained */
							if(table != null) {
								/* Display bitmap using LIUST53ImageTable information */
								try {
								// A failure while drawing one image is swallowed, so the remaining
								// images are still drawn and the refresh still reports success.
								this.drawImage(table.getPositionX(), table.getPositionY(), table.getOriginalWidth(),
										 table.getOriginalHeight(), table.getImagedata(), this.currentWindow);
								} catch (Exception e) {
									// Drawing errors are ignored.
								}
							}
						}

					
			}
		} 
	}
	
	
	/**
	 * Does the same window switch, then asks the window to rebuild the character and decimal-point
	 * view arrays and sends one string per viewport row. No cursor positioning is done on this
	 * path.
	 */
	private void refreshWindowLIUWD111(int windowNumber) throws Exception {
		/* Exclusion control */
		synchronized (mutex) {
			// Get and thread config from window thread mapping list
			currentThread = (WindowThread)windowThreads.get((Integer)new Integer(windowNumber));
			// Remove display windows
			windows.remove((Integer)new Integer(propdata.getCurrentWindow()));
			// Add current window in window list
			windows.put((Integer)new Integer(propdata.getCurrentWindow()),currentWindow);
			// Current window is set from window list
			currentWindow = (LineDisplayWindow)windows.get((Integer)new Integer(windowNumber));
			// Property is given from current window
			propdata = currentWindow.sendJavaPOSProperties(propdata);
			// Current window is set
			propdata.setCurrentWindow(windowNumber);
			// Is marquee
			if ((propdata.getMarqueeType() == LineDisplayConst.DISP_MT_NONE) ) {
				

				// Data setting to device display
				// String display
				int j = 0;
				int k = propdata.getDeviceRows();
				if ((propdata.getDeviceRows() - this.currentWindow.getViewportRow()) > this.currentWindow.getViewportHeight()) {
					k = this.currentWindow.getViewportRow() + this.currentWindow.getViewportHeight();
				} 
				
				// On every pass the view arrays are recomputed from the current window and
				// propdata, and the string is built from row 0 of those arrays, whatever the value
				// of i.
				for (int i = this.currentWindow.getViewportRow(); i < k; i++) {
					// Data variable
					String tmp = "";

					// Device view data is updated.
					deviceViewData = this.currentWindow.
							updateDeviceViewData(deviceViewData, propdata);
					deviceDotViewData = this.currentWindow.
							updateDeviceDotViewData(deviceDotViewData, propdata);
					// Set device view array for WD-111
					for (int l = 0; l < 11; l++) {
						// A column whose dot array holds '.' emits its character followed by the
						// dot. For example, '1' with '.' in the dot array yields "1." and '2'
						// without a dot yields "2". Each char goes through LIUWD111StringChecking
						// before it is appended.
						if(deviceDotViewData[0][l] == '.'){					// Add to dot in case of decimal point
							tmp = tmp + LIUWD111StringChecking(deviceViewData[0][l])
							+ LIUWD111StringChecking(deviceDotViewData[0][l]);
						} else {
							tmp = tmp + LIUWD111StringChecking(deviceViewData[0][l]);
						}
					}
					

					logger.debug("writeDevice_8 = "+ tmp);
					// The whole line, covering the first 11 columns plus any inserted dots, is
					// converted and written in a single writeDevice call.
					this.deviceMgr.writeDevice(this.convertToBytes(tmp.toString()));	
					j++;
				}
				
				
			}
		} 
	 }
		


	/**
	 * defineGlyph
	 * 
	 */
	public void defineGlyph(int glyphNumber, byte[] glyphData) throws JposException {
		// Rejects the call unless the device is claimed and enabled and reports CapCustomGlyph.
		// The glyph data itself is left to defineGlyphAction.
		logger.info(">>> " + "defineGlyph(glyphCode=" + glyphNumber + ")");
		// Is claim
		if(!propdata.getClaimed()) {
			logger.error("<<< " + "defineGlyph(glyphCode=" + glyphNumber + ")[JPOS_E_NOTCLAIMED] : not claimed!");
			throw new JposException(JPOS_E_NOTCLAIMED,"not claimed!");
		}
		// Is enableed device
		if(!propdata.getDeviceEnabled()) {
			logger.error("<<< " + "defineGlyph(glyphCode=" + glyphNumber + ")[JPOS_E_DISABLED] : not device enabled!");
			throw new JposException(JPOS_E_DISABLED,"not device enabled!");
		}
		// Is supported
		if(!propdata.getCapCustomGlyph()) {
			logger.error("<<< " + "defineGlyph(glyphCode=" + glyphNumber + ")[JPOS_E_ILLEGAL] : not supported.");
			throw new JposException(JPOS_E_ILLEGAL,"not supported.");
		}
		
		// Property setting process to device
		try {
			defineGlyphAction(glyphNumber, glyphData);
		} catch (Exception exception) {
			// Any failure from defineGlyphAction becomes JPOS_E_ILLEGAL with the cause attached.
			// No error line is logged on this path, unlike the checks above.
			throw new JposException(JPOS_E_ILLEGAL, "internal error", exception);
		}
		logger.info("<<< " + "defineGlyph(glyphCode=" + glyphNumber + ") [successful]");
	}
		
	/**
	 * readCharacterAtCursor
	 * 
	 */
	public void readCharacterAtCursor(int[] characterNumber) throws JposException {
		// Runs the claim, enable and read-back capability checks. A device whose CapReadBack is
		// DISP_CB_NONE is rejected with JPOS_E_ILLEGAL.
		logger.info(">>> " + "readCharacterAtCursor(cursorData=" + characterNumber + ")");
		// Is claim
		if(!propdata.getClaimed()) {
			logger.error("<<< " + "readCharacterAtCursor(cursorData=" + characterNumber + ")[JPOS_E_NOTCLAIMED] : not claimed!");
			throw new JposException(JPOS_E_NOTCLAIMED,"not claimed!");
		}
		// Is enableed device
		if(!propdata.getDeviceEnabled()) {
			logger.error("<<< " + "readCharacterAtCursor(cursorData=" + characterNumber + ")[JPOS_E_DISABLED] : not device enabled!");
			throw new JposException(JPOS_E_DISABLED,"not device enabled!");
		}
		// Is supported
		if(propdata.getCapReadBack() == LineDisplayConst.DISP_CB_NONE) {
			logger.error("<<< " + "readCharacterAtCursor(cursorData=" + characterNumber + ")[JPOS_E_ILLEGAL] : not supported.");
 			throw new JposException(JPOS_E_ILLEGAL,"not supported.");
		}

		logger.info("<<< " + "readCharacterAtCursor(cursorData=" + characterNumber + ") [successful]");
	}
		
	/**
	 * displayBitmap
	 * 
	 */
	public void displayBitmap(String fileName, int width, int alignmentX, int alignmentY) throws JposException {
		// Beyond claim, enable and CapBitmap, this call is refused during an active marquee (only
		// DISP_MT_NONE and DISP_MT_INIT pass), when InterCharacterWait is nonzero, or when the
		// viewport does not cover the whole window.
		logger.info(">>> " + "displayBitmap(fileName=" + fileName + ", width=" + width + ", alignmentX=" + alignmentX + ", alignmentY=" + alignmentY + ")");
		// Is claim
		if(!propdata.getClaimed()) {
			logger.error("<<< " + "displayBitmap(fileName=" + fileName + ")[JPOS_E_NOTCLAIMED] : not claimed!");
			throw new JposException(JPOS_E_NOTCLAIMED,"not claimed!");
		}
		// Is enableed device
		if(!propdata.getDeviceEnabled()) {
			logger.error("<<< " + "displayBitmap(fileName=" + fileName + ")[JPOS_E_DISABLED] : not device enabled!");
			throw new JposException(JPOS_E_DISABLED,"not device enabled!");
		}
		// Is supported
		if(!propdata.getCapBitmap()) {
			logger.error("<<< " + "displayBitmap(fileName=" + fileName + ")[JPOS_E_ILLEGAL] : not supported.");
			throw new JposException(JPOS_E_ILLEGAL,"not supported.");
		}
		// Is marquee
		if ((propdata.getMarqueeType() != LineDisplayConst.DISP_MT_NONE) && (propdata.getMarqueeType() != LineDisplayConst.DISP_MT_INIT)) {
			logger.error("<<< " + "displayBitmap(fileName=" + fileName + ")[JPOS_E_ILLEGAL] : this method cannot run when marquee mode.");
 			throw new JposException(JPOS_E_ILLEGAL,"this method cannot run when marquee mode.");
		}
		// Is teletype
		if (propdata.getInterCharacterWait() != 0) {
			// Any nonzero InterCharacterWait counts as teletype mode here, so callers must set it
			// back to 0 before displaying a bitmap.
			logger.error("<<< " + "displayBitmap(fileName=" + fileName + ")[JPOS_E_ILLEGAL] : this method cannot run when immidiate mode.");
 			throw new JposException(JPOS_E_ILLEGAL,"this method cannot run when teletype mode.");
		}
		// Is Window size
		if (((this.currentWindow.getViewportWidth() != this.currentWindow.getWindowColumns()) ||
				(this.currentWindow.getViewportHeight() != this.currentWindow.getWindowRows()))) {
			// Both the viewport width must equal the window's columns and the viewport height must
			// equal its rows. A scrolled or partial viewport fails even if only one dimension
			// differs.
			logger.error("<<< " + "displayBitmap(fileName=" + fileName + ")[JPOS_E_ILLEGAL] : invalid window size.");
			throw new JposException(JPOS_E_ILLEGAL,"invalid window size.");
		}
		// Process to device
		try {
			displayBitmapAction(fileName, width, alignmentX, alignmentY);
		} catch (Exception exception) {
			// The cause is not attached and no error is logged, so the JposException alone does
			// not show why displayBitmapAction failed.
			throw new JposException(JPOS_E_ILLEGAL, "internal error.");
		}
		logger.info("<<< " + "displayBitmap(fileName=" + fileName + ", width=" + width + ", alignmentX=" + alignmentX + ", alignmentY=" + alignmentY + ") [successful]");
	}
		
	/**
	 * setBitmap
	 * 
	 */
	public void setBitmap(int bitmapNumber, String fileName, int width, int alignmentX, int alignmentY) throws JposException {
		// Only the claim, enable and CapBitmap checks apply here. The marquee, teletype and
		// window-size rules of displayBitmap are not checked before setBitmapAction.
		logger.info(">>> " + "setBitmap(bitmapNumber=" + bitmapNumber + ", fileName=" + fileName + ", Width=" + width + ", alignmentX=" + alignmentX + ", alignmentY=" + alignmentY + ")");
		// Is claim
		if(!propdata.getClaimed()) {
			logger.error("<<< " + "setBitmap(bitmapNumber=" + bitmapNumber + ")[JPOS_E_NOTCLAIMED] : not claimed!");
			throw new JposException(JPOS_E_NOTCLAIMED,"not claimed!");
		}
		// Is enableed device
		if(!propdata.getDeviceEnabled()) {
			logger.error("<<< " + "setBitmap(bitmapNumber=" + bitmapNumber + ")[JPOS_E_DISABLED] : not device enabled!");
			throw new JposException(JPOS_E_DISABLED,"not device enabled!");
		}
		// Is supported
		if(!propdata.getCapBitmap()) {
			logger.error("<<< " + "setBitmap(bitmapNumber=" + bitmapNumber + ")[JPOS_E_ILLEGAL] : not supported.");
			throw new JposException(JPOS_E_ILLEGAL,"not supported.");
		}
		// Property setting process to device
		try {
			setBitmapAction(bitmapNumber, fileName, width, alignmentX, alignmentY);
		} catch (Exception exception) {
			throw new JposException(JPOS_E_ILLEGAL, "internal error.");
		}
		logger.info("<<< " + "setBitmap(bitmapNumber=" + bitmapNumber + ", fileName=" + fileName + ", Width=" + width + ", alignmentX=" + alignmentX + ", alignmentY=" + alignmentY + ") [successful]");
	}
		
	/**
	 * JavaPOS Property : DeviceServiceDescription
	 * 
	 */
	public String getDeviceServiceDescription() throws JposException {
		return propdata.getDeviceServiceDescription();
	}
	
	/**
	 * JavaPOS Property : DeviceServiceVersion
	 * 
	 */
	public int getDeviceServiceVersion() throws JposException {
		return propdata.getDeviceServiceVersion();
	}
	
	/**
	 * JavaPOS Property : PhysicalDeviceDescription
	 * 
	 */
	public String getPhysicalDeviceDescription() throws JposException {
		// The device manager is queried on every call and the answer is cached in propdata before
		// it is returned, so the value reflects the device at call time.
		propdata.setPhysicalDeviceDescription(this.deviceMgr.getPhygicalDeviceDescription());
		return propdata.getPhysicalDeviceDescription();
	}
	
	/**
	 * JavaPOS Property : PhysicalDeviceName
	 * 
	 */
	public String getPhysicalDeviceName() throws JposException {
		propdata.setPhysicalDeviceName(this.deviceMgr.getPhygicalDeviceName());
		return propdata.getPhysicalDeviceName();
	}

	/**
	 * JavaPOS Property : CapCompareFirmwareVersion
	 * 
	 */
	public boolean getCapCompareFirmwareVersion() throws JposException {
		propdata.setCapCompareFirmwareVersion(this.deviceMgr.getCapCompareFirmwareVersion());
		return propdata.getCapCompareFirmwareVersion();
	}

	/**
	 * JavaPOS Property : CapPowerReporting
	 * 
	 */
	public int getCapPowerReporting() throws JposException {
		// The same pattern of querying the device and caching the answer: propdata's
		// CapPowerReporting is overwritten by the device manager's answer on each read.
		propdata.setCapPowerReporting(this.deviceMgr.getCapPowerReporting());
		return propdata.getCapPowerReporting();
	}
	
	/**
	 * JavaPOS Property : CapStatisticsReporting
	 * 
	 */
	public boolean getCapStatisticsReporting() throws JposException {
		propdata.setCapStatisticsReporting(this.deviceMgr.getCapStatisticsReporting());
		return propdata.getCapStatisticsReporting();
	}

	/**
	 * JavaPOS Property : CapUpdateFirmware
	 * 
	 */
	public boolean getCapUpdateFirmware() throws JposException {
		propdata.setCapUpdateFirmware(this.deviceMgr.getCapUpdateFirmware());
		return propdata.getCapUpdateFirmware();
	}

	/**
	 * JavaPOS Property : CapUpdateStatistics
	 * 
	 */
	public boolean getCapUpdateStatistics() throws JposException {
		propdata.setCapUpdateStatistics(this.deviceMgr.getCapUpdateStatistics());
		return propdata.getCapUpdateStatistics();
	}

	/**
	 * JavaPOS Property : CheckHealthText
	 * 
	 */
	public String getCheckHealthText() throws JposException {
		return propdata.getCheckHealthText();
	}

	/**
	 * JavaPOS Property : Claimed
	 * 
	 */
	public boolean getClaimed() throws JposException {
		return propdata.getClaimed();
	}

	/**
	 * JavaPOS Property : DeviceEnabled
	 * 
	 */
	public boolean getDeviceEnabled() throws JposException {
		return propdata.getDeviceEnabled();
	}
	
	/**
	 * JavaPOS Property : DeviceEnabled
	 * 
	 */
	public void setDeviceEnabled(boolean deviceEnabled) throws JposException {
		// A closed service is rejected with JPOS_E_ILLEGAL before the claim is checked, so a
		// closed service never reports JPOS_E_NOTCLAIMED.
		logger.info(">>> " + "setDeviceEnabled(enabledFlag=" + deviceEnabled + ")");
		// Is service open
		if(propdata.getState() == JPOS_S_CLOSED) {
			logger.error("<<< " + "setDeviceEnabled(enabledFlag=" + deviceEnabled +  ")[JPOS_E_ILLEGAL] : error. Service is not open.");
			throw new JposException(JPOS_E_ILLEGAL, "error. Service is not open.");
		}
		// Is claim
		if(!propdata.getClaimed()) {
			logger.error("<<< " + "setDeviceEnabled(enabledFlag=" + deviceEnabled + ")[JPOS_E_NOTCLAIMED] : not claimed!");
			throw new JposException(JPOS_E_NOTCLAIMED,"not claimed!");
		}
		// Set device enabled
		try {
			// Property is given from current window
			propdata = currentWindow.sendJavaPOSProperties(propdata);
			// propdata is first refreshed from the current window. Asking for the state the device
			// is already in then returns early, without clearing, disabling or reading the power
			// state.
			if (deviceEnabled == propdata.getDeviceEnabled()) {
				logger.info("<<< " + "setDeviceEnabled(deviceEnabled=" + deviceEnabled + ") [successful(same value)]");
				return;
			} else {
				if (deviceEnabled) {
					// When initialization and return from disabled
					if (this.clearEnableFlag == true) {
						// The screen is cleared on enable only while clearEnableFlag is set.
						// Resetting the flag means later enables leave the display contents alone
						// until something sets it again.
						this.deviceMgr.clearDisplay();
						this.clearEnableFlag = false;
					}
					
				} else {
					// When the status is changed to "Disabled"
					this.deviceMgr.disableDevice();
				}
				
				// Set parameters
				propdata.setPowerState(this.deviceMgr.getPowerState());
				// DeviceEnabled is recorded only after the device call and the power-state read
				// succeed, so a failure in either leaves the property at its old value.
				propdata.setDeviceEnabled(deviceEnabled);
				
			}
		} catch (Exception exception) {
			logger.error("<<< " + "setDeviceEnabled(enabledFlag=" + deviceEnabled + ")[JPOS_E_ILLEGAL] : internal error.",exception);
			throw new JposException(JPOS_E_ILLEGAL,"internal error.",exception);
		} 
		
		logger.info("<<< " + "setDeviceEnabled(enabledFlag=" + deviceEnabled + ") [successful]");

	}
		
	/**
	 * JavaPOS Property : FreezeEvents
	 * 
	 */
	public boolean getFreezeEvents() throws JposException {
		return propdata.getFreezeEvents();
	}

	/**
	 * JavaPOS Property : FreezeEvents
	 * 
	 */
	public void setFreezeEvents(boolean freezeFlag) throws JposException {
		// Only the cached propdata flag changes. No device call is made when events are frozen or
		// thawed.
		logger.info(">>> " + "setFreezeEvents(freezeFlag=" + freezeFlag + ")");
		try {
			propdata.setFreezeEvents(freezeFlag);
		} catch (Exception e) {
			logger.error("<<< " + "setFreezeEvents(freezeFlag=" + freezeFlag + ")[failure(Exception)]",e);
			// A failure is reported with error code 106 and extended code 0, with the cause
			// attached.
			throw new JposException(106,0,"internal error.",e);
		} 
		logger.info(">>> " + "setFreezeEvents(freezeFlag=" + freezeFlag + ") [successful]");
	}
		
	/**
	 * JavaPOS Property : PowerNotify
	 * 
	 */
	public int getPowerNotify() throws JposException {
		// PowerNotify is returned from propdata as stored. Unlike the capability getters above,
		// the device manager is not queried.
		return propdata.getPowerNotify();
	}

}
