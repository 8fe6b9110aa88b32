/*
 * Implements the line display's descriptor and window operations on top of a device manager,
 * keeping JavaPOS state in a LineDisplayPropData object that is replaced whenever the current
 * window changes. Each public method first checks that the device is claimed and enabled, then
 * validates its arguments, then calls the device manager or window objects. Any internal exception
 * is turned into a JposException with JPOS_E_ILLEGAL. Windows and their WindowThread objects live
 * in two tables keyed by the same window number, and the currentWindow and currentThread fields
 * always point at one pair. The private scroll helpers move a window's viewport or data under the
 * shared mutex and then rewrite the affected device rows.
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
 * Public methods log an entry line starting with ">>>" and an exit line starting with "<<<"; every
 * failure path logs before it throws, so each call leaves a matching pair in the log.
 */
public class LineDisplayService implements JavaPOSServiceIF, LineDisplayService111, JposConst, LineDisplayConst, LineDisplayServiceConst {

    /**
     * Replaced by the window objects in createWindow and destroyWindow, so code must read it again
     * after those calls rather than keep an earlier reference.
     */
    protected LineDisplayPropData propdata = null;
    protected ILineDisplayDeviceManager deviceMgr = null;

    /**
     * Holds one '0' or '1' per descriptor, and setDescriptor always sends the whole array, so
     * earlier settings stay lit until clearDescriptors replaces it.
     */
    private char[] currentDescriptor;
    /**
     * Device-sized buffers that currentWindow.updateDeviceViewData and updateDeviceDotViewData
     * take in and hand back, so the field always holds the returned array.
     */
    private char[][] deviceViewData;
    private char[][] deviceDotViewData;
    /**
     * Number given to the next created window; it only ever increases, so a destroyed window's
     * number is not reused.
     */
    private int nextWindowNo;
    /**
     * Maps an Integer window number to its LineDisplayWindow, and windowThreads maps the same keys
     * to that window's WindowThread; destroyWindow expects key 0 to exist in both.
     */
    private Hashtable windows;
    private LineDisplayWindow currentWindow;
    private Hashtable windowThreads;
    private WindowThread currentThread;

    /**
     * Static, so every instance of this class in the JVM shares it and the scroll helpers of
     * different instances cannot run at once.
     */
    protected static Object mutex;

    public void clearDescriptors() throws JposException {
        logger.info(">>> clearDescriptors()");
        if (!propdata.getClaimed()) {
            logger.error("<<< clearDescriptors()[JPOS_E_NOTCLAIMED] : not claimed!");
            throw new JposException(JPOS_E_NOTCLAIMED, "not claimed!");
        }
        // Checks run in a fixed order, so a caller that is neither claimed nor enabled always sees
        // JPOS_E_NOTCLAIMED first.
        if (!propdata.getDeviceEnabled()) {
            logger.error("<<< clearDescriptors()[JPOS_E_DISABLED] : not device enabled!");
            throw new JposException(JPOS_E_DISABLED, "not device enabled!");
        }
        if (!propdata.getCapDescriptors()) {
            logger.error("<<< clearDescriptors()[JPOS_E_ILLEGAL] : not supported.");
            throw new JposException(JPOS_E_ILLEGAL, "not supported.");
        }
        try {
            deviceMgr.clearDescriptors();
            // The array is replaced by a fresh one of DeviceDescriptors entries, so no earlier '0'
            // or '1' survives into the next setDescriptor call.
            currentDescriptor = new char[propdata.getDeviceDescriptors()];
        } catch (Exception e) {
            logger.error("<<< clearDescriptors()[JPOS_E_ILLEGAL] : internal error.", e);
            throw new JposException(JPOS_E_ILLEGAL, 0, "internal error.", e);
        }
        logger.info("<<< clearDescriptors() [successful]");
    }

