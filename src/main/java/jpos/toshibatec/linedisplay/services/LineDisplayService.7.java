/*
 * Implements the property surface of a JavaPOS LineDisplay service on top of a device manager
 * (deviceMgr) and a property store (propdata). Capability and device-size getters ask deviceMgr
 * each time, cache the answer in propdata, then return it; other getters just read propdata.
 * Setters log entry, check claim, enable, capability and range in that order, then write propdata
 * and sometimes the current window controller or deviceMgr, turning any failure into a
 * JposException. Per-window controllers and threads sit in Hashtables keyed by Integer window
 * number. setCurrentWindow swaps the active controller and reloads propdata from it under the
 * shared static mutex, which the cursor and inter-character wait setters also take.
 */
package jpos.toshibatec.linedisplay.services;

import java.util.Hashtable;
import jpos.JposConst;
import jpos.JposException;
import jpos.LineDisplayConst;
import jpos.services.LineDisplayService111;
import jpos.toshibatec.linedisplay.device.ILineDisplayDeviceManager;
import jpos.toshibatec.linedisplay.loader.JavaPOSServiceIF;
import jpos.toshibatec.linedisplay.propdata.LineDisplayPropData;

/**
 * <p>JavaPOS LineDisplayデバイスサービスの実装</p>
 */
public class LineDisplayService implements JavaPOSServiceIF,LineDisplayService111,JposConst,LineDisplayConst, LineDisplayServiceConst {

//----------------------------------------------------------------------------
// フィールド
//----------------------------------------------------------------------------

  /** JavaPOS共通デバイス情報 */
  protected LineDisplayPropData propdata = null;

  /** デバイス制御管理オブジェクト */
  protected ILineDisplayDeviceManager deviceMgr = null;

  /** ウィンドウ番号毎のウィンドウコントローラ */
  private Hashtable windows;

  /** 現在選択されているウィンドウのコントローラ */
  private LineDisplayWindow currentWindow;

  /** ウィンドウ番号毎のスレッド */
  private Hashtable windowThreads;

  /** 現在選択されたウィンドウに対応したスレッド */
  private WindowThread currentThread;

  /** 排他制御 */
  protected static Object mutex;

//----------------------------------------------------------------------------
// JavaPOSメソッド
//----------------------------------------------------------------------------

  /**
   * <p>電源状態の通知を設定します。</p>
   */
  public void setPowerNotify(int jpos_setvalue) throws JposException {

    // 引数のＮＬＳを行う
    String nlsLog = new String("");
    // Builds the log text only: a known value gets its constant name in braces followed by its
    // number, and any other value is logged as the bare number, so an invalid argument is still
    // readable in the log.
    switch (jpos_setvalue){
    case JPOS_PN_DISABLED:
      nlsLog = "{JPOS_PN_DISABLED}" + jpos_setvalue ;
      break;
    case JPOS_PN_ENABLED:
      nlsLog = "{JPOS_PN_ENABLED}" + jpos_setvalue ;
      break;
    default:
      nlsLog = "" + jpos_setvalue ;
      break;
    }

    logger.info(">>> setPowerNotify(strArg0=" + nlsLog + ")");

    // サポートしていない場合、JPOS_E_ILLEGALをエラー発行
    if (jpos_setvalue == JPOS_PN_ENABLED && deviceMgr.getCapPowerReporting() == 0) {
      // Reached only when enabling was asked for and deviceMgr reports a power-reporting
      // capability of 0. This check runs before the same-value check, so an unsupported enable
      // fails even before propdata is consulted.
      logger.error("<<< setPowerNotify(" + nlsLog +") error. not support.");
      throw new JposException(JPOS_E_ILLEGAL,"not support.");
    }

    // 同じ値の場合は何もしない
    if( jpos_setvalue == propdata.getPowerNotify() ){
      // A value equal to the stored one returns early, before the range check, so repeating the
      // current setting never touches propdata.
      logger.info("<<< setPowerNotify(" + nlsLog +") successful.(same value)");
      return;
    }

    // 下記以外は例外を返す
    if (!(        (jpos_setvalue == JPOS_PN_DISABLED)
               || (jpos_setvalue == JPOS_PN_ENABLED))){
      // Only the two named constants pass, so any other number ends here with JPOS_E_ILLEGAL.
      logger.error("<<< setPowerNotify(" + nlsLog +") error. parameter error.");
      throw new JposException(JPOS_E_ILLEGAL,"parameter error.");
    }

    try{
      // Only propdata is changed; no call reaches deviceMgr from this setter.
      propdata.setPowerNotify(jpos_setvalue);
    } catch (Exception e) { 
      logger.error("<<< setPowerNotify(" + nlsLog +")[JPOS_E_ILLEGAL] : internal error." ,e);
      // Any failure from the property store is rethrown as JPOS_E_ILLEGAL with extended code 0 and
      // the original exception as cause.
      throw new JposException(JPOS_E_ILLEGAL,0,"internal error." ,e);
    }

    logger.info("<<< setPowerNotify(strArg0=" + nlsLog + ") [successful]");
  }

