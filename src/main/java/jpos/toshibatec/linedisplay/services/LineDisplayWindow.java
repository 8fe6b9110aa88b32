/*
 * Models one window of a line display. It holds a character grid of window size, a viewport that
 * shows part of that grid at a scroll offset, and a marquee frame of viewport size built from the
 * grid. Writes go into windowData, an updateViewport method copies the visible slice into
 * viewData, and updateDeviceViewData or its dot and marquee counterparts copy that slice into the
 * caller's device grid at the viewport's device position, clipped to the device size. Method
 * families with LIUST53, LIUWD111 or LIUSTC10 in their names keep a parallel grid in step
 * (attribute objects, a dot grid, or two-byte character flags) through the same write, scroll,
 * clear and copy steps. A pending cursor moves during writes and updateWindowCursor commits it.
 * rows and columns bound scrolling, marquee walks and cursor calculation, and they are set only by
 * initializeJavaPOSProperties, so it must run before those methods.
 */
package jpos.toshibatec.linedisplay.services;

import java.util.Hashtable;

import jpos.JposConst;
import jpos.JposException;
import jpos.LineDisplayConst;
import jpos.toshibatec.linedisplay.propdata.LineDisplayPropData;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Implements the constant interfaces so that codes such as JPOS_E_ILLEGAL can be used unqualified.
 * No method here is synchronized, so callers must keep calls on one window in order themselves.
 */
public class LineDisplayWindow implements JposConst, LineDisplayConst, LineDisplayServiceConst {
    private static Log logger = LogFactory.getLog(LineDisplayService.class);

    /**
     * Number identifying this window, set once by the constructor and returned by getWindowNumber.
     */
    private int    windowNo;

    /**
     * Size of the full window buffer, fixed at construction. Every window-sized grid below is
     * allocated at this size, and initializeJavaPOSProperties copies it into rows and columns.
     */
    private int     windowHeight;
    private int     windowWidth;
    /**
     * Full window contents, one char per cell, space when empty. The move methods swap whole row
     * arrays, so a row reference taken from here before a scroll may no longer be the row at that
     * index afterwards.
     */
    private char[][]  windowData;
    /**
     * Scroll offset of the viewport inside the window. setViewportStartRow and
     * setViewportStartColumn clamp it so the viewport stays inside the window.
     */
    private int     viewportStartRow;
    private int     viewportStartColumn;
    /**
     * Per-cell attribute objects used by the LIUST53 methods. The move, viewport and marquee
     * methods share these objects by reference instead of copying them.
     */
    private LIUST53CharaAttr[][]  windowAttr;

    /**
     * Where the viewport's top-left cell sits on the device grid. The device copy methods and the
     * device cursor getters add these values to window-relative positions.
     */
    private int      viewportRow;
    private int      viewportColumn;
    private int      viewportHeight;
    private int      viewportWidth;
    /**
     * Visible slice of windowData. The updateViewport methods fill it, and getDisplayData, the
     * Kanji string builders and updateDeviceViewData read it.
     */
    private char[][]  viewData;
    /**
     * Images added through addViewImage, keyed by Integer values counted up from nextImageKey.
     * ClearWindowForLIUST53 replaces the table and restarts the count at 0.
     */
    private Hashtable viewImageTable;
    private int       nextImageKey;
    private LIUST53CharaAttr[][]  viewAttr;

    /**
     * Marquee frame of viewport size, filled from windowData by the walk or place methods. Its
     * start position, unlike viewportStartRow, is never clamped and may be negative or past the
     * window edge.
     */
    private char[][]  marqueeViewData;
    private int       marqueeViewStartRow;
    private int       marqueeViewStartColumn;
    private LIUST53CharaAttr[][]  marqueeViewAttr;

    /**
     * Pending cursor position that write helpers move. updateWindowCursor copies it into cursorRow
     * and cursorColumn.
     */
    private int    tmpCursorRow;
    private int    tmpCursorColumn;
    /**
     * Char grids at window and viewport size for the dot and LIUWD111 methods. They are written,
     * scrolled and copied in step with windowData and viewData.
     */
    private char[][] dotWindowData;
    private char[][] dotViewData;

    /**
     * Chars from which updateWindowDataLIUSTC10 packs codes into 0x4 cells. It is indexed by the
     * same offset as that method's dataArray, so updataKanjiString must first be given text
     * aligned with the data.
     */
    private char[]            KanjiString; 
    /**
     * Per-cell flags for the LIUSTC10 methods. The top four bits are 0x1 for a single-byte cell,
     * 0x2 for the first byte of a pair, and 0x3, 0x4 or 0x5 for its second byte; 0 means an empty
     * cell. A 0x4 cell also carries a packed code in its low 16 bits.
     */
    private int[][]           KanjiDataAttr; 
    /**
     * View and marquee counterparts of KanjiDataAttr. A top nibble of 0xF marks a cell whose low
     * 16 bits are appended after it as two extra chars when display strings are built.
     */
    private int[][]           KanjiViewPortDataAttr;
    private int[][]           marqueeKanjiViewDataAttr;

    /**
     * JavaPOS property mirrors. rows and columns stay 0 until initializeJavaPOSProperties copies
     * the window size into them; until then the scroll, walk and cursor-calculation loops bounded
     * by them do nothing.
     */
    private int    rows;
    private int    columns;
    private int    cursorRow;
    private int    cursorColumn;
    private int    cursorType;
    private boolean cursorUpdate;
    private int    marqueeType;
    private int    marqueeFormat;
    private int    marqueeUnitWait;
    private int    marqueeRepeatWait;
    private int    interCharacterWait;

    /**
     * Allocates every grid at its size, fills the char grids with spaces and the flag grids with
     * 0, and gives each attribute cell its own new object so that an in-place reset of one cell
     * does not affect another. rows and columns are left at 0 here.
     */
    public LineDisplayWindow ( 
        int            viewportRow,
        int            viewportColumn,
        int            viewportHeight,
        int            viewportWidth,
        int            windowHeight,
        int            windowWidth,
        int            windowNo,
        LineDisplayPropData data) throws Exception {

        this.windowNo = windowNo;
        // ViewPort Data
        this.viewportRow = viewportRow;
        this.viewportColumn = viewportColumn;
        this.viewportHeight = viewportHeight;
        this.viewportWidth = viewportWidth;
        viewData = new char[this.viewportHeight][this.viewportWidth];
        KanjiViewPortDataAttr = new int[this.viewportHeight][this.viewportWidth];
        dotViewData = new char[this.viewportHeight][this.viewportWidth];
        
        for(int i = 0; i < viewData.length; i++){
            for(int j = 0; j < viewData[0].length; j++){
                viewData[i][j] = ' ';
                KanjiViewPortDataAttr[i][j] = 0;
                dotViewData[i][j] = ' ';
            }
        }

        // Window Data
        this.windowHeight = windowHeight;
        this.windowWidth = windowWidth;
        windowData = new char[this.windowHeight][this.windowWidth];
        KanjiDataAttr = new int[this.windowHeight][this.windowWidth];
        dotWindowData = new char[this.windowHeight][this.windowWidth];
        for(int i = 0; i < windowData.length; i++){
            for(int j = 0; j < windowData[0].length; j++){
                windowData[i][j] = ' ';
		KanjiDataAttr[i][j] = 0;
                dotWindowData[i][j] = ' ';
            }
        }

        // Marquee ViewPort Data
        marqueeViewData = new char[this.viewportHeight][this.viewportWidth];
        marqueeKanjiViewDataAttr = new int[this.viewportHeight][this.viewportWidth];
        for(int i = 0; i < marqueeViewData.length; i++){
            for(int j = 0; j < marqueeViewData[0].length; j++){
                marqueeViewData[i][j] = ' ';
                marqueeKanjiViewDataAttr[i][j] = 0;
            }
        }
        
        // Marquee ViewPort Start Position
        marqueeViewStartRow = 0;
        marqueeViewStartColumn = 0;
        
        // ViewPort Start Position
        viewportStartRow = 0;
        viewportStartColumn = 0;

        cursorRow = 0;
        cursorColumn = 0;

        tmpCursorRow = 0;
        tmpCursorColumn = 0;

        viewImageTable = new Hashtable();
        nextImageKey = 0;

        windowAttr = new LIUST53CharaAttr[this.windowHeight][this.windowWidth];
        for(int i=0; i < windowAttr.length; i++){
            for(int j=0; j < windowAttr[0].length; j++){
                 windowAttr[i][j] = new LIUST53CharaAttr();
            }
        }
        // viewAttr and marqueeViewAttr start with their own objects. updateViewportForLIUST53 and
        // the LIUST53 marquee methods later point their cells at window cells.
        viewAttr = new LIUST53CharaAttr[this.viewportHeight][this.viewportWidth];
        marqueeViewAttr = new LIUST53CharaAttr[this.viewportHeight][this.viewportWidth];
        for(int i=0; i < this.viewportHeight; i++){
            for(int j=0; j < this.viewportWidth; j++){
                 viewAttr[i][j] = new LIUST53CharaAttr();
                 marqueeViewAttr[i][j] = new LIUST53CharaAttr();
            }
        }
    }

    // Initial Window related JavaPOS properties
    protected LineDisplayPropData 
        initializeJavaPOSProperties ( LineDisplayPropData data ) throws Exception {
        
        // Resets the property mirrors to defaults, taking rows and columns from the window size,
        // then writes them all into the given data object and returns that same object. The
        // pending cursor and the scroll offsets keep their values.
        rows = windowHeight;
        columns = windowWidth;
        cursorRow = 0;
        cursorColumn = 0;
        cursorType = 0;
        cursorUpdate = true;
        marqueeType = 0;
        marqueeFormat = 0;
        marqueeUnitWait = 0;
        marqueeRepeatWait = 0;
        interCharacterWait = 0;

        // JavaPOSのプロパティデータの更新
        LineDisplayPropData propdata = data;

        propdata.setRows(rows);
        propdata.setColumns(columns);
        propdata.setCursorRow(cursorRow);
        propdata.setCursorColumn(cursorColumn);
        propdata.setCursorType(cursorType);
        propdata.setCursorUpdate(cursorUpdate);
        propdata.setMarqueeType(marqueeType);
        propdata.setMarqueeFormat(marqueeFormat);
        propdata.setMarqueeUnitWait(marqueeUnitWait);
        propdata.setMarqueeRepeatWait(marqueeRepeatWait);
        propdata.setInterCharacterWait(interCharacterWait);
        return propdata;
    }

