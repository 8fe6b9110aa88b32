/*
 * Writes text into the current window buffer and mirrors it to the device through the device
 * manager, wrapping at the right edge and scrolling the window when the cursor is already on the
 * last row. immidiateWriteDevice handles plain text and, when IsC10LIUFlag and IsKanjiFlag are
 * both set, also slices a parallel string alongside it. immidiateWriteDeviceForLIUST53 works on
 * char arrays with per-character attributes, counts chars above 0xff as two columns, handles CR/LF
 * and redraws bitmap images. Both share currentWindow, propdata, deviceViewData and deviceMgr, and
 * for each chunk they update window data, then the viewport, then deviceViewData. They write to
 * the device only when the marquee type is DISP_MT_NONE.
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
 * Line display service. Writes text and images to the current window,
 * wrapping lines and scrolling the window when the last row is full.
 */
public class LineDisplayService implements JavaPOSServiceIF, LineDisplayService111, JposConst, LineDisplayConst,
    LineDisplayServiceConst {
  /** Property Data Set */
  protected LineDisplayPropData propdata = null;
  /** Device manager class instance */
  protected ILineDisplayDeviceManager deviceMgr = null;
  
  /**
   * When both this flag and IsC10LIUFlag are true, immidiateWriteDevice switches to the LIUSTC10
   * window calls and carries the parallel string.
   */
  private boolean IsKanjiFlag = false;
  
  private boolean IsC10LIUFlag = false;
  
  /**
   * Element 1 is the starting parallel string that immidiateWriteDevice slices in step with the
   * text when both flags are set.
   */
  private String[] KanjiString;
  
  /** Device data buffer */
  private char deviceViewData[][];

  /** Window data management */
  private LineDisplayWindow currentWindow;
  /**
   * Maps Integer image numbers to LIUST53ImageTable entries; the LIUST53 path looks entries up by
   * the low byte of a bitmap-attributed char.
   */
  private Hashtable imageTable;

  
  
  /**
   * Each loop pass writes only what fits between the temporary cursor column and propdata columns,
   * then loops with the rest. Example: 20 columns, cursor column 15, text of 8 chars gives OverLen
   * 3, so 5 chars are written and the cursor is set to 20. The next pass wraps to column 0 of the
   * next row, writes 3 chars and leaves the cursor at column 3.
   */
  private void immidiateWriteDevice(int wx, int wy, String argData)
    throws JposException {
    
    try {
      logger.debug("Execute adjestWriteDevice : Data=" + argData);
      currentWindow.updateWindowTmpCursor(wx,wy);
      
      String text = argData;
      String originalKanjiStrForWindow = "";
      // Outside flagged mode the parallel string stays empty and is never sliced.
      if (IsC10LIUFlag && IsKanjiFlag) 
        originalKanjiStrForWindow = KanjiString[1];
      
      // Empty text writes nothing; only updateWindowTmpCursor has taken effect.
      if (text.length() > 0) {
        // If cursor is in last column, change movement function of cursor.
        while (true) {
          // A column equal to the column count means the previous pass filled the row. The wrap
          // waits until more data arrives, so text that exactly fills a row leaves the cursor past
          // the last column.
          if (currentWindow.getTmpCursorColumn() == propdata.getColumns()) {
            // Scrolling happens only when the filled row is the last window row; otherwise the
            // cursor just moves down.
            if (currentWindow.getTmpCursorRow() >= propdata.getRows() - 1) {
              // Slide screen
              for (int i = 0; i < propdata.getRows() - 1; i++) {
                // In flagged mode, row i+1's parallel string is handed to updataKanjiString just
                // before that row is copied up. This set-then-update order is used for every
                // LIUSTC10 write here.
                if (IsC10LIUFlag && IsKanjiFlag) {
                  String text1 = currentWindow.GetKanjiStrFromData(i+1);
                  currentWindow.updataKanjiString (text1);
                  currentWindow.updateWindowDataLIUSTC10(i, 0,currentWindow.getWindowData()[i + 1]);
                }
                else {
                
                  currentWindow.updateWindowData(i, 0, currentWindow.getWindowData()[i + 1]);                
                }
              }
              
              if (IsC10LIUFlag && IsKanjiFlag) {
                // The blank last row gets a matching all-space parallel string before it is
                // written.
                String text2 = new String( createWhiteSpaceChars (propdata.getColumns()));
                currentWindow.updataKanjiString (text2);
                currentWindow.updateWindowDataLIUSTC10(currentWindow.getTmpCursorRow(), 0, createWhiteSpaceChars (propdata.getColumns()));
                currentWindow.updateViewportLIUSTC10();
              } else {
                // fill white space in last row
                currentWindow.updateWindowData(currentWindow.getTmpCursorRow(), 0, createWhiteSpaceChars (propdata.getColumns()));
                currentWindow.updateViewport();
              }
              // deviceViewData must be rebuilt after the viewport changes and before anything is
              // sent to the device.
              deviceViewData = currentWindow.updateDeviceViewData(deviceViewData, propdata);
              // Write to device
              if (propdata.getMarqueeType() == LineDisplayConst.DISP_MT_NONE) {
                // ivp indexes viewport rows from 0, while i walks the matching device rows.
                int ivp = 0;
                int endRow = propdata.getDeviceRows();
                // Clips the rewrite to the viewport height. Example: with 4 device rows, viewport
                // row 1 and height 2, 4-1=3 exceeds 2, so endRow is 3 and rows 1 and 2 are resent.
                if ((propdata.getDeviceRows() - currentWindow.getViewportRow())
                    > currentWindow.getViewportHeight()) {
                  endRow = currentWindow.getViewportRow() + currentWindow.getViewportHeight();
                }
                String sendData = null;
                
                for (int i = currentWindow.getViewportRow(); i < endRow; i++) {
                  if (IsC10LIUFlag && IsKanjiFlag) 
                    sendData = currentWindow.GetViewPortKanjiString(ivp); 
                  else
                    sendData = String.valueOf(currentWindow.getViewportData()[ivp]);
                  // Every visible row is resent in full from the viewport's left column, because
                  // scrolling changed all of them.
                  deviceMgr.setDeviceCursor (i,currentWindow.getViewportColumn());
                  deviceMgr.writeDevice(convertToBytes(sendData.toString()));
                  
                  ivp++;
                }
              }
              
            }
            
            // getNextTmpCursorRow chooses the row after a wrap; the column restarts at 0 either
            // way.
            currentWindow.setTmpCursorRow(currentWindow.getNextTmpCursorRow(currentWindow
                .getTmpCursorRow()));
            currentWindow.setTmpCursorColumn(0);
          }

          setProperCursorPosition(currentWindow.getTmpCursorRow(), currentWindow
              .getTmpCursorColumn(), currentWindow);
          
          String writedata = "";
          String restdata = "";
          String Kanjiwritedata =  "";
          String KanjiRestdata = "";

          // OverLen is the number of chars that do not fit on the current row; a value of zero or
          // less means the whole text fits.
          int OverLen = text.length()
              - (propdata.getColumns() - currentWindow.getTmpCursorColumn());
          
          if (OverLen > 0) {
            if (IsC10LIUFlag && IsKanjiFlag){
              // In flagged mode GetOverlengthValue recomputes the overflow from the chars. The
              // same count is then cut from the tail of the parallel string, so both strings split
              // at the same point from their ends.
              OverLen = currentWindow.GetOverlengthValue(text.toCharArray(),OverLen);
              Kanjiwritedata = originalKanjiStrForWindow.substring (0, originalKanjiStrForWindow.length()-OverLen);
              KanjiRestdata = originalKanjiStrForWindow.substring (originalKanjiStrForWindow.length()-OverLen, originalKanjiStrForWindow.length() );   
            }
            writedata = text.substring(0, text.length() - OverLen);
            restdata = text.substring(text.length() - OverLen, text.length());            
            
          } else {
            writedata = text;
            if (IsC10LIUFlag && IsKanjiFlag) {
              Kanjiwritedata = originalKanjiStrForWindow;
              KanjiRestdata = "";
            }
            restdata = "";
          }
          
          if (IsC10LIUFlag && IsKanjiFlag){
            currentWindow.updataKanjiString (Kanjiwritedata);         
            currentWindow.updateWindowDataLIUSTC10(currentWindow.getTmpCursorRow(), currentWindow
                .getTmpCursorColumn(), writedata.toCharArray());
            currentWindow.updateViewportLIUSTC10();
          } else {
            currentWindow.updateWindowData(currentWindow.getTmpCursorRow(), currentWindow
                .getTmpCursorColumn(), writedata.toCharArray());
            currentWindow.updateViewport();
          }
          
          // getDisplayData and getDisplayDataLIUSTC10 build the device string from the chunk
          // length; an empty result sends nothing.
          deviceViewData = currentWindow.updateDeviceViewData(deviceViewData, propdata);
          
          String writeData10 ="";
          if (IsC10LIUFlag && IsKanjiFlag)
            writeData10 = currentWindow.getDisplayDataLIUSTC10(writedata.length());
          else
            writeData10 = currentWindow.getDisplayData(writedata.length());
          
          // Write to device
          if (propdata.getMarqueeType() == LineDisplayConst.DISP_MT_NONE) {
            if (!writeData10.equals("")) {
              deviceMgr.writeDevice(convertToBytes(writeData10));
            }
          }

          logger.debug("writeDevice_10 = " + writeData10);
          
          // The remainder becomes the next pass's text, and in flagged mode its parallel string
          // comes along with it.
          text = restdata;
          if (IsC10LIUFlag && IsKanjiFlag)
            originalKanjiStrForWindow = KanjiRestdata;
          
          if (OverLen <= 0) {
            currentWindow.setTmpCursorColumn(currentWindow.getTmpCursorColumn() + writedata.length());
            break;
          }
          else {
            // Marks the row as full so the next pass takes the wrap or scroll branch.
            currentWindow.setTmpCursorColumn(propdata.getColumns());
          }
        }
        

      }

    } catch (Exception e) {
      // Every exception, including a JposException from deviceMgr, is rewrapped as JPOS_E_ILLEGAL.
      logger.error("<<< immidiateWriteDevice()[JPOS_E_ILLEGAL] : internal error.", e);
      throw new JposException(JPOS_E_ILLEGAL, "internal error.", e);
    }
    
  }
  
  
  /**
   * mode goes to StringToWindowAttr to build one attribute per character. argData and attrData are
   * consumed in step through nowDataLen, one row-sized chunk per pass.
   */
  private void immidiateWriteDeviceForLIUST53(int wx, int wy,
                                              String data, int mode)
                                              throws JposException {
    try {
      logger.debug("Execute adjestWriteDevice : Data=" + data);
      currentWindow.updateWindowTmpCursor(wx,wy);
      
      char[] argData = StringToWindowData(data);
      LIUST53CharaAttr[] attrData =  StringToWindowAttr(data, mode);
      
      // nowDataLen counts consumed chars. imagecolume holds the columns taken by a bitmap drawn in
      // this pass, and cr and lf record a line ending found at the end of the chunk.
      int nowDataLen = 0;
      int imagecolume = 0;
      boolean lf = false;
      boolean cr = false;
      
      if (argData.length > 0) {
        
        while (true) {
          if (currentWindow.getTmpCursorColumn() == propdata.getColumns()) {
            if (currentWindow.getTmpCursorRow() >= propdata.getRows() - 1) {
              // Slide screen
              for (int i = 0; i < propdata.getRows() - 1; i++) {
                // Attributes scroll with their characters so styling stays attached to the text.
                currentWindow.updateWindowData(i, 0, currentWindow.getWindowData()[i + 1]);
                currentWindow.updateWindowAttr(i, 0, currentWindow.getWindowAttr()[i + 1]);
              }

              // fill white space in last row
              LIUST53CharaAttr[] attr = new LIUST53CharaAttr[propdata.getColumns()];
              for(int i = 0; i < attr.length; i++){
                attr[i] = new LIUST53CharaAttr();
              }

              currentWindow.updateWindowData(currentWindow.getTmpCursorRow(), 0, createWhiteSpaceChars (propdata.getColumns()));
              currentWindow.updateWindowAttr(currentWindow.getTmpCursorRow(), 0, attr);
              

              currentWindow.updateViewportForLIUST53();

              deviceViewData = currentWindow.updateDeviceViewData(deviceViewData, propdata);
              
              // Write to device
              if (propdata.getMarqueeType() == LineDisplayConst.DISP_MT_NONE) {
                int ivp = 0;
                int endRow = propdata.getDeviceRows();
                if ((propdata.getDeviceRows() - currentWindow.getViewportRow())
                    > currentWindow.getViewportHeight()) {
                  endRow = currentWindow.getViewportRow() + currentWindow.getViewportHeight();
                }


                for (int i = currentWindow.getViewportRow(); i < endRow; i++) {

                  char[] writeData10 = currentWindow.getViewportData()[ivp];
                  LIUST53CharaAttr[] writeDataAttr = currentWindow.getViewAttr()[ivp];
                  // Counts chars until their display width reaches the row array length. Example:
                  // a 20-slot row of wide chars reaches width 20 at size 9, so only 10 chars are
                  // sent; all narrow chars reach it at size 19, so 20 chars are sent.
                  int width = 0;
                  int size = 0;
                  for(size = 0; size < writeData10.length; size++) {
                    if(writeData10[size] > 0xff) {
                      width = width + 2;
                    } else {
                      width = width + 1;
                    }
                    if(width >= writeData10.length){
                      break;
                    }
                  }

                  // size+1 because the loop breaks on the char that filled the width.
                  char[] writeData10Resize = new char[size+1];
                  LIUST53CharaAttr[] writeDataAttrResize = new LIUST53CharaAttr[size+1];

                  for(int j = 0; j < writeData10Resize.length; j++){
                    writeData10Resize[j] = writeData10[j];
                    writeDataAttrResize[j] = writeDataAttr[j];
                  }

                  // Send data to device
                  deviceMgr.setDeviceCursor (i,currentWindow.getViewportColumn());
                  deviceMgr.writeDevice(getWriteDeviceCommand(writeData10Resize, writeDataAttrResize));
                  
                  ivp++;
                }

                // Get image information
                Hashtable viewImage = currentWindow.getViewImages();
                Enumeration keys = viewImage.keys();
                while (keys.hasMoreElements()) {
                  LIUST53ImageTable imagedata = 
                    (LIUST53ImageTable) viewImage.get((Integer) keys.nextElement());
                  if (imagedata != null) {
                    try {
                      scrollImage(1, 1, imagedata);
                    } catch (Exception e) {
                      // no process
                    }
                  }
                }
                
              }
            }

            currentWindow.setTmpCursorRow(currentWindow.getNextTmpCursorRow(currentWindow
                .getTmpCursorRow()));
            currentWindow.setTmpCursorColumn(0);
          }

          setProperCursorPosition(currentWindow.getTmpCursorRow(), currentWindow
              .getTmpCursorColumn(), currentWindow);
          
          // newdata and attr are the unconsumed tails of the chars and attributes, passed to
          // getLengthOfLine to size the next chunk.
          char[] newdata = new char[argData.length - nowDataLen];
          for (int i = 0; i < newdata.length; i++) {
            newdata[i] = argData[nowDataLen + i];
          }
          
          LIUST53CharaAttr[] attr = new LIUST53CharaAttr[attrData.length - nowDataLen];
          for(int i = 0; i < attr.length; i++){
            attr[i] = new LIUST53CharaAttr();
            attr[i] = attrData[nowDataLen + i];          
          }

          int length = getLengthOfLine(newdata,attr,currentWindow);


          // A length of zero or less means nothing fits on this row, so the row is marked full and
          // the next pass wraps or scrolls.
          if(length <= 0) {
            currentWindow.setTmpCursorColumn(propdata.getColumns());
            continue;
          }



          // Detects a line ending as the final char of the chunk: LF, CR, or either two-char pair,
          // CRLF or LFCR.
          if(newdata[length-1] == '\n') {
            lf = true;
            if (!(length == 1) && newdata[length-2] == '\r' ) {
              cr = true;
            }
          } else if(newdata[length-1] == '\r'){
            cr = true;
            if (!(length == 1) && newdata[length-2] == '\n' ) {
              lf = true;
            }
          }

          nowDataLen += length;

          char[] writeData = new char[length];
          for (int i = 0; i < writeData.length; i++) {
            writeData[i] = newdata[i];
          }
          
          LIUST53CharaAttr[] writeAttr = new LIUST53CharaAttr[length];
          for(int i = 0; i < writeAttr.length; i++){
            writeAttr[i] = new LIUST53CharaAttr();
            writeAttr[i] = attr[i];          
          }
          
          // Line-ending chars are stored in the window buffer as spaces; for text they are
          // restored before the device write.
          if (cr && lf) {
            writeData[length-1] = ' ';
            writeData[length-2] = ' ';
          } else if (cr || lf) {
            writeData[length-1] = ' ';
          }
          
          int in = 0;
          int count = 0;

          // Find the character index matching the cursor column (wide characters take two columns)
          char[] beforewritedata = currentWindow.getWindowData()[currentWindow.getTmpCursorRow()];
          // Converts the cursor column into a char index, counting wide chars as two columns.
          // Example: a row starting with two wide chars and cursor column 4 gives count 4 at in=1,
          // so the data goes at index 2; column 3 also rounds up to index 2.
          for(in = 0; in < beforewritedata.length; in++) {

            if(beforewritedata[in] > 0xff) {
              count = count + 2;
            } else {
              count = count + 1;
            }

            if(count >= currentWindow.getTmpCursorColumn()){
              in++;
              break;
            }
          }

          // Column 0 needs index 0; the loop would give 1, because a count of at least 0 is
          // reached at the first char.
          if(currentWindow.getTmpCursorColumn() == 0)
            in = 0;  

          currentWindow.updateWindowData(currentWindow.getTmpCursorRow(), in, writeData);
          currentWindow.updateWindowAttr(currentWindow.getTmpCursorRow(), in, writeAttr);

          currentWindow.updateViewportForLIUST53();

          deviceViewData = currentWindow.updateDeviceViewData(deviceViewData, propdata);
          
          if (propdata.getMarqueeType() == LineDisplayConst.DISP_MT_NONE && length != 0) {

            // A bitmap attribute on the first char means the chunk is an image whose number is the
            // char's low byte. A missing imageTable entry draws and writes nothing.
            if(writeAttr[0].isBitmap()) {
              int imageNo = writeData[0] & 0xff;

              LIUST53ImageTable imgTable = (LIUST53ImageTable) imageTable.get(new Integer(imageNo));
              if (imgTable != null) {
                try {
                  // The image position is derived from its alignment, the cursor cell and the
                  // screen mode.
                  imgTable.setPositionX(LIUST53ImageBuffer.getPositionXForWindow(
                      imgTable.getalignmentX(), currentWindow.getTmpCursorColumn(),
                      propdata.getScreenMode(), imgTable.getOriginalWidth()));
                  imgTable.setPositionY(LIUST53ImageBuffer.getPositionYForWindow(
                      imgTable.getalignmentY(), currentWindow.getTmpCursorRow(), 
                      propdata.getScreenMode(), imgTable.getOriginalHeight()));

                  drawImage(imgTable.getPositionX(), imgTable.getPositionY(), imgTable
                      .getOriginalWidth(), imgTable.getOriginalHeight(),
                      imgTable.getImagedata(), currentWindow);

                  // The bitmap's column span replaces the char widths when the cursor advances.
                  imagecolume =
                      LIUST53ImageBuffer.getBitmapColumnSize(imgTable.getPositionX(), imgTable
                          .getOriginalWidth(), propdata.getScreenMode());

                  // Registering the image in the view lets later scrolls move it with scrollImage.
                  currentWindow.addViewImage(imgTable);

                } catch (Exception e) {
                  // no process
                }
              }
            } else {
              // Whichever order the input used, a pair is sent to the device as LF followed by CR.
              if (cr && lf) {
                writeData[length-1] = '\r';
                writeData[length-2] = '\n';
              } else if (cr) {
                writeData[length-1] = '\r';
              } else if (lf) {
                writeData[length-1] = '\n';
              }

              deviceMgr.writeDevice(
                  getWriteDeviceCommand(writeData, writeAttr));
            }
          }
          
          
          
          // After an image, the cursor moves past its columns; otherwise it moves by the display
          // width of the written chars.
          if (imagecolume != 0){
            currentWindow.setTmpCursorColumn(currentWindow.getTmpCursorColumn()+imagecolume);
          } else {
            int writedatasize = 0;
            
            // The width includes the spaces that replaced line-ending chars, which is why LF then
            // backs off one column.
            for (int i = 0; i<writeData.length;i++){
              if(writeData[i]>0xff) {
                writedatasize = writedatasize + 2;

              } else {
                writedatasize = writedatasize + 1;
              }
              
            }
          
            currentWindow.setTmpCursorColumn(currentWindow.getTmpCursorColumn()+writedatasize);
            
            if (lf) {
              currentWindow.setTmpCursorColumn(currentWindow.getTmpCursorColumn() - 1);            
              // LF moves down a row while the device has one below. On the bottom row it scrolls
              // the window buffer and viewport instead, without sending anything to the device
              // here.
              if(propdata.getDeviceRows() > currentWindow.getTmpCursorRow() + 1) {
                currentWindow.setTmpCursorRow(currentWindow.getTmpCursorRow() + 1);
              } else {
                for (int i = 0; i < propdata.getRows() - 1; i++) {
                  currentWindow.updateWindowData(i, 0, currentWindow.getWindowData()[i + 1]);
                  currentWindow.updateWindowAttr(i, 0, currentWindow.getWindowAttr()[i + 1]);
                }
                // fill white space in last row
                LIUST53CharaAttr[] attr2 = new LIUST53CharaAttr[propdata.getColumns()];
                for(int i = 0; i < attr2.length; i++){
                  attr2[i] = new LIUST53CharaAttr();
                }

                currentWindow.updateWindowData(currentWindow.getTmpCursorRow(), 0, createWhiteSpaceChars (propdata.getColumns()));
                currentWindow.updateWindowAttr(currentWindow.getTmpCursorRow(), 0, attr2);
                currentWindow.updateViewportForLIUST53();
              }
            }
            // CR returns to column 0 after any LF handling, so CRLF and LFCR both end at the start
            // of a line.
            if (cr) {
              currentWindow.setTmpCursorColumn(0);
            }
          }
          
          // Per-chunk state is cleared so the next pass starts fresh.
          imagecolume = 0;
          lf = false;
          cr = false;
          
          // The loop ends only after every character has been consumed, including ones that could
          // not be placed until a wrap.
          if (nowDataLen >= argData.length)
            break;
        }
      }

    } catch (Exception e) {
      logger.error("<<< immidiateWriteDevice()[JPOS_E_ILLEGAL] : internal error.", e);
      throw new JposException(JPOS_E_ILLEGAL, "internal error.", e);
    }

  }
  
  
}