  /**
   * <p>デバイスの電源状態を返します。</p>
   */
  public int getPowerState() throws JposException {
    return propdata.getPowerState();
  }

  /**
   * <p>デバイスの状態を返します。</p>
   */
  public int getState() throws JposException {
    return propdata.getState();
  }

  /**
   * <p>デバイスが点滅表示できるかどうか。</p>
   */
  public int getCapBlink() throws JposException {
    // Capability getters all follow this pattern: query deviceMgr, store the value in propdata,
    // return the stored value. Setters such as setBlinkRate read the cached propdata capability
    // rather than deviceMgr, so the cache holds whatever was last written into it, for example by
    // these getters.
    propdata.setCapBlink(    deviceMgr.getCapBlink() );
    return propdata.getCapBlink();
  }

  /**
   * <p>ユーザ定義のイメージをデバイスに表示できるかどうか。</p>
   */
  public boolean getCapBitmap() throws JposException {
    propdata.setCapBitmap(    deviceMgr.getCapBitmap() );
    return propdata.getCapBitmap();
  }

  /**
   * <p>デバイスが、キャラクター点滅速度を設定できるかどうか。</p>
   */
  public boolean getCapBlinkRate() throws JposException {
    propdata.setCapBlinkRate(    deviceMgr.getCapBlinkRate() );
    return propdata.getCapBlinkRate();
  }

  /**
   * <p>表示デバイスが、デバイスの輝度を設定できるかどうか。</p>
   */
  public boolean getCapBrightness() throws JposException {
    propdata.setCapBrightness(    deviceMgr.getCapBrightness() );
    return propdata.getCapBrightness();
  }

  /**
   * <p>どの文字セットがこのデバイスでサポートされているのかを表します。</p>
   */
  public int getCapCharacterSet() throws JposException {
    propdata.setCapCharacterSet( deviceMgr.getCapCharacterSet() );
    return propdata.getCapCharacterSet();
  }

  /**
   * <p>表示デバイスでどのタイプのカーソルがサポートされているのかを表します。</p>
   */
  public int getCapCursorType() throws JposException {
    // The cached cursor-type capability is later tested by setCursorType, both for 0 and for its
    // lowest bit.
    propdata.setCapCursorType(deviceMgr.getCapCursorType());
    return propdata.getCapCursorType();
  }

  /**
   * <p>ユーザ定義のカスタム文字を表示できるかどうかを表します。</p>
   */
  public boolean getCapCustomGlyph() throws JposException {
    propdata.setCapCustomGlyph(deviceMgr.getCapCustomGlyph());
    return propdata.getCapCustomGlyph();
  }

  /**
   * <p>デバイスで記述子の制御がサポートされているかどうかを表します。</p>
   */
  public boolean getCapDescriptors() throws JposException {
    propdata.setCapDescriptors(deviceMgr.getCapDescriptors());
    return propdata.getCapDescriptors();
  }

  /**
   * <p>マーキーがｘ方向にサポートされているかどうかを表します。</p>
   */
  public boolean getCapHMarquee() throws JposException {
    propdata.setCapHMarquee(deviceMgr.getCapHMarquee());
    return propdata.getCapHMarquee();
  }

