/*
 * Runs a line display service whose per-window worker thread either steps a marquee scroll or
 * drains a queue of teletype text, writing one character at a time to the device. Window contents
 * live in a LineDisplayWindow, device output goes through deviceMgr, and propdata supplies the
 * device geometry. Every step that reads or changes window data or the device view runs inside
 * synchronized(mutex). The waits between characters and scroll steps happen outside the lock, so
 * other callers can get in between them. The write loops re-check windowThreadRunFlag on every
 * character, so endThread stops output at the next character boundary.
 */
package jpos.toshibatec.linedisplay.services;
import java.util.Vector;
import jpos.JposConst;
import jpos.JposException;
import jpos.LineDisplayConst;
import jpos.services.LineDisplayService111;
import jpos.toshibatec.linedisplay.device.ILineDisplayDeviceManager;
import jpos.toshibatec.linedisplay.loader.JavaPOSServiceIF;
import jpos.toshibatec.linedisplay.propdata.LineDisplayPropData;

/**
 * Implements the JavaPOS line display service interfaces and also the constant interfaces, so
 * their constants can be used unqualified throughout.
 */
public class LineDisplayService implements JavaPOSServiceIF, LineDisplayService111, JposConst, LineDisplayConst, LineDisplayServiceConst {

  /**
   * Supplies the device row count that clips viewport redraws after a scroll.
   */
  protected LineDisplayPropData propdata = null;

  /**
   * Receives every cursor move and byte write; window data changes reach the device only through
   * calls on it.
   */
  protected ILineDisplayDeviceManager deviceMgr = null;

  /**
   * Only used together with IsC10LIUFlag: doWalkScroll picks the LIUSTC10 walk update only when
   * both flags are true.
   */
  private boolean IsKanjiFlag = false;

  private boolean IsC10LIUFlag = false;

  /**
   * teleTypeWriteDeviceLIUSTC10 reads element 1 index for index with its data string, so element 1
   * must be at least as long as the data passed in.
   */
  private String KanjiString[];

  /**
   * Static, so shared by all instances; when true, teleTypeWriteDevice sends each character
   * through convertToBytes instead of casting it to one byte.
   */
  private static boolean IsStrConvert = false;

  /**
   * Replaced after every written character with the result of win.updateDeviceViewData.
   */
  private char deviceViewData[][];

  /**
   * Static, so all instances and all window threads serialize on one lock; it must be assigned
   * before any window thread runs, since synchronizing on null throws NullPointerException.
   */
  protected static Object mutex;

  /**
   * One worker per window, holding the window, its thread, its teletype queue and the flags that
   * the loop and outside callers exchange.
   */
  private class WindowThread implements Runnable {

    private LineDisplayWindow win;

    private Thread thr;

    /**
     * Loop condition for the worker; clearing it ends the loop and also aborts a
     * character-by-character write before its next character.
     */
    private boolean windowThreadRunFlag = false;

    /**
     * False while the loop runs and set true only after it exits, so callers can poll
     * getStopThreadEnabledFlag to learn that the thread has finished.
     */
    private boolean stopThreadEnabledFlag = false;

    /**
     * In teletype mode a false value makes the loop break; the loop itself clears it once the
     * queue is empty.
     */
    private boolean teleTypeRunFlag = false;

    /**
     * Holds TeleTypeDisplayData items in arrival order; the consumer reads the head and removes it
     * only after it has been written.
     */
    private Vector teleTypeQueue;

    /**
     * Set by a scroll step that wraps around; it makes the next pause use the repeat wait instead
     * of the unit wait, then is cleared.
     */
    private boolean marqueeRepeatFlag = false;

