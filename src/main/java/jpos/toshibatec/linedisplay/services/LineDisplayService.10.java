/*
 * Drives a line display through the JavaPOS LineDisplay service interfaces. Text writes are mapped
 * character by character, split into a character stream and a dot stream, laid into the current
 * window's buffers with wrap and scroll, and the device's first row is then re-sent as bytes
 * through the device manager. convertToBytes turns strings into device bytes using static
 * code-page settings shared by every instance. Custom glyphs are checked against a code range
 * list, given a slot in a per-size table and sent as define commands. Cursor type and screen mode
 * changes update the property data and send fixed command arrays.
 */
package jpos.toshibatec.linedisplay.services;

import jpos.BaseControl;
import jpos.JposConst;
import jpos.JposException;
import jpos.LineDisplayConst;
import jpos.services.LineDisplayService111;
import jpos.toshibatec.linedisplay.device.ILineDisplayDeviceManager;
import jpos.toshibatec.linedisplay.loader.JavaPOSServiceIF;
import jpos.toshibatec.linedisplay.propdata.LineDisplayPropData;

/**
 * <p>LineDisplayServiceを実装するクラスです。</p>
 */
public class LineDisplayService implements JavaPOSServiceIF, LineDisplayService111, JposConst, LineDisplayConst,
                                           LineDisplayServiceConst
{

	/**
	 * Shared by all instances: getThreadMutex waits on it and releaseMutex notifies it, so callers
	 * must hold its monitor, as Java's wait and notifyAll require.
	 */
	protected static Object mutex;
	// CurrentWindowを表す変数です。
	private LineDisplayWindow currentWindow;
	// DeviceのWindowの状態を表す変数です。
	private char deviceViewData[][];
	/**
	 * Parallel to deviceViewData, one entry per cell; an entry of '.' makes the write loop send a
	 * dot after that cell's character.
	 */
	private char deviceDotViewData[][];
	// クレームしているLineDisplayオブジェクトを表す変数です。
	protected static BaseControl claimedControl;
	// JavaPOSのプロパティ情報を保持するためのクラスです。
	protected LineDisplayPropData propdata = null;
	// デバイス制御を行うクラスです。
	protected ILineDisplayDeviceManager deviceMgr = null;

	/**
	 * Each slot holds a registered glyph code and 0 marks a free slot; a slot's index plus one
	 * becomes the font number in the define command. The 16x16 and 24x24 tables have 16 slots, the
	 * others 32.
	 */
	private int[] glyphtable_5x7 = new int[32];
	private int[] glyphtable_8x16 = new int[32];
	private int[] glyphtable_16x16 = new int[32 / 2];
	private int[] glyphtable_12x24 = new int[32];
	private int[] glyphtable_24x24 = new int[32 / 2];
	
	/**
	 * Static conversion settings read only by convertToBytes, so one value applies to all
	 * instances.
	 */
	private static boolean IsStrConvert = false;
	private static String CanonicalName = ""; 
	private static int m_countryCode = 0;
	private static int m_stringConvertion = 0;
	
	
	/**
	 * Writes data at row and column, wrapping into the next row and scrolling at the bottom.
	 * Example with 20 columns, cursor column 15 and 8 mapped characters: num = 8 - (20 - 15) = 3,
	 * so 5 characters go on this row and the remaining 3 start the next pass on the following row.
	 */
	private void immidiateWriteDeviceWD111(int row, int column, String data) throws JposException
	{
		String returnstr = "";
		StringBuffer dotbuf = new StringBuffer();
		StringBuffer charbuf = new StringBuffer();

	
		try
		{
			logger.debug("Execute adjestWriteDevice : " + "Data=" + data);

			// Each character is mapped before extraction, so returnstr may differ in length from
			// data.
			for (int n = 0; n < data.length(); n++)
			{
				returnstr += LIUWD111StringChecking(data.charAt(n));
			}
			
				//逐次処理
				LIUWD111ExtractDot(returnstr, dotbuf, charbuf);
				// Only the temporary cursor moves here; the loop below advances it after each row
				// it fills.
				currentWindow.updateWindowTmpCursor(row, column);
	
				String charbufload = charbuf.toString();
				String dotbufload = dotbuf.toString();
	
	
				String writeDevice = "";
				String tmpWriteDevice = "";
	
	
				String tmpstr = "";
				String tmpstr2 = "";
				String tmpstr3 = "";
				String tmpstr4 = "";
	
				// An empty character stream writes nothing and leaves the cursor where it was set.
				if (charbufload.length() > 0)
				{
					byte[] data_output;
					do
					{
						//Column判断
						if (currentWindow.getTmpCursorColumn() == propdata.getColumns())
						{
							//rowのCheck 次行へ
							if (currentWindow.getTmpCursorRow() >= propdata.getRows() - 1)
							{
								// At the last row the window scrolls up: each row n+1 is copied
								// into row n, and then the cursor row is blanked. With 2 rows, row
								// 1 moves to row 0.
								for (int n = 0; n < propdata.getRows() - 1; n++)
								{
									currentWindow.updateWindowData(n, 0, currentWindow.getWindowData()[n + 1]);
									currentWindow.updateDotWindowData(n, 0, currentWindow.getDotWindowData()[n + 1]);
								}
								currentWindow.updateWindowData(currentWindow.getTmpCursorRow(), 0,
								                               createWhiteSpaceChars(propdata.getColumns()));
								currentWindow.updateDotWindowData(currentWindow.getTmpCursorRow(), 0,
								                               createWhiteSpaceChars(propdata.getColumns()));
								currentWindow.updateViewport();
								currentWindow.updateDotViewport();
	
								deviceViewData = currentWindow.updateDeviceViewData(deviceViewData, propdata);
								deviceDotViewData = currentWindow.updateDeviceViewData(deviceDotViewData, propdata);
							}
							// After a possible scroll the cursor moves to the start of the next
							// row.
							currentWindow.setTmpCursorRow( currentWindow.getNextTmpCursorRow(currentWindow.getTmpCursorRow()));
							currentWindow.setTmpCursorColumn(0);
						}
						// Moves the cursor to the temporary position before that row is written.
						setProperCursorPosition(currentWindow.getTmpCursorRow(), currentWindow.getTmpCursorColumn(), currentWindow);
	
	
						//charbufのチェック
	
						//文字列長を切り出し判断
						int num = charbufload.length() - (propdata.getColumns() - currentWindow.getTmpCursorColumn());
						// A positive num is the count of characters that do not fit in the rest of
						// the row.
						if (num > 0)
						{
							//Column溢れ
							tmpstr = charbufload.substring(0, charbufload.length() - num);
							// The dot stream is cut by the same count from its end as the
							// character stream.
							tmpstr2 = dotbufload.substring(0, dotbufload.length() - num);
							tmpstr3 = charbufload.substring(charbufload.length() - num, charbufload.length());
							tmpstr4 = dotbufload.substring(dotbufload.length() - num, dotbufload.length());
	
						}
						else
						{
							//Column溢れなし
							tmpstr = charbufload;
							tmpstr2 = dotbufload;
							tmpstr3 = "";
							tmpstr4 = "";
						}
	
	
						// The fitting slice goes into both window buffers at the cursor, and the
						// viewports and device views are then rebuilt from them.
						currentWindow.updateWindowData(currentWindow.getTmpCursorRow(), currentWindow.getTmpCursorColumn(), tmpstr.toCharArray());
						currentWindow.updateDotWindowData(currentWindow.getTmpCursorRow(), currentWindow.getTmpCursorColumn(), tmpstr2.toCharArray());
	
						currentWindow.updateViewport();
						currentWindow.updateDotViewport();
	
						deviceViewData = currentWindow.updateDeviceViewData(deviceViewData, propdata);
						deviceDotViewData = currentWindow.updateDeviceDotViewData(deviceDotViewData, propdata);
	
						tmpWriteDevice = "";
	
						//出力をC 0はロー位置
						for (int n = 0; n < 11; n++)
						{
							// Only the first 11 cells of device row 0 are sent; a cell whose dot
							// entry is '.' sends its character followed by its mapped dot.
							if (deviceDotViewData[0][n] == '.')
							{
								tmpWriteDevice = tmpWriteDevice + LIUWD111StringChecking(deviceViewData[0][n]) +
								                 LIUWD111StringChecking(deviceDotViewData[0][n]);
							}
							else
							{
								tmpWriteDevice = tmpWriteDevice + LIUWD111StringChecking(deviceViewData[0][n]);
							}
						}
	
						//出力Main
						writeDevice = tmpWriteDevice;
						{
							// The row is sent only when marquee type is none; otherwise it stays
							// buffered and nothing is written.
							if (propdata.getMarqueeType() == DISP_MARQUEETYPE_NONE)
							{
								if (!writeDevice.equals(""))
								{
									data_output = convertToBytes(writeDevice);
									deviceMgr.writeDevice(data_output);
								}
							}
						}
						logger.debug("writeDevice_11 = " + writeDevice);
						// The overflow becomes the input of the next pass.
						charbufload = tmpstr3;
						dotbufload = tmpstr4;
						// With no overflow the cursor advances by the written length, and the loop
						// ends.
						if (num <= 0)
						{
							//ループ脱出
							currentWindow.setTmpCursorColumn(currentWindow.getTmpCursorColumn() + tmpstr.length());
							break;
						}
						// Setting the column to the row width makes the next pass take the wrap
						// branch.
						currentWindow.setTmpCursorColumn(propdata.getColumns());
					} while (true);
				}
		}
		catch (Exception e)
		{
			// Any failure in the write path, runtime errors included, surfaces as JPOS_E_ILLEGAL
			// with the cause kept.
			logger.error("<<< immidiateWriteDevice()[JPOS_E_ILLEGAL] : internal error.",e);	
			throw new JposException(JPOS_E_ILLEGAL, "internal error.",e);
		}				
	} 

	/**
	 * <p>オブジェクトに関連づけている排他制御のためのmutexを取得します。</p>
	 * 
	 * @param timeout タイムアウト値
	 * @throws JposException エラーが発生した場合に送出します。
	 */
	private void getThreadMutex(int timeout) throws JposException
	{
		// With no claim held there is nothing to wait for.
		if(claimedControl == null)
		{
			return;
		}
		// Any negative timeout other than JPOS_FOREVER (-1) is rejected.
		if(timeout < JPOS_FOREVER)
		{
			logger.error("illegal timeout value of claim().");
			throw new JposException(JPOS_E_ILLEGAL, "illegal timeout value of claim().");
		}

		if(timeout == JPOS_FOREVER)
		{
			try
			{
				// The loop rechecks the claim after each wake, so a wake-up while another control
				// still holds the claim keeps waiting.
				while(claimedControl != null)
				{
					mutex.wait();
				}
			}
			catch(InterruptedException ie)
			{
				logger.error("Device is being interrupted on claiming.", ie);				
				throw new JposException(JPOS_E_ILLEGAL, "Device is being interrupted on claiming.",ie);
			}
		}
		else
		{
			try
			{
				// The remaining time is recomputed after every wake. Example: timeout 1000, woken
				// after 400 ms with the claim still held, restTime becomes 600.
				long startTime = System.currentTimeMillis();
				long restTime = timeout;
				while(restTime > 0)
				{
					mutex.wait(restTime);
					if(claimedControl == null)
					{
						return;
					}
					restTime = timeout - (System.currentTimeMillis() - startTime);
				}
				// Running out of time with the claim still held gives JPOS_E_TIMEOUT.
				logger.error("Device cannot be claimed now. Claim() did the time-out.");
				throw new JposException(JPOS_E_TIMEOUT, "Device cannot be claimed now. Claim() did the time-out.");
			}
			catch(InterruptedException ie)
			{
				logger.error("Device cannot be claimed now.",ie);				
				throw new JposException(JPOS_E_ILLEGAL, "Device cannot be claimed now.", ie);
			}
		}
	}
	/**
	 * <p>オブジェクトに関連づけている排他制御のためのmutexを解放します。</p>
	 * 
	 * @exception Exception エラーが発生した場合に送出します。
	 */
	private void releaseMutex() throws Exception
	{
		// Wakes every waiter; each one rechecks claimedControl itself.
		mutex.notifyAll();
	}
	/**
	 * <p>
	 * 入力された文字列がバイト配列に変換されます。(CondePageにより設定されたエンコードでバイト配列に変換されます。)</p>
	 * <p>
	 * 変換に失敗した場合は、nullが返ります。</p>
	 * 
	 */
	public static byte[] convertToBytes(String data) throws Exception
	{
		logger.info("*** convertToBytes: CountryCode: " + m_countryCode + " | CodePage: " +  CanonicalName + " | Input Data: " + data) ;
	    try
		{
				String m_PrintData = data;
				byte[] dtemp = null;
				// Without conversion each char keeps only its low 8 bits, so 'A' (0x41) becomes
				// 0x41 and chars above 0xFF lose their high byte.
				if (IsStrConvert == false)
				{
					dtemp = new byte[m_PrintData.length()];;
					for (int i = 0; i < m_PrintData.length(); i++)
						dtemp[i] = (byte) m_PrintData.charAt(i);
					logger.info("*** convertToBytes( IsStrConvert = false), printdata[]: " + new String(dtemp) );
				}
				else if(m_stringConvertion == 1)
				{
					// With a charset name, String.getBytes may return more or fewer bytes than
					// input chars; an unknown name throws and ends in the null return below.
					if (CanonicalName != "")
						dtemp = m_PrintData.getBytes(CanonicalName);
					else
					{
						dtemp = new byte[m_PrintData.length()];
						for (int i = 0; i < m_PrintData.length(); i++)
							dtemp[i] = (byte) m_PrintData.charAt(i);
					}
					
				}
				else
				{
					// Otherwise each char is truncated first, and chars above 255 are then looked
					// up in a [char, byte] pair table; a char with no match keeps its truncated
					// byte.
					dtemp = new byte[m_PrintData.length()];
					for (int i = 0; i < m_PrintData.length(); i++)
					{
						dtemp[i] = (byte) m_PrintData.charAt(i);
						if (m_PrintData.charAt(i)>255)
						{
							// Country code 17 searches ISO_8859_5; every other country code
							// searches Unicode1252_1250.
							if( m_countryCode == 17) //対象がISO-8859-5の場合のみ
							{
								for (int j = 0; j < ISO_8859_5.length; j++)
								{
									if (m_PrintData.charAt(i) == ISO_8859_5[j][0])
									{
										dtemp[i] = (byte)(ISO_8859_5[j][1]);
										break;
									}
								}
							}
							else //CP1252 CP1250
							{
								for (int j = 0; j < Unicode1252_1250.length; j++)
								{
									if (m_PrintData.charAt(i) == Unicode1252_1250[j][0])
									{
										dtemp[i] = (byte)(Unicode1252_1250[j][1]);
										break;
									}
								}
							}
						}
					}
					// For country codes 13, 14 and 17, each byte above 127 is replaced from a
					// 128-entry table indexed by its unsigned value minus 128. Byte 0xA5 casts to
					// char 0xFFA5, and (0xFFA5 - 128) & 0xFF gives index 0x25.
					if (m_countryCode == 13)
					{
						for (int i = 0; i < dtemp.length; i++)
						{
							if ((char) dtemp[i] > 127)
							{
								int s =  ((char) dtemp[i] - 128) & 0xFF;
								dtemp[i] = Codepage_1250[s];
							}
						}
					}
					if (m_countryCode == 14)
					{
						for (int i = 0; i < dtemp.length; i++)
						{
							if ((char) dtemp[i] > 127)
							{
								int s =  ((char) dtemp[i] - 128) & 0xFF;
								dtemp[i] = Codepage_1252[s];
							}
						}
					}
					if (m_countryCode == 17)
					{
						for (int i = 0; i < dtemp.length; i++)
						{
							if ((char) dtemp[i] > 127)
							{
								int s =  ((char) dtemp[i] - 128) & 0xFF;
								dtemp[i] = Codepage_ISO_8859_5[s];
							}
						}
					}
					logger.info("*** convertToBytes: StringConvertion = 2) | printdata[]: " + new String(dtemp) );
				}
				// With no conversion, or with conversion but no charset name, the result has one
				// byte per input char.
				return dtemp;

		}
		catch (Exception e)
		{
			logger.error("convertToBytes: String convert error", e);
			// Any failure returns null instead of throwing, so callers must handle a null array.
			return null;
		}
	}
	
	
	/**
	 * space文字だけで、Arrayを作成して返します。
	 */
	private char[] createWhiteSpaceChars(int num)
	{
		// A count of 0 gives an empty array; a negative count makes the allocation throw.
		char[] ret = new char[num];
		for(int i = 0; i < num; i++)
		{
			ret[i] = ' ';
		}
	
		return ret;
	}
	/**
	 * <p>Glyphを登録する共通の処理です</p>
	 * <p>同じ種類のGlyphに同一のコードが既に登録されている場合は、そのGlyphが置き換えられます。</p>
	 * 
	 * @param glyphCode Glyphコード
	 * @param data Glyphのパターン値
	 * @throws JposException 指定したGlyphが登録できない場合に送出されます
	 */
	private void defineGlyphAction(int glyphCode, byte[] data) throws JposException
	{
		// A null data array fails here, before any validation.
		int dataLength = data.length;
		int[] glyphTable = null;
		int tableSize = 0;
		int glyphWidthByte = 0;
		int glyphcodeCmd = 0;
		int tableIndex = -1;
	
		
		boolean flag;
	
		// A range list that cannot be parsed counts as a rejected code.
		try 
		{
			flag = glyphCodeCheck (glyphCode, propdata.getCustomGlyphList());
		}
		catch (Exception e) 
		{
			flag = false;
		}
	
		if (flag == false) 
		{
			logger.error("<<< defineGlyph(glyphCode=" + glyphCode + ")"+ "[JPOS_E_ILLEGAL] : invalid glyph code.");
			throw new JposException(JPOS_E_ILLEGAL, "invalid glyph code.");
		}
		
		//Hex文字をそれぞれ定義
		if(propdata.getCharacterSet() != 932/* JISコード定数*/)
		{
			switch(dataLength)
			{
				case/* 7ドット定数*/ 7:
					glyphcodeCmd = /* GLYHPCODEDATA1D定数 */ 0x31;
					tableSize = glyphtable_5x7.length;
					glyphTable = glyphtable_5x7;
					break;
				case/* 16ドット定数*/ 16:
					glyphcodeCmd = /* GLYHPCODEDATA2D定数 */ 0x32;
					tableSize = glyphtable_8x16.length;
					glyphTable = glyphtable_8x16;
					break;
				case/* 48ドット定数*/ 48:
					glyphcodeCmd = /* GLYHPCODEDATA4D定数 */ 0x34;
					tableSize = glyphtable_12x24.length;
					glyphTable = glyphtable_12x24;
					break;
				default:
					break;
			}
		}
		else
		{
			switch(dataLength)
			{
				case/* 32ドット定数*/ 32:
					glyphcodeCmd = /* GLYHPCODEDATA3D定数 */ 0x33;
					tableSize = glyphtable_16x16.length;
					glyphTable = glyphtable_16x16;
					break;
				case/* 72ドット定数*/ 72:
					glyphcodeCmd = /* GLYHPCODEDATA5D定数 */ 0x35;
					tableSize = glyphtable_24x24.length;
					glyphTable = glyphtable_24x24;
					break;
				default:
					break;
			}
		}
		//dataLength strなければエラー	
		if(glyphTable == null)
		{
			logger.error("<<< defineGlyph(glyphCode=" + glyphCode + ")"+ "[JPOS_E_ILLEGAL] : invalid glyph data.");
			throw new JposException(JPOS_E_ILLEGAL, "invalid glyph data.");
		}		


		//Glyphコードの判断
		if(glyphCode > 0x00FF)
		{
			glyphWidthByte = /* Glyphバイト数定数 */ 2;
		}
		else
		{
			glyphWidthByte = /* Glyphバイト数定数 */ 1;
		}

		int i;
		// The scan remembers the first free slot and stops at an existing entry for the same code.
		// Example: table [0x41, 0, 0x42, ...]: code 0x42 is found at slot 2 and its glyph is
		// replaced, while code 0x43 takes slot 1.
		for(i = 0; i < tableSize; i++)
		{
			if((tableIndex == -1) && (glyphTable[i] == /* ブランク */ 0))
			{
				tableIndex = i;
			}
			
			if(glyphTable[i] == glyphCode)
			{
				break;
			}
		}
		
		// A full table that does not already hold the code cannot take it.
		if(i == tableSize && tableIndex == -1)
		{
			logger.error("<<< defineGlyph(glyphCode=" + glyphCode + ")"+ "[JPOS_E_ILLEGAL] : too many code.");
			throw new JposException(JPOS_E_ILLEGAL, "too many code.");
		}

		if (i != tableSize) // defin済の場合
		{
			tableIndex = i;
		}
		// Define Glyphのコマンド作成-------------------------------------------------------
		byte[] commandData = null;

		// Byte Dataを転送する
		try
		{
			// The table entry is recorded only after the write succeeds, so a failed send leaves
			// the table unchanged.
			commandData = getGlyphCmd((byte)glyphcodeCmd, tableIndex, glyphCode, glyphWidthByte,
			                          getGlyphData(dataLength, data), dataLength);
			deviceMgr.writeDevice(commandData);
		}
		catch(Exception e)
		{
			logger.error("<<< defineGlyph(glyphCode=" + glyphCode + ")"+ "[JPOS_E_ILLEGAL] : internal error.");
			throw new JposException(JPOS_E_ILLEGAL, "internal error.");
		}
		glyphTable[tableIndex] = glyphCode;	
	}
	/**
	 * <p>Glyphテーブルを初期化する処理です</p>
	 */
	private void initializeGlyphTable()
	{
		// Zero marks a free slot for defineGlyphAction's scan.
		for(int i = 0; i < 32; i++)
		{
			glyphtable_5x7[i] = 0;
			glyphtable_8x16[i] = 0;
			glyphtable_12x24[i] = 0;
		}

		for(int i = 0; i < 32 / 2; i++)
		{
			glyphtable_16x16[i] = 0;
			glyphtable_24x24[i] = 0;
		}
	}
	/**
	 * <p>Glyphのコマンドを生成します</p>
	 * 
	 * @param cmd Glyph種別のコマンド
	 * @param fontnum Glyphテーブルの位置
	 * @param code Glyphコード
	 * @param byte_1or2 Glyphコードのバイト数
	 * @param data Glyphデータ
	 * @param dataLen Glyphデータ長
	 * @return Glyphコマンド
	 * @exception Exception コマンドの生成に失敗した場合に送出します
	 */
	private byte[] getGlyphCmd(byte cmd, int fontnum, int code, int byte_1or2, byte[] data, int dataLen) throws Exception
	{
		// Builds header, command byte, ';', two font-number digits, ';', a 1- or 2-byte code, ';',
		// then the data; the size adds 1 command byte, 2 digits and 3 semicolons. A 1-byte code
		// with 7 data bytes gives header length + 13.
		int i = 0;
		byte ptr_cmd[] = null;
		Integer glyphCode;

		try
		{
			glyphCode = new Integer(code);
			i = 0;
			//データ長設定
			ptr_cmd = new byte[CMD_DEFINE_GLYPH_HEAD.length + 1 + 2 + byte_1or2 + 3 + dataLen];
			//コマンドヘッダ
			for(int k = 0; k < CMD_DEFINE_GLYPH_HEAD.length; k++)
			{
				ptr_cmd[i++] = CMD_DEFINE_GLYPH_HEAD[k];
			}
			//コマンド
			ptr_cmd[i++] = cmd;
			ptr_cmd[i++] = /* セミコロン */ 0x3B;

			//フォント番号
			byte byt[] = getGlyphFontNum(fontnum);
			// Only two font-number bytes are copied, matching the two-digit string getGlyphFontNum
			// builds for table indexes below 99.
			ptr_cmd[i++] = byt[0];
			ptr_cmd[i++] = byt[1];
			//セミコロン
			ptr_cmd[i++] = /* セミコロン */ 0x3B;

			//Glyph CODE（1Byte or 2Byte）
			if(byte_1or2 == 1)
			{
				ptr_cmd[i++] = glyphCode.byteValue();
			}
			else
			{
				short s = glyphCode.shortValue();
				// Two-byte codes go high byte first, so 0x8140 becomes 0x81, 0x40.
				ptr_cmd[i++] = (byte)((s & 0xFF00) >> 8);
				ptr_cmd[i++] = (byte)(s & 0x00FF);
			}
			//セミコロン
			ptr_cmd[i++] = /* セミコロン */ 0x3B;
			//Glyphデータ
			for(int k = 0; k < dataLen; k++)
			{
				ptr_cmd[i++] = data[k];
			}
		}
		catch(Exception e)
		{
			// The cause is dropped; callers see only a plain Exception.
			throw new Exception();
		}

		return ptr_cmd;
	}
	/**
	 * <p>Glyphの登録データフォントコマンドを生成します。</p>
	 * 
	 * @param fntnum Glyphテーブルの位置
	 * @return 登録データ
	 * @throws Exception 生成に失敗した場合に送出します
	 */
	private byte[] getGlyphFontNum(int fntnum) throws Exception
	{
		String astr;
		try
		{
			// Font numbers are 1-based and padded to two digits: index 0 gives "01" and index 12
			// gives "13".
			astr = Integer.toString(fntnum + 1);
			if(fntnum >= 0 && fntnum < 9)
			{
				astr = "0" + astr;
			}
			// The digits pass through convertToBytes, so the current conversion settings apply to
			// them too.
			return convertToBytes(astr);
		}
		catch(Exception e)
		{
			throw new Exception();
		}
	}
	/**
	 * <p>バイトデータを生成します。</p>
	 * 
	 * @param dataLength バイトデータ長
	 * @param data バイトデータ
	 * @return 変換後のバイトデータ
	 */
	private byte[] getGlyphData(int dataLength, byte[] data)
	{
		// Returns null when the stated length and the array length differ.
		if(dataLength != data.length)
		{
			return null;
		}
		byte retData[] = new byte[dataLength];

		if(dataLength == /* 7ドット定数*/ 7)
		{	
			for(int i = 0; i < dataLength; i++)
			{
				// For 5x7 data each byte moves left 3 bits, so 5 pixel bits fill the top of the
				// byte: 0x1F becomes 0xF8.
				retData[i] = (byte)(data[i] << 3);
			}
		}
		else if(dataLength == /* 16ドット定数*/ 16)
		{
			// 16-byte data is returned as the same array, not a copy.
			retData = data;
		} 
		else if(dataLength == 48 )
		{
			// 2バイト単位で4ビット左にシフトする
			short shiftvalue =0, immidiate=0;
			// For 48-byte data each byte pair is read as a 16-bit row and shifted left 4, so a
			// 12-bit row fills the top bits: 0x0F, 0xFF gives 0xFFF0, sent as 0xFF, 0xF0.
			for(int i = 0; i < dataLength; i = i + 2)
				{
				    immidiate =  (short)(data[i]<<8 | (data[i+1] & 0xFF));
					shiftvalue = (short)(immidiate <<4);
					retData[i] =(byte)((shiftvalue >> 8) & 0x0ff);
					retData[i+1] = (byte)(shiftvalue & 0x0ff);
				}
		}
		else
		{
			// Other lengths, such as 32 and 72, pass through unchanged.
			retData = data;
		}
	
		return retData;
	}
	/**
	 * <p>文字コードがこのサービスのGlyphを定義できるかを検証します。</p>
	 * 
	 * @param code 文字コード
	 * @param glyphcodelist_tmp 文字コード範囲のリスト（カンマ区切り、範囲はハイフン区切りの16進数）
	 * @return チェック結果(true：登録可、false：登録不可)
	 * @exception Exception リストの解析に失敗した場合に送出します
	 */
	private boolean glyphCodeCheck(int code, String glyphcodelist_tmp) throws Exception
	{
		logger.info("<<< glyphCodeCheck code = " + code + " list = " + glyphcodelist_tmp);
		boolean ret = false; // 登録可: true  不可: false
	
	
		// The list holds hex ranges such as "20-7F,8140-84BE". The code's high and low bytes are
		// each compared with the matching bytes of the bounds.
		int splitflag = -1;
		int[] checkCode_1return = new int[2];
		String[] strtemp;
		int[] intticket1 = new int[2];
		int[] intticket2 = new int[2];
		int[] arr = new int[2];
	
		//入力されたコードを８bit単位(byte)に分ける
		arr[0] = (code >> 8) & 0xFF;
		arr[1] = code & 0xFF;
	
		//複数のセクションに分ける
		strtemp = glyphcodelist_tmp.split(",");
	
		// Example: 0x8150 against 8140-84BE has 0x81 within 0x81..0x84 and 0x50 within 0x40..0xBE,
		// so it is accepted. 0x8230 is rejected because its low byte 0x30 is below 0x40, even
		// though its value lies inside the range.
		for (int s = 0; s < strtemp.length; s++)
		{
			checkCode_1return[0] = 1; //true=1,false=0
			String[] strtemp2;
			// An entry without '-' or with bad hex throws, and defineGlyphAction treats that as a
			// rejected code.
			strtemp2 = strtemp[s].split("-");
			intticket1[0] = Integer.valueOf(strtemp2[0], 16);
			intticket1[1] = Integer.valueOf(strtemp2[1], 16);
	
			//範囲の下限を上位・下位バイトに分ける
			intticket2[0] = (intticket1[0] >> 8) & 0xFF;
			intticket2[1] = intticket1[0] & 0xFF;
	
			//下限との比較
			for (int i = 0; i < 2; i++)
			{ //２回
				if (arr[i] < intticket2[i])
				{
					checkCode_1return[0] = 0;
				}
			}
			//範囲の上限を上位・下位バイトに分ける
			intticket2[0] = (intticket1[1] >> 8) & 0xFF;
			intticket2[1] = intticket1[1] & 0xFF;
			//上限との比較
			for (int i = 0; i < 2; i++)
			{
				if (arr[i] > intticket2[i])
				{
					checkCode_1return[0] = 0;
				}
			}
	
			//範囲内であれば登録可
			if (checkCode_1return[0] == 1)
			{
				splitflag = 1;
				break;
			}
		}
		if (splitflag == 1)
		{
			ret = true;
		}
		else
		{
			ret = false;
		}
		return ret;
	}
	/**
	 * <p>カーソルの形状を設定します。</p>
	 * 
	 * @param cursorType カーソルの形状
	 * @exception JposException
	 */
	private void setCursorTypeAction(int cursorType) throws JposException
	{
		// Cursor types are only accepted in screen modes 0 and 1.
		int screenMode = propdata.getScreenMode();

		if(!(screenMode == /* DISP_SCREENMODE定数 */ 0 || screenMode == /* DISP_SCREENMODE定数 */ 1))
		{
			logger.error("<<< setCursorType(cursorType=" + cursorType + ")"+ "[JPOS_E_ILLEGAL] : invalid screenmode.");
			throw new JposException(JPOS_E_ILLEGAL, "invalid screenmode.");
		}
		int ctype = -1;
		int indexCursor = -1;
		// ブリンク指定を除いた形状で判断する
		switch(cursorType & 0xEFFFFFFF)
		{
			case/* DISP_CT_NONE */ 0x00000000:
				ctype = 0;
				indexCursor = 0;
				break;
			case /* DISP_CT_BLOCK */ 0x00000002:
				ctype = (propdata.getCapCursorType() & 0x02)
				        == 0x02 ? 2 : -1;
				indexCursor = 2;
				break;
			case /* DISP_CT_HALFBLOCK */ 0x00000003:
				ctype = (propdata.getCapCursorType() & 0x04)
				        == 0x04 ? 3 : -1;
				indexCursor = 2;
				break;
			case /* DISP_CT_UNDERLINE */ 0x00000004:
				ctype = (propdata.getCapCursorType() & 0x08)
				        == 0x08 ? 4 : -1;
				indexCursor = 2;
				break;
			case /* DISP_CT_REVERSE */ 0x00000005:
				ctype = (propdata.getCapCursorType() & 0x10)
				        == 0x10 ? 5 : -1;
				indexCursor = 2;
				break;
			case /* DISP_CT_OTHER */ 0x00000006:
				ctype = (propdata.getCapCursorType() & 0x20)
				        == 0x20 ? 6 : -1;
				indexCursor = 2;
				break;
			default:
				break;
		}

		if(ctype == -1)
		{
			logger.error("<<< setCursorType(cursorType=" + cursorType + ")"+ "[JPOS_E_ILLEGAL] : invalid cursortype.");
			throw new JposException(JPOS_E_ILLEGAL, "invalid cursortype.");
		}

		// Blink needs capability bit 0x40; it turns command index 2 (steady) into 1 (blinking),
		// while a none cursor keeps index 0.
		if((cursorType & /* DISP_CT_BLINK */ 0x10000000) == 0x10000000)
		{
			if((propdata.getCapCursorType() & /* ブリンク対応 */ 0x40) != 0x40)
			{
				logger.error("<<< setCursorType(cursorType=" + cursorType + ")"+ "[JPOS_E_ILLEGAL] : blink not supported.");
				throw new JposException(JPOS_E_ILLEGAL, "blink not supported.");
			}
			if(indexCursor != 0)
			{
				indexCursor = 1;
			}
		}

		// The window and property data are updated before the command is sent, so a failed write
		// leaves them holding the new type.
		try
		{
			currentWindow.setCursorType(cursorType);
			propdata.setCursorType(cursorType);
			deviceMgr.writeDevice(CMD_CURSOR_TYPE[indexCursor]);
		}
		catch(Exception e)
		{
			logger.error("<<< setCursorType(cursorType=" + cursorType + ")"+ "[JPOS_E_ILLEGAL] : internal error.", e);
			throw new JposException(JPOS_E_ILLEGAL, 0, "internal error.", e);
		}
	}
	/**
	 * <p>スクリーンモードを設定します。</p>
	 * 
	 * @param screenMode スクリーンモード
	 * @exception JposException
	 */
	private void setScreenModeAction(int screenMode) throws JposException
	{
		// Only modes 0 to 4 are accepted, and each mode indexes the geometry and command tables.
		if((screenMode >= 0 && screenMode <= 4))
		{
			if(screenMode == 0 || screenMode == 1)
			{
				// Modes 0 and 1 cannot be used with character set 932.
				if(propdata.getCharacterSet() == /* JISコード定数　*/ 932)
				{
					logger.error("<<< setScreenMode(screenMode=" + screenMode + ")"+ "[JPOS_E_ILLEGAL] : suitable for characterset.");
					throw new JposException(JPOS_E_ILLEGAL, "suitable for characterset.");
				}
			}
			if(screenMode == 0 || screenMode == 1)
			{
				// 72 is 0x48, the underline bit 0x08 plus the blink bit 0x40 that
				// setCursorTypeAction checks; other modes allow no cursor types.
				propdata.setCapCursorType(72);
			}
			else
			{
				propdata.setCapCursorType(0);
			}
	
			// Device geometry is set before initializeWindow runs and before the display is
			// cleared and the cursor homed.
			propdata.setDeviceRows(DEVICE_ROW_LIUST53[screenMode]);
			propdata.setDeviceColumns(DEVICE_COLUMN_LIUST53[screenMode]);
			propdata.setGlyphWidth(GLYPH_WIDTH_LIUST53[screenMode]);
			propdata.setGlyphHeight(GLYPH_HEIGHT_LIUST53[screenMode]);
			try
			{		
				initializeWindow();
				deviceMgr.writeDevice(CMD_CLEAR_DISPLAY);
				deviceMgr.setDeviceCursor(0, 0);
				deviceMgr.writeDevice(CMD_SCREEN_MODE[screenMode]);
				// The mode is recorded only after every command succeeds, but the geometry above
				// has already changed by then.
				propdata.setScreenMode(screenMode);
			}
			catch(Exception e)
			{
				logger.error("<<< setScreenMode(screenMode=" + screenMode + ")"+ "[JPOS_E_ILLEGAL] : internal error.", e);
				throw new JposException(JPOS_E_ILLEGAL, 0, "internal error.", e);
			}
		}
		// サポート外の値が入力された場合の処理です。
		else
		{
			logger.error("<<< setScreenMode(screenMode=" + screenMode + ")"+ "[JPOS_E_ILLEGAL] : invalid screenmode.");
			throw new JposException(JPOS_E_ILLEGAL, "invalid screenmode.");
		}
	}
}