  /**
   * <p>デバイスの文字間待ち時間を設定できるかどうかを示します。</p>
   */
  public boolean getCapICharWait() throws JposException {
    propdata.setCapICharWait(deviceMgr.getCapICharWait());
    return propdata.getCapICharWait();
  }

  /**
   * <p>表示される実際の文字コードをマップすることができるかどうかを表します。</p>
   */
  public boolean getCapMapCharacterSet() throws JposException {
    propdata.setCapMapCharacterSet(deviceMgr.getCapMapCharacterSet());
    return propdata.getCapMapCharacterSet();
  }

  /**
   * <p>表示内容の読み取りのサポート状況を表します。</p>
   */
  public int getCapReadBack() throws JposException {
    propdata.setCapReadBack(deviceMgr.getCapReadBack());
    return propdata.getCapReadBack();
  }

  /**
   * <p>反転表示のサポート状況を表します。</p>
   */
  public int getCapReverse() throws JposException {
    propdata.setCapReverse(deviceMgr.getCapReverse());
    return propdata.getCapReverse();
  }

  /**
   * <p>スクリーンモードを変更可能かどうかを表します。</p>
   */
  public boolean getCapScreenMode() throws JposException {
    propdata.setCapScreenMode(deviceMgr.getCapScreenMode());
    return propdata.getCapScreenMode();
  }

  /**
   * <p>マーキーがｙ方向にサポートされているかどうかを表します。</p>
   */
  public boolean getCapVMarquee() throws JposException {
    propdata.setCapVMarquee(deviceMgr.getCapVMarquee());
    return propdata.getCapVMarquee();
  }

  /**
   * <p>点滅しているキャラクタの点滅速度。</p>
   */
  public int getBlinkRate() throws JposException {
    // Unlike the capability getters, plain property getters return the cached propdata value with
    // no device query.
    return propdata.getBlinkRate();
  }

  /**
   * <p>現在使用されている文字セット</p>
   */
  public int getCharacterSet() throws JposException {
    return propdata.getCharacterSet();
  }

  /**
   * <p>このデバイスでサポートされている文字セットのリストです。</p>
   */
  public String getCharacterSetList() throws JposException {
    return propdata.getCharacterSetList();
  }

  /**
   * <p>現在のセッティングのアクティブカラム数を表します。</p>
   */
  public int getColumns() throws JposException {
    // Active column count for the selected window; setCursorColumn bounds its argument by this
    // value, not by getDeviceColumns.
    return propdata.getColumns();
  }

  /**
   * <p>現在のウィンドウ番号。</p>
   */
  public int getCurrentWindow() throws JposException {
    // The number stored by setCurrentWindow after it has reloaded propdata from the chosen
    // controller.
    return propdata.getCurrentWindow();
  }

  /**
   * <p>カーソルカラム。</p>
   */
  public int getCursorColumn() throws JposException {
    return propdata.getCursorColumn();
  }

  /**
   * <p>カーソルロウ。</p>
   */
  public int getCursorRow() throws JposException {
    return propdata.getCursorRow();
  }

  /**
   * <p>カーソル描画タイプ。</p>
   */
  public int getCursorType() throws JposException {
    return propdata.getCursorType();
  }

  /**
   * <p>カーソル状態。</p>
   */
  public boolean getCursorUpdate() throws JposException {
    return propdata.getCursorUpdate();
  }

  /**
   * <p>定義されたユーザーグリフのリストです。</p>
   */
  public String getCustomGlyphList() throws JposException {
    return propdata.getCustomGlyphList();
  }

  /**
   * <p>デバイス輝度。</p>
   */
  public int getDeviceBrightness() throws JposException {
    return propdata.getDeviceBrightness();
  }

  /**
   * <p>デバイスに実際に存在するカラムの数。</p>
   */
  public int getDeviceColumns() throws JposException {
    // Physical size comes from deviceMgr on every call, while getColumns and getRows return the
    // active size held in propdata.
    propdata.setDeviceColumns(deviceMgr.getDeviceColumns());
    return propdata.getDeviceColumns();
  }