    /**
     * Each pass of the loop either advances the marquee by one step or writes one whole queued
     * teletype item.
     */
    private void runForLIUST53() throws Exception {

      logger.debug("run() is being executed.");
        // Reset on entry so that pollers see the thread as running until the loop exits.
        stopThreadEnabledFlag = false;
      while (windowThreadRunFlag) {
        try {
          // marquee types 1 to 4: up, down, left, right
          if (win.getMarqueeType() == 1
              || win.getMarqueeType() == 2
              || win.getMarqueeType() == 3
              || win.getMarqueeType() == 4) {

            // The view update and the scroll step happen under one lock, so no other writer
            // changes the window between them.
            synchronized(mutex) {
              logger.debug("MarqueeThread is running.");
              logger.debug("MarqueeUnitWait=" + propdata.getMarqueeUnitWait());
              doMarqueeViewUpdateForLIUST53();
              // marquee format 0: walk
              if ((win.getMarqueeFormat() == 0)) {
                logger.debug("doWalkScrollForLIUST53 is running.");
                doWalkScrollForLIUST53(win.getMarqueeType());
              }
              else {
                logger.debug("doPlaceScrollForLIUST53 is running.");
                doPlaceScrollForLIUST53(win.getMarqueeType());
              }
            }

            // The sleep is outside the lock. After a wrap there is one pause of the repeat wait,
            // and then unit waits again; for example, with a unit wait of 100 and a repeat wait of
            // 1000, each cycle ends with a single 1000 ms pause.
            if (marqueeRepeatFlag == true) {
              Thread.sleep(win.getMarqueeRepeatWait());
              marqueeRepeatFlag = false;
            } else {
              Thread.sleep(win.getMarqueeUnitWait());
            }

          } else {

            logger.debug("TeleTypeThread is running.");
            logger.debug("teleTypeQueue size=" + teleTypeQueue.size());
            // This short pause on every pass keeps the teletype branch from spinning at full
            // speed.
            Thread.sleep(1);

            if (teleTypeRunFlag) {
              if (!teleTypeQueue.isEmpty()) {
                TeleTypeDisplayData teletypeData;
                synchronized(mutex) {
                  // The head is only peeked here, so isEmpty stays false while the item is being
                  // written and callers see output as still busy.
                  teletypeData = (TeleTypeDisplayData) teleTypeQueue.firstElement();
                  logger.debug("teleTypeQueue is picked out");
                }
                // Called outside the lock because the write takes and releases mutex on its own
                // for each character, with waits in between.
                teleTypeWriteDeviceForLIUST53(teletypeData.getDisplayRow(),
                                              teletypeData.getDisplayColumn(),
                                              teletypeData.getDisplayData(),
                                              teletypeData.getDisplayAttribute());
 
                logger.debug("teleTypeWriteDeviceForLIUST53 is executed");
                synchronized(mutex) {
                  // Removes the item peeked above once its whole text has gone out.
                  teleTypeQueue.removeElement(teletypeData);
                  logger.debug("teleTypeQueue is removed");
                }
              } else {
                // The queue is drained, so clearing the flag makes the next pass break and ends
                // this thread.
                logger.debug("teleTypeRunFlag set false");
		teleTypeRunFlag = false;
              }
            } else {
              break;
            }
          }
        } catch(JposException e) {
          // Only JposException is caught and the loop goes on; any other exception, including an
          // interrupted sleep, leaves the method before stopThreadEnabledFlag is set.
          logger.error("Window " + win.getWindowNumber() + " : Thread is error."); 
        }
      }
      logger.debug("Window : "+win.getWindowNumber()+" ,stopThreadEnabledFlag = true");
      // Tells pollers that the loop has exited.
      stopThreadEnabledFlag =true;
    }

    /**
     * The run flag is set before start so that the loop's first check already sees it as true.
     */
    public void startThread() throws Exception {

      windowThreadRunFlag = true;
      thr = new Thread(this);
      thr.start();
    } /* end startThread() */

    /**
     * Only clears the flag and drops the reference without waiting; the worker finishes its
     * current character or sleep, and callers poll getStopThreadEnabledFlag to know when it is
     * done.
     */
    public void endThread() throws Exception {

      windowThreadRunFlag = false;
      thr = null;
      logger.debug("WindowThread : Window " + win.getWindowNumber() + " : Thread is end");
    } /* end endThread() */