    protected LineDisplayPropData 
        sendJavaPOSProperties ( LineDisplayPropData data ) throws Exception {

        // Pushes the current mirror values into data without resetting them, and returns the same
        // object it was given.
        LineDisplayPropData propdata = data;

        propdata.setRows(rows);
        propdata.setColumns(columns);
        propdata.setCursorRow(cursorRow);
        propdata.setCursorColumn(cursorColumn);
        propdata.setCursorType(cursorType);
        propdata.setCursorUpdate(cursorUpdate);
        propdata.setMarqueeType(marqueeType);
        propdata.setMarqueeFormat(marqueeFormat);
        propdata.setMarqueeUnitWait(marqueeUnitWait);
        propdata.setMarqueeRepeatWait(marqueeRepeatWait);
        propdata.setInterCharacterWait(interCharacterWait);
        return propdata;
    }

    // Property : MarqueeType 
    protected void setMarqueeType ( int marqueeType ) throws Exception {
        this.marqueeType = marqueeType;
    }
    protected int getMarqueeType () throws Exception {
        return marqueeType;
    }

    // Property : MarqueeFormat 
    protected void setMarqueeFormat ( int marqueeFormat ) throws Exception {
        this.marqueeFormat = marqueeFormat;
    }
    protected int getMarqueeFormat () throws Exception {
        return marqueeFormat;
    }

    // Property : MarqueeWait (MarqueeUnitWait)
    protected void setMarqueeUnitWait ( int marqueeUnitWait ) throws Exception {
        this.marqueeUnitWait = marqueeUnitWait;
    }
    protected int getMarqueeUnitWait () throws Exception {
        return marqueeUnitWait;
    }

    // Property : MarqueeRepeatWait
    protected void setMarqueeRepeatWait ( int marqueeRepeatWait ) throws Exception {
        this.marqueeRepeatWait = marqueeRepeatWait;
    }
    protected int getMarqueeRepeatWait () throws Exception {
        return marqueeRepeatWait;
    }

    // Cursor Handling related to Window
    protected void updateWindowCursor () throws Exception{
        // Commits the pending cursor. Writers move tmpCursorRow and tmpCursorColumn while placing
        // text, then call this to make that position the reported cursor.
        cursorRow = tmpCursorRow;
        cursorColumn = tmpCursorColumn;
    }
    protected int getDeviceCursorRow () throws Exception{
        // The device row is the viewport's device row plus the window cursor row. For example,
        // viewportRow 1 with cursorRow 0 gives device row 1.
        return viewportRow + cursorRow;
    }
    protected int getDeviceCursorColumn () throws Exception{
        return viewportColumn + cursorColumn;
    }
    protected int getTmpDeviceCursorRow () throws Exception{
        // Same sum as the committed getters, applied to the pending cursor.
        return viewportRow + tmpCursorRow;
    }
    protected int getTmpDeviceCursorColumn () throws Exception{
        return viewportColumn + tmpCursorColumn;
    }
    protected void updateWindowTmpCursor ( int tmpCursorRow, int tmpCursorColumn ) throws Exception{
        this.tmpCursorRow = tmpCursorRow;
        this.tmpCursorColumn = tmpCursorColumn;
    }
    protected void setTmpCursorRow ( int tmpCursorRow ) throws Exception{
        this.tmpCursorRow = tmpCursorRow;
    }
    protected int getTmpCursorRow () throws Exception{
        return tmpCursorRow;
    }
    protected void setTmpCursorColumn ( int tmpCursorColumn ) throws Exception{
        this.tmpCursorColumn = tmpCursorColumn;
    }
    protected int getTmpCursorColumn () throws Exception{
        return tmpCursorColumn;
    }
    protected void setCursorRow ( int cursorRow ) throws Exception{
        this.cursorRow = cursorRow;
    }
    protected int getCursorRow () throws Exception{
        return cursorRow;
    }
    protected void setCursorColumn ( int cursorColumn ) throws Exception{
        this.cursorColumn = cursorColumn;
    }
    protected int getCursorColumn (){
        return cursorColumn;
    }
    protected void setCursorUpdate ( boolean cursorUpdate ) throws Exception{
        this.cursorUpdate = cursorUpdate;
    }
    protected boolean getCursorUpdate (){
        return cursorUpdate;
    }
    protected int getNextTmpCursorRow ( int curTmpCursorRow ){
        int tmpRow;
        // Next row for the pending cursor, held at the last row. With rows 2, 0 gives 1 and 1
        // stays 1. Before initializeJavaPOSProperties rows is 0, so the input comes back
        // unchanged.
        if ( curTmpCursorRow < (rows - 1) ) {
            tmpRow = curTmpCursorRow + 1;
        } else {
            tmpRow = curTmpCursorRow;
        }
        return tmpRow;
    }
    protected void setCursorType (int type){
        this.cursorType = type;
    }
    protected int getCursorType (){
        return this.cursorType;
    }
    

    // Window Related Methods
    protected int getWindowRows () {
        return rows;
    }
    protected int getWindowColumns () {
        return columns;
    }
    protected char[][] getWindowData () {
        // Returns the live array, not a copy, so changes made by the caller show up in the window.
        // The other grid and attribute getters behave the same way.
        return windowData;
    }
    protected char[][] getDotWindowData () {
        return dotWindowData;
    }
    protected int getViewportStartRow (){
        return viewportStartRow;
    }
    protected void setViewportStartRow ( int row ) throws Exception{
        // Clamps the offset so the viewport stays inside the window. With windowHeight 4 and
        // viewportHeight 2, -1 gives 0, 1 stays 1, and 3 gives 2 because 3 + 2 exceeds 4.
        if ( row <= 0 ) {
            viewportStartRow = 0;
        } else if ( (row + viewportHeight) <= windowHeight ){
            viewportStartRow = row;
        } else {
            viewportStartRow = windowHeight - viewportHeight;
        }
    }
    protected int getViewportStartColumn (){
        return viewportStartColumn;
    }
    protected void setViewportStartColumn ( int column ) throws Exception{
        // Same clamping for columns. With windowWidth 40 and viewportWidth 20, 25 becomes 20.
        if ( column <= 0 ) {
            viewportStartColumn = 0;
        } else if ( (column + viewportWidth) <= windowWidth ){
            viewportStartColumn = column;
        } else {
            viewportStartColumn = windowWidth - viewportWidth;
        }
    }
    protected int getViewportRow (){
        return viewportRow;
    }
    protected int getViewportColumn (){
        return viewportColumn;
    }
    protected int getViewportHeight (){
        return viewportHeight;
    }
    protected int getViewportWidth (){
        return viewportWidth;
    }
    protected char[][] getViewportData (){
        return viewData;
    }
    protected void updateWindowData ( int row, int column, char[] dataArray ) throws Exception{
        // Copies dataArray into row starting at column, with no clipping. A span past the row end
        // throws ArrayIndexOutOfBoundsException to the caller after the cells before it have been
        // written.
        char[] outputData = dataArray;
        logger.debug("updateWindowData : (Data = " + (new String(dataArray)) 
                     + ", chrLength = " + outputData.length
                     + ", row = " + row + " | column = " + column);
        for(int i = 0; i < outputData.length; i++){
            windowData[row][column + i] = outputData[i];
        }
    }
    protected void updateDotWindowData ( int row, int column, char[] dataArray ) throws Exception{
        // Dot-grid counterpart of updateWindowData, with the same copy order and the same bounds
        // behaviour.
        char[] outputData = dataArray;
        logger.debug("updateDotWindowData : (Data = " + (new String(dataArray)) 
                     + ", chrLength = " + outputData.length
                     + ", row = " + row + " | column = " + column);
        for(int i = 0; i < outputData.length; i++){
            dotWindowData[row][column + i] = outputData[i];
        }
    }
    protected void updateViewport () throws Exception{
        // Refreshes the viewport from the window at the current scroll offset. It must run after
        // window writes or scrolls and before viewData is read. Example: offset column 3 and width
        // 4 give view columns 0..3 = window columns 3..6.
        for(int i = 0; i < viewData.length; i++){
            for(int j = 0; j < viewData[0].length; j++){
                viewData[i][j] = windowData[i + viewportStartRow][j + viewportStartColumn];
            }
        }
    }
    protected void updateViewportForLIUST53 () throws Exception{
        for(int i = 0; i < viewData.length; i++){
            for(int j = 0; j < viewData[0].length; j++){
                viewData[i][j] = windowData[i + viewportStartRow][j + viewportStartColumn];
                // Points each viewAttr cell at the window's attribute object itself. The two
                // arrays then share objects, so an in-place reset through either one shows in
                // both.
                viewAttr[i][j] = windowAttr[i + viewportStartRow][j + viewportStartColumn];
            }
        }
    }
    protected void updateDotViewport () throws Exception{
        // Dot-grid counterpart of updateViewport at the same scroll offset.
        for(int i = 0; i < dotViewData.length; i++){
            for(int j = 0; j < dotViewData[0].length; j++){
                dotViewData[i][j] = dotWindowData[i + viewportStartRow][j + viewportStartColumn];
            }
        }
    }
    protected char[][] updateDeviceViewData ( char[][] deviceData, LineDisplayPropData propdata ) throws JposException {
        // Copies the viewport into the caller's device grid at (viewportRow, viewportColumn) and
        // returns the same array it was given. The copy is clipped to the device size read from
        // propdata.
        char[][] dData = deviceData;
        try {
            LineDisplayPropData pData = propdata;
            int m = 0, n =0, rC = 0, cC = 0;

            // A viewport starting at or beyond the device edge is rejected. The JposException
            // thrown here is caught by the catch below, so the caller gets the wrapping "internal
            // error" exception with this one as its cause.
            if ( viewportRow >= pData.getDeviceRows()
                 || viewportColumn >= pData.getDeviceColumns() ) {
                logger.error("updateDeviceViewData()[JPOS_E_ILLEGAL] : out of region.");
                JposException ex = new JposException(JPOS_E_ILLEGAL, "out of region.");
                throw ex;
            }
            
            // Rows to copy are the smaller of viewportHeight and the device rows left below
            // viewportRow. Example: device 2 rows, viewportRow 1, height 2 gives rC 1, so only
            // view row 0 lands on device row 1. Columns are found the same way.
            if ( (pData.getDeviceRows() - viewportRow) > viewportHeight ){
                rC =  viewportHeight;
            } else {
                rC = (pData.getDeviceRows() - viewportRow);
            }

            if ( (pData.getDeviceColumns() - viewportColumn) > viewportWidth ){
                cC =  viewportWidth;
            } else {
                cC = (pData.getDeviceColumns() - viewportColumn);
            }
            
            for ( m = 0; m < rC; m++ ) { 
                for ( n = 0; n < cC; n++ ) {                
                    dData[(viewportRow + m)][(viewportColumn + n)] = viewData[m][n];
                }
            }
        } catch ( Exception e ) {
            logger.error("updateDeviceViewData() Exception:" + e);
            JposException ex = new JposException(JPOS_E_ILLEGAL, "internal error.", e);
            throw ex;
        }
        return dData;
    }
    protected char[][] updateDeviceDotViewData ( char[][] deviceData, LineDisplayPropData propdata ) throws JposException {
        // Same clipped copy as updateDeviceViewData for the dot viewport, with the same region
        // check and exception wrapping.
        char[][] dData = deviceData;
        try {
            LineDisplayPropData pData = propdata;
            int m = 0, n =0, rC = 0, cC = 0;

            if ( viewportRow >= pData.getDeviceRows()
                 || viewportColumn >= pData.getDeviceColumns() ) {
                logger.error("updateDeviceViewData()[JPOS_E_ILLEGAL] : out of region.");
                JposException ex = new JposException(JPOS_E_ILLEGAL, "out of region.");
                throw ex;
            }
            
            if ( (pData.getDeviceRows() - viewportRow) > viewportHeight ){
                rC =  viewportHeight;
            } else {
                rC = (pData.getDeviceRows() - viewportRow);
            }

            if ( (pData.getDeviceColumns() - viewportColumn) > viewportWidth ){
                cC =  viewportWidth;
            } else {
                cC = (pData.getDeviceColumns() - viewportColumn);
            }
            
            for ( m = 0; m < rC; m++ ) { 
                for ( n = 0; n < cC; n++ ) {                
                    dData[(viewportRow + m)][(viewportColumn + n)] = dotViewData[m][n];
                }
            }
        } catch ( Exception e ) {
            logger.error("updateDeviceViewData() Exception:" + e);
            JposException ex = new JposException(JPOS_E_ILLEGAL, "internal error.", e);
            throw ex;
        }
        return dData;
    }
    protected void ClearWindow () throws Exception{
        // ViewPort data clear
        for(int i = 0; i < viewData.length; i++){
            for(int j = 0; j < viewData[0].length; j++){
                viewData[i][j] = ' ';
                KanjiViewPortDataAttr[i][j] = 0;
            }
        }

        // Window data clear
        for(int i = 0; i < windowData.length; i++){
            for(int j = 0; j < windowData[0].length; j++){
                windowData[i][j] = ' ';
                KanjiDataAttr[i][j] = 0;
            }
        }

        // Window Cursor clear
        cursorRow = 0;
        cursorColumn = 0;
        tmpCursorRow = 0;
        tmpCursorColumn = 0;
        
        // ViewPort Start Position clear
        viewportStartRow = 0;
        viewportStartColumn = 0;
    }
    protected void ClearWindowForLIUST53 () throws Exception{
        // Resets attributes in place instead of replacing them, so view cells that alias window
        // cells are cleared through both arrays. It also drops all images and restarts image keys
        // at 0. The two-byte flags are not cleared.
        for(int i = 0; i < viewData.length; i++){
            for(int j = 0; j < viewData[0].length; j++){
                viewData[i][j] = ' ';
                viewAttr[i][j].resetAttribute();
            }
        }
        
        // Window data clear
        for(int i = 0; i < windowData.length; i++){
            for(int j = 0; j < windowData[0].length; j++){
                windowData[i][j] = ' ';
                windowAttr[i][j].resetAttribute();
            }
        }
        
        // Window Cursor clear
        cursorRow = 0;
        cursorColumn = 0;
        tmpCursorRow = 0;
        tmpCursorColumn = 0;
        
        // ViewPort Start Position clear
        viewportStartRow = 0;
        viewportStartColumn = 0;

        viewImageTable = null;
        viewImageTable = new Hashtable();
        nextImageKey = 0;
    }