    public void setDescriptor(int desc, int attr) throws JposException {
        logger.info(">>> setDescriptor(descriptor=" + desc + ", attribute=" + attr + ")");
        if (!propdata.getClaimed()) {
            logger.error("<<< setDescriptor(descriptor=" + desc + ", attribute=" + attr + ")[JPOS_E_NOTCLAIMED] : not claimed!");
            throw new JposException(JPOS_E_NOTCLAIMED, "not claimed!");
        }
        if (!propdata.getDeviceEnabled()) {
            logger.error("<<< setDescriptor(descriptor=" + desc + ", attribute=" + attr + ")[JPOS_E_DISABLED] : not device enabled!");
            throw new JposException(JPOS_E_DISABLED, "not device enabled!");
        }
        if (!propdata.getCapDescriptors()) {
            logger.error("<<< setDescriptor(descriptor=" + desc + ", attribute=" + attr + ")[JPOS_E_ILLEGAL] : not supported.");
            throw new JposException(JPOS_E_ILLEGAL, "not supported.");
        }
        // Valid indexes run from 0 to DeviceDescriptors minus 1; with 8 descriptors, desc 8 is
        // rejected and desc 7 is accepted.
        if (desc < 0 || desc > getDeviceDescriptors() - 1) {
            logger.error("<<< setDescriptor(descriptor=" + desc + ", attribute=" + attr + ")[JPOS_E_ILLEGAL] : descriptor is not in the range from 0 to " + String.valueOf(propdata.getDeviceDescriptors() - 1));
            throw new JposException(JPOS_E_ILLEGAL, "descriptor is not in the range from 0 to " + String.valueOf(propdata.getDeviceDescriptors() - 1));
        }
        // attribute 1 and 2 are sent as '1', attribute 0 as '0'
        char descriptorValue;
        switch (attr) {
            case 1:
            case 2:
                descriptorValue = '1';
                break;
            case 0:
                descriptorValue = '0';
                break;
            default:
                logger.error("<<< setDescriptor(descriptor=" + desc + ", attribute=" + attr + ")[JPOS_E_ILLEGAL] : value except DISP_SD_ON or DISP_SD_BLINK or DISP_SD_OFF are specified for attribute");
                throw new JposException(JPOS_E_ILLEGAL, "value except DISP_SD_ON or DISP_SD_BLINK or DISP_SD_OFF are specified for attribute");
        }
        try {
            // The new value is stored before the device call. If that call throws, the array still
            // keeps the new value and the next setDescriptor will send it.
            currentDescriptor[desc] = descriptorValue;
            deviceMgr.setDescriptor(currentDescriptor);
        } catch (Exception e) {
            logger.error("<<< setDescriptor(descriptor=" + desc + ", attribute=" + attr + ") [JPOS_E_ILLEGAL]", e);
            throw new JposException(JPOS_E_ILLEGAL, "internal error.", e);
        }
        logger.info("<<< setDescriptor(descriptor=" + desc + ", attribute=" + attr + ") [successful]");
    }