    public LineDisplayWindow getWindow() {

      return win;
    } /* end getWindow() */

    public int getNumber() {

      return win.getWindowNumber();
    } /* end getNumber() */

    /**
     * Appends at the tail, so items are written in the order they were added.
     */
    public void addQueue(Object teletypeData) throws Exception {

      teleTypeQueue.add(teletypeData);
    } /* end addQueue() */

    public boolean isEmpty() {

      return teleTypeQueue.isEmpty();
    } /* end isEmpty() */

    public void setTeleTypeFlag(boolean flag) throws Exception {

      teleTypeRunFlag = flag;
    } /* end setTeleTypeFlag() */

    public boolean getTeleTypeFlag() {

      return teleTypeRunFlag;
    } /* end getTeleTypeFlag() */

    public void setMarqueeRepeatFlag(boolean flag) throws Exception {

      marqueeRepeatFlag = flag;
    } /* end setMarqueeRepeatFlag() */

    public boolean getMarqueeRepeatFlag() {

      return marqueeRepeatFlag;
    } /* end getMarqueeRepeatFlag() */

    public void setWindowThreadRunFlag(boolean flag) throws Exception {

      windowThreadRunFlag = flag;
    } /* end setWindowThreadRunFlag() */

    public boolean getWindowThreadRunFlag() {

      return windowThreadRunFlag;
    } /* end getWindowThreadRunFlag() */

    public boolean getStopThreadEnabledFlag() {

      return stopThreadEnabledFlag;
    } /* end getStopThreadEnabledFlag() */

    /**
     * Writes data from row and column one character per locked step, wrapping at the window width
     * and scrolling the window up when the last row is full. The inter-character wait happens
     * between steps, outside the lock.
     */
    private void teleTypeWriteDevice(int row, int column, String data) throws Exception {
 
      int cursorRow = row;
      int cursorColumn = column;
 
      try {
  
        logger.debug("teletypeWriteDevice() : Data=" + data);

        for (int i = 0; i < data.length(); i++) {
 
          synchronized(mutex) {
            // The flag is checked under the lock on every character, so endThread can cut a string
            // short.
            if (!windowThreadRunFlag) {
              return;
            }
            char tempData = data.charAt(i);
      
            // A wrap occurs when the column reaches the window width; with 20 columns, writing
            // column 19 leaves cursorColumn at 20, and the next character wraps.
            if (cursorColumn == win.getWindowColumns()) {
              // On the last row the window scrolls: each row takes the next row's data, the last
              // row is blanked, and the visible viewport rows are rewritten to the device.
              if (cursorRow >= win.getWindowRows() - 1) {
                for (int l = 0; l < win.getWindowRows() - 1; l++) {
                  win.updateWindowData(l, 0, win.getWindowData()[l + 1]);
	        }

                win.updateWindowData(cursorRow,0,
                                     createWhiteSpaceChars(win.getWindowColumns()));

                win.updateViewport();
      
                int c = 0;
                // Redraws stop at the viewport bottom or at the device bottom. For example, with 2
                // device rows, viewport row 0 and height 1, 2-0>1 gives lastRow=1, so only device
                // row 0 is redrawn.
                int lastRow = propdata.getDeviceRows();
	        if(propdata.getDeviceRows() - win.getViewportRow() > win.getViewportHeight()){
	          lastRow = win.getViewportRow() + win.getViewportHeight();
	        }
                for (int j = win.getViewportRow(); j < lastRow; j++) {

                  String buf  = String.valueOf(win.getViewportData()[c]);
                  deviceMgr.setDeviceCursor(j,win.getViewportColumn());
                  deviceMgr.writeDevice(convertToBytes(buf.toString()));
                  c++;
                }

              }
              // Advances to the next row unless already on the last row, where the scroll above
              // has just made room.
              if (cursorRow < win.getWindowRows() - 1) {
                cursorRow++;
              }
              cursorColumn = 0;
	    }
            char data_buf[] = new char[1];
            data_buf[0] = tempData;

            win.updateWindowData(cursorRow,cursorColumn,data_buf);
            win.updateViewport();

	    // The window data is always updated, but the device is written only when the cell lies
	    // inside the viewport; moving the viewport later shows the stored text.
	    if ((cursorColumn >= win.getViewportStartColumn()
	         && cursorColumn < win.getViewportStartColumn() + win.getViewportWidth()
	         && cursorRow >= win.getViewportStartRow()
	         && cursorRow < win.getViewportStartRow() + win.getViewportHeight())) {

	      setProperCursorPosition(cursorRow, cursorColumn, win);

	      if(IsStrConvert == true) {
                String buf  = String.valueOf(tempData);
	        deviceMgr.writeDevice(convertToBytes(buf));
	      } else {
	        deviceMgr.writeDevice((byte) tempData);
	      }
	    }
	    cursorColumn++;
	    // Keeps the device view copy in step with the window after every character.
	    deviceViewData = win.updateDeviceViewData(deviceViewData,propdata);
          }
	  /*
	   InterCharacterWait
	  */
          Thread.sleep(win.getInterCharacterWait());
        }
      } catch (InterruptedException e) {
        // An interrupt during the wait ends the write quietly with a log entry.
        logger.debug("Thread Stop Interruption is occured :" + e);

      } catch (Exception e) {
        logger.error("teletypeWriteDevice Exception:" + e);
      }
    } /*  end teleTypeWriteDevice() */

