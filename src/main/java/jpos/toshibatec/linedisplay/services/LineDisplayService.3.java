/*
 * Implements a JavaPOS line display service: each public request checks the claim, enable and
 * marquee or capability properties in that order and throws JposException on the first failure. It
 * then picks a path by the model name reported by lineDisplayDiscernment. Display work runs under
 * the static mutex. The current window buffer is changed first, then copied into deviceViewData,
 * pushed into propdata, and finally sent as bytes through deviceMgr. In teletype mode, text is
 * queued to currentThread while the cursor is advanced at once from the text, so the shared
 * properties reflect the final position before the characters appear.
 */
package jpos.toshibatec.linedisplay.services;
import jpos.JposConst;
import jpos.JposException;
import jpos.LineDisplayConst;
import jpos.services.LineDisplayService111;
import jpos.toshibatec.linedisplay.device.ILineDisplayDeviceManager;
import jpos.toshibatec.linedisplay.loader.JavaPOSServiceIF;
import jpos.toshibatec.linedisplay.propdata.LineDisplayPropData;

/**
 * <p>
 * LineDisplayServiceを実装したクラスです。
 * </p>
 * <p>
 * This class is an implementation of LineDisplayService.
 * </p>
 */
public class LineDisplayService 
		implements JavaPOSServiceIF, LineDisplayService111, JposConst, LineDisplayConst, LineDisplayServiceConst {

    /**
     * LineDisplayServiceDiscernment Object.
     */ 
    protected LineDisplayServiceDiscernment lineDisplayDiscernment = null;
    
    /**
     * LineDisplayPropData Object.
     */ 
    protected LineDisplayPropData propdata = null;
    
    /**
     * ILineDisplayDeviceManager Object.
     */ 
    protected ILineDisplayDeviceManager deviceMgr = null;
    
    /**
     * IsKanjiFlag
     */ 
    private boolean IsKanjiFlag = false;
    
    /**
     * IsC10LIUFlag
     */ 
    private boolean IsC10LIUFlag = false;
    
    /**
     * Kanji Data
     */
    private String[] KanjiString;
    
    /**
     * JavaPOS画面データ
     */
    private char[][] deviceViewData = null;
   
    /**
     * JavaPOSドット画面データ
     */
    private char[][] deviceDotViewData = null;
          
    /**
     * マルチウィンドウ機能の要求処理実功率を保証する為の排他制御オブジェクト
     */
    protected static Object mutex;
    
    /**
     * current Window data
     */
    private LineDisplayWindow currentWindow;
    
    /**
     * current Window thread
     */
    private WindowThread currentThread;
    
    /**
     * <p>
     * アプリケーションからのデータの出力状態を示す統計情報を更新するよう、デバイスに対して要求します。
     * </p>
     * <p>
     * This request directs the device to update statistical data.
     * </p>
     * 
     * @param statisticsBuffer 
     * 				更新する統計データ
     * 
     * 				<p>
     * 				The statistics data to update.
     * 				</p>
     * 			
     * @throws JposException
     * 				<p>
     * 				クレーム済みでない場合：
     * 					JPOS_E_NOTCLAIMED
     * 				</p>
     * 				<p>
     * 				デバイスが使用可能でない場合：
     * 					JPOS_E_DISABLED
     * 				</p>
     * 				<p>
     * 				デバイスがこの機能をサポートしていない場合：
     * 					JPOS_E_ILLEGAL
     * 				</p>
     * 				<p>
     * 				その他、例外エラーが発生した場合：
     * 					JPOS_E_ILLEGAL
     * 				</p>
     * 
     * 				<p>
     * 				If the device is not claimed:
     * 					JPOS_E_NOTCLAIMED
     * 				</p>
     * 				<p>
     * 				If the device is not enabled:
     * 					JPOS_E_DISABLED
     * 				</p>
     * 				<p>
     * 				If this method is not supported by the device:
     * 					JPOS_E_ILLEGAL
     * 				</p>
     * 				<p>
     * 				If any other exception error occurs:
     * 					JPOS_E_ILLEGAL
     * 				</p>
     *     
     * @see jpos.services.LineDisplayService
     */
    public void updateStatistics(final String statisticsBuffer) throws JposException {
    	
    	logger.info(">>> updateStatistics(statisticsBuffer=" + statisticsBuffer + ")");
    
    	// ClaimedProperty値による排他制御
        if (!propdata.getClaimed()) {
        	// Checks run in a fixed order of claim, then enable, then capability. A device that is
        	// both unclaimed and disabled therefore reports JPOS_E_NOTCLAIMED.
        	logger.error("<<< updateStatistics(statisticsBuffer=" + statisticsBuffer + 
        			")[JPOS_E_NOTCLAIMED] : not claimed!");
            throw new JposException(JPOS_E_NOTCLAIMED, "not claimed!");
        }
        
        // DeviceEnabednProperty値による排他制御
        if (!propdata.getDeviceEnabled()) {
        	logger.error("<<< updateStatistics(statisticsBuffer=" + statisticsBuffer + 
        			")[JPOS_E_DISABLED] : not device enabled!");
            throw new JposException(JPOS_E_DISABLED, "not device enabled!");
        }
        
        // CapUpdateStatisticsProperty値による排他制御
        if (! propdata.getCapUpdateStatistics()) {
        	logger.error("<<< updateStatistics(statisticsBuffer=" + statisticsBuffer + 
        					")[JPOS_E_ILLEGAL] : not supported.");
            throw new JposException(JPOS_E_ILLEGAL, "not supported.");
        }
                
        // Any failure from the device manager, checked or runtime, is wrapped as JPOS_E_ILLEGAL
        // with extended code 0 and the cause attached, so callers only ever see JposException.
        try {
        	deviceMgr.updateStatistics(statisticsBuffer);

        } catch (Exception e) {
        	logger.error("<<< updateStatistics(statisticsBuffer=" + statisticsBuffer + 
        			")[JPOS_E_ILLEGAL] : internal error.",e);
            throw new JposException(JPOS_E_ILLEGAL, 0, "internal error.",e);
        }
        
        logger.info("<<< updateStatistics(statisticsBuffer=" + statisticsBuffer + 
				") [successful]");
        
        return;
    } //updateStatistics
    
    /**
     * <p>
     * デバイス画面からテキスト データをクリアします。
     * </p>
     * <p>
     * The device is directed to clear all text in the current window.
     * </p>
     * 
     * @throws JposException
     * 				<p>
     * 				クレーム済みでない場合：
     * 					JPOS_E_NOTCLAIMED
     * 				</p>
     * 				<p>
     * 				デバイスが使用可能でない場合：
     * 					JPOS_E_DISABLED
     * 				</p>
     * 				<p>
     * 				マーキー表示中の場合：
     * 					JPOS_E_ILLEGAL
     * 				</p>
     * 				<p>
     * 				その他、例外エラーが発生した場合：
     * 					JPOS_E_ILLEGAL
     * 				</p>
     * 
     * 				<p>
     * 				If the device is not claimed:
     * 					JPOS_E_NOTCLAIMED
     * 				</p>
     * 				<p>
     * 				If the device is not enabled:
     * 					JPOS_E_DISABLED
     * 				</p>
     * 				<p>
     * 				If the marquee is active:
     * 					JPOS_E_ILLEGAL
     * 				</p>
     * 				<p>
     * 				If any other exception error occurs:
     * 					JPOS_E_ILLEGAL
     * 				</p>
     *      
     * @see jpos.services.LineDisplayService
     */
    public void clearText() throws JposException {
    	
    	// Uses the same claim-then-enable check order as updateStatistics, then a marquee check in
    	// place of a capability check.
    	logger.info(">>> clearText()");    	
    
    	// ClaimedProperty値による排他制御
        if (!propdata.getClaimed()) {
        	logger.error("<<< clearText()[JPOS_E_NOTCLAIMED] : not claimed!");
            throw new JposException(JPOS_E_NOTCLAIMED, "not claimed!");
        }
        
        // DeviceEnabednProperty値による排他制御
        if (!propdata.getDeviceEnabled()) {
        	logger.error("<<< clearText()[JPOS_E_DISABLED] : not device enabled!");
            throw new JposException(JPOS_E_DISABLED, "not device enabled!");
        }
        
        // MarqueeTypeProperty値による排他制御
        if (propdata.getMarqueeType() != 0 && propdata.getMarqueeType() != 5){
        	// MarqueeType values other than 0 and 5 reject the call. With 5 the window is still
        	// cleared and the cursor homed, but the loop that writes rows to the device is
        	// skipped, since that loop runs only for 0.
        	logger.error("<<< clearText()[JPOS_E_ILLEGAL] : this method cannot run when marquee mode.");
            throw new JposException(JPOS_E_ILLEGAL, "this method cannot run when marquee mode.");
        }
        
        try {
        	// The model is chosen by exact string comparison of the discernment model name; any
        	// other name takes the generic path below.
        	if(lineDisplayDiscernment.getModelName().equals("LIUST-53")){
        		clearTextForLIUST53();
        	}else if(lineDisplayDiscernment.getModelName().equals("WD-111")){
        		clearTextForLIUWD111();
        	}else{
        		// Holding the static mutex keeps the buffer clear, the copy into deviceViewData
        		// and the device writes from interleaving with any other caller that uses the same
        		// lock, since all instances share it.
        		synchronized(mutex) {
	            	currentWindow.ClearWindow();
	            	// updateDeviceViewData takes the old grid and its return value replaces the
	            	// field. The same holds for propdata on the next line, which takes whatever
	            	// properties the window returns after the clear.
	            	deviceViewData = currentWindow.updateDeviceViewData(deviceViewData, propdata);
	            	propdata = currentWindow.sendJavaPOSProperties(propdata);
	                if (propdata.getMarqueeType() == 0) {
	                    // Rows are rewritten one at a time: the cursor moves to column 0 of row i,
	                    // then viewport row 0 is sent. Every row i therefore receives the same
	                    // text as row 0.
	                    for (int i = 0; i < currentWindow.getViewportHeight(); i++) {
	                      	setCursorPosition(i, 0, currentWindow);
	                      	String data = "";
	                           // Both flags must be true to take the Kanji string path; if either
	                           // is false, the raw characters of viewport row 0 are sent.
	                           if (IsC10LIUFlag && IsKanjiFlag){
	                           		data = currentWindow.GetViewPortKanjiString(0);
	                        		}else{
	                        	  data = String.valueOf(currentWindow.getViewportData()[0]);
	                           }
	                      	deviceMgr.writeDevice(LineDisplayService.convertToBytes(data));
	                    }
	                }
	                // The cursor is left at row 0, column 0 once the rows are written, even when
	                // MarqueeType 5 skipped the writes.
	                setCursorPosition(0, 0, currentWindow);
        		}
        	}
        } catch (Exception e) {
        	logger.error("<<< clearText()[JPOS_E_ILLEGAL] : internal error.",e);
            throw new JposException(JPOS_E_ILLEGAL, "internal error.",e);
        }
                
        logger.info("<<< clearText() [successful]");
    } //clearText
    
    /**
     * <p>
     * デバイス画面からテキスト データをクリアします。(LIUST-53専用)
     * </p>
     * <p>
     * Clear the text data from the LineDisplay Device. (Dedicated for LIUST53)
     * </p>
     * 
     * @throws Exception
     * 				If any error occurs.
     */
    private void clearTextForLIUST53() throws Exception{
    	// Follows the generic clear sequence in clearText, but uses ClearWindowForLIUST53 and has
    	// no Kanji branch; viewport row 0 is written to every viewport row.
    	synchronized(mutex) {
        	currentWindow.ClearWindowForLIUST53();
        	deviceViewData = currentWindow.updateDeviceViewData(deviceViewData, propdata);
        	propdata = currentWindow.sendJavaPOSProperties(propdata);
            if (propdata.getMarqueeType() == 0) {
                for (int i = 0; i < currentWindow.getViewportHeight(); i++) {
                  	setCursorPosition(i, 0, currentWindow);
                  	String data = String.valueOf(currentWindow.getViewportData()[0]);
                  	deviceMgr.writeDevice(LineDisplayService.convertToBytes(data));
                }
            }
            setCursorPosition(0, 0, currentWindow);
        } 
    }
    
    /**
     * <p>
     * デバイス画面からテキスト データをクリアします。(WD-111専用)
     * </p>
     * <p>
     * Clear the text data from the LineDisplay Device. (Dedicated for LIUWD111)
     * </p>
     * 
     * @throws Exception
     * 				If any error occurs.
     */
    private void clearTextForLIUWD111() throws Exception{
    	synchronized(mutex) {
        	currentWindow.ClearWindowForLIUWD111();
        	deviceViewData = currentWindow.updateDeviceViewData(deviceViewData, propdata);
        	// This model keeps a dot grid parallel to the character grid. Both grids are refreshed
        	// before the loop below reads them, so the loop sees the state after the clear.
        	deviceDotViewData = currentWindow.updateDeviceDotViewData(deviceDotViewData, propdata);
        	propdata = currentWindow.sendJavaPOSProperties(propdata);
            if (propdata.getMarqueeType() == 0) {
            	String data = "";
                // Only the first 11 cells of row 0 are sent, and in a single write, so row 0 of
                // both grids must hold at least 11 cells. A cell whose dot entry is '.' emits its
                // checked character followed by the checked dot, so the dot takes no cell of its
                // own; other cells emit only the character.
                for (int i = 0; i <11; i++) {
                	if(deviceDotViewData[0][i] == '.'){
                		data += LIUWD111StringChecking(deviceViewData[0][i]);
                		data += LIUWD111StringChecking(deviceDotViewData[0][i]);
                	}else{
                		data += LIUWD111StringChecking(deviceViewData[0][i]);
                	}
                }
                deviceMgr.writeDevice(LineDisplayService.convertToBytes(data));
            }
            // The cursor is homed whether or not MarqueeType allowed the write.
            setCursorPosition(0, 0, currentWindow);
        } 
    }
    
    /**
     * <p>
     * ウィンドウの長さを無視して、現在のプロパティのスクロール ウィンドウでデバイスにテキストを表示するよう要求します。
     * </p>
     * <p>
     * This method requests that the specified text be displayed at the current device cursor location in the current 
     * scroll window. It ignores the length of the window.
     * </p>
     * <p>
     * <b>ImmediateDataの振る舞い</b>
     * </p>  
     * <p>
     * 本メソッドは、引数dataで指定された文字列を直ちに画面に表示します。
     * </p>
     * <p>
     * <b>TeleTypeDataの振る舞い</b>
     * </p>
     * <p>
     * InterCharacterWait プロパティが0以外の場合、引数dataで指定された文字列をウィンドウのスレッドに渡し、
     * 文字間隔を空けて表示します。
     * </p>
     * 
     * @param data 
     * 				表示される文字列
     * @param attribute
     * 				スクロール ウィンドウに表示されたデータの属性を示す LDS_DA_ * 列の 1 つ
     * 			
     * @throws JposException
     * 				<p>
     * 				クレーム済みでない場合：
     * 					JPOS_E_NOTCLAIMED
     * 				</p>
     * 				<p>
     * 				デバイスが使用可能でない場合：
     * 					JPOS_E_DISABLED
     * 				</p>
     * 				<p>
     * 				マーキー表示中、または属性が不正／サポートされていない場合：
     * 					JPOS_E_ILLEGAL
     * 				</p>
     * 				<p>
     * 				その他、例外エラーが発生した場合：
     * 					JPOS_E_ILLEGAL
     * 				</p>
     * 
     * 				<p>
     * 				If the device is not claimed: 
     * 					JPOS_E_NOTCLAIMED
     * 				</p>
     * 				<p>
     * 				If the device is not enabled: 
     * 					JPOS_E_DISABLED
     * 				</p>
     * 				<p>
     * 				If the marquee is active, or the attribute is illegal or not supported: 
     * 					JPOS_E_ILLEGAL
     * 				</p>
     * 				<p>
     * 				If any other exception error occurs: 
     * 					JPOS_E_ILLEGAL
     * 				</p>
     *      
     * @see jpos.services.LineDisplayService
     */    
    public void displayText(String data, final int attribute) throws JposException {

        logger.info(">>> displayText(data=" + data + ", attribute=" + attribute + ")");
        // The cursor position is logged before any check, so it shows where the text was meant to
        // go even when the call is rejected.
        logger.debug("CursorRow=" + propdata.getCursorRow() +
        		", CursorColumn=" + propdata.getCursorColumn());
    
    	// ClaimedProperty値による排他制御
        if (!propdata.getClaimed()) {
        	logger.error("<<< displayText(data=" + data + ", attribute=" + attribute + 
        			")[JPOS_E_NOTCLAIMED] : not claimed!");
            throw new JposException(JPOS_E_NOTCLAIMED, "not claimed!");
        }
        
        // DeviceEnabednProperty値による排他制御
        if (!propdata.getDeviceEnabled()) {
            logger.error("<<< displayText(data=" + data + ", attribute=" + attribute + 
    				")[JPOS_E_DISABLED] : not device enabled!");
            throw new JposException(JPOS_E_DISABLED, "not device enabled!");
        }
        
        // Kanji文字列をJIS/UNICODEに変換する
        if(IsC10LIUFlag)
        {
        	// Kanji conversion runs before the marquee and attribute checks, so later error logs
        	// print the converted text. Only element 0 of the converted array replaces data. An
        	// empty array leaves data unchanged, and a conversion exception is printed and
        	// ignored, so the original text continues on.
        	if(IsKanjiFlag)
        	{
        	    try {
        	    	KanjiString = ProcessStringToBytesChar(data);
        	    	
        	    	if (KanjiString.length > 0)
        	    	{
        	    		data = KanjiString[0];
        	    	}
        	    } 
        	    catch (Exception e) {
        		    e.printStackTrace();
        	    }
        	}
        }
                
        // MarqueeTypeProperty値による排他制御
        if (propdata.getMarqueeType() != 0 && propdata.getMarqueeType() != 5){
        	logger.error("<<< displayText(data=" + data + ", attribute=" + attribute + 
    			")[JPOS_E_ILLEGAL] : this method cannot run when marquee mode.");
            throw new JposException(JPOS_E_ILLEGAL, "this method cannot run when marquee mode.");
        }

        // Attribute値による排他制御
        if (attribute != 0 && attribute != 1 && attribute != 3 && attribute != 2){
        	// Only attributes 0 to 3 pass. The next two checks match them to capabilities: 1 and 3
        	// need a non-zero CapBlink, and 2 and 3 need a non-zero CapReverse, so 3 needs both.
        	logger.error("<<< displayText(data=" + data + ", attribute=" + attribute + 
				")[JPOS_E_ILLEGAL] : illegal attribute. please input an appropriate attribute.");
            throw new JposException(JPOS_E_ILLEGAL, 
            		"illegal attribute. please input an appropriate attribute.");
        }
        
        // Attribute値に対するBlink可否値による排他制御
        if (propdata.getCapBlink() == 0 && (attribute == 1 || attribute == 3)){
        	logger.error("<<< displayText(data=" + data + ", attribute=" + attribute + 
        			")[JPOS_E_ILLEGAL] : illegal attribute. blink is not supported.");
            throw new JposException(JPOS_E_ILLEGAL, "illegal attribute. blink is not supported.");
        }
        
        // Attribute値に対するReverse可否値による排他制御
        if (propdata.getCapReverse() == 0 && (attribute == 2 || attribute == 3)){
        	logger.error("<<< displayText(data=" + data + ", attribute=" + attribute + 
        			")[JPOS_E_ILLEGAL] : illegal attribute. reverse is not supported.");
            throw new JposException(JPOS_E_ILLEGAL, "illegal attribute. reverse is not supported.");
        }
                
        try {
            // Uses the same model dispatch as clearText; each model helper makes the
            // teletype-versus-immediate choice again on its own.
            if(lineDisplayDiscernment.getModelName().equals("LIUST-53")){
            	displayTextForLIUST53(data,attribute);
            }else if(lineDisplayDiscernment.getModelName().equals("WD-111")){
            	displayTextForLIUWD111(data,attribute);
            }else{
            	// Teletype mode is used only when InterCharacterWait is non-zero and MarqueeType
            	// is 0. With MarqueeType 5, text is written at once even when a wait is set.
            	if (propdata.getInterCharacterWait() != 0 && propdata.getMarqueeType() == 0) {
            		
            		synchronized(mutex) {
            			// The window thread is restarted only while its teletype flag is false,
            			// and the flag is then set true so that later calls only enqueue. Before
            			// the thread is ended, the loop polls without pause until
            			// getStopThreadEnabledFlag returns true.
            			if (currentThread.getTeleTypeFlag() == false)
            			{
            				while(true) {
            					// スレッドの停止が可能になるまで待つ
            					if (currentThread.getStopThreadEnabledFlag())
            						break;
            				}

            				// ここで、スレッドを殺す
            				currentThread.endThread();
            				logger.debug("Window " + currentThread.getNumber() + " : Thread is end");

            				currentThread.setTeleTypeFlag(true);
            				
            				// スレッドをスタートする
            				logger.debug("Window " + currentThread.getNumber() + " : Thread is started!!");
            				
            				currentThread.startThread();
            				currentThread.setWindowThreadRunFlag(true);
            			}
            			// The queued item captures the cursor row and column at call time, so the
            			// thread draws the text where the cursor was when the call was made.
            			currentThread.addQueue(new TeleTypeDisplayData(propdata.getCursorRow(),
    						propdata.getCursorColumn(), data));
            			// The final cursor is computed from the text, not read back from the
            			// device. The Kanji variant is chosen under the same two-flag rule as in
            			// clearText.
            			CursorPosition cursor;
            			if(IsC10LIUFlag && IsKanjiFlag)
            			{
            				cursor = currentWindow.calculateCursorPositionWriteDeviceLIUSTC10(propdata.getCursorRow(), 
            						propdata.getCursorColumn(), data);
            			}
            			else
            			{
            				cursor = currentWindow.calculateCursorPositionWriteDevice(propdata.getCursorRow(), 
            						propdata.getCursorColumn(), data);
            			}
            			currentWindow.setTmpCursorRow(cursor.getCursorRow());
            			currentWindow.setTmpCursorColumn(cursor.getCursorColumn());
            			// With CursorUpdate false, only the temporary row and column are stored in
            			// the window; updateWindowCursor is not called and propdata keeps its old
            			// cursor.
            			if (propdata.getCursorUpdate() == true)
            			{
            				currentWindow.updateWindowCursor();
            				propdata.setCursorRow(currentWindow.getCursorRow());
            				propdata.setCursorColumn(currentWindow.getCursorColumn());
            			}
            			logger.info("<<< displayText(data=" + data + ", attribute=" + attribute + 
						") [successful] : TeleType Mode");
            		}
            	} else {
            		synchronized(mutex) {
            		// 本メソッドは、引数dataで指定された文字列の表示を行う。
            		/* Immidiate Mode */
            			immidiateWriteDevice(propdata.getCursorRow(), 
            				propdata.getCursorColumn(), data);
            			// Unlike clearText, the returned property object is not assigned back to
            			// propdata; the cursor is instead copied explicitly when CursorUpdate is
            			// true.
            			currentWindow.sendJavaPOSProperties(propdata);
            			if (propdata.getCursorUpdate() == true) {
            				currentWindow.updateWindowCursor();
            			
            				propdata.setCursorRow(currentWindow.getCursorRow());
            				propdata.setCursorColumn(currentWindow.getCursorColumn());
            			}
            			logger.info("<<< displayText(data=" + data + ", attribute=" + attribute + 
						") [successful] : Immidiate Mode");
            		}
            	}
            }
    	} catch (Exception e) {
        	logger.error("<<< displayText(" +
        			data + ")[JPOS_E_ILLEGAL] : internal error.",e);
            throw new JposException(JPOS_E_ILLEGAL, "internal error.",e);
    	}
    } //displayText
    
    /**
     * <p>
     * ウィンドウの長さを無視して、現在のプロパティのスクロール ウィンドウでデバイスにテキストを表示するよう要求します。(LIUST-53専用)
     * </p>
     * <p>
     * Request to display text on the device with the scroll window of current properties,
     * ignoring the length of the window. (Dedicated for LIUST53)
     * </p>
     * 
     * @param data 
     * 					表示される文字列
     * @param attribute 
     * 					スクロール ウィンドウに表示されたデータの属性を示す LDS_DA_ * 列の 1 つ
     * 				
     * @throws Exception
     * 					その他、例外エラーが発生した場合：
     * 				<p>
     * 				If any other exception error occurs: 
     * 				</p>
     */
    private void displayTextForLIUST53(String data, int attribute) throws Exception{
    	// Mirrors the generic teletype and immediate branches of displayText. Here the attribute
    	// travels with the queued item and with the immediate writer, and the cursor comes from
    	// calculateCursorPositionForLIUST53, which counts characters above 255 as two columns.
    	if (propdata.getInterCharacterWait() != 0 && propdata.getMarqueeType() == 0) {
    		
    		synchronized(mutex) {
    			if (currentThread.getTeleTypeFlag() == false)
    			{
    				while(true) {
    					// スレッドの停止が可能になるまで待つ
    					if (currentThread.getStopThreadEnabledFlag())
    						break;
    				}

    				// ここで、スレッドを殺す
    				currentThread.endThread();
    				logger.debug("Window " + currentThread.getNumber() + " : Thread is end");

    				currentThread.setTeleTypeFlag(true);
    				
    				// スレッドをスタートする
    				logger.debug("Window " + currentThread.getNumber() + " : Thread is started!!");
    				
    				currentThread.startThread();
    				currentThread.setWindowThreadRunFlag(true);
    			}
    			// The queued item carries the row and column at call time plus the attribute, so
    			// the thread can apply blink or reverse per character.
    			currentThread.addQueue(new TeleTypeDisplayData(propdata.getCursorRow(),
					propdata.getCursorColumn(), data,attribute));
    			CursorPosition cursor;
    			// The result is stored as the window's temporary cursor and reaches propdata only
    			// when CursorUpdate is true.
    			cursor = calculateCursorPositionForLIUST53(propdata.getCursorRow(),propdata.getCursorColumn(), data);
    			currentWindow.setTmpCursorRow(cursor.getCursorRow());
    			currentWindow.setTmpCursorColumn(cursor.getCursorColumn());
    			if (propdata.getCursorUpdate() == true)
    			{
    				currentWindow.updateWindowCursor();
    				propdata.setCursorRow(currentWindow.getCursorRow());
    				propdata.setCursorColumn(currentWindow.getCursorColumn());
    			}
    			logger.info("<<< displayText(data=" + data + ", attribute=" + attribute + 
				") [successful] : TeleType Mode");
    		}
    	} else {
    		synchronized(mutex) {
    		/* Immidiate Mode */
    			immidiateWriteDeviceForLIUST53(propdata.getCursorRow(), 
    				propdata.getCursorColumn(), data,attribute);
    			currentWindow.sendJavaPOSProperties(propdata);
    			if (propdata.getCursorUpdate() == true) {
    				currentWindow.updateWindowCursor();
    			
    				propdata.setCursorRow(currentWindow.getCursorRow());
    				propdata.setCursorColumn(currentWindow.getCursorColumn());
    			}
    			logger.info("<<< displayText(data=" + data + ", attribute=" + attribute + 
				") [successful] : Immidiate Mode");
    		}
    	}
    }
    
    
    /**
     * <p>
     * ウィンドウの長さを無視して、現在のプロパティのスクロール ウィンドウでデバイスにテキストを表示するよう要求します。
     * (WD-111専用)
     * </p>
     * <p>
     * Request to display text on the device with the scroll window of current properties,
     * ignoring the length of the window. (Dedicated for LIUWD111)
     * </p>
     * 
     * @param data 
     * 					表示される文字列
     * @param attribute 
     * 					スクロール ウィンドウに表示されたデータの属性を示す LDS_DA_ * 列の 1 つ
     * 		
     * @throws Exception 				
     * 					その他、例外エラーが発生した場合：
     * 				<p>
     * 				If any other exception error occurs: 
     * 				</p>
     */
    private void displayTextForLIUWD111(String data, int attribute) throws Exception{
    	if (propdata.getInterCharacterWait() != 0 && propdata.getMarqueeType() == 0) {
    		logger.debug("TeleTypeMode");
    	} else {
    		// Text is written under the mutex by immidiateWriteDeviceWD111, after which the cursor
    		// is copied to propdata as in the other paths.
    		synchronized(mutex) {
    		/* Immidiate Mode */
    			immidiateWriteDeviceWD111(propdata.getCursorRow(), 
    				propdata.getCursorColumn(), data);
    			currentWindow.sendJavaPOSProperties(propdata);
    			if (propdata.getCursorUpdate() == true) {
    				currentWindow.updateWindowCursor();
    			
    				propdata.setCursorRow(currentWindow.getCursorRow());
    				propdata.setCursorColumn(currentWindow.getCursorColumn());
    			}
    			logger.info("<<< displayText(data=" + data + ", attribute=" + attribute + 
				") [successful] : Immidiate Mode");
    		}
    	}
    }
    
    /**
     * <p>
     * 文字を書き込んだ後のカーソルの位置を計算します。(LIUST-53用)
     * </p>
     * <p>
     * Calculate the position of cursor after writing character on LineDisplay Device. Used by LIUST-53.
     * </p>
     * 
     * @param line 
     * 					書き込む場所の行
     * @param pos
     * 					書き込む場所の列
     * @param rData
     * 					書き込むデータ
     * 		
     * @return <p>
     * 				cursor
     * 				</p>
     */
    private CursorPosition calculateCursorPositionForLIUST53(int line, int pos, String rData)
   	{
   		// Starting from line and pos, the text is consumed in chunks whose length is decided by
   		// getLengthOfLine. Each chunk advances the column by its display width, and a trailing
   		// line feed or carriage return adjusts the row and column. On any exception the error is
   		// logged and the starting position is returned, because TempCursorPosition is replaced
   		// only after the loop ends.
   		int l = line;
   		int p = pos;
   		int index = 0;			// 表示中文字カウンタ
   		int lf_flag = 0;
   		int cr_flag = 0;
   		CursorPosition TempCursorPosition = new CursorPosition(l,p);
      	try {
      		char[] rWindowData = StringToWindowData(rData);
      		LIUST53CharaAttr[] rWindowAttr = StringToWindowAttr(rData,0);			
   			// Empty text returns the starting position unchanged.
   			if (rWindowData.length > 0) {
   				do {
   					// cursor position
   					if(p == currentWindow.getWindowColumns()){
   						if (l < (currentWindow.getWindowRows() - 1)){
   							l = l + 1;
   						}
   						p = 0;
   					}
   					
   					// display data cut
   					char[] cutWindowData = new char[rWindowData.length-index];
   					for(int i =0;i<cutWindowData.length;i++){
   						cutWindowData[i] = rWindowData[index+i];
   					}
   					
   						LIUST53CharaAttr[] cutWindowAttr = new LIUST53CharaAttr[rWindowAttr.length-index];
   						for(int i =0;i<cutWindowAttr.length;i++){
   							cutWindowAttr[i] = new LIUST53CharaAttr();
   							cutWindowAttr[i] = rWindowAttr[index+i];
   						}
   						// CrLfチェック
   	    				int max = 0;
   	    				// 該当列の最大文字数を取得する
   	    				max = getLengthOfLine(cutWindowData, cutWindowAttr, currentWindow);
   	    				
   	    				// データが一文字もない場合(Max=0の状態)
   	    				if(max <= 0){
   	    					// A length of zero would never advance index, so returning here also
   	    					// ends the loop. It returns the starting position, not the position
   	    					// reached so far.
   	    					return TempCursorPosition;
   	    				}
 					
   	    				// 終端がCrLfである場合は、そのフラグを立てる
   	    				if (cutWindowData[(max-1)] == '\n') {
   	    					// Only the last one or two characters of the chunk are inspected, in
   	    					// either order. "\r\n" and "\n\r" both set both flags, a lone "\n"
   	    					// sets only lf, and a lone "\r" sets only cr.
   	    					lf_flag = 1;
   	    					if ((max != 1) && (cutWindowData[(max-2)] == '\r')) {
   	    						cr_flag = 1;
   	    					}
   	    				} else if (cutWindowData[(max-1)] == '\r') {
   	    					cr_flag = 1;
   	    					if ((max != 1) && (cutWindowData[(max-2)] == '\n')) {
   	    						lf_flag = 1;
   	    					}
   	    				}
   	    				// index moves past the whole chunk, including its control characters,
   	    				// before the width is counted below.
   	    				index += max;

   	    				// display max text check (全角文字は2桁)
   	    				int max2 = 0;
   	    				// Display width counts characters above 255 as two columns and all others
   	    				// as one. For example, 'A' followed by a character above 255 gives max2 =
   	    				// 3. The control characters at the end of the chunk are counted too.
   	    				for(int i =0;i<max;i++){
   	    					if (cutWindowData[i] > 255)
   	    					{
   	    						max2 = max2 + 2;
   	    					}
   	    					else
   	    					{
   	    						max2++;
   	    					}
   	    				}
   						
   						// カーソルの位置を計算する
   						p+=max2;
   						
   						// CrLfの文字を処理する
   						if (lf_flag != 0)
   						{
   							// Subtracting 1 takes back the column counted for the line feed. For
   							// example, from (0,0), "AB\n" gives max2 = 3, so p becomes 3, then 2
   							// on row 1. "AB\r\n" gives p = 4, then 3, and the cr flag then resets
   							// p to 0, ending at (1,0).
   							p-=1;
   							l+=1;
   						}
   						if (cr_flag != 0)
   						{
   							p=0;
   						}
   						
   						// CrLfのフラグを解除する
   						lf_flag = 0;
   						// Both flags are cleared so that the next chunk's control characters are
   						// judged afresh.
   						cr_flag = 0;
   				} while (index < rWindowData.length);
   				// Only after every chunk has been consumed does the result replace the starting
   				// position.
   				TempCursorPosition = new CursorPosition(l,p);
   			} else {
   				return TempCursorPosition;
   			}
   				
   		} catch (Exception e) {
   	        logger.error("calculateCursorPosition() Exception : "+e);
   		}
   		return TempCursorPosition;
   	}    
    
    
    
}