    public void createWindow(int viewportRow, int viewportColumn, int viewportHeight, int viewportWidth, int windowHeight, int windowWidth) throws JposException {
        // The number is captured before validation, so every log line of a failed call shows the
        // number the window would have had, and nextWindowNo is left unchanged.
        int createWindowNo = nextWindowNo;
        logger.info(">>> createWindow(CreateWindowNo=" + createWindowNo + ", viewportRow=" + viewportRow + ", viewportColumn=" + viewportColumn + ", viewportHeight=" + viewportHeight + ", viewportWidth=" + viewportWidth + ", windowHeight=" + windowHeight + ", windowWidth=" + windowWidth + ")");

        if (!propdata.getClaimed()) {
            logger.error("<<< createWindow(createWindowNo=" + createWindowNo + ")[JPOS_E_NOTCLAIMED] : not claimed!");
            throw new JposException(JPOS_E_NOTCLAIMED, "not claimed!");
        }
        if (!propdata.getDeviceEnabled()) {
            logger.error("<<< createWindow(createWindowNo=" + createWindowNo + ")[JPOS_E_DISABLED] : not device enabled!");
            throw new JposException(JPOS_E_DISABLED, "not device enabled!");
        }
        if (viewportRow < 0 || viewportColumn < 0) {
            logger.error("<<< createWindow(createWindowNo=" + createWindowNo + ")[JPOS_E_ILLEGAL] : viewportRow and viewportColumn param(s) needs to be larger than '-1'.");
            throw new JposException(JPOS_E_ILLEGAL, "viewportRow and viewportColumn param(s) needs to be larger than '-1'. ");
        }
        if (viewportRow >= propdata.getDeviceRows() || viewportColumn >= propdata.getDeviceColumns()) {
            logger.error("<<< createWindow(createWindowNo=" + createWindowNo + ")[JPOS_E_ILLEGAL] : viewportRow and viewportColumn param(s) needs to be smaller than Device Size.");
            throw new JposException(JPOS_E_ILLEGAL, "viewportRow and viewportColumn param(s) needs to be smaller than Device Size.");
        }
        if (viewportHeight <= 0 || viewportWidth <= 0 || windowHeight <= 0 || windowWidth <= 0) {
            logger.error("<<< createWindow(createWindowNo=" + createWindowNo + ")[JPOS_E_ILLEGAL] : Height and Width param(s) needs to be larger than '0'.");
            throw new JposException(JPOS_E_ILLEGAL, "Height and Width param(s) needs to be larger than '0'.");
        }
        // Rejects the call only when both dimensions differ, so at least one of height or width
        // must match between viewport and window.
        if (viewportHeight != windowHeight && viewportWidth != windowWidth) {
            logger.error("<<< createWindow(createWindowNo=" + createWindowNo + ")[JPOS_E_ILLEGAL] : Height and Width of Window and Viewport needs to be the same either.");
            throw new JposException(JPOS_E_ILLEGAL, "Height and Width of Window and Viewport needs to be the same either.");
        }
        // The viewport may never exceed the window; the window can only be larger in one
        // dimension, which is the one the scroll helpers move the viewport across.
        if (viewportHeight > windowHeight || viewportWidth > windowWidth) {
            logger.error("<<< createWindow(createWindowNo=" + createWindowNo + ")[JPOS_E_ILLEGAL] : Viewport's Height and Width needs to be larger than Window's.");
            throw new JposException(JPOS_E_ILLEGAL, "Viewport's Height and Width needs to be larger than Window's.");
        }
        // Keeps the viewport inside the device. On a 2-row by 20-column device, viewportRow 1 with
        // viewportHeight 2 gives 1+2=3 > 2 and is rejected.
        if ((viewportRow + viewportHeight) > propdata.getDeviceRows() || (viewportColumn + viewportWidth) > propdata.getDeviceColumns()) {
            logger.error("<<< createWindow(createWindowNo=" + createWindowNo + ")[failure] : viewport size is error.");
            throw new JposException(JPOS_E_ILLEGAL, "viewport size is error.");
        }
        try {
            logger.debug("nextWindowNo=" + nextWindowNo);
            // The window gets the current propdata, and initializeJavaPOSProperties then returns
            // the propdata that replaces the field, so the new window becomes current for later
            // property reads.
            LineDisplayWindow wd = new LineDisplayWindow(viewportRow, viewportColumn, viewportHeight, viewportWidth, windowHeight, windowWidth, nextWindowNo, propdata);
            windows.put(new Integer(nextWindowNo), wd);
            currentWindow = wd;
            propdata = currentWindow.initializeJavaPOSProperties(propdata);
            propdata.setCurrentWindow(nextWindowNo);
            // Each window gets its own WindowThread, stored under the same number as the window,
            // so destroyWindow can end it and remove both entries by one key.
            WindowThread thread = new WindowThread(currentWindow);
            windowThreads.put(new Integer(nextWindowNo), thread);
            currentThread = thread;
            // Incremented only after the window and thread are both stored; if anything above
            // throws, the number is not used up.
            nextWindowNo++;
        } catch (Exception e) {
            logger.error("<<< createWindow(createWindowNo=" + createWindowNo + ")[JPOS_E_ILLEGAL] : internal error.", e);
            throw new JposException(JPOS_E_ILLEGAL, "internal error.", e);
        }
        logger.info("<<< createWindow(createWindowNo=" + createWindowNo + ", viewportRow=" + viewportRow + ", viewportColumn=" + viewportColumn + ", viewportHeight=" + viewportHeight + ", viewportWidth=" + viewportWidth + ", windowHeight=" + windowHeight + ", windowWidth=" + windowWidth + ") [successful]");
    }