  /**
   * <p>デバイスの記述子の数。</p>
   */
  public int getDeviceDescriptors() throws JposException {
    propdata.setDeviceDescriptors(deviceMgr.getDeviceDescriptors());
    return propdata.getDeviceDescriptors();
  }

  /**
   * <p>デバイスに実際に存在する行数。</p>
   */
  public int getDeviceRows() throws JposException {
    propdata.setDeviceRows(deviceMgr.getDeviceRows());
    return propdata.getDeviceRows();
  }

  /**
   * <p>デバイスがサポートしているウインドウの数を表します。</p>
   */
  public int getDeviceWindows() throws JposException {
    propdata.setDeviceWindows(deviceMgr.getDeviceWindows());
    return propdata.getDeviceWindows();
  }

  /**
   * <p>マッピングされたグリフのピクセルでの高さ。</p>
   */
  public int getGlyphHeight() throws JposException {
    return propdata.getGlyphHeight();
  }

  /**
   * <p>マッピングされたグリフのピクセルでの幅。</p>
   */
  public int getGlyphWidth() throws JposException {
    return propdata.getGlyphWidth();
  }

  /**
   * <p>文字間待ち時間。</p>
   */
  public int getInterCharacterWait() throws JposException {
    return propdata.getInterCharacterWait();
  }

  /**
   * <p>デバイスでマップされた文字セットの値。</p>
   */
  public boolean getMapCharacterSet() throws JposException {
    return propdata.getMapCharacterSet();
  }

  /**
   * <p>マーキーのフォーマット。</p>
   */
  public int getMarqueeFormat() throws JposException {
    return propdata.getMarqueeFormat();
  }

  /**
   * <p>マーキーを繰り返す際の待ち時間。</p>
   */
  public int getMarqueeRepeatWait() throws JposException {
    return propdata.getMarqueeRepeatWait();
  }

  /**
   * <p>このウインドウに存在するマーキーのタイプ。</p>
   */
  public int getMarqueeType() throws JposException {
    return propdata.getMarqueeType();
  }

  /**
   * <p>マーキーの単位待ち時間。</p>
   */
  public int getMarqueeUnitWait() throws JposException {
    return propdata.getMarqueeUnitWait();
  }

  /**
   * リクエストされた文字をレンダリングする画素の最大値（水平)。
   */
  public int getMaximumX() throws JposException {
    // Same refresh-then-read pattern, reached through this.deviceMgr.
    propdata.setMaximumX(this.deviceMgr.getMaximumX());
    return propdata.getMaximumX();
  }

  /**
   * リクエストされた文字をレンダリングする画素の最大値（垂直)。
   */
  public int getMaximumY() throws JposException {
    propdata.setMaximumY(this.deviceMgr.getMaximumY());
    return propdata.getMaximumY();
  }

  /**
   * 使用するデバイスのアクティブな行数。
   */
  public int getRows() throws JposException {
    // Active row count; setCursorRow bounds its argument by this value.
    return propdata.getRows();
  }

  /**
   * <p>スクリーンのサイズ。</p>
   */
  public int getScreenMode() throws JposException {
    return propdata.getScreenMode();
  }

  /**
   * <p>このデバイスでサポートされているすべてのスクリーンサイズの文字列。</p>
   */
  public String getScreenModeList() throws JposException {
    // The mode list is refreshed from deviceMgr on every call.
    propdata.setScreenModeList(deviceMgr.getScreenModeList());
    return propdata.getScreenModeList();
  }

