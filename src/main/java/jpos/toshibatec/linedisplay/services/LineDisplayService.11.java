/*
 * Implements a line display service that keeps a character mirror of the whole device screen, a
 * set of numbered windows each served by its own WindowThread, and a table of registered bitmaps.
 * initializeWindow stops every window thread and rebuilds the window tables, all under the shared
 * mutex. The rebuilt tables hold a single window 0 sized to the device, whose thread is then
 * started. Bitmaps flow from getBitmapData through LIUST53ImageBuffer checks, then either to an
 * immediate drawImage on the current window or to an imageTable entry keyed by bitmap number.
 * drawImage blanks the text cells the image covers before writing the command built by
 * getDisplayBitmapCmd through the device manager, and StringToWindowData strips recognized escape
 * sequences from text.
 */
package jpos.toshibatec.linedisplay.services;

import java.io.File;
import java.io.FileInputStream;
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
 * Holds per-instance display state, while mutex is static, so window table rebuilds are serialized
 * across every instance of this class.
 */
public class LineDisplayService implements JavaPOSServiceIF, LineDisplayService111, JposConst, LineDisplayConst, LineDisplayServiceConst {
  
  /**
   * Property store read for device size, screen mode and character sets; initializeWindow replaces
   * it with the value returned by the new window's initializeJavaPOSProperties.
   */
  protected LineDisplayPropData propdata = null ;
  /**
   * Receives cursor moves and raw byte writes in drawImage, so it must be set before any bitmap is
   * drawn.
   */
  protected ILineDisplayDeviceManager deviceMgr = null;
  /**
   * When both this and IsC10LIUFlag are true, drawImage blanks cells through
   * updateWindowDataLIUSTC10 and resets the kanji string instead of calling updateWindowData.
   */
  private boolean IsKanjiFlag = false;
  private boolean IsC10LIUFlag = false;
  /**
   * Mirror of the whole device screen, indexed [row][column]; filled with spaces in
   * initializeWindow and refreshed from the current window after each bitmap draw.
   */
  private char[][] deviceViewData ;
  /**
   * Key the next created window gets in windows and windowThreads; reset to 0 and advanced to 1
   * once window 0 exists.
   */
  private int nextWindowNo ;
  /**
   * Maps Integer window numbers to LineDisplayWindow objects; windowThreads uses the same keys for
   * the thread serving each window.
   */
  private Hashtable windows ;
  private LineDisplayWindow currentWindow ;
  private Hashtable windowThreads ;
  private WindowThread currentThread ;
  /**
   * Static lock held while window threads are stopped and the window tables are rebuilt.
   */
  protected static Object mutex ;
  /**
   * Bitmaps registered by setBitmapAction, keyed by Integer numbers 1 to 100; an empty file name
   * removes the entry.
   */
  private Hashtable imageTable ;
  