    public void destroyWindow() throws JposException {
        // Always destroys the current window, which must not be window 0; a window that is not
        // current cannot be destroyed this way.
        int targetWindowNo = propdata.getCurrentWindow();
        logger.info(">>> destroyWindow(targetWindowNo=" + targetWindowNo + ")");
        if (!propdata.getClaimed()) {
            logger.error("<<< destroyWindow(targetWindowNo=" + targetWindowNo + ")[JPOS_E_NOTCLAIMED] : not claimed!");
            throw new JposException(JPOS_E_NOTCLAIMED, "not claimed!");
        }
        if (!propdata.getDeviceEnabled()) {
            logger.error("<<< destroyWindow(targetWindowNo=" + targetWindowNo + ")[JPOS_E_DISABLED] : not device enabled.");
            throw new JposException(JPOS_E_DISABLED, "not device enabled.");
        }
        if (propdata.getCurrentWindow() == 0) {
            logger.error("<<< destroyWindow(targetWindowNo=" + targetWindowNo + ")[JPOS_E_ILLEGAL] : Current Window is 0.");
            throw new JposException(JPOS_E_ILLEGAL, "Current Window is 0.");
        }
        try {
            // The thread is ended and removed before the window is removed. After this, control
            // always returns to window 0, whatever window was current before the destroyed one.
            currentThread.endThread();
            windowThreads.remove(new Integer(propdata.getCurrentWindow()));
            currentThread = (WindowThread) windowThreads.get(new Integer(0));
            logger.debug("Window " + currentThread.getNumber() + " : Thread is end");
            windows.remove(new Integer(propdata.getCurrentWindow()));
            currentWindow = (LineDisplayWindow) windows.get(new Integer(0));
            // Window 0's properties are pushed back into propdata, so properties such as the
            // cursor reflect window 0 again after the call.
            propdata = currentWindow.sendJavaPOSProperties(propdata);
            propdata.setCurrentWindow(0);
        } catch (Exception e) {
            logger.error("<<< destroyWindow(targetWindowNo=" + targetWindowNo + ")[JPOS_E_ILLEGAL] : internal error.", e);
            throw new JposException(JPOS_E_ILLEGAL, "internal error.", e);
        }
        logger.info("<<< destroyWindow(targetWindowNo=" + targetWindowNo + ")[successful]");
    }

