/*
 * Implements a line display device service that turns application text into device output. Text
 * carrying escape sequences is scanned into one attribute object per displayed character, then
 * rebuilt into a device command with attribute-switch sequences and a closing normal sequence,
 * encoded by the configured character set. Helpers measure how much text fits on a line, filter
 * and split digits and decimal points for a numeric display, split GB18030 bytes into two rows,
 * and map character set numbers to Java charset names. A per-window inner thread either runs
 * marquee scrolling or drains a teletype queue, taking the shared static mutex around display
 * updates and queue access.
 */
package jpos.toshibatec.linedisplay.services;
import java.util.Hashtable;
import java.util.Vector;
import jpos.JposConst;
import jpos.JposException;
import jpos.LineDisplayConst;
import jpos.services.LineDisplayService111;
import jpos.toshibatec.linedisplay.loader.JavaPOSServiceIF;
import jpos.toshibatec.linedisplay.propdata.LineDisplayPropData;

/**
 * The command sequences used unqualified below, such as CMD_ESC_REVERSE and CMD_CHARACTER_NORMAL,
 * come in through the implemented constant interfaces.
 */
public class LineDisplayService
	implements JavaPOSServiceIF, LineDisplayService111, JposConst, LineDisplayConst, LineDisplayServiceConst  {

		/** Line display service discernment repository */
	protected LineDisplayServiceDiscernment	lineDisplayDiscernment	= null;

	/**
	 * Supplies the character set, screen mode and marquee wait values read by the write path and
	 * the window thread.
	 */
	protected LineDisplayPropData			propdata				= null;
	
	/** Whether a double byte character is used or not */
	private boolean				IsKanjiFlag 			= false;
	/**
	 * Checked together with IsKanjiFlag in the window thread; only when both are true is the
	 * double-byte teletype writer used.
	 */
	private boolean				IsC10LIUFlag			= false;
	
	/** The canonical name regarding the character set. */
	private static String		CanonicalName			= "";

	
	/** Line display window object */
	private LineDisplayWindow	currentWindow;

		/** Mutual exclusion lock object */
	protected static Object 			mutex;

		/** Image table */
	private Hashtable		 			imageTable;
		
	// Check the string and convert it to the attributes
	private LIUST53CharaAttr[] StringToWindowAttr(String str,int attribute) throws Exception  {

		// charCnt walks the raw input including escape sequences while index walks the display
		// characters from StringToWindowData, so attributes set by a sequence carry over to the
		// next visible character.
		int		charCnt;
		boolean blinkBit = false;
		boolean rectBit  = false;
		boolean normalBit =false;
		boolean bitmapBit =false;
		char[]  chr;
		char[]  charArray;
		chr = str.toCharArray();	
		int index = 0;
		
		logger.info("<<< 081028 StringToWindowAttr str=" + str + " attribute="+ attribute);

		charArray = StringToWindowData(str);
		
		// Every slot is filled up front so entries past the last scanned character are never null.
		LIUST53CharaAttr[] charAttr = new LIUST53CharaAttr[charArray.length];
		for ( int i=0 ; i<charArray.length ; i++ ){
			charAttr[i] = new LIUST53CharaAttr();
		}

		logger.info("<<< 081028 charData.length =" + charArray.length);

		// Example: input of a reverse sequence followed by "AB" sets rectBit, moves charCnt onto
		// 'A', and both 'A' and 'B' get reverse, because the flags persist until another sequence
		// changes them.
		for ( charCnt=0 ; charCnt<chr.length ; charCnt++ ) {
			if ( chr[charCnt] == '\u001b' ) {
					// INVERT
				if ( ( ( chr.length - charCnt ) >= CMD_ESC_REVERSE.length) 
						&& String.valueOf(chr,charCnt,CMD_ESC_REVERSE.length).equals(String.valueOf(CMD_ESC_REVERSE)) ) {
					// An attribute value of 0 or 1 keeps reverse from being turned on; 0 or 2
					// keeps blink off; the normal sequence always applies.
					if (attribute != 0 && attribute != 1 )
					{
						rectBit = true;
						blinkBit = false;
						normalBit = false;
					}
					// When another escape follows directly, charCnt is left on the last character
					// of this sequence so the loop increment lands on the next ESC, and chained
					// sequences use no attribute slot.
					if(chr[charCnt + CMD_ESC_REVERSE.length ] == '\u001b' ){
						charCnt = charCnt + CMD_ESC_REVERSE.length - 1;
						continue;
					}
					// Otherwise charCnt stands on the first character after the sequence; the
					// blink, normal and bitmap tests below then start from that new position.
					charCnt = charCnt + CMD_ESC_REVERSE.length;
				}
					// BLINK
				if ( ( ( chr.length - charCnt ) >= CMD_ESC_BLINK.length ) 
						&& String.valueOf(chr,charCnt,CMD_ESC_BLINK.length).equals(String.valueOf(CMD_ESC_BLINK)) ) {
					if(attribute != 0 && attribute != 2)
					{
						blinkBit = true;
						rectBit = false;
						normalBit = false;
					}

					if(chr[charCnt + CMD_ESC_BLINK.length ] == '\u001b' ){
						charCnt = charCnt + CMD_ESC_BLINK.length - 1;
						continue;
					}
					charCnt = charCnt + CMD_ESC_BLINK.length;
				}
					// NORMAL
				if ( ( ( chr.length - charCnt ) >= CMD_ESC_NORMAL.length ) 
						&& String.valueOf(chr,charCnt,CMD_ESC_NORMAL.length).equals(String.valueOf(CMD_ESC_NORMAL)) ) {
					normalBit = true;
					blinkBit = false;
					rectBit = false;
					if(chr[charCnt + CMD_ESC_NORMAL.length ] == '\u001b'){
						charCnt = charCnt + CMD_ESC_NORMAL.length - 1;
						continue;
					}
					charCnt = charCnt + CMD_ESC_NORMAL.length;
				}
					// BITMAP
				if ( ( ( chr.length - charCnt ) >= CMD_ESC_BITMAP_START.length +2) 
						&& String.valueOf(chr,charCnt,CMD_ESC_BITMAP_START.length).equals(String.valueOf(CMD_ESC_BITMAP_START))
						&& chr[charCnt+CMD_ESC_BITMAP_START.length+1] == 'B' ){
					bitmapBit = true;
					charCnt = charCnt + CMD_ESC_BITMAP_START.length +1 ;
				}
			}
			charAttr[index].setReverseAttribute(rectBit);
			charAttr[index].setBlinkAttribute(blinkBit);
			// While normalBit stays set, every later character is reset, clearing reverse and
			// blink.
			if ( normalBit ) {
				charAttr[index].resetAttribute();
			}
			charAttr[index].setBitmapAttribute(bitmapBit);
			// Unlike reverse and blink, the bitmap mark applies to one slot only.
			bitmapBit = false;
			index++;
			// The display data is shorter than the raw input once escapes are removed, so the scan
			// stops when every slot is filled.
			if ( index >= charArray.length ) {
				return charAttr;
			}
		}
		return charAttr;
	}
	
	// create device commands to output
	private byte[] getWriteDeviceCommand(char[] charData,LIUST53CharaAttr[] charAttr) throws Exception{

		int	readCnt;
		byte[] walker = null;
		boolean blinkbit =false;
		boolean invertbit = false;
		// The two arrays must pair one to one; otherwise a plain Exception is thrown.
		if ( charData.length != charAttr.length ) {
			throw new Exception();
		}
			// BITMAP
		if ( charAttr[0].isBitmap() ) {
			int key = charData[0] & 0x00FF;
			LIUST53ImageTable Imagedata = (LIUST53ImageTable)imageTable.get(new Integer(key));
			if ( Imagedata != null ){
				walker = getDisplayBitmapCmd(
						LIUST53ImageBuffer.getPositionXForDevice(
								currentWindow.getViewportStartColumn(),
								propdata.getScreenMode()
								) + Imagedata.getPositionX(),
						LIUST53ImageBuffer.getPositionYForDevice(
								currentWindow.getViewportStartRow(),
								propdata.getScreenMode()
								) + Imagedata.getPositionY(),
						Imagedata.getOriginalHeight(),
						Imagedata.getOriginalWidth(),
						Imagedata.getImagedata()
						);
			}
			return walker;
		}
		
			// TEXT
		int writeDataCharCnt = 0;
		// First pass only sizes the buffer: one slot per character plus the length of each
		// attribute switch, stopping at the first bitmap slot.
		for ( int i = 0 ; i<charData.length; i++, writeDataCharCnt++ ) {
			if ( charAttr[i].isBitmap() ) {
				break;
			}
			
			if ( charAttr[i].isNormal() ) {
				if ( blinkbit || invertbit ) {
					writeDataCharCnt = writeDataCharCnt + CMD_CHARACTER_NORMAL.length;
				}
				blinkbit =false;
				invertbit = false;
			}
			if ( charAttr[i].isBlink() ) {
				if ( !blinkbit ) {
					writeDataCharCnt = writeDataCharCnt + CMD_CHARACTER_BLINK.length;
					blinkbit = true;
				}
			}
			else {
				if ( blinkbit ) {
					writeDataCharCnt = writeDataCharCnt + CMD_CHARACTER_NORMAL.length;
					blinkbit =false;
				}
			}
			if ( charAttr[i].isReverse() ) {
				if ( !invertbit ) {
					writeDataCharCnt = writeDataCharCnt + CMD_CHARACTER_ERVERSE.length;
					invertbit = true;
				}
			}
			else {
				if ( invertbit ) {
					writeDataCharCnt = writeDataCharCnt + CMD_CHARACTER_NORMAL.length;
					invertbit = false;
				}
			}
		}
		// Extra room is reserved for the normal sequence always appended at the end.
		char [] writeData = new char[writeDataCharCnt + CMD_CHARACTER_NORMAL.length];
		blinkbit =false;
		invertbit = false;
		int charCnt=0;
		for ( int i = 0 ; i < charData.length; i++ ) {
			if ( charAttr[i].isBitmap() ) {
				break;
			}
			if ( charAttr[i].isNormal() ) {
				if ( blinkbit || invertbit ) {
					for ( readCnt=0; readCnt < CMD_CHARACTER_NORMAL.length; readCnt++ ) {
						writeData[charCnt+readCnt] = CMD_CHARACTER_NORMAL[readCnt];
					}
					charCnt = charCnt + readCnt;
				}
				blinkbit =false;
				invertbit = false;
			}
			if ( charAttr[i].isBlink() ) {
				// Going from reverse to blink-only emits a normal sequence first, since the
				// switches used here have no separate reverse-off command.
				if ( invertbit && !charAttr[i].isReverse() ) {
					for ( readCnt=0; readCnt < CMD_CHARACTER_NORMAL.length; readCnt++ ) {
						writeData[charCnt+readCnt] = CMD_CHARACTER_NORMAL[readCnt];
					}
					charCnt = charCnt + readCnt;
				}
				if ( !blinkbit ) {
					for ( readCnt=0; readCnt < CMD_CHARACTER_BLINK.length; readCnt++ ) {
						writeData[charCnt+readCnt] = CMD_CHARACTER_BLINK[readCnt];
					}
					charCnt = charCnt + readCnt;
					blinkbit = true;
				}
			}
			if ( charAttr[i].isReverse() ) {
				// Same rule the other way: blink is cleared with a normal sequence before reverse
				// alone starts.
				if ( blinkbit && !charAttr[i].isBlink() ) {
					for ( readCnt=0; readCnt < CMD_CHARACTER_NORMAL.length; readCnt++ ) {
						writeData[charCnt+readCnt] = CMD_CHARACTER_NORMAL[readCnt];
					}
					charCnt = charCnt + readCnt;
				}
				if ( !invertbit ) {
					for ( readCnt=0; readCnt < CMD_CHARACTER_ERVERSE.length; readCnt++ ) {
						writeData[charCnt+readCnt] = CMD_CHARACTER_ERVERSE[readCnt];
					}
					charCnt = charCnt + readCnt;
					invertbit = true;
				}
			}
			writeData[charCnt] = charData[i];
			charCnt++;
			// Stops filling once only the room for the closing sequence is left, so the writes
			// below stay inside writeData.
			if ( charCnt >= writeData.length - CMD_CHARACTER_NORMAL.length ) {
				break;
			}
		}
		// Always closing with the normal sequence leaves the device back in normal mode after each
		// write.
		for ( readCnt=0; readCnt < CMD_CHARACTER_NORMAL.length; readCnt++ ) {
			writeData[charCnt+readCnt] = CMD_CHARACTER_NORMAL[readCnt];
		}

		// Character set 932 is encoded as Shift-JIS; every other set goes through convertToBytes.
		if ( propdata.getCharacterSet() == 932 ){
			walker = String.valueOf(writeData).getBytes( "Shift-JIS" );
		}
		else {
			walker = convertToBytes(String.valueOf(writeData));
		}
		return walker;
	}

	// Acquire the largest number of characters that can be output on a single line
	private int getLengthOfLine(char[] charData ,LIUST53CharaAttr[] charAttr, LineDisplayWindow display) throws Exception{
		// Returns how many input characters one line consumes: it stops when the columns are full,
		// after a line break pair, or at a bitmap slot.
		int writeDataCharCnt		= 0;
		int checkDataCharCnt		= 0;
		LineDisplayWindow localWindow = display;
		
		// Columns left from the temporary cursor; for example, width 20 with the cursor at 15
		// gives 5.
		int maxColumns = localWindow.getWindowColumns()-localWindow.getTmpCursorColumn(); 
		for ( int i = 0 ; i<charData.length && writeDataCharCnt < maxColumns ; i++, checkDataCharCnt++ ) {
			if ( charAttr[i].isBitmap() ) {
				if ( i == 0 ) {
					// A bitmap in the first slot is consumed so the caller advances; a later one
					// ends the line before it. The loop's own increment does not run after a
					// break, so the counters are bumped by hand.
					i++;
					checkDataCharCnt++;
				}
				break;
			}
			// A CR followed by LF, or an LF followed by CR, is consumed as one break together with
			// its partner.
			if ( charData[i] == '\r'){
				if ( charData[i+1] == '\n' ){
					i++;
					checkDataCharCnt++;
				}
				i++;
				checkDataCharCnt++;
				break;
			}
			if ( charData[i] == '\n') {
				if ( charData[i+1] == '\r' ){
					i++;
					checkDataCharCnt++;
				}
				i++;
				checkDataCharCnt++;
				break;	
			} 
			// Characters above 0xFF take two columns. Example with maxColumns 5 and input "ab"
			// plus two wide characters: the widths add up to 2, then 4, then 6, which exceeds 5,
			// so 3 is returned and the second wide character starts the next line.
			if ( charData[i] > 0x00FF) {
				writeDataCharCnt = writeDataCharCnt + 2 ;
				if ( writeDataCharCnt > maxColumns ) {
					return checkDataCharCnt;
				}
			}
			else {
				writeDataCharCnt++;
			}
		}
		return checkDataCharCnt ;
	}

	// Map a character to one the LIU-WD111 numeric display can show, otherwise a blank
	private String LIUWD111StringChecking(char chr) throws Exception {
		// Only digits, '-', '=' and '.' pass through; anything else becomes one blank, so the
		// result is always a single character.
		switch(chr) {
		// Digits 0 to 9
		case '0':
			return "0";
		case '1':
			return "1";
		case '2':
			return "2";
		case '3':
			return "3";
		case '4':
			return "4";
		case '5':
			return "5";
		case '6':
			return "6";
		case '7':
			return "7";
		case '8':
			return "8";
		case '9':
			return "9";
	   
		//Symbol judgment
		case '-':
			return "-";
		case '=':
			return "=";
		case '.':
			return ".";
		}
		
		return " ";
	}

	// Split the LIU-WD111 string into its characters and the location information of the decimal points
	private void LIUWD111ExtractDot(String source, StringBuffer dotPlace, StringBuffer numData) throws Exception {
		// Builds two buffers of equal length. A dot right after a character marks that character's
		// position, while a dot with no character before it gets a blank position of its own.
		// Example "1.2..3" gives numData "12 3" and dotPlace "... ".
		String chk = source;
		while( chk.length() > 0 ){
			if ( chk.charAt(0) == '.' ) {
				dotPlace.append('.');
				numData.append(' ');
				chk = chk.substring(1,chk.length());
			}else{
				numData.append(chk.charAt(0));
				if ( chk.length() > 1 ) {
					if ( chk.charAt(1) == '.' ) {
						dotPlace.append('.');
						chk = chk.substring(2,chk.length());
					} else {
						dotPlace.append(' ');
						chk = chk.substring(1,chk.length());
					}
				} else {
					dotPlace.append(' ');
					chk = chk.substring(1,chk.length());
				}
			}
		}
	}

	// Character distinguishes by one byte of double byte character and arranges each of them into a two-dimensional array.
	private String[] ProcessStringToBytesChar(String str) throws Exception {
		try {
			String strPara = str;
			// Each byte is stored as a char, so negative bytes become sign-extended values; later
			// code masks them with 0xFF to get the byte back.
			byte[] btChar = strPara.getBytes("GB18030");
			char[] dataHigh = new char[btChar.length];
			char[] dataLow = new char[btChar.length];
			int l = 0;
			int intOut;
			for (int i = 0; i < btChar.length; i++) {
				dataHigh[l] = (char) btChar[i];
				intOut = (btChar[i]) & 0xFF;
				// A lead byte from 129 to 254 starts a multibyte character and its next byte also
				// goes into row one; if that second byte is from 48 to 57, the sequence is four
				// bytes long and bytes three and four go into row two under the first two.
				if (intOut > 128 && intOut < 255) {
					i = i + 1;
					l++;
					if (i < btChar.length) {
						dataHigh[l] = (char) btChar[i];
						intOut = (btChar[i]) & 0xFF;
						if (intOut > 47 && intOut < 58) {
							i = i + 1;
							if (i < btChar.length) {
								dataLow[l - 1] = (char) btChar[i];
							}
							i = i + 1;
							if (i < btChar.length) {
								dataLow[l] = (char) btChar[i];
							}
						}
					}
				}
				l++;
			}
			char[] Ret1 = new char[l];
			for (int i = 0; i < l; i++) {
				Ret1[i] = dataHigh[i];
			}
			char[] Ret2 = new char[l];
			for (int i = 0; i < l; i++) {
				Ret2[i] = dataLow[i];
			}
			// Both rows have length l, one entry per position; on any exception the error is
			// logged and null is returned.
			return new String[] { new String(Ret1), new String(Ret2) };
		} catch (Exception e) {
			logger.error("ProcessStringToBytesChar error" + e);
			return null;
		}
	}

	// Take the first character (single or double byte) from the two-row array; a double byte
	// character that would start in the last column is replaced by blanks.
	private char[][] getTeletypeString(char[][] str, int intCnt, int intI) throws Exception {
		// Returns the first character's slice of the two rows: width 2 for a lead byte and 1
		// otherwise. When a lead byte would need two columns and intCnt + 1 equals intI, one blank
		// per row is returned instead. An empty first row throws inside the try, and null is
		// returned.
		try {
			char[][] arrayNewData;
			int intOut = 0;
			int l = 0;
			int i = 0;
			boolean blnFlg = false;
			if (i < str.length) {
				i = 0;
				intOut = (str[0][i]) & 0xFF;
				if (intOut > 128 && intOut < 255) {
					if (intCnt + 1 == intI) {
						blnFlg = true;
						l = 1;
					} else {
						l = 2;
					}
				} else {
					l = 1;
				}
			}
			arrayNewData = new char[2][l];
			for (i = 0; i < l; i++) {
				if (blnFlg == true) {
					arrayNewData[0][i] = ' ';
					arrayNewData[1][i] = ' ';
				} else {
					arrayNewData[0][i] = str[0][i];
					arrayNewData[1][i] = str[1][i];
				}
			}
			return arrayNewData;
		} catch (Exception e) {
			logger.error("ProcessStringToBytesChar error" + e);
			return null;
		}
	}

	// Set Canonical Name
	private void SetCanonicalName(int characterSet) {
		// Sets 0 to 12 all map to Cp437, 13 to 17 and 99 to the listed code pages, and 112 or any
		// other value resets the name to an empty string.
		switch( characterSet ) {
		case 0:
			CanonicalName = "Cp437";
			break;
		case 1:
			CanonicalName = "Cp437";
			break;
		case 2:
			CanonicalName = "Cp437";
			break;
		case 3:
			CanonicalName = "Cp437";
			break;
		case 4:
			CanonicalName = "Cp437";
			break;
		case 5:
			CanonicalName = "Cp437";
			break;
		case 6:
			CanonicalName = "Cp437";
			break;
		case 7:
			CanonicalName = "Cp437";
			break;
		case 8:
			CanonicalName = "Cp437";
			break;
		case 9:
			CanonicalName = "Cp437";
			break;
		case 10:
			CanonicalName = "Cp437";
			break;
		case 11:
			CanonicalName = "Cp437";
			break;
		case 12:
			CanonicalName = "Cp437";
			break;
		case 13: //MS Latin(Cp852)
			CanonicalName = "Cp852";
			break;
		case 14: // MS Multinational Latin I (Cp850)
			CanonicalName = "Cp850";
			break;
		case 15: // Greek(Cp737)
			CanonicalName = "Cp737";
			break;
		case 16: // Greek(Cp869)
			CanonicalName = "Cp869";
			break;
		case 17: // Russian(Cp866)
			CanonicalName = "Cp866";
			break;
		case 99: // JapanSJIS-Shift(Cp932)
			CanonicalName = "Cp932";
			break;
		case 112: // Unicode
			CanonicalName = "";
			break;
		default:
			CanonicalName = "";
			break;
		}
	}
	


	
		/**
		 * Window number execution thread
		 * @ingroup grpLineDisplayService
		 */
	private class WindowThread implements Runnable {

		/** Window object */
		private LineDisplayWindow		win						;
			/** Thread */
		private Thread					thr						;
			/** Thread execute flag */
		private boolean					windowThreadRunFlag	= false;					// thread execute flag
			/** Thread stop flag */
		private boolean					stopThreadEnabledFlag	= false;					// thread stop flag
			/** Teletype running flag */
		private boolean					teleTypeRunFlag	= false;
	        /** Teletype data queue */
		private Vector<Object>		teleTypeQueue;
	        /** Marquee repeating flag */
		private boolean					marqueeRepeatFlag	= false;
		
		/**
		 * Construct thread
		 * <dl>
		 * <li>Keep the window object.
		 * <li>Mark the thread as stopped and create an empty teletype data queue.
		 * </dl>
		 * @param win Specify window object.
		 */
		public WindowThread( LineDisplayWindow win ){
			this.win = win;
			// True means "not running"; run clears it on entry to its loop and sets it again on
			// every way out.
			this.stopThreadEnabledFlag  = true;
			this.teleTypeQueue		= new Vector<Object>();
		}
		
		/**
		 * Thread while loop
		 * <dl>
		 * <li>Check window for each marquee type.
		 * <li>Run method connected to each marquee type. 
		 * <li>Otherwise write queued teletype data; leave the loop when no teletype output is running.
		 * <li>The LIUST-53 model is handled by its own routine.
		 * </dl>
		 */
		public void run() {
			try {
				Thread.sleep(10L);
				// One model name sends the thread to a separate routine; every other model uses
				// the loop below.
				if (!lineDisplayDiscernment.getModelName().equals("LIUST-53") ){
					logger.debug("run() is being executed.");
					stopThreadEnabledFlag = false;
					// The loop is checked once per pass; run itself never changes
					// windowThreadRunFlag.
					while(windowThreadRunFlag) {
						try {
							// Marquee types 1 to 4 take the scroll path; any other type takes the
							// teletype path.
							if ((win.getMarqueeType() == 1) ||
									(win.getMarqueeType() == 2) ||
									(win.getMarqueeType() == 3) ||
									(win.getMarqueeType() == 4)) {
								// The view update and the scroll step run under the shared lock so
								// they do not interleave with other code holding it.
								synchronized(mutex) {
									logger.debug("MarqueeThread is running.");
									logger.debug(
											"MarqueeUnitWait=" + propdata.getMarqueeUnitWait());
									doMarqueeViewUpdate();
									// Marquee format 0 selects the walk scroll; any other format
									// selects the place scroll.
									if(win.getMarqueeFormat() == 0) {
										logger.debug("doWalkScroll is running.");
										doWalkScroll(win.getMarqueeType());
									}
									else {
										logger.debug("doPlaceScroll is running.");
										doPlaceScroll(win.getMarqueeType());
									}
								}
								// After one repeat wait the flag is cleared, so later passes use
								// the unit wait again; run never sets it to true.
								if( this.marqueeRepeatFlag ){
									Thread.sleep( win.getMarqueeRepeatWait() );
									this.marqueeRepeatFlag = false;
								}
								else {
									Thread.sleep( win.getMarqueeUnitWait() );
								}
							}
							else {
								logger.debug("TeleTypeThread is running.");
								logger.debug("teleTypeQueue size="+this.teleTypeQueue.size());
								Thread.sleep(1L);
								// Once teleTypeRunFlag is false the loop breaks and the thread
								// ends, and an empty queue clears that flag, so a teletype thread
								// exits after the queue drains.
								if(this.teleTypeRunFlag) {
									if( !this.teleTypeQueue.isEmpty()){
										TeleTypeDisplayData data	;
										// The head element is read under the lock but written
										// outside it, then removed by identity, so other threads
										// can append while the device write is in progress.
										synchronized( mutex ) {
											data = (TeleTypeDisplayData) this.teleTypeQueue.firstElement();
											logger.debug("teleTypeQueue is picked out");
										}
										if ( IsC10LIUFlag && IsKanjiFlag ){
											teleTypeWriteDeviceLIUSTC10(	data.getDisplayRow(),
													data.getDisplayColumn(),
													data.getDisplayData()	);
										}
										else {
											teleTypeWriteDevice(	data.getDisplayRow(),
													data.getDisplayColumn(),
													data.getDisplayData()	);
										}
										logger.debug("teleTypeWriteDevice is executed");
										synchronized( mutex ) {
											this.teleTypeQueue.removeElement( data );
											logger.debug("teleTypeQueue is removed");
										}
									}
									else {
										logger.debug("teleTypeRunFlag set false");
										this.teleTypeRunFlag = false;
									}
								}
								else {
									break;
								}
							}
						}
						catch(JposException je) {
							// A JposException only ends the current pass; the loop goes on.
							logger.error("Window " + win.getWindowNumber() + " : Thread is error.");
						}
					}
					logger.debug("Window : " + win.getWindowNumber() + " ,stopThreadEnabledFlag = true");
					this.stopThreadEnabledFlag = true;

				}
				else {
					runForLIUST53();		// LIUST-53 used
				}
			}
			catch ( InterruptedException e ){
				// An interrupt during any sleep ends the thread and marks it stopped; null
				// pointers are logged at debug level and other exceptions at error level.
				logger.debug("Window " + win.getWindowNumber() + " : Thread is stopping.");
				this.stopThreadEnabledFlag = true;
			}
			
			catch ( NullPointerException e ){
				logger.debug("Window " + win.getWindowNumber() + " : Thread is NullPointerException error. : " + e);
				this.stopThreadEnabledFlag = true;
			}
			catch ( Exception e ){
				logger.error("Window " + win.getWindowNumber() + " : Thread is internal error. : " + e);
				this.stopThreadEnabledFlag = true;
			}
		}	// run()
	}	// Thread
}