    /**
     * A teletype write with per-character attributes, where characters above 0xFF take two columns
     * and CR and LF move the cursor instead of printing.
     */
    private void teleTypeWriteDeviceForLIUST53(int row, int column, String data, int attribute)
                        throws Exception {

      int cursorRow = row;
      int cursorColumn = column;
      int checkFeedLineFlag = 0;
      try {

        logger.debug("teletypeWriteDevice() : Data=" + data);

        // The character array and the attribute array are indexed in parallel, one attribute per
        // character.
        char tempData[] = StringToWindowData(data);
        LIUST53CharaAttr tempAttr[]= StringToWindowAttr(data, attribute);
        for (int i = 0; i < tempData.length; i++) {

          synchronized(mutex) {
            if (!windowThreadRunFlag) {
              return;
            }
            char buffer = tempData[i];
            LIUST53CharaAttr LIUST53CharaAttrBuffer = tempAttr[i];
          
            if (cursorColumn == win.getWindowColumns()) {
              if (cursorRow >= win.getWindowRows() - 1) {
                for (int x = 0; x < win.getWindowRows() - 1; x++) {
                  win.updateWindowData(x, 0, win.getWindowData()[x + 1]);
                  win.updateWindowAttr(x, 0, win.getWindowAttr()[x + 1]);
	        }
                // Fresh attribute objects for the blanked bottom row, one per column.
                LIUST53CharaAttr[] charaAttrBuf = new LIUST53CharaAttr[win.getWindowColumns()];
                for(int m =0; m<charaAttrBuf.length ; m++){
                  charaAttrBuf[m] = new LIUST53CharaAttr();
                }
                win.updateWindowData(cursorRow,0,
                                     createWhiteSpaceChars(win.getWindowColumns()));
                win.updateWindowAttr(cursorRow,0,charaAttrBuf);
                win.updateViewportForLIUST53();
      
                int k = 0;
                int lastRow = propdata.getDeviceRows();
	        if(propdata.getDeviceRows() - win.getViewportRow() > win.getViewportHeight()){
	          lastRow = win.getViewportRow() + win.getViewportHeight();
	        }
                char deviceWriteBuffer[];
                LIUST53CharaAttr deviceWriteAttr[];
                for (int v = win.getViewportRow(); v < lastRow; v++) {
                  char dataBuffer[] = win.getViewportData()[k];
                  LIUST53CharaAttr attrBuf[]  = win.getViewAttr()[k];
	          checkFeedLineFlag = 0;
                  int m = 0;
                  // full-width characters take two columns
                  for(m=0;m<dataBuffer.length;m++) {
                    if(dataBuffer[m] > 0xFF) {
                      checkFeedLineFlag+=2;
                    } else {
                      checkFeedLineFlag++;
                    }
                    if(checkFeedLineFlag >= dataBuffer.length) {
	              break;
                    }
                  }
	            deviceWriteBuffer = new char[m + 1];

                  deviceWriteAttr = new LIUST53CharaAttr[m+1];
                  for(int b=0; b < deviceWriteBuffer.length; b++) {
                    deviceWriteBuffer[b] = dataBuffer[b];
                    deviceWriteAttr[b] = attrBuf[b];
                  }

                  deviceMgr.setDeviceCursor(v,win.getViewportColumn());

                  deviceMgr.writeDevice(getWriteDeviceCommand(deviceWriteBuffer,deviceWriteAttr));

                  k++;
	        }
              }
              if (cursorRow < win.getWindowRows() - 1) {
                cursorRow++;
              }
              cursorColumn = 0;
	    }

            char data_buf[] = new char[1];
            LIUST53CharaAttr attribute_buf[] = new LIUST53CharaAttr[1];
            for(int j =0; j<attribute_buf.length;j++){
              attribute_buf[j] = new LIUST53CharaAttr();
            }
            data_buf[0] = buffer;
            attribute_buf[0] = LIUST53CharaAttrBuffer;

            // CR and LF are stored in the window as a space so they never show as glyphs; the
            // original code is restored below for the device write.
            if((buffer == 0x0D)||(buffer == 0x0A))
	    {
                data_buf[0] = 0x20;
            }
            int tempIndex = 0;
            checkFeedLineFlag=0;
            // find the character index matching the cursor column
            char StrBuf[] =win.getWindowData()[cursorRow];
            for(tempIndex=0;tempIndex<StrBuf.length;tempIndex++) {
              if(StrBuf[tempIndex] > 0xFF){
                checkFeedLineFlag += 2;
              } else {
                checkFeedLineFlag++;
              }
              if(checkFeedLineFlag >= cursorColumn) {
                tempIndex++;
                break;
              }
            }
            // Column 0 would otherwise map to slot 1, because the first character already meets
            // the count of 0.
            if(cursorColumn == 0) {
              tempIndex=0;
            }

            win.updateWindowData(cursorRow,tempIndex,data_buf);
            win.updateWindowAttr(cursorRow,tempIndex,attribute_buf);
            win.updateViewportForLIUST53();

	    if ((cursorColumn >= win.getViewportStartColumn()
	         && cursorColumn < win.getViewportStartColumn() + win.getViewportWidth()
	         && cursorRow >= win.getViewportStartRow()
	         && cursorRow < win.getViewportStartRow() + win.getViewportHeight())) {
	      setProperCursorPosition(cursorRow, cursorColumn, win);

              // Bitmap characters are not sent by this per-character write; for others a CR or LF
              // goes to the device as the control code itself.
              if(attribute_buf[0].isBitmap() != true) {
                if(buffer == 0x0D)
                  data_buf[0] = 0x0D;
                else if(buffer == 0x0A)
                  data_buf[0] = 0x0A;

                deviceMgr.writeDevice(getWriteDeviceCommand(data_buf,attribute_buf));
              }
	    }

            // LF moves down a row, scrolling only the window data when on the last row; CR returns
            // to column 0; any other character advances by 1 column, or by 2 above 0xFF.
            if((buffer == 0x0A) && (attribute_buf[0].isBitmap() != true)) {

              LIUST53CharaAttr[] charaAttrBuf;
              if(cursorRow < win.getWindowRows() - 1)
                cursorRow++;
              else {

                for (int x = 0; x < win.getWindowRows() - 1; x++) {
                  win.updateWindowData(x, 0, win.getWindowData()[x + 1]);
                  win.updateWindowAttr(x, 0, win.getWindowAttr()[x + 1]);
	        }
                charaAttrBuf = new LIUST53CharaAttr[win.getWindowColumns()];
                for(int m =0; m<charaAttrBuf.length ; m++){
                  charaAttrBuf[m] = new LIUST53CharaAttr();
                }
                win.updateWindowData(cursorRow,0,
                                     createWhiteSpaceChars(win.getWindowColumns()));
                win.updateWindowAttr(cursorRow,0,charaAttrBuf);
                win.updateViewportForLIUST53();
              }
            }
            else if((buffer == 0x0D) && (attribute_buf[0].isBitmap() != true))
              cursorColumn = 0;
            else{
              if(buffer > 0xFF)
                cursorColumn+=2;
              else
	        cursorColumn++;
            }
	    deviceViewData = win.updateDeviceViewData(deviceViewData,propdata);
          }
	  /*
	   InterCharacterWait
	  */
          Thread.sleep(win.getInterCharacterWait());
        }
      } catch (InterruptedException e) {
        logger.debug("Thread Stop Interruption is occured :" + e);

      } catch (Exception e) {
        logger.error("teletypeWriteDevice Exception:" + e);
      }
    } /*  end teleTypeWriteDeviceForLIUST53() */
 