    // direction: 1 = up, 2 = down, 3 = left, 4 = right
    private void scrollTextForLIUST53(int direction, int amount) throws Exception {
        // When the window and viewport have equal height (or width), there is no room to move the
        // viewport, so the window data itself is shifted instead.
        boolean isEqualHeight = currentWindow.getWindowRows() == currentWindow.getViewportHeight();
        boolean isEqualWidth = currentWindow.getWindowColumns() == currentWindow.getViewportWidth();
        logger.debug("isEqualHeight=" + isEqualHeight + ", isEqualWidth=" + isEqualWidth);

        // The viewport update, the device buffer update and the device writes all run under the
        // shared mutex, so another scroll cannot interleave its rows.
        synchronized (mutex) {
            switch (direction) {
                case 1:
                    if (!isEqualHeight) {
                        // Up lowers the viewport start row and down raises it; left raises the
                        // start column and right lowers it, so a left scroll shows columns further
                        // right.
                        currentWindow.setViewportStartRow(currentWindow.getViewportStartRow() - amount);
                        currentWindow.updateViewportForLIUST53();
                    } else {
                        currentWindow.moveWindowDataForLIUST53(direction, amount);
                        currentWindow.updateViewportForLIUST53();
                    }
                    break;
                case 2:
                    if (!isEqualHeight) {
                        currentWindow.setViewportStartRow(currentWindow.getViewportStartRow() + amount);
                        currentWindow.updateViewportForLIUST53();
                    } else {
                        currentWindow.moveWindowDataForLIUST53(direction, amount);
                        currentWindow.updateViewportForLIUST53();
                    }
                    break;
                case 3:
                    if (!isEqualWidth) {
                        currentWindow.setViewportStartColumn(currentWindow.getViewportStartColumn() + amount);
                        currentWindow.updateViewportForLIUST53();
                    } else {
                        currentWindow.moveWindowDataForLIUST53(direction, amount);
                        currentWindow.updateViewportForLIUST53();
                    }
                    break;
                case 4:
                    if (!isEqualWidth) {
                        currentWindow.setViewportStartColumn(currentWindow.getViewportStartColumn() - amount);
                        currentWindow.updateViewportForLIUST53();
                    } else {
                        currentWindow.moveWindowDataForLIUST53(direction, amount);
                        currentWindow.updateViewportForLIUST53();
                    }
                    break;
            }
            // Device buffers are refreshed on every scroll, but rows are written to the device
            // only when no marquee is active.
            deviceViewData = currentWindow.updateDeviceViewData(deviceViewData, propdata);
            if (propdata.getMarqueeType() == DISP_MT_NONE) {
                int i = 0;
                // baseRow is the end row, capped at the device height. On a 4-row device with
                // viewportRow 1 and height 2, 4-1=3 > 2 gives baseRow 3, so rows 1 and 2 are
                // written.
                int baseRow = propdata.getDeviceRows();
                if (propdata.getDeviceRows() - currentWindow.getViewportRow() > currentWindow.getViewportHeight())
                    baseRow = currentWindow.getViewportRow() + currentWindow.getViewportHeight();
                for (int j = currentWindow.getViewportRow(); j < baseRow; j++) {
                    // i indexes viewport rows from 0, while j indexes device rows from
                    // viewportRow; the two move together.
                    char[] chData = currentWindow.getViewportData()[i];
                    LIUST53CharaAttr[] chAttr = currentWindow.getViewAttr()[i];
                    // characters above 0x00ff take two columns
                    int dataLength = 0;
                    int l = 0;
                    for (l = 0; l < chData.length; l++) {
                        if (chData[l] > 0x00ff) {
                            dataLength += 2;
                        } else {
                            dataLength += 1;
                        }
                        // Stops once the counted width reaches the row length. For a 4-slot row
                        // "A", a char above 0x00ff, "B", "C", the widths are 1, 3, 4 and the loop
                        // stops at l=2, so three chars are written.
                        if (dataLength >= chData.length)
                            break;
                    }
                    char[] writeData = new char[l + 1];
                    LIUST53CharaAttr[] writeAttrData = new LIUST53CharaAttr[l + 1];
                    int k;
                    for (k = 0; k < writeData.length; k++) {
                        writeData[k] = chData[k];
                        writeAttrData[k] = chAttr[k];
                    }
                    // The cursor is set to the viewport's left column on each row, so each row's
                    // text starts at the viewport edge rather than where the previous write ended.
                    deviceMgr.setDeviceCursor(j, currentWindow.getViewportColumn());
                    logger.debug("writeDevice_4 = " + String.valueOf(chData));
                    deviceMgr.writeDevice(getWriteDeviceCommand(writeData, writeAttrData));
                    i++;
                }
                // Images move only when the window data itself was shifted in both dimensions;
                // when only the viewport moved, the image positions are left alone.
                if (isEqualWidth && isEqualHeight) {
                    Hashtable images = currentWindow.getViewImages();
                    Enumeration e = images.keys();
                    while (e.hasMoreElements()) {
                        Integer id = (Integer) e.nextElement();
                        LIUST53ImageTable ld53 = (LIUST53ImageTable) images.get(id);
                        if (ld53 != null) {
                            try {
                                // A failure on one image is ignored so that the remaining images
                                // are still moved and drawn.
                                scrollImage(direction, amount, ld53);
                            } catch (Exception ex) {
                            }
                        }
                    }
                }
            }
        }
    }