    protected void ClearWindowForLIUWD111 () throws Exception{
        // ViewPort data clear
        for(int i = 0; i < viewData.length; i++){
            // Blanks the dot grids together with the char grids. Two-byte flags and attribute
            // objects are not touched.
            for(int j = 0; j < viewData[0].length; j++){
                viewData[i][j] = ' ';
                dotViewData[i][j] = ' ';
            }
        }

        // Window data clear
        for(int i = 0; i < windowData.length; i++){
            for(int j = 0; j < windowData[0].length; j++){
                windowData[i][j] = ' ';
                dotWindowData[i][j] = ' ';
            }
        }

        // Window Cursor clear
        cursorRow = 0;
        cursorColumn = 0;
        tmpCursorRow = 0;
        tmpCursorColumn = 0;
        
        // ViewPort Start Position clear
        viewportStartRow = 0;
        viewportStartColumn = 0;
    }
    
    //  表示ウィンドウ内のデータのスクロールを行う。
    //   direction 方向
    protected void moveWindowData ( int direction, int units ) throws Exception{
        // Scrolls windowData by units in direction 1 up, 2 down, 3 left or 4 right; any other
        // direction does nothing. Exceptions are only logged, so a failed move can leave the
        // window partly shifted.
        int m ,n;
        try {
            switch (direction){
                case 1:    // up
                    // Up swaps row references: row m takes row m+units, and the last units rows
                    // get fresh blank arrays, so no two rows share an array afterwards. With rows
                    // 4 and units 1 the rows become old 1, 2, 3 and a blank row. With units >=
                    // rows every row becomes blank.
                    for(m = 0; m < rows; m++){
                        windowData[m] = (m < (rows - units)) ? windowData[m + units] : createWhiteSpaceChars(columns);
                    }
                    break;

                case 2:    // down
                    // Down walks from the bottom so each source row is read before it is replaced,
                    // then gives the top units rows new blank arrays. With units above rows the
                    // blanking loop runs past the last row after blanking them all, and the
                    // exception is only logged.
                    for(m = (rows - 1); m >= units; m--){
                        windowData[m] = windowData[m - units];
                    }
                    for(m = 0; m < units; m++){
                        windowData[m] = createWhiteSpaceChars(columns);
                    }
                    break;

                case 3:    // left
                    // Left shifts within each row in ascending order, so column n+units is read
                    // before it is overwritten. The last units columns become spaces, so "abcde"
                    // with units 2 becomes "cde  ".
                    for(m = 0; m < rows; m++){
                        for(n = 0; n < columns; n++){
                            windowData[m][n] = (n < (columns - units)) ? windowData[m][n + units] : ' ';
                        }
                    }
                    break;

                case 4:    // right
                    // Right runs in descending order for the same reason, so "abcde" with units 2
                    // becomes "  abc".
                    for(m = 0; m < rows; m++){
                        for(n = (columns - 1); n >= units; n--){
                            windowData[m][n] = windowData[m][n - units];
                        }
                        for(n = 0; n < units; n++){
                            windowData[m][n] = ' ';
                        }
                    }
                    break;
                
                default:
                    break;
            }
        } catch ( Exception e ){
            logger.error("moveWindowData(direction=" + direction + ", units=" + units + ") Exception : "+ e);
        }
    }
    
    //  表示ウィンドウ内のデータのスクロールを行う。(LIUST-53用)
    //   direction 方向
    protected void moveWindowDataForLIUST53 ( int direction, int units ) throws Exception{
        // Same scroll as moveWindowData, with attribute objects moved by reference alongside the
        // chars. Cells scrolled in get new objects, never ones still held by another cell.
        int m ,n;
        try {
            switch (direction){
                case 1:    // up
                    for(m = 0; m < rows; m++){
                        windowData[m] = (m < (rows - units)) ? windowData[m + units] : createWhiteSpaceChars(columns);
                        // Vacated bottom rows get a new array of nulls here, which the following
                        // check fills with new objects so that no null attribute remains.
                        windowAttr[m] = (m < (rows - units)) ? windowAttr[m + units] : new LIUST53CharaAttr[columns];
                        if (m >= (rows - units)) {
                            for(int i = 0; i < windowAttr[m].length; i++){
                                windowAttr[m][i] = new LIUST53CharaAttr();
                            }
                        }
                    }
                    break;

                case 2:    // down
                    for(m = (rows - 1); m >= units; m--){
                        windowData[m] = windowData[m - units];
                        windowAttr[m] = windowAttr[m - units];
                    }
                    for(m = 0; m < units; m++){
                        windowData[m] = createWhiteSpaceChars(columns);
                        windowAttr[m] = new LIUST53CharaAttr[columns];
                        for(int i = 0; i < windowAttr[m].length; i++){
                            windowAttr[m][i] = new LIUST53CharaAttr();
                        }
                    }
                    break;

                case 3:    // left
                    for(m = 0; m < rows; m++){
                        for(n = 0; n < columns; n++){
                            windowData[m][n] = (n < (columns - units)) ? windowData[m][n + units] : ' ';
                            windowAttr[m][n] = (n < (columns - units)) ? windowAttr[m][n+units]   : new LIUST53CharaAttr();
                        }
                    }
                    break;

                case 4:    // right
                    for(m = 0; m < rows; m++){
                        for(n = (columns - 1); n >= units; n--){
                            windowData[m][n] = windowData[m][n - units];
                            windowAttr[m][n] = windowAttr[m][n - units];
                        }
                        for(n = 0; n < units; n++){
                            windowData[m][n] = ' ';
                            windowAttr[m][n] = new LIUST53CharaAttr();
                        }
                    }
                    break;
                
                default:
                    break;
            }
        } catch ( Exception e ){
            logger.error("moveWindowData(direction=" + direction + ", units=" + units + ") Exception : "+ e);
        }
    }
    
    //  表示ウィンドウ内のデータのスクロールを行う。(LIUWD-111用)
    //   direction 方向
    protected void moveWindowDataForLIUWD111 ( int direction, int units ) throws Exception{
        // Same scroll as moveWindowData, applied to windowData and dotWindowData together so both
        // grids keep the same cell alignment.
        int m ,n;

        try {
            switch (direction){
                case 1:    // up
                    for(m = 0; m < rows; m++){
                        windowData[m] = (m < (rows - units)) ? windowData[m + units] : createWhiteSpaceChars(columns);
                        dotWindowData[m] = (m < (rows - units)) ? dotWindowData[m + units] : createWhiteSpaceChars(columns);
                    }
                    break;

                case 2:    // down
                    for(m = (rows - 1); m >= units; m--){
                        windowData[m] = windowData[m - units];
                        dotWindowData[m] = dotWindowData[m - units];
                    }
                    for(m = 0; m < units; m++){
                        windowData[m] = createWhiteSpaceChars(columns);
                        dotWindowData[m] = createWhiteSpaceChars(columns);
                    }
                    break;

                case 3:    // left
                    for(m = 0; m < rows; m++){
                        for(n = 0; n < columns; n++){
                            windowData[m][n] = (n < (columns - units)) ? windowData[m][n + units] : ' ';
                            dotWindowData[m][n] = (n < (columns - units)) ? dotWindowData[m][n + units] : ' ';
                        }
                    }
                    break;

                case 4:    // right
                    for(m = 0; m < rows; m++){
                        for(n = (columns - 1); n >= units; n--){
                            windowData[m][n] = windowData[m][n - units];
                            dotWindowData[m][n] = dotWindowData[m][n - units];
                        }
                        for(n = 0; n < units; n++){
                            windowData[m][n] = ' ';
                            dotWindowData[m][n] = ' ';
                        }
                    }
                    break;
                
                default:
                    break;
            }
        } catch ( Exception e ){
            logger.error("moveWindowData(direction=" + direction + ", units=" + units + ") Exception : "+ e);
        }
    }