  /**
   * <p>点滅しているキャラクタの点滅速度を設定します。</p>
   */
  public void setBlinkRate(int blinkRate) throws JposException {
  	
    // Checks run in a fixed order of claimed, enabled, capability, so an unclaimed device always
    // reports JPOS_E_NOTCLAIMED even when the capability is also missing.
    logger.info(">>> setBlinkRate(blinkRate="+blinkRate+")");
    if (!(propdata.getClaimed())) {
      logger.error("<<< setBlinkRate(blinkRate="+blinkRate+")[JPOS_E_NOTCLAIMED] : not claimed!");
      throw new JposException(JPOS_E_NOTCLAIMED,"not claimed!");
    }
    if (!(propdata.getDeviceEnabled())) {
      logger.error("<<< setBlinkRate(blinkRate="+blinkRate+")[JPOS_E_DISABLED] : not device enabled!");
      throw new JposException(JPOS_E_DISABLED,"not device enabled!");
    }
    // Reads the cached capability in propdata rather than asking deviceMgr.
    if (!(propdata.getCapBlinkRate())){
      logger.error("<<< setBlinkRate(blinkRate="+blinkRate+")[JPOS_E_ILLEGAL] : not supported.");
      throw new JposException(JPOS_E_ILLEGAL,"not supported.");
    }

    try{
      // The rate is stored in propdata exactly as given; any exception the store throws becomes
      // JPOS_E_ILLEGAL.
      propdata.setBlinkRate(blinkRate);
    }catch(Exception e){
      logger.error("<<< setBlinkRate(blinkRate="+blinkRate+")[JPOS_E_ILLEGAL] : internal error." ,e);
      throw new JposException(JPOS_E_ILLEGAL,"internal error." ,e);
    }
    logger.info("<<< setBlinkRate(blinkRate="+blinkRate+") [successful]");
  }

  /**
   * <p>現在使用されている文字セットを設定します。</p>
   */
  public void setCharacterSet(int characterSet) throws JposException {

    logger.info(">>> setCharacterSet(characterSet="+characterSet+")");
    if (!(propdata.getClaimed())) {
      logger.error("<<< setCharacterSet(characterSet="+characterSet+")[JPOS_E_NOTCLAIMED] : not claimed!");
      throw new JposException(JPOS_E_NOTCLAIMED,"not claimed!");
    }
    if (!(propdata.getDeviceEnabled())) {
      logger.error("<<< setCharacterSet(characterSet="+characterSet+")[JPOS_E_DISABLED] : not device enabled!");
      throw new JposException(JPOS_E_DISABLED,"not device enabled!");
    }

    try{
      // Work is delegated to setCharacterSetAction after the claim and enable checks; any
      // exception it raises is wrapped as JPOS_E_ILLEGAL without an error log here.
      setCharacterSetAction(characterSet);
    }catch (Exception e) {
      throw new JposException(JPOS_E_ILLEGAL,"internal error.",e);
    }
    logger.info("<<< setCharacterSet(characterSet="+characterSet+") [successful]");
  }

  /**
   * <p>現在のウインドウ番号を設定します。</p>
   */
  public void setCurrentWindow(int windowNo) throws JposException {
    logger.info("<<< setCurrentWindow(WindowNo="+windowNo+")");

    // Keys are boxed Integers, so lookup uses value equality; an unknown number is rejected before
    // the lock is taken.
    if( !windows.containsKey( new Integer(windowNo ) )){
      logger.error("<<< setCurrentWindow(WindowNo="+windowNo+")[JPOS_E_ILLEGAL] : WindowNo="+windowNo+" is not found.");
      throw new JposException(JPOS_E_ILLEGAL,"WindowNo="+windowNo+" is not found.");
    }

    try{
      // The swap runs under the shared mutex so the cursor and wait setters never see a controller
      // and propdata from different windows.
      synchronized( mutex ){
        // Hashtable.get returns null for a number with no thread entry, so currentThread can
        // become null even though the window exists.
        currentThread = (WindowThread)windowThreads.get(new Integer(windowNo));

        // 現在のウィンドウを書き戻してから切り替える
        windows.remove(new Integer(propdata.getCurrentWindow()));
        // Writes the outgoing controller back under the current number before switching. Example:
        // moving from window 0 to 2 re-stores the controller at key 0, then fetches key 2. If
        // currentWindow is still null, Hashtable.put throws NullPointerException, which surfaces
        // as internal error.
        windows.put(new Integer(propdata.getCurrentWindow()), currentWindow);
        
        currentWindow = (LineDisplayWindow)windows.get(new Integer(windowNo));
        // propdata is replaced by whatever the new controller returns, so every later getter reads
        // the selected window's values.
        propdata = currentWindow.sendJavaPOSProperties(propdata);

        // Set after the reload so the requested number overrides any window number carried in the
        // returned properties.
        propdata.setCurrentWindow( windowNo );
      }
    }
    catch( java.lang.ArrayIndexOutOfBoundsException e ){
      // An index failure inside the swap is reported with the same not-found message as an unknown
      // key.
      logger.error("<<< setCurrentWindow(WindowNo="+windowNo+")[JPOS_E_ILLEGAL] : WindowNo="+windowNo+" is not found.",e);
      throw new JposException(JPOS_E_ILLEGAL,"WindowNo="+windowNo+" is not found.",e);
    }
    catch( Exception e ){
      logger.error("<<< setCurrentWindow(WindowNo="+windowNo+")[JPOS_E_ILLEGAL] : internal error." ,e);
      throw new JposException(JPOS_E_ILLEGAL,"internal error." ,e);
    }
    logger.info("<<< setCurrentWindow(WindowNo="+windowNo+") [successful]");
  }