  /**
   * ウィンドウを初期化する。
   * 
   */
  private void initializeWindow() throws Exception{
    // デバイスの内容バッファ初期化
    deviceViewData = new char[propdata.getDeviceRows()][propdata.getDeviceColumns()];
    // Every cell starts as a space; reading the column count from row 0 is safe because the inner
    // loop only runs when a row exists.
    for (int row=0;row< deviceViewData.length;row++){
      for (int column=0;column<deviceViewData[0].length;column++){
        deviceViewData[row][column] = ' ' ;
      }
    }
    // ウィンドウバッファの初期化
    synchronized(mutex){
      // windowThreads must already be a Hashtable here, even on the first call. Each running
      // thread is interrupted and told to end, and the loop polls every 50 ms until its thr field
      // is null, so no old thread is left running when the tables are replaced.
      Enumeration keys = windowThreads.keys() ;
      // ウィンドウスレッドの終了
      while (keys.hasMoreElements()){
        Integer key = (Integer) keys.nextElement();
        WindowThread wd = (WindowThread)windowThreads.get(key) ;
        if(wd.thr != null){
          wd.doInterrupt() ;
          wd.endThread() ;
          while (wd.thr!=null){
            Thread.sleep(50) ;
          }
        }
      }
      // Old windows are dropped and window 0 is created at 0,0 covering the full device, with
      // window and viewport both sized to the device rows and columns.
      currentWindow = null ;
      currentThread = null ;
      windows = null ;
      windowThreads = null ;
      nextWindowNo = 0 ;
      windows = new Hashtable() ;
      windowThreads = new Hashtable() ;
      currentWindow = new LineDisplayWindow(0,0,propdata.getDeviceRows(),propdata.getDeviceColumns(),propdata.getDeviceRows(),propdata.getDeviceColumns(),0,propdata) ;
      // The new window may adjust the JavaPOS properties, so propdata is reassigned from its
      // return value before the current window number is stored in it.
      propdata = currentWindow.initializeJavaPOSProperties(propdata) ;
      windows.put(new Integer(nextWindowNo),currentWindow);
      propdata.setCurrentWindow(nextWindowNo) ;
      WindowThread thisWindowThread = new WindowThread(currentWindow);
      currentThread = thisWindowThread ;
      windowThreads.put(new Integer(nextWindowNo),thisWindowThread) ;
      nextWindowNo++ ;
      // Only threads whose thr is null are started; after the rebuild that is just the thread of
      // window 0.
      Enumeration keys2 = windowThreads.keys() ;
      int threadcount = 0 ;
      // ウィンドウスレッドの開始
      while (keys2.hasMoreElements()){
        Integer key2 = (Integer) keys2.nextElement();
        threadcount++ ;
        WindowThread wd2 = (WindowThread)windowThreads.get(key2) ;
        if(wd2.thr == null){
          wd2.startThread();
        }
      }
    }
  }
  /**
   * キャラクタセットをセットする。
   * @param characterSet          キャラクタセット
   * @exception JposException
   *<li>     JPOS_E_ILLEGAL     キャラクタセットが不正、または内部エラーが発生した。
   */
  private void setCharacterSetAction(int characterSet) throws JposException {
    // check parameter characterSet
    boolean IsCharacterSet = false;
    int[] characterSetDataList;
    // A null list or a non-numeric entry is reported as JPOS_E_ILLEGAL internal error rather than
    // escaping as a runtime exception.
    try {
      // The requested set must equal one parsed entry; for example a list "1,2" parses to {1, 2},
      // so 2 is accepted and 3 is refused.
      characterSetDataList = getCharacterSetListValue(propdata.getCharacterSetList());
      for (int i=0; i < characterSetDataList.length ; i++){
        if (characterSet == characterSetDataList[i]){
          IsCharacterSet = true;
          break;
        }
      }
    } catch( Exception e ){
      /* Log ERR */
      logger.error("<<< setCharacterSet" + "(characterSet=" + characterSet +
                   ")[" + "JPOS_E_ILLEGAL] : " + "internal error.");
      /* Error */
      throw new JposException(JPOS_E_ILLEGAL, "internal error.");
    }
    if(IsCharacterSet == false){
      /* Log ERR */
      logger.error("<<< setCharacterSet" + "(characterSet=" + characterSet +
                   ")[" + "JPOS_E_ILLEGAL] : " + "characterset not supported.");
      /* Error */
      throw new JposException(JPOS_E_ILLEGAL,"characterset not supported.");
    }
    // Character set 932 is refused while ScreenMode is 0 or 1. Otherwise 932 selects the second
    // custom glyph list and any other accepted set selects the first.
    if(((propdata.getScreenMode() == 0) ||
        (propdata.getScreenMode() == 1))
       && (characterSet == 932)){
      /* Log ERR */
      logger.error("<<< setCharacterSet" + "(characterSet=" + characterSet +
                   ")[" + "JPOS_E_ILLEGAL] : "  + "invalid characerset .");
      throw new JposException(JPOS_E_ILLEGAL,"invalid characerset.");
    }
    else{
      String glyphlist = "";
      if(characterSet == 932){
        // JIS
        glyphlist = GLYPH_LIST_LIUST53[1];
      }
      else{
        glyphlist = GLYPH_LIST_LIUST53[0];
      }
      // The glyph list is stored before the character set, and neither property changes when any
      // check above throws.
      propdata.setCustomGlyphList(glyphlist);
      propdata.setCharacterSet(characterSet);
    }
  }