    /**
     * Pairs each data character with the same index of KanjiString[1], and lets getTeletypeString
     * decide whether the step takes one or two columns, keeping the window's kanji string in step
     * through updataKanjiString.
     */
    private void teleTypeWriteDeviceLIUSTC10(int row, int column, String data) throws Exception {

      int cursorRow = row;
      int cursorColumn = column;

      try {

        logger.debug("teleTypeWriteDeviceLIUSTC10() : Data=" + data);

        for (int i = 0; i < data.length(); i++) {

          synchronized(mutex) {
            if (!windowThreadRunFlag) {
              return;
            }
            // Row 0 holds the current and next data characters and row 1 the matching
            // KanjiString[1] characters; at the last character the second column stays zero.
            char tempData[][] = new char[2][2];
            tempData[0][0] = data.charAt(i);
            tempData[1][0] = KanjiString[1].charAt(i);

            if (i+1 < data.length()) {
              tempData[0][1] = data.charAt(i+1);
              tempData[1][1] = KanjiString[1].charAt(i+1);
            }

            if (cursorColumn == win.getWindowColumns()) {
              if (cursorRow >= win.getWindowRows() - 1) {

                for (int l = 0; l < win.getWindowRows() - 1; l++) {
                  String c_data = win.GetKanjiStrFromData(l+1); win.updataKanjiString( c_data);
                  win.updateWindowDataLIUSTC10(l, 0, win.getWindowData()[l + 1]);
	        }

                // The blank bottom row is recorded in the kanji string before the window data is
                // updated, matching the per-row copies above.
                String s = new String(createWhiteSpaceChars(win.getWindowColumns()));  win.updataKanjiString( s);
                win.updateWindowDataLIUSTC10(cursorRow,0,
                                             createWhiteSpaceChars(win.getWindowColumns()));

                win.updateViewportLIUSTC10();

                int lastRow = propdata.getDeviceRows();
	        if(lastRow - win.getViewportRow() > win.getViewportHeight()){
	          lastRow = win.getViewportRow() + win.getViewportHeight();
	        }

                int c = 0;
                for (int j = win.getViewportRow(); j < lastRow; j++) {

                  String buf  = win.GetViewPortKanjiString( c);
                  deviceMgr.setDeviceCursor(j,win.getViewportColumn());
                  deviceMgr.writeDevice(convertToBytes(buf));
                  c++;
                }

              }
              if (cursorRow < win.getWindowRows() - 1) {
                cursorRow++;
              }
              cursorColumn = 0;
	    }

            // convData[0] is the data stored at the cursor, and convData[1] is the matching kanji
            // string content.
            char convData[][] = getTeletypeString(tempData, cursorColumn, win.getWindowColumns());
            String s = new String(convData[1]); win.updataKanjiString( s);

            win.updateWindowDataLIUSTC10(cursorRow,cursorColumn, convData[0]);

            win.updateViewportLIUSTC10();

	    if ((cursorColumn >= win.getViewportStartColumn()
	         && cursorColumn < win.getViewportStartColumn() + win.getViewportWidth()
	         && cursorRow >= win.getViewportStartRow()
	         && cursorRow < win.getViewportStartRow() + win.getViewportHeight())) {

              String buffer  = String.valueOf(convData[0]);

              // Both halves are sent together only for a two-column result whose second row holds
              // no spaces.
              if ((convData[0].length > 1) && (convData[1][0] != ' ') && (convData[1][1] != ' '))
                buffer  = buffer + String.valueOf(convData[1]);

	      setProperCursorPosition(cursorRow, cursorColumn, win);
	      deviceMgr.writeDevice(convertToBytes(buffer));

	    }

	    // Advances by the number of columns the converted data filled.
	    cursorColumn += convData[0].length;

            // a two-column result consumes the next character too; a padding space retries this one
            if(convData[0].length > 1)
              i++;
            else if((convData[0][0] == ' ') && (tempData[0][0] != ' '))
              i--;

	    deviceViewData = win.updateDeviceViewData(deviceViewData,propdata);
          }
	  /*
	   InterCharacterWait
	  */
          Thread.sleep(win.getInterCharacterWait());
        }
      } catch (InterruptedException e) {
        logger.debug("Thread Stop Interruption is occured :" + e);

      } catch (Exception e) {
        logger.error("teleTypeWriteDeviceLIUSTC10 Exception:" + e);
      }
    } /*  end teleTypeWriteDeviceLIUSTC10() */