  /**
   * <p>次のデータを表示するためのカーソルカラムを設定します。</p>
   */
  public void setCursorColumn(int cursorColumn) throws JposException {

    logger.info(">>> setCursorColumn(cursorColumn="+cursorColumn+")");
    synchronized(mutex){
      // Valid columns run from 0 to columns minus 1; with 20 columns, 19 passes and 20 fails, and
      // with 0 columns every value fails. The check sits inside the lock so a concurrent window
      // switch cannot change the bound mid-check.
      if (cursorColumn < 0 || cursorColumn > propdata.getColumns() - 1) {
          logger.error("<<< setCursorColumn(cursorColumn="+cursorColumn+")[JPOS_E_ILLEGAL] : 'column' param(s) invalid");
          throw new JposException(JPOS_E_ILLEGAL,"'column' param(s) invalid");
        }
      
      try{
        // The controller is updated first, the device cursor is moved only when claimed (using the
        // row from propdata and the column read back from the controller), and propdata is written
        // last, so after a failure propdata still holds the old column.
        currentWindow.setCursorColumn(cursorColumn);
        if( propdata.getClaimed() ){
          setCursorPosition(propdata.getCursorRow(), currentWindow.getCursorColumn(), currentWindow);
        }
        propdata.setCursorColumn(cursorColumn);
      }catch(Exception e){
        logger.error("<<< setCursorColumn(cursorColumn="+cursorColumn+")[JPOS_E_ILLEGAL] : internal error." ,e);
        throw new JposException(JPOS_E_ILLEGAL,"internal error." ,e);
      }
    }
    logger.info("<<< setCursorColumn(cursorColumn="+cursorColumn+") [successful]");
  }

  /**
   * <p>次のデータを表示するためのカーソルロウを設定します。</p>
   */
  public void setCursorRow(int cursorRow) throws JposException {

    logger.info(">>> setCursorRow(cursorRow="+cursorRow+")");

    synchronized(mutex){
      // Same bound for rows: with 4 rows, 0 to 3 pass and 4 fails.
      if (cursorRow < 0 || cursorRow > propdata.getRows() - 1) {
          logger.error("<<< setCursorRow(cursorRow="+cursorRow+")[JPOS_E_ILLEGAL] : 'row' param(s) invalid");
          throw new JposException(JPOS_E_ILLEGAL,"'row' param(s) invalid");
        }
      
      try{
        currentWindow.setCursorRow(cursorRow);
        if( propdata.getClaimed() ){
          // Mirror of setCursorColumn: row read back from the controller, column taken from
          // propdata.
          setCursorPosition(currentWindow.getCursorRow(), propdata.getCursorColumn(), currentWindow);
        }
        propdata.setCursorRow(cursorRow);
      }catch(Exception e){
        logger.error("<<< setCursorRow(cursorRow="+cursorRow+")[JPOS_E_ILLEGAL] : internal error." ,e);
        throw new JposException(JPOS_E_ILLEGAL,"internal error." ,e);
      }
    }
    logger.info("<<< setCursorRow(cursorRow="+cursorRow+") [successful]");
  }