  /** getCharacterSetListの値を整数の配列にして返す。
   * @param characterSetList getCharacterSetListの値
   * @return 整数の配列
   */
  private int[] getCharacterSetListValue(String characterSetList) throws Exception{
    // Each comma-separated part is parsed in base 10; spaces around a number make parseInt throw,
    // and an empty string gives one empty part, which also throws.
    String [] data = characterSetList.split(",") ;
    int [] result = new int[data.length] ;
    for (int i = 0 ; i < data.length ; i++){
      result[i] = Integer.parseInt(data[i],10) ;
    }
    return result ;
  }

  /**
   * 現在のウィンドウにビットマップデータを表示する。
   * @param  fileName イメージファイルのフルパス
   * @param  Width ビットマップの文字幅
   * @param  alignmentX 水平方向の配置
   * @param  alignmentY 垂直方向の配置
   * @exception JposException
   *<li>     JPOS_E_ILLEGAL     パラメータまたはファイルが不正、または内部エラーが発生した。
   */
  private void displayBitmapAction(String fileName ,int Width ,int alignmentX, int alignmentY) throws JposException{
    // The file must load, be a bitmap and pass isBitmapColor2; each failure throws JPOS_E_ILLEGAL
    // with its own message before anything is drawn.
    byte[] allImageData = getBitmapData(fileName);
    if(allImageData == null){
      /* Log ERR */
      logger.error("<<< displayBitmap" + "(fileName=" + fileName + ")[" + "JPOS_E_ILLEGAL] : " + "can not load file.");
      throw new JposException(JPOS_E_ILLEGAL, "can not load file.");
    }
    LIUST53ImageBuffer liu53ImageBuffer = new LIUST53ImageBuffer(allImageData);
    if(liu53ImageBuffer.isBitmap() == false){
      /* Log ERR */
      logger.error("<<< displayBitmap" + "(fileName=" + fileName + ")[" + "JPOS_E_ILLEGAL] : " + "not bitmap file.");
      throw new JposException(JPOS_E_ILLEGAL, "not bitmap file.");
    }
    if(liu53ImageBuffer.isBitmapColor2() == false){
      /* Log ERR */
      logger.error("<<< displayBitmap" + "(fileName=" + fileName + ")[" + "JPOS_E_ILLEGAL] : " + "not monochrome bitmap file.");
      throw new JposException(JPOS_E_ILLEGAL, "not monochrome bitmap file.");
    }
    // Only Width -11 is accepted; any other value throws invalid width after the file checks have
    // already run.
    switch(Width){
      case -11:
        int originalWidth = liu53ImageBuffer.getBitmapWidth();
        int originalHeight = liu53ImageBuffer.getBitmapHeight();
        int positionX;
        int positionY;
        // Any exception from positioning, drawing or cursor updates, including the size checks in
        // drawImage, is reported as JPOS_E_ILLEGAL internal error.
        try {
          // The image's top-left pixel position is derived from the alignment values, the current
          // cursor cell, the screen mode and the image's own width or height.
          positionX = LIUST53ImageBuffer.getPositionXForWindow(alignmentX,currentWindow.getCursorColumn(),propdata.getScreenMode(),originalWidth);
          positionY = LIUST53ImageBuffer.getPositionYForWindow(alignmentY,currentWindow.getCursorRow(),propdata.getScreenMode(),originalHeight);
          // LIUST-53にイメージデータを送信する
          drawImage(positionX,positionY,originalWidth,originalHeight,liu53ImageBuffer.getImageDataForLIUST53(originalWidth,originalHeight),currentWindow) ;
        
          // カーソルの位置を更新
          int tmpcursorcolumn = LIUST53ImageBuffer.getBitmapStartColumn(positionX+originalWidth,propdata.getScreenMode());
          int tmpcursorrow = LIUST53ImageBuffer.getBitmapStartRow(positionY+originalHeight,propdata.getScreenMode());
          tmpcursorcolumn++;
          currentWindow.setTmpCursorRow(tmpcursorrow);
          currentWindow.setTmpCursorColumn(tmpcursorcolumn);
          setProperCursorPosition(currentWindow.getTmpCursorRow(),currentWindow.getTmpCursorColumn(),currentWindow);
          currentWindow.updateWindowCursor() ;
          propdata.setCursorRow(currentWindow.getCursorRow());
          propdata.setCursorColumn(currentWindow.getCursorColumn());
        
          // 現在表示されている画像情報を保存
          LIUST53ImageTable result=new LIUST53ImageTable();
          result.setWidth(Width);
          result.setalignmentX(alignmentX);
          result.setalignmentY(alignmentY);
          result.setPositionX(positionX);
          result.setPositionY(positionY);
          result.setOriginalWidth(originalWidth);
          result.setOriginalHeight(originalHeight);
          result.setImagedata(liu53ImageBuffer.getImageDataForLIUST53(originalWidth,originalHeight));
          currentWindow.addViewImage(result);
        } catch (Exception e) {
        /* Log ERR */
        logger.error("<<< displayBitmap" + "(fileName=" + fileName + ")[" + "JPOS_E_ILLEGAL] : " + "internal error.");
        throw new JposException(JPOS_E_ILLEGAL, "internal error.");
        }
        break;
      default:
        /* Log ERR */
        logger.error("<<< displayBitmap" + "(Width=" + Width + ")[" + "JPOS_E_ILLEGAL] : " + "invalid width.");
        throw new JposException(JPOS_E_ILLEGAL, "invalid width.");
    }
  }
  /**
   * デバイスの座標位置にビットマップデータを表示する。
   * @param x 表示座標
   * @param y 表示座標
   * @param originalWidth 画像の幅
   * @param originalHeight 画像の高さ
   * @param bitmapData LIU形式のビットマップデータ
   * @param window 表示するウィンドウ
   */
  private void drawImage(int x, int y, int originalWidth, int originalHeight , byte[] bitmapData,LineDisplayWindow window) throws Exception {
    // 画像を表示している部分のウィンドウバッファをクリアする
    // ウィンドウとビューポートのサイズが同じである必要がある
    boolean clearWdo = true ;
    // The window must be exactly as large as its viewport; otherwise a bare Exception is thrown
    // and nothing is written.
    if(window.getWindowColumns()!=window.getViewportWidth()){
      clearWdo = false ;
    }
    if(window.getWindowRows()!=window.getViewportHeight()){
      clearWdo = false ;
    }
    if (clearWdo == false){
      logger.error("<<< drawImage invalid window size.");
      throw new Exception() ;
    }
    // The same happens when isBitmapDisplay reports that the image does not fit the window in this
    // screen mode.
    if(LIUST53ImageBuffer.isBitmapDisplay(x,y,originalWidth,originalHeight,window.getWindowRows(),window.getWindowColumns(),propdata.getScreenMode()) == false){
      logger.error("<<< drawImage can not display.");
      throw new Exception() ;
    }
    // Device coordinates are the viewport's pixel origin for this screen mode plus the
    // window-relative x and y.
    int drawpositionx = LIUST53ImageBuffer.getPositionXForDevice(window.getViewportStartColumn(),propdata.getScreenMode());
    int drawpositiony = LIUST53ImageBuffer.getPositionYForDevice(window.getViewportStartRow(),propdata.getScreenMode());
    drawpositionx += x;
    drawpositiony += y;
    int clearwdventx = 0;
    int clearwdventy = 0;
    // The character cells under the image are found: the starting column and row from the pixel
    // origin, and the number of columns and rows the image spans.
    clearwdventx = LIUST53ImageBuffer.getBitmapStartColumn(x,propdata.getScreenMode());
    clearwdventy = LIUST53ImageBuffer.getBitmapStartRow(y,propdata.getScreenMode());
    int clearwdcolumnlength = LIUST53ImageBuffer.getBitmapColumnSize(x,originalWidth,propdata.getScreenMode());
    int clearwdrowlength = LIUST53ImageBuffer.getBitmapRowSize(y,originalHeight,propdata.getScreenMode());
    int clearwdcolumndatalength = clearwdcolumnlength;
    // One row of spaces and matching default attributes is built once and reused for every covered
    // row.
    char[] blankString = createWhiteSpaceChars(clearwdcolumndatalength);
    LIUST53CharaAttr[] attr = new LIUST53CharaAttr[clearwdcolumndatalength];
    for( int i = 0 ; i < attr.length ; i++){
      attr[i] = new LIUST53CharaAttr();
    }
    //ウィンドウバッファクリア処理
    int ventstartx = 0;
    int positionofventstartx = 0;
    char deviceTmp[] = null;
    // For each covered row the start column is measured in display width, with characters above
    // 0xff counting 2 and others 1. ventstartx becomes the index just past the character where the
    // running width first reaches clearwdventx; for "AあB" and clearwdventx 3, A gives 1 and あ
    // gives 3, so ventstartx is 2.
    for(int i = clearwdventy ; i < clearwdventy + clearwdrowlength ; i++){
      positionofventstartx = 0;
      deviceTmp = window.getWindowData()[i];
      // 開始桁に達しない場合は行末からとなる
      ventstartx = deviceTmp.length;
      for(int j=0;j<deviceTmp.length;j++){
        if(deviceTmp[j]>0xff){
          positionofventstartx = positionofventstartx + 2;
          if(positionofventstartx>=clearwdventx){
            ventstartx = j+1;
            break;
          }
        }
        else{
          positionofventstartx++;
          if(positionofventstartx>=clearwdventx){
            ventstartx = j+1;
            break;
          }
        }
      }
      // Start column 0 must begin at index 0, because the loop above would otherwise stop after
      // the first character and give 1.
      if(clearwdventx == 0){
        ventstartx = 0;
      }
      if(IsC10LIUFlag && IsKanjiFlag){
        char[] currentChar=createWhiteSpaceChars(propdata.getColumns());
        window.updataKanjiString(new String(currentChar));
        window.updateWindowDataLIUSTC10(i, ventstartx, blankString);
      }
      else{
        window.updateWindowData(i, ventstartx, blankString) ;
      }
      window.updateWindowAttr(i, ventstartx, attr) ;
    }
    // After the window buffer is blanked, the viewport is refreshed from it.
    window.updateViewportForLIUST53() ;

    // ビューポートバッファクリア処理
    StringBuffer clearWindow;
    //LIU-53に送る
    for (int i = clearwdventy+currentWindow.getViewportRow(); i < clearwdrowlength; i++) {
      //デバイス画面上1行のメモリのみクリアする
      clearWindow = new StringBuffer(String.valueOf(blankString));
      //デバイスカーソル移動・スペース送信
      deviceMgr.setDeviceCursor(i, currentWindow.getViewportColumn() + clearwdventx);
      deviceMgr.writeDevice(convertToBytes(clearWindow.toString()));
    }
    // The device mirror is refreshed from the current window before the bitmap command is sent, so
    // it holds blanks where the image sits.
    deviceViewData = currentWindow.updateDeviceViewData(deviceViewData,propdata) ;
    deviceMgr.writeDevice(getDisplayBitmapCmd(drawpositionx,drawpositiony,originalHeight,originalWidth,bitmapData));
  }