    /**
     * Moves the marquee view origin one step in the given direction. On reaching the far end it
     * restarts just outside the opposite edge and sets marqueeRepeatFlag. For example, with 10
     * window rows and a viewport height of 2, case 1 at start row 8 jumps to -1, so the content
     * enters again from the edge.
     */
    private void doWalkScroll(int direction) throws Exception {

      switch (direction) {

      case 1:
        if (win.getMarqueeViewStartRow() >= win.getWindowRows()
                                          - win.getViewportHeight()) {
          win.setMarqueeViewStartRow(-win.getViewportHeight() + 1);
          marqueeRepeatFlag = true;
        } else {
          win.setMarqueeViewStartRow(win.getMarqueeViewStartRow() + 1);
        }
        break;

      // Going the other way, any start row below 1 jumps to the last window row, so the text walks
      // in again from the other side.
      case 2:
        if (win.getMarqueeViewStartRow() < 1) {
          win.setMarqueeViewStartRow(win.getWindowRows() - 1);
          marqueeRepeatFlag = true;
        } else {
          win.setMarqueeViewStartRow(win.getMarqueeViewStartRow() - 1);
        }
        break;

      case 3:
        if (win.getMarqueeViewStartColumn() >= win.getWindowColumns()
	                                       - win.getViewportWidth()) {
          win.setMarqueeViewStartColumn(-win.getViewportWidth() + 1);
          marqueeRepeatFlag = true;
        } else {
          win.setMarqueeViewStartColumn(win.getMarqueeViewStartColumn() + 1);
        }
        break;

      case 4:
        if (win.getMarqueeViewStartColumn() < 1) {
          win.setMarqueeViewStartColumn(win.getWindowColumns() - 1);
          marqueeRepeatFlag = true;
        } else {
          win.setMarqueeViewStartColumn(win.getMarqueeViewStartColumn() - 1);
        }
        break;
      default:
        break;
      }

      // The LIUSTC10 walk update is used only when both flags are set; every other combination
      // uses the plain walk update.
      if(IsC10LIUFlag)
      {
        if(IsKanjiFlag)
          win.updateMarqueeViewWalkLIUSTC10();
        else
          win.updateMarqueeViewWalk();
      }
      else
        win.updateMarqueeViewWalk();

    } /* end doWalkScroll() */
  } /* end WindowThread class */
}