    private char[] createWhiteSpaceChars ( int chrLength )
        throws Exception {
        // Returns a new space-filled array on each call, so rows placed by the moves never share
        // storage. A length of 0 gives an empty array.
        char[] createdChars = new char[chrLength];
        for(int i = 0; i < chrLength; i++){
            createdChars[i] = ' ';
        }
        return createdChars;
    }

    // 表示ウィンドウのspecified 分のデータを通信用の文字列にして返す。
    protected String getDisplayData ( int size ) throws Exception {
        // Returns the viewport chars on the pending cursor row covering window columns
        // tmpCursorColumn up to tmpCursorColumn+size-1, clipped to the viewport. A cursor row
        // outside the viewport gives "". Indices into viewData are window columns minus
        // viewportStartColumn.
        logger.debug("getDisplayData() size=" + size);
        String displayData = "";
        
        try {
            int cursorColumnPos = tmpCursorColumn;
            int endPos = (tmpCursorColumn + size);
            if ( tmpCursorRow >= viewportStartRow
                 && tmpCursorRow < (viewportStartRow + viewportHeight) ){

                // For a span starting left of the viewport, text starts at view column 0. With
                // viewport start 5, width 10, cursor 3 and size 4, endPos is 7, so view columns 0
                // and 1 (window 5 and 6) are returned.
                if ( cursorColumnPos < viewportStartColumn ) {
                    if ( endPos <= viewportStartColumn ) {  // 表示対象範囲外
                        displayData = "";
                    } else if ( endPos > viewportStartColumn
                                && endPos <= (viewportStartColumn + viewportWidth) ){
                        for(int i = 0; i < (endPos - viewportStartColumn); i++){
                            displayData = displayData + String.valueOf(viewData[(tmpCursorRow - viewportStartRow)][i]);
                        }
                    } else if ( endPos > (viewportStartColumn + viewportWidth) ){
                        for(int i = 0; i < viewportWidth; i++){
                            displayData = displayData + String.valueOf(viewData[(tmpCursorRow - viewportStartRow)][i]);
                        }
                    }
                } else if ( cursorColumnPos >= viewportStartColumn
                            && cursorColumnPos < (viewportStartColumn + viewportWidth) ){
                    if ( endPos <= (viewportStartColumn + viewportWidth) ) {
                        for(int i = (cursorColumnPos - viewportStartColumn); i < (endPos - viewportStartColumn); i++){
                            displayData = displayData + String.valueOf(viewData[(tmpCursorRow - viewportStartRow)][i]);
                        }
                    } else if ( endPos > (viewportStartColumn + viewportWidth) ){
                        for(int i = (cursorColumnPos - viewportStartColumn); i < viewportWidth; i++){
                            displayData = displayData + String.valueOf(viewData[(tmpCursorRow - viewportStartRow)][i]);
                        }
                    }
                } else if ( cursorColumnPos > (viewportStartColumn + viewportWidth) ){   // 表示対象範囲外
                    for(int i = 0; i < size; i++){
                        displayData = displayData + "";
                    }
                }
            }
            logger.debug("displayData = " + displayData);
        } catch ( Exception e ) {
            logger.error("getDisplayData() Exception : " + e);
        }
        return displayData;
    }