  /** 指定したパラメータからdisplayBitmapコマンドを作成する
   * @param x コマンドに設定するx座標
   * @param y コマンドに設定するy座標
   * @param bmpheight コマンドに設定する高さ
   * @param bmpwidth コマンドに設定する幅
   * @param imagebuffer コマンドに設定する画像情報
   * @return displayBitmapコマンド
   * @throws Exception 予期しないエラー
   */
  private byte[] getDisplayBitmapCmd(int x, int y, int bmpheight ,int bmpwidth, byte[] imagebuffer) throws Exception{
    // Any failure, such as a null imagebuffer, is rethrown as JposException with JPOS_E_ILLEGAL.
    try{
      char[] tmpX = Integer.toString(x).toCharArray();
      char[] tmpY = Integer.toString(y).toCharArray();
      char[] tmpH = Integer.toString(bmpheight).toCharArray();
      char[] tmpW = Integer.toString(bmpwidth).toCharArray();
      // The command is the fixed header, then x, y, height and width as decimal digits each
      // followed by ';', then the image bytes; the +4 covers the four separators. For x=12, y=0,
      // height=32, width=64 the header is followed by "12;0;32;64;".
      byte[] result = new byte[CMD_DISPLAY_BITMAP_HEAD.length+tmpX.length+tmpY.length+tmpH.length+tmpW.length+imagebuffer.length+4];
      int i=0;
      for(int j=0;j<CMD_DISPLAY_BITMAP_HEAD.length;j++){
        result[j]=CMD_DISPLAY_BITMAP_HEAD[j];
      }
      i = CMD_DISPLAY_BITMAP_HEAD.length;
      for(int j=0;j<tmpX.length;j++,i++){
        // Masking with 0x00FF keeps the low byte of each character, which for the digits and '-'
        // is its ASCII code.
        result[i]= (byte)(tmpX[j]&0x00FF);
      }
      result[i]= (byte)';';
      i++;
      for(int j=0;j<tmpY.length;j++,i++){
        result[i]= (byte)(tmpY[j]&0x00FF);
      }
      result[i]= (byte)';';
      i++;
      for(int j=0;j<tmpH.length;j++,i++){
        result[i]= (byte)(tmpH[j]&0x00FF);
      }
      result[i]= (byte)';';
      i++;
      for(int j=0;j<tmpW.length;j++,i++){
       result[i]= (byte)(tmpW[j]&0x00FF);
      }
      result[i]= (byte)';';
      i++;
      for(int j=0;j<imagebuffer.length;j++,i++){
        result[i]=imagebuffer[j];
      }
      return result;
    }
    catch(Exception e){
      /* Log ERR */
      logger.error("<<< displayBitmap" + "()[" + "JPOS_E_ILLEGAL] : " + "internal error.");
      /* Error */
      throw new JposException(JPOS_E_ILLEGAL, "internal error.");
    }
  }
  /**
   * 指定したビットマップファイルを指定した番号に設定する。
   * 具体的にはJPOSレイヤで保持することを意味する。
   * @param  bitmapNumber ビットマップを登録する番号
   * @param  fileName イメージファイルのフルパス（空文字列の場合は登録を解除する）
   * @param  Width ビットマップの文字幅
   * @param  alignmentX 水平方向の配置
   * @param  alignmentY 垂直方向の配置
   * @exception JposException
   *<li>     JPOS_E_ILLEGAL     パラメータまたはファイルが不正。
   */
  private void setBitmapAction(int bitmapNumber, String fileName ,int Width ,int alignmentX, int alignmentY) throws JposException{
    // Numbers outside 1 to 100 are refused before any other check.
    if((bitmapNumber<1)||(bitmapNumber>100)){
      /* Log ERR */
      logger.error("<<< setBitmap" + "(bitmapNumber=" + bitmapNumber + ")[" + "JPOS_E_ILLEGAL] : " + "invalid bitmapNumber.");
      throw new JposException(JPOS_E_ILLEGAL, "invalid bitmapNumber.");
    }
    // Only Width -11 is accepted, the same rule displayBitmapAction applies.
    switch(Width){
      case -11:
        break;
      default:
        /* Log ERR */
        logger.error("<<< setBitmap" + "(Width=" + Width + ")[" + "JPOS_E_ILLEGAL] : " + "invalid Width.");
        throw new JposException(JPOS_E_ILLEGAL, "invalid Width.");
    }
    // An alignment is valid when it is -1, -2, -3 or any value of zero or more; other negative
    // values throw. alignmentY follows the same rule below.
    switch(alignmentX){
      case -1:
      case -2:
      case -3:
          break;
      default:
        if(alignmentX < 0){
          /* Log ERR */
          logger.error("<<< setBitmap" + "(alignmentX=" + alignmentX + ")[" + "JPOS_E_ILLEGAL] : " + "invalid alignmentX.");
          throw new JposException(JPOS_E_ILLEGAL, "invalid alignmentX.");
        }
        break;
    }
    switch(alignmentY){
      case -1:
      case -2:
      case -3:
          break;
      default:
        if(alignmentY < 0){
          /* Log ERR */
          logger.error("<<< setBitmap" + "(alignmentY=" + alignmentY + ")[" + "JPOS_E_ILLEGAL] : " + "invalid alignmentY.");
          throw new JposException(JPOS_E_ILLEGAL, "invalid alignmentY.");
        }
        break;
    }
    // An empty file name removes the entry for this number, with no error when none exists; a null
    // file name throws NullPointerException here.
    if(fileName.compareTo("") == 0){
      //clear
      Integer key=new Integer(bitmapNumber);
      imageTable.remove(key);
    }
    else{
      byte[] allImageData = getBitmapData(fileName);
      if(allImageData == null){
        /* Log ERR */
        logger.error("<<< setBitmap" + "(fileName=" + fileName + ")[" + "JPOS_E_ILLEGAL] : " + "can not load file.");
        throw new JposException(JPOS_E_ILLEGAL, "can not load file.");
      }
      LIUST53ImageBuffer liu53ImageBuffer = new LIUST53ImageBuffer(allImageData);
      if(liu53ImageBuffer.isBitmap() == false){
        /* Log ERR */
        logger.error("<<< setBitmap" + "(fileName=" + fileName + ")[" + "JPOS_E_ILLEGAL] : " + "not bitmap file.");
        throw new JposException(JPOS_E_ILLEGAL, "not bitmap file.");
      }
      if(liu53ImageBuffer.isBitmapColor2() == false){
        /* Log ERR */
        logger.error("<<< setBitmap" + "(fileName=" + fileName + ")[" + "JPOS_E_ILLEGAL] : " + "not monochrome bitmap file.");
        throw new JposException(JPOS_E_ILLEGAL, "not monochrome bitmap file.");
      }
      // The stored record keeps alignment, pixel size and converted image data but no position; an
      // existing entry with the same number is replaced.
      LIUST53ImageTable result=new LIUST53ImageTable();
      result.setWidth(Width);
      result.setalignmentX(alignmentX);
      result.setalignmentY(alignmentY);
      result.setOriginalWidth(liu53ImageBuffer.getBitmapWidth());
      result.setOriginalHeight(liu53ImageBuffer.getBitmapHeight());
      result.setImagedata(liu53ImageBuffer.getImageDataForLIUST53(liu53ImageBuffer.getBitmapWidth(),liu53ImageBuffer.getBitmapHeight()));
      Integer key=new Integer(bitmapNumber);
      imageTable.put(key,result);
    }
  }
  /**
   * ビットマップファイルを読み込む。
   * @param  fileName イメージファイルのフルパス
   * @return ビットマップのバイト配列（読み込めない場合はnull）
   */
  private byte[] getBitmapData(String fileName){
    byte[] result = null;
    FileInputStream fin = null;
    try{
      // The buffer is sized from File.length before opening; a missing file makes the stream
      // constructor throw, and any exception gives null, which callers turn into can not load
      // file.
      byte[] data = new byte[(int)(new File(fileName)).length()];
      fin = new FileInputStream(fileName);
      fin.read(data);
      fin.close();
      result=data;
    } catch ( Exception e ) {
      result=null;
    }
    return result ;
  }
  /** ESC文字をもつ文字配列から制御シーケンスを削除する。
   * @param s 変換対象
   * @return 変換後文字配列
   */
  private char[] StringToWindowData(String s) throws Exception{
    // Output never grows longer than the input, so an input-sized buffer suffices; it is trimmed
    // to outputDataPosition at the end.
    char[] inputData = s.toCharArray();
    // 処理結果バッファ
    char[] outputData = new char[inputData.length];
    // 処理結果バッファの添字ポインタ
    int outputDataPosition = 0;
    // 利用者が指定した情報のチェック、変換
    for(int i=0; i<inputData.length; i++){
      // Characters other than ESC are copied as they are.
      if(inputData[i] != '\u001b'){
        // 現在のループでチェック中の文字がESCではない場合
        outputData[outputDataPosition] = inputData[i];
        outputDataPosition++;
      }
      else{
        // 現在のループでチェック中の文字がESCである場合
        if((inputData.length-i >= CMD_ESC_REVERSE.length)&&(String.valueOf(inputData,i,CMD_ESC_REVERSE.length).equals(String.valueOf(CMD_ESC_REVERSE)))){
          // 現在のループで、予め定義された制御文字からチェック対象部分を比べた場合
          // 一致した場合

          // リバース表示ONの際に、直後にESCがある場合はエスケープする
          if(inputData[i+CMD_ESC_REVERSE.length] == '\u001b'){
            // ESCをエスケープする
            i = i + CMD_ESC_REVERSE.length -1;
          }
          else{
            // Reached when CMD_ESC_REVERSE matches at i and no ESC follows: the sequence is
            // dropped, the next character is copied, and i lands on it so the loop increment
            // passes it. If an ESC follows instead, i stops just before it so the next pass treats
            // it as a new sequence. With a 3-character sequence at i=0, input[3] is copied and
            // scanning resumes at 4.
            outputData[outputDataPosition] = inputData[i+CMD_ESC_REVERSE.length];
            outputDataPosition++;
            i = i + CMD_ESC_REVERSE.length;
          }
        }
        else if((inputData.length-i >= CMD_ESC_BLINK.length)&&(String.valueOf(inputData,i,CMD_ESC_BLINK.length).equals(String.valueOf(CMD_ESC_BLINK)))){
          // 現在のループで、予め定義された制御文字からチェック対象部分を比べた場合
          // 一致した場合

          // ブリンクONの際に、直後にESCがある場合はエスケープする
          if(inputData[i+CMD_ESC_BLINK.length] == '\u001b'){
            // ESCをエスケープする
            i = i + CMD_ESC_BLINK.length -1;
          }
          else{
            // 後方にESCの連続なしと判断
            outputData[outputDataPosition] = inputData[i+CMD_ESC_BLINK.length];
            // The blink sequence is dropped the same way as the reverse one, keeping only the
            // character after it.
            outputDataPosition++;
            i = i + CMD_ESC_BLINK.length;
          }
        }
        else if((inputData.length-i >= CMD_ESC_NORMAL.length)&&(String.valueOf(inputData,i,CMD_ESC_NORMAL.length).equals(String.valueOf(CMD_ESC_NORMAL)))){
          // 現在のループで、予め定義された制御文字からチェック対象部分を比べた場合
          // 一致した場合

          // 全属性OFFの際に、直後にESCがある場合はエスケープする
          if(inputData[i+CMD_ESC_NORMAL.length] == '\u001b'){
            // ESCをエスケープする
            i = i + CMD_ESC_NORMAL.length -1;
          }
          else{
            // 後方にESCの連続なしと判断
            outputData[outputDataPosition] = inputData[i+CMD_ESC_NORMAL.length];
            // The normal sequence is handled exactly like the reverse and blink ones.
            outputDataPosition++;
            i = i + CMD_ESC_NORMAL.length;
          }
        }
        else if((inputData.length-i >= CMD_ESC_BITMAP_START.length+2) &&
          (String.valueOf(inputData,i,CMD_ESC_BITMAP_START.length).equals(String.valueOf(CMD_ESC_BITMAP_START))) &&
          (inputData[i+CMD_ESC_BITMAP_START.length+1] == 'B') ){
          // ビットマップを指定するエスケープシーケンスの場合
          outputData[outputDataPosition] = inputData[i+CMD_ESC_BITMAP_START.length];
          // 'B'の指定は読み飛ばす
          i = i + CMD_ESC_BITMAP_START.length+1;
          // A bitmap sequence is the start marker, one character and a 'B'; the marker and 'B' are
          // dropped and the middle character kept. With a 2-character marker at i, input[i+2] is
          // copied and scanning resumes at i+4.
          outputDataPosition++;
        }

        else{
          // 前方に有効な制御文字なしと判断
          outputData[outputDataPosition] = inputData[i];
          // An ESC that starts no known sequence is copied into the output unchanged.
          outputDataPosition++;
        } //if-else if(ESC連続チェック)
      } // if-else(ESCチェック)
    }
    // 処理結果配列を適切な長さに調整する
    char[] outputData2 = new char[outputDataPosition];
    // Only the filled prefix is copied, so the result length equals the number of characters kept.
    for( int i = 0 ; i < outputData2.length ; i++){
      outputData2[i] = outputData[i];
    }
    return outputData2;
  }
} // LineDisplayService