  /**
   * <p>カーソル描画タイプを設定します。</p>
   */
  public void setCursorType(int cursorType) throws JposException {

    logger.info(">>> setCursorType(cursorType="+cursorType+")");

    if (!(propdata.getClaimed())) {
      logger.error("<<< setCursorType(cursorType="+cursorType+")[JPOS_E_NOTCLAIMED] : not claimed!");
      throw new JposException(JPOS_E_NOTCLAIMED,"not claimed!");
    }

    if (!(propdata.getDeviceEnabled())) {
      logger.error("<<< setCursorType(cursorType="+cursorType+")[JPOS_E_DISABLED] : not device enabled!");
      throw new JposException(JPOS_E_DISABLED,"not device enabled!");
    }

    if( propdata.getCapCursorType() == 0 ){
      // A capability of 0 means no cursor types are supported, so any request fails.
      logger.error("<<< setCursorType(cursorType="+cursorType+")[JPOS_E_ILLEGAL] : not supported.");
      throw new JposException(JPOS_E_ILLEGAL,"not supported.");
    }
    // 最下位ビットが立っている場合も変更不可とする
    if ((propdata.getCapCursorType() & 1) == 1){
      // Reached for any odd capability value: 7 ends here while 6 passes both checks.
      logger.error("<<< setCursorType(cursorType="+cursorType+")[JPOS_E_ILLEGAL] : not supported.");
      throw new JposException(JPOS_E_ILLEGAL,"not supported.");
    }

    try{
      // The requested type itself is not range-checked here; setCursorTypeAction receives it as
      // given, and its failures become JPOS_E_ILLEGAL with extended code 0.
      setCursorTypeAction(cursorType);
    }catch(Exception e){
      throw new JposException(JPOS_E_ILLEGAL,0,"internal error." ,e);
    }
    logger.info("<<< setCursorType(cursorType="+cursorType+") [successful]");
  }

  /**
   * <p>カーソル状態を設定します。</p>
   * プロパティに格納し、現在のウィンドウに通知します。
   */
  public void setCursorUpdate(boolean cursorUpdate) throws JposException {
    logger.info(">>> setCursorUpdate(cursorUpdate="+cursorUpdate+")");

    try{
      // No claim or enable checks apply. propdata is written before the controller, so if the
      // controller throws, propdata already holds the new value.
      propdata.setCursorUpdate(cursorUpdate);
      currentWindow.setCursorUpdate(cursorUpdate);
    } catch (Exception e) {
      logger.error("<<< setCursorUpdate("+cursorUpdate+")[JPOS_E_ILLEGAL] : internal error." ,e);
      throw new JposException(JPOS_E_ILLEGAL,0,"internal error." ,e);
    }
    logger.info("<<< setCursorUpdate(cursorUpdate="+cursorUpdate+") [successful]");
  }

  /**
   * <p>デバイス輝度を設定します。</p>
   */
  public void setDeviceBrightness(int deviceBrightness) throws JposException {

    logger.info(">>> setDeviceBrightness(deviceBrightness="+deviceBrightness+")");

    if (!(propdata.getClaimed())) {
      logger.error("<<< setDeviceBrightness(deviceBrightness="+deviceBrightness+")[JPOS_E_NOTCLAIMED] : not claimed!");
      throw new JposException(JPOS_E_NOTCLAIMED,"not claimed!");
    }

    if (!(propdata.getDeviceEnabled())) {
      logger.error("<<< setDeviceBrightness(deviceBrightness="+deviceBrightness+")[JPOS_E_DISABLED] : not device enabled!");
      throw new JposException(JPOS_E_DISABLED,"not device enabled!");
    }

    if (!(propdata.getCapBrightness())){
      logger.error("<<< setDeviceBrightness(deviceBrightness="+deviceBrightness+")[JPOS_E_ILLEGAL] : not supported.");
      throw new JposException(JPOS_E_ILLEGAL,"not supported.");
    }
    // The bound is inclusive: 0 and 100 pass, while -1 and 101 fail.
    if (deviceBrightness < 0 || deviceBrightness > 100 ) {
      logger.error("<<< setDeviceBrightness(deviceBrightness="+deviceBrightness+")[JPOS_E_ILLEGAL] : deviceBrightness is not between from 0 to 100.");
      throw new JposException(JPOS_E_ILLEGAL,"deviceBrightness is not between from 0 to 100.");
    }

    try{
      // propdata is written before the device; if deviceMgr throws, the new brightness stays in
      // propdata although the caller gets an exception.
      propdata.setDeviceBrightness(deviceBrightness);
      deviceMgr.setDeviceBrightness(deviceBrightness);
    }catch(Exception e){
      logger.error("<<< setDeviceBrightness(deviceBrightness="+deviceBrightness+")[JPOS_E_ILLEGAL] : internal error." ,e);
      throw new JposException(JPOS_E_ILLEGAL,0,"internal error." ,e);
    }

    logger.info("<<< setDeviceBrightness(deviceBrightness="+deviceBrightness+") [successful]");
  }