    // Marquee ViewPort Start Position Handling related to Window
    protected void setMarqueeViewStartRow ( int row ) throws Exception{
        // The marquee start is stored as given. The walk methods blank cells outside the window;
        // the place methods treat the start as a step count whose meaning depends on marqueeType.
        this.marqueeViewStartRow = row;
    }
    protected int getMarqueeViewStartRow () throws Exception{
        return marqueeViewStartRow;
    }
    protected void setMarqueeViewStartColumn ( int column ) throws Exception{
        this.marqueeViewStartColumn = column;
    }
    protected int getMarqueeViewStartColumn () throws Exception{
        return marqueeViewStartColumn;
    }
    protected char[][] getMarqueeViewData () throws Exception{
        return marqueeViewData;
    }
    protected void updateMarqueeViewWalk () throws Exception{
        try {
            // Copies a viewport-sized frame whose top-left cell is the marquee start, blanking
            // cells outside the window. For example, width 20 at start column -5 gives five
            // spaces, then window columns 0..14. Before initializeJavaPOSProperties rows is 0, so
            // the frame is all spaces.
            for(int i = 0; i < marqueeViewData.length; i++){
                for(int j = 0; j < marqueeViewData[0].length; j++){
                    if ( ((marqueeViewStartRow + i) >= 0)
                         && ((marqueeViewStartRow + i) < rows) ){
                        if ( ((marqueeViewStartColumn + j) >= 0)
                             && ((marqueeViewStartColumn + j) < columns) ){
                            marqueeViewData[i][j] = windowData[i + marqueeViewStartRow][j + marqueeViewStartColumn];
                        } else {
                            marqueeViewData[i][j] = ' ';
                        }
                    } else {
                        marqueeViewData[i][j] = ' ';
                    }
                }
            }
        } catch ( Exception e ) {
            logger.error("updateMarqueeViewWalk() Exception : " + e);
        }
    }
    protected void updateMarqueeViewWalkForLIUST53 () throws Exception{
        try {
            // Same walk as updateMarqueeViewWalk. Cells inside the window alias the window's
            // attribute objects.
            for(int i = 0; i < marqueeViewData.length; i++){
                for(int j = 0; j < marqueeViewData[0].length; j++){
                    if ( ((marqueeViewStartRow + i) >= 0)
                         && ((marqueeViewStartRow + i) < rows) ){
                        if ( ((marqueeViewStartColumn + j) >= 0)
                             && ((marqueeViewStartColumn + j) < columns) ){
                            marqueeViewData[i][j] = windowData[i + marqueeViewStartRow][j + marqueeViewStartColumn];
                            marqueeViewAttr[i][j] = windowAttr[i + marqueeViewStartRow][j + marqueeViewStartColumn];
                        } else {
                            marqueeViewData[i][j] = ' ';
                            // A new cell, since the walk may have aliased this one to a window
                            // cell, whose attribute a reset would clear.
                            marqueeViewAttr[i][j] = new LIUST53CharaAttr();
                        }
                    } else {
                        marqueeViewData[i][j] = ' ';
                        marqueeViewAttr[i][j] = new LIUST53CharaAttr();
                    }
                }
            }
        } catch ( Exception e ) {
            logger.error("updateMarqueeViewWalk() Exception : " + e);
        }
    }
    protected void updateMarqueeViewPlace () throws Exception{
        try {
            // Builds the frame for one marquee step according to marqueeType (1 up, 2 down, 3
            // left, 4 right), so text enters from one edge and then slides. Indexes past the
            // window throw; the exception is only logged and the frame keeps what was already
            // written.
            for(int i = 0; i < marqueeViewData.length; i++){
                for(int j = 0; j < marqueeViewData[0].length; j++){
                    switch(marqueeType){
                        case 1:    // up
                            // Up, while entering: as long as the start row is below
                            // viewportHeight, frame rows 0..start come from window rows 0..start
                            // and the rest are blank. With height 2, start 0 shows row 0, start 1
                            // shows rows 0 and 1, and start 2 shows window rows 1 and 2.
                            if ( marqueeViewStartRow < viewportHeight ){
                                if ( i > marqueeViewStartRow ){
                                    marqueeViewData[i][j] = ' ';
                                } else {
                                    marqueeViewData[i][j] = windowData[i][j];
                                }
                            } else {
                                // Once sliding, each frame row comes from window row start+i-1.
                                // The exception is a one-row viewport with marqueeFormat 1, which
                                // reads window row start directly. The single & evaluates both
                                // tests.
                                marqueeViewData[i][j] = ( marqueeFormat == 1 
                                                          & viewportHeight == 1 )
                      ? windowData[marqueeViewStartRow + i][j]
                      : windowData[marqueeViewStartRow + i - 1][j];
                            }
                            break;

                        case 2:    // down
                            // Down: past rows - viewportHeight, leading frame rows go blank and
                            // the rest show the bottom window rows. With rows 4 and height 2,
                            // start 2 shows rows 2 and 3, start 3 shows a blank then row 3, and
                            // start 4 shows two blanks.
                            if ( marqueeViewStartRow > (rows - viewportHeight) ){
                                if ( i < (marqueeViewStartRow - (rows - viewportHeight)) ){
                                    marqueeViewData[i][j] = ' ';
                                } else {
                                    marqueeViewData[i][j] = windowData[(rows - viewportHeight) + i][j];
                                }
                            } else {
                                marqueeViewData[i][j] = windowData[marqueeViewStartRow + i][j];
                            }
                            break;

                        case 3:    // left
                            // Left works like up but across columns. With width 3, start 2 shows
                            // window columns 0..2 and start 3 shows columns 1..3.
                            if ( marqueeViewStartColumn < viewportWidth ){
                                if ( j > marqueeViewStartColumn ){
                                    marqueeViewData[i][j] = ' ';
                                } else {
                                    marqueeViewData[i][j] = windowData[i][j];
                                }
                            } else {
                                marqueeViewData[i][j] = windowData[i][(marqueeViewStartColumn - viewportWidth) + j + 1];
                            }
                            break;

                        case 4:    // right
                            // Right works like down but across columns. With columns 5 and width
                            // 3, start 3 shows one blank, then window columns 3 and 4.
                            if ( marqueeViewStartColumn > (columns - viewportWidth) ){
                                if ( j < (marqueeViewStartColumn - (columns - viewportWidth)) ){
                                    marqueeViewData[i][j] = ' ';
                                } else {
                                    marqueeViewData[i][j] = windowData[i][(columns - viewportWidth) + j];
                                }
                            } else {
                                marqueeViewData[i][j] = windowData[i][marqueeViewStartColumn + j];
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        } catch ( Exception e ) {
            logger.error("updateMarqueeViewPlace() Exception : " + e);
        }
    }
    protected void updateMarqueeViewPlaceForLIUST53 () throws Exception{
        try {
            // Same stepping as updateMarqueeViewPlace, with attribute objects aliased from the
            // window or newly created for blanks. Its up branch always reads row start+i-1 once
            // sliding, with no marqueeFormat case.
            for(int i = 0; i < marqueeViewData.length; i++){
                for(int j = 0; j < marqueeViewData[0].length; j++){
                    switch(marqueeType){
                        case 1:    // up
                            if ( marqueeViewStartRow < viewportHeight ){
                                if ( i > marqueeViewStartRow ){
                                    marqueeViewData[i][j] = ' ';
                                    marqueeViewAttr[i][j] = new LIUST53CharaAttr();
                                } else {
                                    marqueeViewData[i][j] = windowData[i][j];
                                    marqueeViewAttr[i][j] = windowAttr[i][j];
                                }
                            } else {
                                marqueeViewData[i][j] = windowData[marqueeViewStartRow + i - 1][j];
                                marqueeViewAttr[i][j] = windowAttr[marqueeViewStartRow + i - 1][j];
                            }
                            break;

                        case 2:    // down
                            if ( marqueeViewStartRow > (rows - viewportHeight) ){
                                if ( i < (marqueeViewStartRow - (rows - viewportHeight)) ){
                                    marqueeViewData[i][j] = ' ';
                                    marqueeViewAttr[i][j] = new LIUST53CharaAttr();
                                } else {
                                    marqueeViewData[i][j] = windowData[(rows - viewportHeight) + i][j];
                                    marqueeViewAttr[i][j] = windowAttr[(rows - viewportHeight) + i][j];
                                }
                            } else {
                                marqueeViewData[i][j] = windowData[marqueeViewStartRow + i][j];
                                marqueeViewAttr[i][j] = windowAttr[marqueeViewStartRow + i][j];
                            }
                            break;

                        case 3:    // left
                            if ( marqueeViewStartColumn < viewportWidth ){
                                if ( j > marqueeViewStartColumn ){
                                    marqueeViewData[i][j] = ' ';
                                    marqueeViewAttr[i][j] = new LIUST53CharaAttr();
                                } else {
                                    marqueeViewData[i][j] = windowData[i][j];
                                    marqueeViewAttr[i][j] = windowAttr[i][j];
                                }
                            } else {
                                marqueeViewData[i][j] = windowData[i][(marqueeViewStartColumn - viewportWidth) + j + 1];
                                marqueeViewAttr[i][j] = windowAttr[i][(marqueeViewStartColumn - viewportWidth) + j + 1];
                            }
                            break;

                        case 4:    // right
                            if ( marqueeViewStartColumn > (columns - viewportWidth) ){
                                if ( j < (marqueeViewStartColumn - (columns - viewportWidth)) ){
                                    marqueeViewData[i][j] = ' ';
                                    marqueeViewAttr[i][j] = new LIUST53CharaAttr();
                                } else {
                                    marqueeViewData[i][j] = windowData[i][(columns - viewportWidth) + j];
                                    marqueeViewAttr[i][j] = windowAttr[i][(columns - viewportWidth) + j];
                                }
                            } else {
                                marqueeViewData[i][j] = windowData[i][marqueeViewStartColumn + j];
                                marqueeViewAttr[i][j] = windowAttr[i][marqueeViewStartColumn + j];
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        } catch ( Exception e ) {
            logger.error("updateMarqueeViewPlace() Exception : " + e);
        }
    }
    protected char[][] updateDeviceMarqueeViewData ( char[][] deviceData, LineDisplayPropData propdata ) throws Exception{
        // Same clipped copy as updateDeviceViewData, for the marquee frame. Any failure, including
        // a viewport outside the device, is only logged, and the array comes back with whatever
        // had been copied.
        char[][] dData = deviceData;
        try {
            LineDisplayPropData pData = propdata;
            int m = 0, n =0, rC = 0, cC = 0;
            if ( viewportRow >= pData.getDeviceRows()
                 || viewportColumn >= pData.getDeviceColumns() ) {
                throw new Exception("out of range");
            }
            
            if ( (pData.getDeviceRows() - viewportRow) > viewportHeight ){
                rC =  viewportHeight;
            } else {
                rC = (pData.getDeviceRows() - viewportRow);
            }

            if ( (pData.getDeviceColumns() - viewportColumn) > viewportWidth ){
                cC =  viewportWidth;
            } else {
                cC = (pData.getDeviceColumns() - viewportColumn);
            }
            
            for ( m = 0; m < rC; m++ ) { 
                for ( n = 0; n < cC; n++ ) {                
                    dData[(viewportRow + m)][(viewportColumn + n)] = marqueeViewData[m][n];
                }
            }
        } catch ( Exception e ) {
            logger.error("updateDeviceMarqueeViewData() Exception : " + e);
        }
        return dData;
    }
    protected void clearMarqueeViewData () throws Exception{
        // Blanks the frame chars and clears their packed-code flags. The frame's attribute objects
        // are not touched.
        for(int i = 0; i < marqueeViewData.length; i++){
            for(int j = 0; j < marqueeViewData[0].length; j++){
                marqueeViewData[i][j] = ' ';
                marqueeKanjiViewDataAttr[i][j] = 0;
            }
        }
    }
    protected void clearMarqueeViewDataForLIUST53 () throws Exception{
        // Replaces each frame attribute with a new object instead of resetting it, because walk
        // and place may have pointed these cells at window objects. The two-byte flags are left
        // alone.
        for(int i = 0; i < marqueeViewData.length; i++){
            for(int j = 0; j < marqueeViewData[0].length; j++){
                marqueeViewData[i][j] = ' ';
                marqueeViewAttr[i][j] = new LIUST53CharaAttr();
            }
        }
    }


    // Property : Inter Character Wait (InterCharacterWait)
    protected void setInterCharacterWait ( int interCharacterWait ) throws Exception {
        this.interCharacterWait = interCharacterWait;
    }
    protected int getInterCharacterWait () {
        return interCharacterWait;
    }

    protected CursorPosition calculateCursorPositionWriteDevice ( int startRow, int startColumn, String remainedData ) throws Exception {
        // Simulates writing remainedData from (startRow, startColumn) one line at a time and
        // returns where the cursor would end; nothing is written. Empty data returns the start
        // position. On the last row a wrap resets the column to 0 without moving the row.
        CursorPosition cursorPos = new CursorPosition(startRow, startColumn);

        int inputDataLength = 0;
        int calculateRow = startRow;
        int calculateColumn = startColumn;
        String outputData = remainedData;
        String dataStr = "";
        try {
            if ( outputData.length() > 0 ) {
                do {
                    // A column equal to columns means the previous line is full, so the position
                    // wraps before more text is placed.
                    if ( calculateColumn == columns ) {
                        if ( calculateRow < (rows - 1) ){
                            ++calculateRow;
                        } else {
                            // Do not do anything
                        }
                        calculateColumn = 0;
                    }
                    
                    dataStr = "";
                    String dataStr2 = "";

                    // The overflow is the count of chars that do not fit in the rest of the line.
                    // With columns 20, rows 2, start (0,15) and 12 chars: the overflow is 7, the
                    // line takes 5 and the column becomes 20. The next pass wraps to (1,0); the
                    // overflow is now -13, so all 7 fit, giving (1,7).
                    inputDataLength = ( outputData.length() )
                    - ( columns - calculateColumn );
                    
                    if ( inputDataLength > 0 ) {
                        dataStr = outputData.substring( 0, (outputData.length() - inputDataLength) );
                        outputData = outputData.substring( (outputData.length() - inputDataLength), outputData.length() );
                    } else {
                        dataStr = outputData;
                        outputData = "";
                    }
                    
                    if ( inputDataLength > 0 ) {
                        calculateColumn = columns;
                    } else {
                        // An exact fit leaves the column equal to columns without wrapping: 5
                        // chars from (0,15) return (0,20).
                        calculateColumn = calculateColumn + dataStr.length();
                    }
                } while ( inputDataLength > 0 );
                cursorPos = new CursorPosition(calculateRow, calculateColumn);
            }
        } catch ( Exception e ) {
            logger.error("calculateCursorPositionWriteDevice() Exception : " + e);
        }
        return cursorPos;
    }

    public String getTeleTypeDisplayData ( int size, int row, int column )
        throws Exception {
        // Same clipping rules as getDisplayData, but for an explicit row and start column instead
        // of the pending cursor.
        String displayData = "";
        try {
            int cursorColumnPos = column;
            int endPos = (column + size);
            if ( row >= viewportStartRow
                 && row < (viewportStartRow + viewportHeight) ){

                if ( cursorColumnPos < viewportStartColumn ) {
                    if ( endPos <= viewportStartColumn ) {  // 表示対象範囲外
                        displayData = "";
                    } else if ( endPos > viewportStartColumn
                                && endPos <= (viewportStartColumn + viewportWidth) ){
                        for(int i = 0; i < (endPos - viewportStartColumn); i++){
                            displayData = displayData + String.valueOf(viewData[(row - viewportStartRow)][i]);
                        }
                    } else if ( endPos > (viewportStartColumn + viewportWidth) ){
                        for(int i = 0; i < viewportWidth; i++){
                            displayData = displayData + String.valueOf(viewData[(row - viewportStartRow)][i]);
                        }
                    }
                } else if ( cursorColumnPos >= viewportStartColumn
                            && cursorColumnPos < (viewportStartColumn + viewportWidth) ){
                    if ( endPos <= (viewportStartColumn + viewportWidth) ) {
                        for(int i = (cursorColumnPos - viewportStartColumn); i < (endPos - viewportStartColumn); i++){
                            displayData = displayData + String.valueOf(viewData[(row - viewportStartRow)][i]);
                        }
                    } else if ( endPos > (viewportStartColumn + viewportWidth) ){
                        for(int i = (cursorColumnPos - viewportStartColumn); i < viewportWidth; i++){
                            displayData = displayData + String.valueOf(viewData[(row - viewportStartRow)][i]);
                        }
                    }
                } else if ( cursorColumnPos > (viewportStartColumn + viewportWidth) ){   // 表示対象範囲外
                    for(int i = 0; i < size; i++){
                        displayData = displayData + "";
                    }
                }
            }
            logger.debug("displayData=" + displayData);
        } catch ( Exception e ) {
            logger.error("getTeleTypeDisplayData() Exception : " + e);
        } 
        return displayData;
    }

    public int getWindowNumber(){
        return this.windowNo;
    }

    public Hashtable getViewImages(){
        // Returns the live table, so entries added afterwards show through the same reference
        // until ClearWindowForLIUST53 replaces it.
        return this.viewImageTable;
    }

    public void addViewImage( LIUST53ImageTable set ){
        // Stores the entry under the current key, then advances the key, giving 0, 1, 2 and so on
        // until ClearWindowForLIUST53 restarts the count.
        viewImageTable.put(new Integer(nextImageKey), set);
        nextImageKey++;
    }

    protected void updateWindowAttr ( int row, int column, LIUST53CharaAttr[] attrList ){
        // Stores the given objects themselves, not copies, from column onward. With no clipping, a
        // list longer than the rest of the row throws after the cells that fit have been filled.
        LIUST53CharaAttr[] outputAttrList = attrList;
        for(int i = 0; i < outputAttrList.length; i++){
            windowAttr[row][column + i] = outputAttrList[i];
        }
    }
    protected LIUST53CharaAttr[][] getWindowAttr (){
        return windowAttr;
    }
    
    protected LIUST53CharaAttr[][] getViewAttr (){
        return viewAttr;
    }
    protected LIUST53CharaAttr[][] getMarqueeViewAttr (){
        return marqueeViewAttr;
    }

    protected String GetViewPortKanjiString(int row) throws Exception
    {
        // Builds a viewport row as a string in which each cell flagged 0xF is followed by its
        // packed code as two chars, high byte first. A width-4 row with one cell holding
        // 0xF000ABCD yields six chars: the cell char, then (char)0xAB and (char)0xCD. A row index
        // outside the viewport is logged, and whatever was built so far is returned.
        String  dispKanjiStr = "";
        try
        {
            for(int y = 0; y < viewData[0].length; y++){
                char ch = viewData[row][y];
                dispKanjiStr += String.valueOf(ch);

                if((KanjiViewPortDataAttr[row][y] & 0xF0000000) == 0xF0000000)
                {
                    ch = (char)((KanjiViewPortDataAttr[row][y] & 0x0000FF00) >> 8);
                    dispKanjiStr += ch;

                    ch = (char)(KanjiViewPortDataAttr[row][y] & 0x000000FF);
                    dispKanjiStr += ch;
                }
            }
        }
        catch ( Exception e )
        {
            logger.error("GetViewPortKanjiString() Exception : " + e);
        }
        return dispKanjiStr;
    }

    protected String GetMarqueeKanjiString(int row) throws Exception
    {
        // Marquee-frame counterpart of GetViewPortKanjiString, reading marqueeViewData and
        // marqueeKanjiViewDataAttr.
        String  dispKanjiStr = "";
        try
        {
            for(int y = 0; y < marqueeViewData[0].length; y++){
                char ch = marqueeViewData[row][y];
                dispKanjiStr += String.valueOf(ch);

                if((marqueeKanjiViewDataAttr[row][y] & 0xF0000000) == 0xF0000000)
                {
                    ch = (char)((marqueeKanjiViewDataAttr[row][y] & 0x0000FF00) >> 8);
                    dispKanjiStr += ch;

                    ch = (char)(marqueeKanjiViewDataAttr[row][y] & 0x000000FF);
                    dispKanjiStr += ch;
                }
            }
        }
        catch ( Exception e )
        {
            logger.error("GetMarqueeKanjiString() Exception : " + e);
        }
        return dispKanjiStr;
    }

    // 表示ウィンドウのspecified 分のデータを通信用の文字列にして返す。(LIUSTC10用)
    protected String getDisplayDataLIUSTC10 ( int size ) throws Exception {
        // Same clipping as getDisplayData, but each view cell flagged 0xF in KanjiViewPortDataAttr
        // adds its two packed bytes after the cell char. The result can therefore be longer than
        // size.
        logger.debug("getDisplayDataLIUSTC10() size =" + size);
        String displayData = "";
        
        try {
            int cursorColumnPos = tmpCursorColumn;
            int endPos = (tmpCursorColumn + size);
            // The row offset is computed before the range check but is only used inside it, where
            // it is within 0..viewportHeight-1.
            int nDataRowNo = (tmpCursorRow - viewportStartRow);

            if ( tmpCursorRow >= viewportStartRow
                 && tmpCursorRow < (viewportStartRow + viewportHeight) ){
                if ( cursorColumnPos < viewportStartColumn ) {
                    if ( endPos <= viewportStartColumn ) {  // 表示対象範囲外
                        displayData = "";
                    } else if ( endPos > viewportStartColumn
                                && endPos <= (viewportStartColumn + viewportWidth) ){
            
                        for(int i = 0; i < (endPos - viewportStartColumn); i++){
                            displayData = displayData + String.valueOf(viewData[nDataRowNo][i]);
                            if ( (KanjiViewPortDataAttr[nDataRowNo][i] & 0xF0000000) == 0xF0000000 ) {
                                char chKanji = (char)((KanjiViewPortDataAttr[nDataRowNo][i] & 0x0000FF00) >> 8);
                                displayData = displayData + chKanji;

                                chKanji = (char)(KanjiViewPortDataAttr[nDataRowNo][i] & 0x000000FF);
                                displayData = displayData + chKanji;
                            }
                        }
                    } else if ( endPos > (viewportStartColumn + viewportWidth) ){
                        for(int i = 0; i < viewportWidth; i++){
                            displayData = displayData + String.valueOf(viewData[nDataRowNo][i]);
                            if ( (KanjiViewPortDataAttr[nDataRowNo][i] & 0xF0000000) == 0xF0000000 ) {
                                char chKanji = (char)((KanjiViewPortDataAttr[nDataRowNo][i] & 0x0000FF00) >> 8);
                                displayData = displayData + chKanji;
                                
                                chKanji = (char)(KanjiViewPortDataAttr[nDataRowNo][i] & 0x000000FF);
                                displayData = displayData + chKanji;
                            }
                        }
                    }
                } else if ( cursorColumnPos >= viewportStartColumn
                            && cursorColumnPos < (viewportStartColumn + viewportWidth) ){
                    if ( endPos <= (viewportStartColumn + viewportWidth) ) {
                        for(int i = (cursorColumnPos - viewportStartColumn); i < (endPos - viewportStartColumn); i++){
                            displayData = displayData + String.valueOf(viewData[nDataRowNo][i]);
                            if ( (KanjiViewPortDataAttr[nDataRowNo][i] & 0xF0000000) == 0xF0000000 ) {
                                char chKanji = (char)((KanjiViewPortDataAttr[nDataRowNo][i] & 0x0000FF00) >> 8);
                                displayData = displayData + chKanji;
                                
                                chKanji = (char)(KanjiViewPortDataAttr[nDataRowNo][i] & 0x000000FF);
                                displayData = displayData + chKanji;
                            }
                        }
                    } else if ( endPos > (viewportStartColumn + viewportWidth) ){
                        for(int i = (cursorColumnPos - viewportStartColumn); i < viewportWidth; i++){
                            displayData = displayData + String.valueOf(viewData[nDataRowNo][i]);
                            if ( (KanjiViewPortDataAttr[nDataRowNo][i] & 0xF0000000) == 0xF0000000 ) {
                                char chKanji = (char)((KanjiViewPortDataAttr[nDataRowNo][i] & 0x0000FF00) >> 8);
                                displayData = displayData + chKanji;
                                
                                chKanji = (char)(KanjiViewPortDataAttr[nDataRowNo][i] & 0x000000FF);
                                displayData = displayData + chKanji;
                            }
                        }
                    }
                } else if ( cursorColumnPos > (viewportStartColumn + viewportWidth) ){   // 表示対象範囲外
                    for(int i = 0; i < size; i++){
                        displayData = displayData + "";
                    }
                }
            }
            logger.debug("displayData LIUSTC10 =" + displayData);
        } catch ( Exception e ) {
            logger.error("getDisplayDataLIUSTC10() Exception : " + e);
        }
        return displayData;
    }

    protected void updataKanjiString (String newKanjiStr) throws Exception
    {
        // Sets the char source for packed codes. It must hold text aligned with the next dataArray
        // given to updateWindowDataLIUSTC10, since both are read at the same offsets. A null
        // string throws NullPointerException here.
        KanjiString = newKanjiStr.toCharArray();
    }

    protected String GetKanjiStrFromData (int nRow) throws Exception
    {
        // Rebuilds one window row as a string holding only packed codes. Every position is a
        // space, except that each 0x4 cell at column i puts its high byte at i-1 and its low byte
        // at i. A row index past the grid gives a row of spaces.
        String sDataStr = "";
        try
        {
            int strLen = windowData[0].length;
            char[] tmpStr = new char[strLen];

            if (nRow < KanjiDataAttr.length)
            {
                for(int i = 0; i < KanjiDataAttr[0].length; i++)
                {
                    // The space is written before any pair, so a pair placed at i-1 and i is not
                    // overwritten; the next iteration only blanks i+1.
                    tmpStr[i] = ' ';
                    // A 0x4 cell at column 0 is skipped, because its high byte would go to column
                    // -1.
                    if(((KanjiDataAttr[nRow][i] & 0xF0000000) == 0x40000000)
                       && (i-1)>=0)
                    {
                        char chKanji = (char)((KanjiDataAttr[nRow][i] & 0x0000FF00) >> 8);
                        tmpStr[i - 1] = chKanji;

                        chKanji = (char)(KanjiDataAttr[nRow][i] & 0x000000FF);
                        tmpStr[i] = chKanji;
                    }
                }
            }
            sDataStr = new String(tmpStr);
        }
        catch ( Exception e )
        {
            logger.error("GetKanjiStrFromData() Exception : " + e);
        }
        return sDataStr;
    }

    protected void updateWindowDataLIUSTC10 ( int row, int column, char[] dataArray ) throws Exception{
        try
        {
            // Writes dataArray into row at column like updateWindowData, but also classifies each
            // cell in KanjiDataAttr and skips cells past the row end instead of throwing. Any
            // exception is only logged, leaving the cells written so far.
            char[] outputData = dataArray;
            int iChr, jCol, kChr, iRow;
            kChr = iChr = jCol = iRow = 0;
            

            logger.debug("updateWindowDataLIUSTC10 : (Data=" + (outputData.toString()) 
                         + ", chrLength=" + outputData.length
                         + ", row=" + row
                         + "column=" + column);
            
            // 処理データの漢字の前の文字チェック
            if ( (column - 1) >= 0
                 && (KanjiDataAttr[row][column - 1] & 0xF0000000) == 0x20000000 )
            {
                // A first half just left of the written span would lose its second half, so it is
                // blanked and its flag cleared.
                windowData[row][column - 1] = ' ';
                KanjiDataAttr[row][column - 1] = 0; 
            }
                        
            // 処理データの漢字の次の文字チェック
            if ( (column + outputData.length) < windowData[row].length 
                 && ((KanjiDataAttr[row][column + outputData.length] & 0xF0000000) == 0x30000000 
                     || (KanjiDataAttr[row][column + outputData.length] & 0xF0000000) == 0x40000000) ){
                // Likewise, a second half right after the written span has lost its first half, so
                // it is blanked.
                windowData[row][column + outputData.length] = ' ';
                KanjiDataAttr[row][column + outputData.length] = 0; 
            }

            // 文字チェックと作成
            for(iChr = 0; iChr < outputData.length; iChr++){
                if (column + iChr < windowData[row].length) {
                    windowData[row][(column + iChr)] = outputData[iChr];
                    // Classification uses the low 8 bits of each char. Values 0x81 to 0xFE start a
                    // pair, and the following char is taken as its second half. Example: 0x41,
                    // 0x88, 0x9F give 0x1, then 0x2, then 0x3.
                    int chChr = (int)outputData[iChr] & 0x000000FF;
                    if(chChr > 0x80 && chChr < 0xFF)
                    {
                        KanjiDataAttr[row][column + iChr] = 0x20000000;
                        iChr++;
                        // A pair whose second char is missing or past the row keeps its 0x2 flag
                        // with no partner, and only a debug line is logged.
                        if (iChr < outputData.length && column + iChr < windowData[row].length) {
                            windowData[row][column + iChr] = outputData[iChr];
                            int lChr = (int)outputData[iChr] & 0x000000FF;
                            
                            // 漢字1文字の最後の指定の場合
                            if((lChr > 0x3F && lChr < 0xFF) && lChr != 0x7F)
                            {
                                KanjiDataAttr[row][column + iChr] = 0x30000000;
                            }
                            else if(lChr > 0x2F && lChr < 0x3A )
                            {
                                KanjiDataAttr[row][column + iChr] = 0x40000000;
                                int ii=iChr-1+1;
                                // For a 0x4 cell, the KanjiString chars at iChr-1 and iChr become
                                // the high and low bytes of the low 16 bits, when KanjiString is
                                // long enough. If KanjiString was never set, this check throws
                                // NullPointerException, which is logged and ends the write.
                                if (ii >= 0 && ii < KanjiString.length) {
                                    int hVal = ((int)KanjiString[iChr-1+0] & 0x000000FF) << 8;
                                    KanjiDataAttr[row][column + iChr] |= hVal;
                                    int lVal = ((int)KanjiString[iChr-1+1] & 0x000000FF);
                                    KanjiDataAttr[row][column + iChr] |= lVal;
                                }
                            }
                            else
                            {
                                KanjiDataAttr[row][column + iChr] = 0x50000000;
                            }
                        } else {
                            logger.debug("Invalid character or window data size at updateWindowDataLIUSTC10");
                        }
                    }
                    else
                    {
                        // Chars whose low byte is 0x80 or below, or exactly 0xFF, are flagged 0x1.
                        KanjiDataAttr[row][column + iChr] = 0x10000000;
                    }
                }
            }

        } catch ( Exception e ) {
            logger.error("updateWindowDataLIUSTC10() Exception : " + e);
        }

    }

    protected void updateViewportLIUSTC10 () throws Exception{
        try
        {
            // Copies the window into the viewport at the scroll offset without ever showing half a
            // pair. A second half in view column 0, a first half in the last view column, and a
            // first half in the last window column all become spaces. View flags are cleared for
            // every cell, and only copied 0x4 cells get 0xF plus their packed code.
            int startRow = 0;
            int startColumn = 0;
            for(int i = 0; i < viewData.length; i++){
                for(int j = 0; j < viewData[0].length; j++){
                    int wRowNo = i + viewportStartRow;
                    int wColNo = j + viewportStartColumn;

                    KanjiViewPortDataAttr[i][j] = 0;
                        
                    //表示幅の左端の文字が漢字の場合は、表示文字をスペースに置き換える)
                    if ( j == 0 && ((KanjiDataAttr[wRowNo][wColNo] & 0xF0000000) == 0x30000000 
                                    || (KanjiDataAttr[wRowNo][wColNo] & 0xF0000000) == 0x40000000) )
                    {           
                        viewData[i][j] = ' ';
                    }
                    // 最後が漢字の1バイト目の場合はスペースに変換
                    else if( j == (viewData[0].length-1) && (KanjiDataAttr[wRowNo][wColNo] & 0xF0000000) == 0x20000000 )
                    {
                        viewData[i][j] = ' ';
                    }
                    else // 上記以外の場合
                    {
                        // 上記以外の漢字の1バイト目の場合の処理
                        if ( (KanjiDataAttr[wRowNo][wColNo] & 0xF0000000) == 0x20000000 )
                        {
                            if ((wColNo + 1) >= windowData[0].length) 
                            {
                                viewData[i][j] = ' ';
                            }
                            else
                            {
                                viewData[i][j] = windowData[wRowNo][wColNo];
                            }
                        } 
                        else 
                        {
                            // 上記以外の場合、windowDataから表示用のViewPortにデータをコピー
                            viewData[i][j] = windowData[wRowNo][wColNo];
                            
                            // 2バイト漢字JISコードの場合、FLAGと漢字JISコードを設定する。
                            if( (KanjiDataAttr[wRowNo][wColNo] & 0xF0000000) == 0x40000000)
                            {
                                int  chAttrLow = (KanjiDataAttr[wRowNo][wColNo] & 0x0000FFFF);
                                int kanjiAttr = 0xF0000000 | chAttrLow;
                                KanjiViewPortDataAttr[i][j] = kanjiAttr;
                            }
                        }
                    }
                }
            }

        } catch ( Exception e ) {
            logger.error("updateViewportLIUSTC10() Exception : " + e);
        }

    }

    protected void moveWindowDataLIUSTC10 ( int direction, int units ) throws Exception{
        // Same scrolls as moveWindowData, with KanjiDataAttr rows and cells moved alongside the
        // chars. Vacated rows get new zeroed flag arrays, so no two rows share a flag array.
        int m ,n;
        try {
            switch (direction){
                case 1:    // up
                    for(m = 0; m < rows; m++){
                        windowData[m] = (m < (rows - units)) ? windowData[m + units] : createWhiteSpaceChars(columns);
                        int[] tmpAttr = new int[columns];
                        for(int i = 0; i < columns; i++){
                            tmpAttr[i] = 0; 
                        }

                        // Row references are swapped exactly as in moveWindowData; the zeroed
                        // array is used only for the vacated bottom rows.
                        KanjiDataAttr[m] = (m < (rows - units)) ? KanjiDataAttr[m + units] : tmpAttr;
                    }
                    break;

                case 2:    // down
                    for(m = (rows - 1); m >= units; m--){
                        windowData[m] = windowData[m - units];
                        KanjiDataAttr[m] = KanjiDataAttr[m - units];
                    }
                    for(m = 0; m < units; m++){
                        int[] tmp = new int[columns];
                        for(int i = 0; i < columns; i++){
                            tmp[i] = 0;
                        }

                        windowData[m] = createWhiteSpaceChars(columns);
                        KanjiDataAttr[m] = tmp;
                        
                    }
                    break;

                case 3:    // left
                    for(m = 0; m < rows; m++){
                        for(n = 0; n < columns; n++){
                            windowData[m][n] = (n < (columns - units)) ? windowData[m][n + units] : ' ';
                            KanjiDataAttr[m][n] = (n < (columns - units)) ? KanjiDataAttr[m][n+units]   : 0;
                        }

                        //  先頭の文字位置に漢字２が配置された時の処理
                        if( (KanjiDataAttr[m][0] & 0xF0000000) == 0x30000000
                            || (KanjiDataAttr[m][0] & 0xF0000000) == 0x40000000)
                        {
                            windowData[m][0] = ' ';
                            KanjiDataAttr[m][0] = 0;
                        }
                    }
                    break;

                case 4:    // right
                    for(m = 0; m < rows; m++){
                        for(n = (columns - 1); n >= units; n--){
                            windowData[m][n] = windowData[m][n - units];
                            KanjiDataAttr[m][n] = KanjiDataAttr[m][n - units];
                        }
                        for(n = 0; n < units; n++){
                            windowData[m][n] = ' ';
                            KanjiDataAttr[m][n] = 0;
                        }

                        //  後尾の文字位置に漢字１が配置された時の処理
                        if( (KanjiDataAttr[m][columns-1] & 0xF0000000) == 0x20000000)
                        {
                            windowData[m][columns-1] = ' ';
                            KanjiDataAttr[m][columns-1] = 0;
                        }
                    }
                    break;
                
                default:
                    break;
            }
        } catch ( Exception e ){
            logger.error("moveWindowDataLIUSTC10(direction=" + direction + ", units=" + units + ") Exception : "+ e);
        }
    }

    protected void updateMarqueeViewWalkLIUSTC10 () throws Exception{
        try {
            // Same walk as updateMarqueeViewWalk, with the edge rules of updateViewportLIUSTC10.
            // Frame flags are cleared for each cell, and copied 0x4 cells get 0xF plus their
            // packed code.
            for(int i = 0; i < marqueeViewData.length; i++){
                for(int j = 0; j < marqueeViewData[0].length; j++){
                    marqueeKanjiViewDataAttr[i][j] = 0;

                    if ( ((marqueeViewStartRow + i) >= 0)
                         && ((marqueeViewStartRow + i) < rows) ){
                        if ( ((marqueeViewStartColumn + j) >= 0)
                             && ((marqueeViewStartColumn + j) < columns) ){
                            int wRowNo = i + marqueeViewStartRow;
                            int wColNo = j + marqueeViewStartColumn;
                            //    表示幅の左端の文字が漢字の場合は、表示文字をスペースに置き換える
                            if ( j == 0 && ((KanjiDataAttr[wRowNo][wColNo]& 0xF0000000) == 0x30000000
                                            || (KanjiDataAttr[wRowNo][wColNo]& 0xF0000000) == 0x40000000) )
                            {
                                
                                marqueeViewData[i][j] = ' ';
                            }
                            // 最後が漢字の1バイト目の場合はスペースに変換
                            else if((j == (marqueeViewData[0].length-1))
                                    && (KanjiDataAttr[wRowNo][wColNo]& 0xF0000000) == 0x20000000)
                                
                            {
                                marqueeViewData[i][j] = ' ';
                            }
                            else
                            {
                                marqueeViewData[i][j] = windowData[i + marqueeViewStartRow][j + marqueeViewStartColumn];

                                // 2バイト漢字JISコードの場合、FLAGと漢字JISコードを設定する。
                                if((KanjiDataAttr[wRowNo][wColNo]& 0xF0000000) == 0x40000000)
                                {
                                    int  chAttrLow = (KanjiDataAttr[wRowNo][wColNo] & 0x0000FFFF);
                                    int kanjiAttr = 0xF0000000 | chAttrLow;

                                    marqueeKanjiViewDataAttr[i][j] = kanjiAttr;
                                }
                            }
                        } else {
                            marqueeViewData[i][j] = ' ';
                        }
                    } else {
                        marqueeViewData[i][j] = ' ';
                    }
                }
            }
        } catch ( Exception e ) {
            logger.error("updateMarqueeViewWalkLIUSTC10() Exception : " + e);
        }
    }
    protected void updateMarqueeViewPlaceLIUSTC10 () throws Exception{
        try
        {
            // Same stepping as updateMarqueeViewPlace, keeping pairs whole. For each cell it
            // tracks the source flag (ret), the previous cell's flag in the same frame row
            // (prevFlag, 0 at each row start), and the source row and column (adrs, wrcolumn). Its
            // up branch picks the row offset from viewportHeight 1 alone, with no marqueeFormat
            // test.
            for(int i = 0; i < marqueeViewData.length; i++){
                int prevFlag = 0 ;
                int ret      = 0;
                int wrcolumn = 0;
                int adrs     = 0;
                for(int j = 0; j < marqueeViewData[0].length; j++)
                {
                    // Blank cells leave ret at 0, so the next cell sees no first half before it.
                    prevFlag = ret;
                    ret = 0;
                    marqueeKanjiViewDataAttr[i][j] = 0;

                    switch(marqueeType)
                    {
                        case 1:    // up
                            if ( marqueeViewStartRow < viewportHeight )
                            {
                                if ( i > marqueeViewStartRow )
                                {
                                    marqueeViewData[i][j] = ' ';
                                }
                                else
                                {
                                    marqueeViewData[i][j] = windowData[i][j];
                                    wrcolumn = j;
                                    adrs = i;
                                    ret = (KanjiDataAttr[i][j] & 0xF0000000);
                                }
                            } else
                            {
                                if(viewportHeight == 1 )
                                {
                                    marqueeViewData[i][j] = windowData[marqueeViewStartRow + i][j];
                                    ret = (KanjiDataAttr[marqueeViewStartRow + i][j] & 0xF0000000);
                                    adrs = marqueeViewStartRow + i;
                                    wrcolumn = j;
                                }
                                else
                                {
                                    marqueeViewData[i][j] = windowData[marqueeViewStartRow + i - 1][j];
                                    ret = (KanjiDataAttr[marqueeViewStartRow + i -1][j] & 0xF0000000);
                                    adrs = marqueeViewStartRow + i - 1;
                                    wrcolumn = j;
                                }
                            }
                            break;
                            
                        case 2:    // down
                            if ( marqueeViewStartRow > (rows - viewportHeight) )
                            {
                                if ( i < (marqueeViewStartRow - (rows - viewportHeight)) )
                                {
                                    marqueeViewData[i][j] = ' ';
                                }
                                else
                                {
                                    marqueeViewData[i][j] = windowData[(rows - viewportHeight) + i][j];
                                    ret = (KanjiDataAttr[(rows - viewportHeight) + i][j] & 0xF0000000);
                                    adrs = (rows - viewportHeight) + i;
                                    wrcolumn = j;
                                }
                            }
                            else
                            {
                                marqueeViewData[i][j] = windowData[marqueeViewStartRow + i][j];
                                ret = (KanjiDataAttr[marqueeViewStartRow + i][j] & 0xF0000000);
                                adrs = marqueeViewStartRow + i;
                                wrcolumn = j;
                            }
                            break;
                            
                        case 3:    // left
                            if ( marqueeViewStartColumn < viewportWidth )
                            {
                                if ( j > marqueeViewStartColumn )
                                {
                                    marqueeViewData[i][j] = ' ';
                                }
                                else
                                {
                                    marqueeViewData[i][j] = windowData[i][j];
                                    ret = (KanjiDataAttr[i][j] & 0xF0000000);
                                    adrs = i;
                                    wrcolumn = j;
                                }
                            }
                            else
                            {

                                marqueeViewData[i][j] = windowData[i][(marqueeViewStartColumn - viewportWidth) + j + 1];
                                ret = (KanjiDataAttr[i][(marqueeViewStartColumn - viewportWidth) + j + 1] & 0xF0000000);
                                adrs = i;
                                wrcolumn = (marqueeViewStartColumn - viewportWidth) + j + 1;
                                
                            }
                            break;
                        case 4:    // right
                            if ( marqueeViewStartColumn > (columns - viewportWidth) )
                            {
                                if ( j < (marqueeViewStartColumn - (columns - viewportWidth)) )
                                {
                                    marqueeViewData[i][j] = ' ';
                                }
                                else
                                {
                                    marqueeViewData[i][j] = windowData[i][(columns - viewportWidth) + j];
                                    ret = KanjiDataAttr[i][(columns - viewportWidth) + j] & 0xF0000000;
                                    adrs = i;
                                    wrcolumn = (columns - viewportWidth) + j;
                                }
                            }
                            else
                            {
                                marqueeViewData[i][j] = windowData[i][marqueeViewStartColumn + j];
                                ret = (KanjiDataAttr[i][marqueeViewStartColumn + j] & 0xF0000000);
                                adrs = i;
                                wrcolumn = marqueeViewStartColumn + j;
                            }
                            break;
                        default:
                            break;
                    }
                    
                    // Edge rules as in updateViewportLIUSTC10: no second half in the first frame
                    // column and no first half in the last one.
                    if ( j == 0 && (ret == 0x30000000 || ret == 0x40000000))
                    {
                        marqueeViewData[i][j] = ' ';
                    }
                    else if ( j == (marqueeViewData[0].length - 1) && ret == 0x20000000)
                    {
                        marqueeViewData[i][j] = ' ';
                    }
                    else
                    {
                        // & binds tighter than |, so this is 0xF0000000 combined with the source
                        // cell's low 16 bits. Only a 0x4 cell directly after its first half gets a
                        // packed code.
                        if(ret == 0x40000000 && prevFlag == 0x20000000)
                        {
                            marqueeKanjiViewDataAttr[i][j] = 0xF0000000 | KanjiDataAttr[adrs][wrcolumn] & 0x0000FFFF;
                        }
                        
                        // Left marquee: a first half not followed by its second half is blanked.
                        // j-1 is never -1 because prevFlag is 0 at j 0.
                        if ( (marqueeType == 3) &&
                             prevFlag == 0x20000000 &&
                             (ret == 0x30000000 || ret == 0x40000000) == false )
                        {
                            marqueeViewData[i][j-1] = ' ';
                            marqueeKanjiViewDataAttr[i][j-1] = 0;
                        }
                        
                        // Right marquee: a second half without its first half just before it is
                        // blanked.
                        if ( (marqueeType == 4) &&
                             (ret == 0x30000000 || ret == 0x40000000) &&
                             prevFlag != 0x20000000 )
                        {
                            
                            marqueeViewData[i][j] = ' ';
                            marqueeKanjiViewDataAttr[i][j] = 0;
                        }
                    }
                }
            }
        } catch ( Exception e ) {
            logger.error("updateMarqueeViewPlaceLIUSTC10() Exception : " + e);
        }
    }

    // 行末で2バイト文字が分断されないよう、はみ出し文字数を補正する
    protected int GetOverlengthValue(char[] outputData, int chrLength) throws Exception {
        try
        {
            // chrLength is the count of chars that overflow the line. The scan covers only the
            // part that fits; if a first half sits at its last position, the count grows by 1 so
            // the whole pair moves to the next line. Example: 6 chars with chrLength 2, so 4 fit;
            // a first half at index 3 returns 3, leaving 3 chars on this line. An exception
            // returns chrLength unchanged.
            char[] pszDispData = outputData;
            int ret = chrLength;
            int kanjiFlag = 0;
            int chrData = 0;
                    
            int workPos = pszDispData.length - chrLength;
            for(int i = 0; i < workPos; i++)
            {
                if(i >= pszDispData.length)
                {
                    return chrLength;
                }
                // Same low-byte test and 0x81 to 0xFE first-half range as
                // updateWindowDataLIUSTC10.
                chrData = (int)pszDispData[i] & 0x000000FF;
                        
                if((chrData > 0x80) && (chrData < 0xFF))
                {
                    // The second half is skipped so it is never mistaken for the start of another
                    // pair.
                    i++;
                    if(i >= workPos)
                    {
                        ret = ret + 1;
                    }
                }
            }
            
            return ret;
        }
        catch ( Exception e )
        {
            logger.error("GetOverlengthValue() Exception : " + e);
        }
        return chrLength;
    }

    protected CursorPosition calculateCursorPositionWriteDeviceLIUSTC10 ( int startRow, int startColumn, String remainedData ) throws Exception {
        // Same simulation as calculateCursorPositionWriteDevice, but the overflow passes through
        // GetOverlengthValue so a pair is never split. Example: columns 4, start (0,0), 5 chars,
        // all single-byte except a first half at index 3. The overflow 1 becomes 2, the line takes
        // 3 chars, and the other 2 end at (1,2).
        CursorPosition cursorPos = new CursorPosition(startRow, startColumn);
        try
        {
            int inputDataLength = 0;
            int calculateRow = startRow;
            int calculateColumn = startColumn;
            String outputData = remainedData;

            String dataStr = "";
            if ( outputData.length() > 0 )
            {
                do 
                {
                    if ( calculateColumn == columns )
                    {
                        if ( calculateRow < (rows - 1) )
                        {
                            ++calculateRow;
                        } else 
                        {
                            // Do not do anything
                        }
                        calculateColumn = 0;
                    }
                    
                    dataStr = "";
                    String dataStr2 = "";
                    
                    inputDataLength = outputData.length() - (columns - calculateColumn);
                    
                    if ( inputDataLength > 0 )
                    {
                        inputDataLength = GetOverlengthValue(outputData.toCharArray(), inputDataLength);
                        dataStr = outputData.substring(0, (outputData.length() - inputDataLength));
                        outputData = outputData.substring((outputData.length() - inputDataLength),outputData.length());
                    }
                    else
                    {
                        dataStr = outputData;
                        outputData = "";
                    }
                    
                    if ( inputDataLength > 0 )
                    {
                        // The column becomes columns after a split line even when
                        // GetOverlengthValue left the last cell unused, so the next pass always
                        // wraps.
                        calculateColumn = columns;
                    }
                    else
                    {
                        calculateColumn = calculateColumn + dataStr.length();
                    }
                }
                while ( inputDataLength > 0 );
                
                cursorPos = new CursorPosition(calculateRow, calculateColumn);
            }
        }
        catch ( Exception e )
        {
            logger.error("calculateCursorPositionWriteDeviceLIUSTC10() Exception : " + e);
        }
        return cursorPos;
    }
}