    // direction: 1 = up, 2 = down, 3 = left, 4 = right
    private void scrollTextForLIUWD111(int direction, int amount) throws Exception {
        boolean isEqualHeight = currentWindow.getWindowRows() == currentWindow.getViewportHeight();
        boolean isEqualWidth = currentWindow.getWindowColumns() == currentWindow.getViewportWidth();
        logger.debug("isEqualHeight=" + isEqualHeight + ", isEqualWidth=" + isEqualWidth);

        synchronized (mutex) {
            switch (direction) {
                case 1:
                    if (!isEqualHeight) {
                        currentWindow.setViewportStartRow(currentWindow.getViewportStartRow() - amount);
                        // Both the character viewport and the dot viewport are rebuilt, because
                        // this path writes both buffers to the device.
                        currentWindow.updateViewport();
                        currentWindow.updateDotViewport();
                    } else {
                        currentWindow.moveWindowDataForLIUWD111(direction, amount);
                        currentWindow.updateViewport();
                        currentWindow.updateDotViewport();
                    }
                    break;
                case 2:
                    if (!isEqualHeight) {
                        currentWindow.setViewportStartRow(currentWindow.getViewportStartRow() + amount);
                        currentWindow.updateViewport();
                        currentWindow.updateDotViewport();
                    } else {
                        currentWindow.moveWindowDataForLIUWD111(direction, amount);
                        currentWindow.updateViewport();
                        currentWindow.updateDotViewport();
                    }
                    break;
                case 3:
                    if (!isEqualWidth) {
                        currentWindow.setViewportStartColumn(currentWindow.getViewportStartColumn() + amount);
                        currentWindow.updateViewport();
                        currentWindow.updateDotViewport();
                    } else {
                        currentWindow.moveWindowDataForLIUWD111(direction, amount);
                        currentWindow.updateViewport();
                        currentWindow.updateDotViewport();
                    }
                    break;
                case 4:
                    if (!isEqualWidth) {
                        currentWindow.setViewportStartColumn(currentWindow.getViewportStartColumn() - amount);
                        currentWindow.updateViewport();
                        currentWindow.updateDotViewport();
                    } else {
                        currentWindow.moveWindowDataForLIUWD111(direction, amount);
                        currentWindow.updateViewport();
                        currentWindow.updateDotViewport();
                    }
                    break;
            }
            // deviceDotViewData is refreshed alongside deviceViewData; the write loop below reads
            // both arrays at the same column positions.
            deviceViewData = currentWindow.updateDeviceViewData(deviceViewData, propdata);
            deviceDotViewData = currentWindow.updateDeviceDotViewData(deviceDotViewData, propdata);

            if (propdata.getMarqueeType() == DISP_MT_NONE) {
                int i = 0;
                int baseRow = propdata.getDeviceRows();
                if (propdata.getDeviceRows() - currentWindow.getViewportRow() > currentWindow.getViewportHeight())
                    baseRow = currentWindow.getViewportRow() + currentWindow.getViewportHeight();
                for (int j = currentWindow.getViewportRow(); j < baseRow; j++) {
                    String str = "";
                    // Each pass builds its string from row 0 of both device buffers over columns 0
                    // to 10. Where the dot buffer holds '.', the character and the dot are both
                    // appended, and otherwise only the character.
                    for (int k = 0; k < 11; k++) {
                        if (deviceDotViewData[0][k] == '.') {
                            str = str + LIUWD111StringChecking(deviceViewData[0][k]) + LIUWD111StringChecking(deviceDotViewData[0][k]);
                        } else {
                            str = str + LIUWD111StringChecking(deviceViewData[0][k]);
                        }
                    }
                    logger.debug("writeDevice_5 = " + str);
                    // A carriage return is sent before each line, so each string is written
                    // starting at the beginning of the device line.
                    deviceMgr.writeDevice(CMD_CARRIAGE_RETURN);
                    deviceMgr.writeDevice(convertToBytes(str.toString()));
                    i++;
                }
            }
        }
    }

    // direction: 1 = up, 2 = down, 3 = left, 4 = right
    private void scrollImage(int direction, int amount, LIUST53ImageTable table) throws Exception {
        // colAmount is never read; all movement is computed directly from the screen-mode tables
        // below.
        int colAmount = 0;
        switch (direction) {
            case 1:
                // Converts character steps into pixels as amount times (character height plus
                // vertical spacing) for the current screen mode; with height 16 and spacing 2,
                // scrolling up by 1 moves the image 18 pixels up.
                table.setPositionY(table.getPositionY() - (amount * (CHARA_HEIGHT_LIUST53[propdata.getScreenMode()] + CHARA_V_SPACE_LIUST53[propdata.getScreenMode()])));
                break;
            case 2:
                table.setPositionY(table.getPositionY() + (amount * (CHARA_HEIGHT_LIUST53[propdata.getScreenMode()] + CHARA_V_SPACE_LIUST53[propdata.getScreenMode()])));
                break;
            case 3:
                // Left lowers X and right raises X by amount times (character width plus
                // horizontal spacing) for the screen mode.
                table.setPositionX(table.getPositionX() - (amount * (CHARA_WIDTH_LIUST53[propdata.getScreenMode()] + CHARA_H_SPACE_LIUST53[propdata.getScreenMode()])));
                break;
            case 4:
                table.setPositionX(table.getPositionX() + (amount * (CHARA_WIDTH_LIUST53[propdata.getScreenMode()] + CHARA_H_SPACE_LIUST53[propdata.getScreenMode()])));
                break;
        }
        // The image is redrawn at its new position in the current window, using its original size
        // and data.
        drawImage(table.getPositionX(), table.getPositionY(), table.getOriginalWidth(), table.getOriginalHeight(), table.getImagedata(), currentWindow);
    }

}