  /**
   * <p>文字間待ち時間を設定します。</p>
   */
  public void setInterCharacterWait(int interCharacterWait) throws JposException {

    logger.info(">>> setInterCharacterWait(interCharacterWait="+interCharacterWait+")");

    // Only capability and sign are checked, with no claim or enable test, so 0 is accepted as a
    // valid wait.
    if (!(propdata.getCapICharWait())){
      logger.error("<<< setInterCharacterWait(interCharacterWait="+interCharacterWait+")[JPOS_E_ILLEGAL] : not supported.");
      throw new JposException(JPOS_E_ILLEGAL,"not supported.");
    }
    if (interCharacterWait < 0 ) {
      logger.error("<<< setInterCharacterWait(interCharacterWait="+interCharacterWait+")[JPOS_E_ILLEGAL] : parameter invalid.");
      throw new JposException(JPOS_E_ILLEGAL,"parameter invalid.");
    }

    try{
      synchronized( mutex ){
        // The controller is updated before propdata, both under the mutex so a window switch
        // cannot land between the two writes.
        currentWindow.setInterCharacterWait(interCharacterWait);
        propdata.setInterCharacterWait(interCharacterWait);
      }
    }catch(Exception e){
      logger.error("<<< setInterCharacterWait(interCharacterWait="+interCharacterWait+")[JPOS_E_ILLEGAL] : internal error." ,e); 
      throw new JposException(JPOS_E_ILLEGAL,"internal error." ,e); 
    }
    logger.info("<<< setInterCharacterWait(interCharacterWait="+interCharacterWait+") [successful]"); 
  }

  /**
   * <p>このデバイスがdisplayText を呼び出す場合に
   * 実際に表示される文字に、文字コードを割り当てるか否かを設定します。</p>
   */
  public void setMapCharacterSet(boolean mapCharacterSet) throws JposException {
	
    logger.info(">>> setMapCharacterSet(mapCharacterSet="+mapCharacterSet+")");

    if (!(propdata.getClaimed())) {
      logger.error("<<< setMapCharacterSet(mapCharacterSet="+mapCharacterSet+")[JPOS_E_NOTCLAIMED] : not claimed!");
      throw new JposException(JPOS_E_NOTCLAIMED,"not claimed!");
    }

    if (!(propdata.getDeviceEnabled())) {
      logger.error("<<< setMapCharacterSet(mapCharacterSet="+mapCharacterSet+")[JPOS_E_DISABLED] : not device enabled!");
      throw new JposException(JPOS_E_DISABLED,"not device enabled!");
    }

    // Checks the cached capability in propdata, as the other setters do.
    if (!(propdata.getCapMapCharacterSet())){
      logger.error("<<< setMapCharacterSet(mapCharacterSet="+mapCharacterSet+")[JPOS_E_ILLEGAL] : not supported.");
      throw new JposException(JPOS_E_ILLEGAL,"not supported.");
    }
    try{
      // Only the stored flag changes; no controller or deviceMgr call is made here.
      propdata.setMapCharacterSet(mapCharacterSet);
    } catch (Exception e) {
      logger.error("<<< setMapCharacterSet(mapCharacterSet="+mapCharacterSet+")[JPOS_E_ILLEGAL] : internal error." ,e);
      throw new JposException(JPOS_E_ILLEGAL,"internal error." ,e);
    }
    logger.info("<<< setMapCharacterSet(mapCharacterSet="+mapCharacterSet+") [successful]");
  }

}
