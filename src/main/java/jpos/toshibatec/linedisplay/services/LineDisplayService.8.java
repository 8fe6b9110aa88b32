/*
 * Implements a line-display device service that checks marquee (scrolling text) and screen-mode
 * settings and applies them to the current window and to the shared property data. It also builds
 * and tears down the helper objects the service depends on, and maps window-relative cursor
 * positions onto the physical display. createClass must run before the other methods, because it
 * creates propdata, setting, deviceMgr and the window tables that they read. deleteClass releases
 * each factory-held instance keyed by the same discernment object, and releases the discernment
 * object last. Each marquee setter writes both the current window and propdata, so the window's
 * rendering and the reported property stay in step. setMarqueeType also stops and starts the
 * current window's thread.
 */
package jpos.toshibatec.linedisplay.services;
import java.util.Hashtable;
import jpos.JposConst;
import jpos.JposException;
import jpos.LineDisplayConst;
import jpos.config.JposEntry;
import jpos.services.EventCallbacks;
import jpos.services.LineDisplayService111;
import jpos.toshibatec.linedisplay.checkhealth.ICheckHealth;
import jpos.toshibatec.linedisplay.checkhealth.LineDisplayCheckHealthFactory;
import jpos.toshibatec.linedisplay.device.ILineDisplayDeviceManager;
import jpos.toshibatec.linedisplay.device.LineDisplayDeviceFactory;
import jpos.toshibatec.linedisplay.directIO.IDirectIO;
import jpos.toshibatec.linedisplay.directIO.LineDisplayDirectIOFactory;
import jpos.toshibatec.linedisplay.event.IJavaPOSEventListener;
import jpos.toshibatec.linedisplay.event.JavaPOSEventManager;
import jpos.toshibatec.linedisplay.event.JavaPOSEventThread;
import jpos.toshibatec.linedisplay.event.LineDisplayEventListenerFactory;
import jpos.toshibatec.linedisplay.event.LineDisplayEventManagerFactory;
import jpos.toshibatec.linedisplay.event.LineDisplayEventThreadFactory;
import jpos.toshibatec.linedisplay.loader.JavaPOSServiceIF;
import jpos.toshibatec.linedisplay.propdata.LineDisplayPropData;
import jpos.toshibatec.linedisplay.setting.ISetting;
import jpos.toshibatec.linedisplay.setting.LineDisplaySettingFactory;

/**  
 * This class is a service class.
 */
public class LineDisplayService
    implements JavaPOSServiceIF, LineDisplayService111, JposConst, LineDisplayConst, LineDisplayServiceConst
{
    /**
     *  member property.
     *  configuration information of the device managed through JavaPOS.<br>
     */
    protected JposEntry entry = null;

    /**
     *  member property
     * recognition information of the device managed through JavaPOS.<br>
     */
    protected LineDisplayServiceDiscernment lineDisplayDiscernment = null;

    /**
     *  member property
     * method related to the configuration.<br>
     */
    protected ISetting setting = null;

    /**
     *  member property
     * JavaPOS property data.<br>
     */
    protected LineDisplayPropData propdata = null;

    /**
     *  member property
     * The Listener of JavaPOS event.<br>
     */
    protected IJavaPOSEventListener eventListener = null;

    /**
     *  member property
     * Event manager.<br>
     */
    protected JavaPOSEventManager eventMgr = null;

    /**
     *  member property
     * thread which occurs JavaPOS event.<br>
     */
    protected JavaPOSEventThread eventThread = null;

    /**
     *  member property
     * Class to judge the physical device health.<br>
     */
    protected ICheckHealth chkHealth = null;

    /**
     *  member property
     * generic communication with the driver.<br>
     */
    protected IDirectIO directIO = null;

    /**
     *  member property
     * class to control the physical device.<br>
     */
    protected ILineDisplayDeviceManager deviceMgr = null;

    /**
     *  member property
     * true : Kanji is received.<br>
     */
    private boolean IsKanjiFlag = false;

    /**
     *  member property
     * true : C-10/LIU type model.<br>
     */
    private boolean IsC10LIUFlag = false;

    /**
     *  member property
     * character of descriptor.<br>
     */
    private char[] currentDescriptor;

    /**
     *  member property
     * character of display.<br>
     */
    private char[][] deviceViewData;

    /**
     * for window-number.<br>
     */
    private int nextWindowNo;

    /**
     *  member property
     * storing handle of JavaPOS window.<br>
     */
    private Hashtable windows;

    /**
     *  member property
     * current window.<br>
     */
    private LineDisplayWindow currentWindow;

    /**
     *  member property
     * storing threads of the windows.<br>
     */
    private Hashtable windowThreads;

    /**
     *  member property
     * thread of the current window.<br>
     */
    private WindowThread currentThread;

    /**
     * Table created empty in createClass next to the window tables; it is dropped along with the
     * service instance.
     */
    private Hashtable imageTable;

    /** 
     * It sets the format of the scrolling character.
     *
     * @param marqueeFormat the format of the scrolling character. 
     * @return none
     * @exception JposException Class. 
     */
    public void setMarqueeFormat(int marqueeFormat) throws JposException
    {
        logger.info(">>> setMarqueeFormat(marqueeFormat=" + marqueeFormat + ")");

        // Only the walk and place formats are accepted. Any other value throws before anything is
        // written, so a rejected call leaves both the window and propdata unchanged. No claimed or
        // enabled check is made here.
        if (marqueeFormat != DISP_MF_WALK && marqueeFormat != DISP_MF_PLACE)
        {
            // not supported
            logger.error("<<< setMarqueeFormat(marqueeFormat=" + marqueeFormat
                         + ")[JPOS_E_ILLEGAL] : param invalid");

            throw new JposException(JPOS_E_ILLEGAL, "param invalid");
        }

        // save the output data for display
        try
        {
            // The window is written before propdata. If the window call throws, propdata keeps its
            // old value and the caller sees JPOS_E_ILLEGAL. Any exception raised here, including
            // one from a null current window, ends up in the catch below.
            currentWindow.setMarqueeFormat(marqueeFormat);

            // save the property value
            propdata.setMarqueeFormat(marqueeFormat);
        }
        catch (Exception ex)
        {
            logger.error("<<< setMarqueeFormat(marqueeFormat=" + marqueeFormat
                         + ")[JPOS_E_ILLEGAL] : internal error.",
                    ex);

            // The original exception is attached as the cause, so a caller can still inspect the
            // underlying failure behind the generic message.
            throw new JposException(JPOS_E_ILLEGAL, "internal error.", ex);
        }

        logger.info("<<< setMarqueeFormat(marqueeFormat=" + marqueeFormat + ") [successful]");
    }

    /** 
     * Sets the wait duration when scrolling a character. 
     *
     * @param marqueeRepeatWait wait duration.
     * @return none
     * @exception JposException Class. 
     */
    public void setMarqueeRepeatWait(int marqueeRepeatWait) throws JposException
    {
        logger.info(
                ">>> setMarqueeRepeatWait(marqueeRepeatWait=" + marqueeRepeatWait
                + ")");

        // Only negative waits are refused; zero is accepted. For example, -1 throws
        // JPOS_E_ILLEGAL, while 0 reaches the window and propdata unchanged.
        if (marqueeRepeatWait < 0)
        {
            // not supported
            logger.error(
                    "<<< setMarqueeRepeatWait(marqueeRepeatWait=" + marqueeRepeatWait
                    + ")[JPOS_E_ILLEGAL] : param invalid");

            throw new JposException(JPOS_E_ILLEGAL, "param invalid");
        }

        // save the output data for display
        try
        {
            // Same order as the other marquee setters: the window first, then the property value,
            // so a window failure never updates the reported property.
            currentWindow.setMarqueeRepeatWait(marqueeRepeatWait);

            // save the property value
            propdata.setMarqueeRepeatWait(marqueeRepeatWait);
        }
        catch (Exception ex)
        {
            logger.error(
                    "<<< setMarqueeRepeatWait(marqueeRepeatWait=" + marqueeRepeatWait
                    + ")[failure(Exception)]",
                    ex);

            throw new JposException(JPOS_E_ILLEGAL, "internal error.", ex);
        }

        logger.info(
                "<<< setMarqueeRepeatWait(marqueeRepeatWait=" + marqueeRepeatWait
                + ") [successful]");
    }

    /** 
     * Sets the character scrolling type on the screen.
     *
     * @param marqueeType the character scrolling type on the screen.
     * @return none
     * @exception JposException Class. 
     */
    public void setMarqueeType(int marqueeType) throws JposException
    {
        logger.info(">>> setMarqueeType(marqueeType=" + marqueeType + ")");

        // whether currentWindow is having 0 in property window
        if (propdata.getCurrentWindow() == 0)
        {
            // wrong window specification
            logger.error(
                    "<<< setMarqueeType(marqueeType=" + marqueeType
                    + ")[JPOS_E_ILLEGAL] : window number is 0!");

            // A current window number of 0 is refused before the type value itself is checked, so
            // only a window other than 0 can have a marquee type set.
            throw new JposException(JPOS_E_ILLEGAL, "window number is 0!");
        }

        // whether it is NONE, INIT, UP, DOWN, LEFT or RIGHT?
        if ((marqueeType != DISP_MT_NONE) && (marqueeType != DISP_MT_INIT)
            && (marqueeType != DISP_MT_UP) && (marqueeType != DISP_MT_DOWN)
            && (marqueeType != DISP_MT_LEFT) && (marqueeType != DISP_MT_RIGHT))
        {
            // not supported
            logger.error(
                    "<<< setMarqueeType(marqueeType=" + marqueeType
                    + ")[JPOS_E_ILLEGAL] : param invalid");

            // The six DISP_MT_ constants above are the only accepted values. This is why the
            // default branches of both switches below cannot be reached.
            throw new JposException(JPOS_E_ILLEGAL, "param invalid");
        }

        // vertical display is impossible
        if (((marqueeType == DISP_MT_UP) || (marqueeType == DISP_MT_DOWN))
            && (propdata.getCapVMarquee() == false))
        {
            logger.error(
                    "<<< setMarqueeType(marqueeType=" + marqueeType
                    + ")[JPOS_E_ILLEGAL] : " + "VMarquee is not supported.");

            // UP and DOWN need the CapVMarquee capability in propdata. Without it, a vertical type
            // is refused even when the window size would allow it.
            throw new JposException(JPOS_E_ILLEGAL, "VMarquee is not supported.");
        }

        // horizontal display is impossible
        if (((marqueeType == DISP_MT_LEFT) || (marqueeType == DISP_MT_RIGHT))
            && (propdata.getCapHMarquee() == false))
        {
            logger.error(
                    "<<< setMarqueeType(marqueeType=" + marqueeType
                    + ")[JPOS_E_ILLEGAL] : " + "HMarquee is not supported.");

            // LEFT and RIGHT need CapHMarquee in the same way. NONE and INIT need neither
            // capability.
            throw new JposException(JPOS_E_ILLEGAL, "HMarquee is not supported.");
        }

        // current window height is different from the windows stationed
        // in a window
        if (
            ((marqueeType == DISP_MT_UP) || (marqueeType == DISP_MT_DOWN))
            && (currentWindow.getWindowRows() != currentWindow
            .getViewportHeight()))
        {
            logger.error(
                    "<<< setMarqueeType(marqueeType=" + marqueeType
                    + ")[JPOS_E_ILLEGAL] : " + "window height invalid");

            // Vertical scrolling requires the window's row count to equal the viewport height. For
            // example, a 4-row window shown through a 2-row viewport is refused for UP or DOWN but
            // may still scroll LEFT or RIGHT.
            throw new JposException(JPOS_E_ILLEGAL, "window height invalid");
        }

        // width different from the windows stationed in a current window
        if (
            ((marqueeType == DISP_MT_LEFT) || (marqueeType == DISP_MT_RIGHT))
            && (currentWindow.getWindowColumns() != currentWindow
            .getViewportWidth()))
        {
            logger.error(
                    "<<< setMarqueeType(marqueeType=" + marqueeType
                    + ")[JPOS_E_ILLEGAL] : " + "window width invalid");

            // Horizontal scrolling requires the window's column count to equal the viewport width.
            // For example, a 40-column window in a 20-wide viewport is refused for LEFT or RIGHT.
            throw new JposException(JPOS_E_ILLEGAL, "window width invalid");
        }

        // All the checks have passed at this point. Everything below changes thread and window
        // state, and any exception is reported as an internal JPOS_E_ILLEGAL error, possibly after
        // some steps were already applied.
        try
        {
            // When the current marquee type is neither NONE nor INIT, the
            // thread is running, so stop it
            if ((propdata.getMarqueeType() != DISP_MT_NONE)
                && (propdata.getMarqueeType() != DISP_MT_INIT))
            {
                // stop the thread of operation.
                logger.debug("Window " + currentThread.getNumber()
                             + " : Thread Stop!!");

                // end the thread after raising the flag
                currentThread.setWindowThreadRunFlag(false);

                // The loop has no timeout or sleep: it returns only once the thread reports,
                // through getStopThreadEnabledFlag, that it has seen the cleared run flag.
                // endThread is therefore called only after the thread has acknowledged the stop
                // request.
                while (true)
                {
                    // end the thread when thread recognizes the flag and stops
                    if (currentThread.getStopThreadEnabledFlag() == true)
                    {
                        break;
                    }
                }

                // Ending the thread here means a running thread is always stopped before the new
                // type is applied, even when the new type equals the old one.
                currentThread.endThread();

                logger.debug("Window " + currentThread.getNumber()
                             + " : Thread is end");
            }

            // when marqueeType is specified other than NONE or INIT, start
            // the thread
            if ((marqueeType != DISP_MT_NONE)
                && (marqueeType != DISP_MT_INIT))
            {
                // start the thread
                logger.debug("Window " + currentThread.getNumber()
                             + " : Thread Start!!");
                // A thread is started only for UP, DOWN, LEFT or RIGHT. Switching to NONE or INIT
                // leaves the thread stopped after the block above.
                currentThread.startThread();

                // The run flag is raised after startThread, the reverse of the stop order above,
                // where the flag is cleared before endThread.
                currentThread.setWindowThreadRunFlag(true);
            }

            // specifique processing for LIUST-53
            if (lineDisplayDiscernment.getModelName().equals("LIUST-53"))
            {
                // The model name comes from the entry's modelName property, with a default
                // supplied in createClass. For this one model, the separate routine does its own
                // clear, start position and update, and the else branch is skipped entirely,
                // including the flag check at its end.
                setMarqueeTypeForLIUST53(marqueeType);
            }
            else
            {

                // clear current window marquee data
                currentWindow.clearMarqueeViewData();

                // set the marquee character rolling type in current window
                currentWindow.setMarqueeType(marqueeType);

                // set the marquee character rolling type in current window
                propdata.setMarqueeType(marqueeType);

                // Set appropriate marquee start position according to roll type and
                // character receipt method
                boolean walkFlag = false;
                // At most one of walkFlag and placeFlag becomes true. Both stay false for NONE and
                // INIT, so those two types trigger no view update after the start position is set.
                boolean placeFlag = false;

                // Start positions are in window coordinates and may be negative or past the last
                // row or column. Walk content can therefore begin outside the visible area and
                // move into it.
                switch (marqueeType)
                {
                    case DISP_MT_NONE:
                    {
                        // In the case of NONE, start at 0,0 upper left
                        currentWindow.setMarqueeViewStartRow(0);
                        currentWindow.setMarqueeViewStartColumn(0);

                        break;
                    }

                    // Any format other than walk is treated as place. setMarqueeFormat only admits
                    // those two, so the else branch is exactly the walk case.
                    case DISP_MT_UP:
                    {
                        // Processing in accordance with value of DisplayText receipt
                        // method
                        if (propdata.getMarqueeFormat() != DISP_MF_WALK)
                        {
                            // For place, display character string from the upper
                            // left corner at the same time as receiving character
                            currentWindow.setMarqueeViewStartRow(0);
                            currentWindow.setMarqueeViewStartColumn(0);
                            placeFlag = true;
                        }
                        else
                        {
                            // For walk, display character string from one-character
                            // row below the upper left corner
                            currentWindow.setMarqueeViewStartRow(
                                    -currentWindow.getViewportHeight());
                            // The walk start row is minus the viewport height. For example, a
                            // viewport height of 2 gives row -2, which places the text above the
                            // top of the window before it scrolls up into view.
                            currentWindow.setMarqueeViewStartColumn(0);
                            walkFlag = true;
                        }

                        break;
                    }

                    // For DOWN, place starts at getWindowRows(), which is one past the last row,
                    // and walk starts at the last row. For example, a 4-row window gives row 4 for
                    // place and row 3 for walk.
                    case DISP_MT_DOWN:
                    {
                        // Processing in accordance with value of DisplayText receipt
                        // method
                        if (propdata.getMarqueeFormat() != DISP_MF_WALK)
                        {
                            // For place, display character string from outside the
                            // lower field from one character below the lower left
                            // corner at the same time as receiving character
                            currentWindow.setMarqueeViewStartRow(currentWindow.getWindowRows());
                            currentWindow.setMarqueeViewStartColumn(0);
                            placeFlag = true;
                        }
                        else
                        {
                            // For walk, display character string from one-character
                            // row above the lower left corner
                            currentWindow.setMarqueeViewStartRow(currentWindow.getWindowRows() - 1);
                            currentWindow.setMarqueeViewStartColumn(0);
                            walkFlag = true;
                        }

                        break;
                    }

                    // The LEFT walk start column is minus the viewport width. For example, a width
                    // of 20 gives column -20, while place starts at the window origin.
                    case DISP_MT_LEFT:
                    {
                        // Processing in accordance with value of DisplayText receipt
                        // method
                        if (propdata.getMarqueeFormat() != DISP_MF_WALK)
                        {
                            // For place, display character string from the upper
                            // left corner at the same time as receiving character
                            currentWindow.setMarqueeViewStartRow(0);
                            currentWindow.setMarqueeViewStartColumn(0);
                            placeFlag = true;
                        }
                        else
                        {
                            // For walk, display character string from one-character
                            // column left of the upper left corner
                            currentWindow.setMarqueeViewStartRow(0);
                            currentWindow.setMarqueeViewStartColumn(
                                    -currentWindow.getViewportWidth());
                            walkFlag = true;
                        }

                        break;
                    }

                    // For RIGHT, place and walk use the same start column, the last one; a
                    // 40-column window gives column 39. Only the update routine chosen after the
                    // switch differs between the two formats.
                    case DISP_MT_RIGHT:
                    {
                        // Processing in accordance with value of DisplayText receipt
                        // method
                        if (propdata.getMarqueeFormat() != DISP_MF_WALK)
                        {
                            // For place, display character string from the last
                            // column at the same time as receiving character
                            currentWindow.setMarqueeViewStartRow(0);
                            currentWindow.setMarqueeViewStartColumn(
                                    currentWindow.getWindowColumns() - 1);
                            placeFlag = true;
                        }
                        else
                        {
                            // For walk, display character string from one-character
                            // column right of the upper right corner
                            currentWindow.setMarqueeViewStartRow(0);
                            currentWindow.setMarqueeViewStartColumn(
                                    currentWindow.getWindowColumns() - 1);
                            walkFlag = true;
                        }

                        break;
                    }

                    case DISP_MT_INIT:
                    {
                        // In the case of INIT, start at 0,0 upper left
                        currentWindow.setMarqueeViewStartRow(0);
                        currentWindow.setMarqueeViewStartColumn(0);

                        break;
                    }

                    // This branch cannot run, because the value was already limited to the six
                    // types checked at the top of the method.
                    default:
                    {
                        break;
                    }
                }

                // set window data by the receipt method
                if (IsC10LIUFlag && IsKanjiFlag)
                {
                    // The alternative place and walk routines run only when both IsC10LIUFlag and
                    // IsKanjiFlag are true; in every other combination the standard routines are
                    // used.
                    if (placeFlag) currentWindow.updateMarqueeViewPlaceLIUSTC10();
                    if (walkFlag) currentWindow.updateMarqueeViewWalkLIUSTC10();
                }
                else
                {
                    if (placeFlag) currentWindow.updateMarqueeViewPlace();
                    if (walkFlag) currentWindow.updateMarqueeViewWalk();
                }
            }
        }
        catch (Exception ex)
        {
            logger.error(
                    "<<< setMarqueeType(marqueeType=" + marqueeType
                    + ")[JPOS_E_ILLEGAL] : internal error.",
                    ex);

            throw new JposException(JPOS_E_ILLEGAL, "internal error.", ex);
        }

        // The success line is logged only after the thread change, the window update and the
        // propdata update have all completed without an exception.
        logger.info(
                "<<< setMarqueeType(marqueeType=" + marqueeType + ") [successful]");
    }

    /** 
     * specifique processing for LIUST-53
     * 
     *
     * @param marqueeType the character scrolling type on the screen.
     * @return none
     * @exception Exception Class. 
     */
    private void setMarqueeTypeForLIUST53(int marqueeType) throws Exception
    {
        // clear current window marquee data
        currentWindow.clearMarqueeViewDataForLIUST53();

        // set the marquee character rolling type in current window
        currentWindow.setMarqueeType(marqueeType);

        // set the marquee character rolling type in current window
        propdata.setMarqueeType(marqueeType);

        // Set appropriate marquee start position according to roll type and
        // character receipt method
        switch (marqueeType)
        {
            // Start positions match the general path in setMarqueeType. Unlike that path, each
            // scrolling case calls its model-specific update routine directly instead of setting
            // walk or place flags.
            case DISP_MT_NONE:
            {
                // In the case of NONE, start at 0,0 upper left
                currentWindow.setMarqueeViewStartRow(0);
                currentWindow.setMarqueeViewStartColumn(0);

                break;
            }

            // Here too, any format other than walk counts as place; the walk branch starts minus
            // the viewport height rows above the window.
            case DISP_MT_UP:
            {
                // Processing in accordance with value of DisplayText receipt method
                if (propdata.getMarqueeFormat() != DISP_MF_WALK)
                {
                    // For place, display character string from the upper left
                    // corner at the same time as receiving character
                    currentWindow.setMarqueeViewStartRow(0);
                    currentWindow.setMarqueeViewStartColumn(0);
                    currentWindow.updateMarqueeViewPlaceForLIUST53();
                }
                else
                {
                    // For walk, display character string from one-character row
                    // below the upper left corner
                    currentWindow
                        .setMarqueeViewStartRow(-currentWindow.getViewportHeight());
                    currentWindow.setMarqueeViewStartColumn(0);
                    currentWindow.updateMarqueeViewWalkForLIUST53();
                }

                break;
            }

            // DOWN place starts one row past the last window row and DOWN walk starts at the last
            // row, as in the general path.
            case DISP_MT_DOWN:
            {
                // Processing in accordance with value of DisplayText receipt method
                if (propdata.getMarqueeFormat() != DISP_MF_WALK)
                {
                    // For place, display character string from outside the lower
                    // field from one character below the lower left corner at the
                    // same time as receiving character
                    currentWindow.setMarqueeViewStartRow(currentWindow.getWindowRows());
                    currentWindow.setMarqueeViewStartColumn(0);
                    currentWindow.updateMarqueeViewPlaceForLIUST53();
                }
                else
                {
                    // For walk, display character string from one-character row
                    // above the lower left corner
                    currentWindow.setMarqueeViewStartRow(currentWindow.getWindowRows() - 1);
                    currentWindow.setMarqueeViewStartColumn(0);
                    currentWindow.updateMarqueeViewWalkForLIUST53();
                }

                break;
            }

            // The LEFT walk start column is minus the viewport width. The place start is the
            // window origin.
            case DISP_MT_LEFT:
            {
                // Processing in accordance with value of DisplayText receipt method
                if (propdata.getMarqueeFormat() != DISP_MF_WALK)
                {
                    // For place, display character string from the upper left
                    // corner at the same time as receiving character
                    currentWindow.setMarqueeViewStartRow(0);
                    currentWindow.setMarqueeViewStartColumn(0);
                    currentWindow.updateMarqueeViewPlaceForLIUST53();
                }
                else
                {
                    // For walk, display character string from one-character column
                    // left of the upper left corner
                    currentWindow.setMarqueeViewStartRow(0);
                    currentWindow.setMarqueeViewStartColumn(
                        -currentWindow.getViewportWidth());
                    currentWindow.updateMarqueeViewWalkForLIUST53();
                }

                break;
            }

            // Both RIGHT formats start at the last column; only the update routine called
            // afterwards tells place from walk.
            case DISP_MT_RIGHT:
            {
                // Processing in accordance with value of DisplayText receipt method
                if (propdata.getMarqueeFormat() != DISP_MF_WALK)
                {
                    // For place, display character string from the last column
                    // at the same time as receiving character
                    currentWindow.setMarqueeViewStartRow(0);
                    currentWindow.setMarqueeViewStartColumn(
                        currentWindow.getWindowColumns() - 1);
                    currentWindow.updateMarqueeViewPlaceForLIUST53();
                }
                else
                {
                    // For walk, display character string from one-character column
                    // right of the upper right corner
                    currentWindow.setMarqueeViewStartRow(0);
                    currentWindow.setMarqueeViewStartColumn(
                        currentWindow.getWindowColumns() - 1);
                    currentWindow.updateMarqueeViewWalkForLIUST53();
                }

                break;
            }

            // NONE and INIT only reset the origin to 0,0 and call no update routine, because no
            // thread runs for these types.
            case DISP_MT_INIT:
            {
                // In the case of INIT, start at 0,0 upper left
                currentWindow.setMarqueeViewStartRow(0);
                currentWindow.setMarqueeViewStartColumn(0);

                break;
            }

            default:
            {
                // This branch cannot be reached, because setMarqueeType has validated the type
                // before calling this method.
                break;
            }
        }
    }

    /** 
     * Sets the wait duration for switching scrolling.
     *
     * @param marqueeUnitWait wait duration for switching scrolling.
     * @return none
     * @exception JposException Class. 
     */
    public void setMarqueeUnitWait(int marqueeUnitWait) throws JposException
    {
        logger.info(
                ">>> setMarqueeUnitWait(marqueeUnitWait=" + marqueeUnitWait
                + ")");

        // The same rule as setMarqueeRepeatWait: negative values are refused, and zero is passed
        // on.
        if (marqueeUnitWait < 0)
        {
            // not supported
            logger.error(
                    "<<< setMarqueeUnitWait(marqueeUnitWait=" + marqueeUnitWait
                    + ")[JPOS_E_ILLEGAL] : param invalid");

            throw new JposException(JPOS_E_ILLEGAL, "param invalid");
        }

        // save the output data for display
        try
        {
            // The window value is written before propdata, so a window failure leaves the reported
            // property unchanged.
            currentWindow.setMarqueeUnitWait(marqueeUnitWait);

            // save the property value
            propdata.setMarqueeUnitWait(marqueeUnitWait);
        }
        catch (Exception ex)
        {
            logger.error(
                    "<<< setMarqueeUnitWait(marqueeUnitWait=" + marqueeUnitWait
                    + ")[JPOS_E_ILLEGAL] : internal error.",
                    ex);

            throw new JposException(JPOS_E_ILLEGAL, "internal error.", ex);
        }

        logger.info(
                "<<< setMarqueeUnitWait(marqueeUnitWait=" + marqueeUnitWait
                + ") [successful]");
    }

    /** 
     * Sets the screen mode.
     *
     * @param screenMode the screen mode.
     * @return none
     * @exception JposException Class. 
     */
    public void setScreenMode(int screenMode) throws JposException
    {
        logger.info(">>> setScreenMode(screenMode=" + screenMode + ")");

        // The checks run in a fixed order: claimed, then disabled, then capability. For example,
        // an unclaimed device reports JPOS_E_NOTCLAIMED even if it is also enabled or lacks the
        // capability.
        if (!propdata.getClaimed())
        {
            // not claimed!
            logger.error(
                    "<<< setScreenMode(screenMode=" + screenMode
                    + ")[JPOS_E_NOTCLAIMED] : not claimed!");

            throw new JposException(JPOS_E_NOTCLAIMED, "not claimed!");
        }

        // The screen mode can only change while the device is claimed but not enabled.
        if (propdata.getDeviceEnabled())
        {
            // device enabled
            logger.error(
                    "<<< setScreenMode(screenMode=" + screenMode
                    + ")[JPOS_E_ILLEGAL] : device enabled!");

            throw new JposException(JPOS_E_ILLEGAL, "device enabled!");
        }

        // CapScreenMode must be true in propdata. Otherwise the call fails before the mode value
        // is looked at.
        if (!propdata.getCapScreenMode())
        {
            // screenMode is not supported.
            logger.error(
                    "<<< setScreenMode(screenMode=" + screenMode + ")[JPOS_E_ILLEGAL] : not supported.");

            throw new JposException(JPOS_E_ILLEGAL, "not supported.");
        }

        try
        {
        	// This method does not range-check the mode value itself; it is handed straight to
        	// setScreenModeAction.
        	setScreenModeAction(screenMode);
        }
        catch (Exception ex)
        {
            // Unlike the marquee setters, a failure here is not logged before it is rethrown. The
            // exception carries extended code 0 and keeps the original exception as its cause.
            throw new JposException(JPOS_E_ILLEGAL, 0, "internal error.", ex);
        }

        logger.info("<<< setScreenMode(screenMode=" + screenMode + ") [successful]");
    }

    /** 
     * Creates class.
     *
     * @param physicalName device name(physical).
     * @param callbacks to manage JavaPOS event. 
     * @exception Exception Class. 
     */
    private void createClass(String physicalName, EventCallbacks callbacks)
        throws Exception
    {
        // className records which step is running, so the catch can report the step that failed.
        String className = "";

        // The discernment object is created first, because every factory below is keyed on it. The
        // model name is then stored in it before propdata and the factories are created.
        try
        {
            // generate an instance of recognition class.
            className = "Discernment class";
            // The instance is looked up by physical name and callbacks; deleteClass releases it
            // with the same pair.
            lineDisplayDiscernment = LineDisplayServiceDiscernment.getInstance(
                    physicalName, callbacks);

            // model name from the entry, LIUST-A10 when not given
            String modelName = (String) entry.getPropertyValue("modelName");
            // A null or empty modelName in the entry falls back to a fixed default model name. The
            // rest of the service, including setMarqueeType, compares against this stored name.
            if ((modelName == null) || (modelName.equals("")))
            {
                modelName = "LIUST-A10";
            }
            // The model name must be set before the factories below receive the discernment
            // object.
            lineDisplayDiscernment.setModelName(modelName);

            // JavaPOS property data.
            propdata = LineDisplayPropData.getInstance(lineDisplayDiscernment);
            propdata.primitive();

            // generate an instance of configuration class.
            className = "Setting class";
            // The setting object is created before the event manager, but it only reads the entry
            // after setEntry below.
            setting = LineDisplaySettingFactory.getInstance(
                    lineDisplayDiscernment);

            // generate an instance of event manager class.
            className = "EventManager class";
            eventMgr = LineDisplayEventManagerFactory.getInstance(
                    lineDisplayDiscernment);

            // collecting settings information.
            setting.setEntry(entry);
            // setEntry must come before retrieveSettingAll, which gathers the settings from that
            // entry. The arrays below are sized from propdata after this step.
            setting.retrieveSettingAll();

            // setting for others
            className = "Other";
            // character of descriptor.
            currentDescriptor = new char [propdata.getDeviceDescriptors ()];
            // Create the character of display. Clear the window all
            deviceViewData = new char [propdata.getDeviceRows ()][propdata.getDeviceColumns ()];

            // Every cell is filled with a space; a 2-row by 20-column device gives 40 spaces. Zero
            // rows skip the loop, so deviceViewData[0] is only read when at least one row exists.
            for (int row = 0; row<deviceViewData.length; row++)
            {
                for (int column = 0; column<deviceViewData[0].length; column++)
                {
                    // fill in the space
                    deviceViewData[row][column] = ' ';
                }
            }

            // generate storing container of windows.
            windows = new Hashtable();
            // Both window tables start empty. nextWindowNo is not changed here; only deleteClass
            // resets it.
            windowThreads = new Hashtable();

            // generate table of image
            imageTable = new Hashtable();

            // generate an instance of eventListener class.
            className = "EventListener class";
            // The listener receives the application's callbacks, which is how events reach the
            // caller.
            eventListener = LineDisplayEventListenerFactory.getInstance(
                    lineDisplayDiscernment, callbacks);

            // generate an instance of CheckHealth class.
            className = "CheckHealth class";
            chkHealth = LineDisplayCheckHealthFactory.getInstance(
                    lineDisplayDiscernment);

            // generate an instance of DeviceManager class.
            className = "DeviceManager class";
            deviceMgr = LineDisplayDeviceFactory.getInstance(
                    lineDisplayDiscernment);

            // generate an instance of DirectIO class.
            className = "DirectIO class";
            directIO = LineDisplayDirectIOFactory.getInstance(
                    lineDisplayDiscernment);

            // The listener is attached to the event manager only after both exist; the event
            // thread is created after this link is made.
            eventMgr.setEventListener(eventListener);

            // generate an instance of eventThread class.
            eventThread = LineDisplayEventThreadFactory.getInstance(
                    lineDisplayDiscernment);

            // initialize glyph table
            initializeGlyphTable();

        }
        catch (Exception ex)
        {
            // A failure is logged with the step name and then swallowed, so createClass returns
            // normally. Every field from the failing step onward keeps its previous value, which
            // is null on a fresh instance.
            logger.error(
                    "createClass() error : " + ex + ", className = " + className);
        }
    }

    /** 
     * Deletes class.
     */
    private void deleteClass() 
    {
        // As in createClass, className names the current step so that a failure can be logged
        // against it.
        String className = "";

        // Instances are released roughly in reverse order of creation. Every deleteInstance call
        // is passed the discernment object, so that object is released last.
        try
        {
            // delete the class to storing the windows
            className = "windows class";
            if (windows != null)
            {
                // The window tables are dropped by nulling the fields. The null checks throughout
                // let deleteClass run twice, or after a partial createClass, without touching
                // missing objects.
                windows = null;
            }

            className = "windowThreads class";
            // delete the class to storing the window thread
            if (windowThreads != null)
            {
               windowThreads = null;
            }
            className = "eventThread class";
            // delete the instance of the eventThread class.
            if (eventThread != null)
            {
                // The event thread is released first among the factory instances, ahead of the
                // listener and manager it was created after.
                LineDisplayEventThreadFactory.deleteInstance(
                    lineDisplayDiscernment);
                eventThread = null;
            }

            className = "directIO class";
            // delete the instance of the DirectIO class.
            if (directIO != null)
            {
                LineDisplayDirectIOFactory.deleteInstance(
                    lineDisplayDiscernment);
                directIO = null;
            }

            className = "deviceMgr class";
            // delete an instance of the DeviceManager class.
            if (deviceMgr != null)
            {
                // The device manager is released by the same discernment key that was used to
                // create it.
                LineDisplayDeviceFactory.deleteInstance(
                    lineDisplayDiscernment);
                deviceMgr = null;
            }

            className = "chkHealth class";
            // delete an instance of the CheckHealth class.
            if (chkHealth != null)
            {
                LineDisplayCheckHealthFactory.deleteInstance(
                    lineDisplayDiscernment);
                chkHealth = null;
            }

            className = "eventListener class";
            // delete an instance of the eventListener class.
            if (eventListener != null)
            {
                LineDisplayEventListenerFactory.deleteInstance(
                    lineDisplayDiscernment);
                eventListener = null;
            }

            className = "eventMgr class";
            // delete an instance of the eventManager class.
            if (eventMgr != null)
            {
                // The event manager is released after its listener, the reverse of the order in
                // which they were created and linked.
                LineDisplayEventManagerFactory.deleteInstance(
                    lineDisplayDiscernment);
                eventMgr = null;
            }

            className = "setting class";
            // delete an instance of the configuration class.
            if (setting != null)
            {
                LineDisplaySettingFactory.deleteInstance(
                    lineDisplayDiscernment);
                setting = null;
            }

            className = "propdata class";
            // delete the instance of properties data
            if (propdata != null)
            {
                // The property data is released just before the discernment object it was created
                // from.
                LineDisplayPropData.deleteInstance(
                    lineDisplayDiscernment);
                propdata = null;
            }

            className = "lineDisplayDiscernment class";
            // delete an instance of the recognition class.
            if (lineDisplayDiscernment != null)
            {
                // delete an instance of the recognition class.
                LineDisplayServiceDiscernment.deleteInstance(
                    lineDisplayDiscernment.getPhysicalName(),
                    lineDisplayDiscernment.getEventCallbacks());
                // The discernment object is released by the physical name and callbacks it was
                // created with, and only then is the field cleared.
                lineDisplayDiscernment = null;
            }

            // reset the window number
            nextWindowNo = 0;
        }
        catch (Exception ex)
        {
            // Any exception ends the remaining releases. Only the step name is logged, and fields
            // from that step onward keep their values.
            logger.error("deleteClass() error : " + className);
        }
    }

    /** 
     * set cursor position in the device's view port.
     * <p> it consider the device model.
     *
     * @param row a row index indicate where to put cursor.
     * @param column a column index indicate where to put cursor.
     * @param window the window whose position is set used for this cursor 
     *               movement.
     * @return none
     * @exception Exception Class. 
     */
    private void setCursorPosition(int row,
                                   int column, LineDisplayWindow window)
        throws Exception
    {
        // The window cursor is mapped to a device position as row + viewportRow -
        // viewportStartRow, and the same for columns. For example, row 3 with the viewport at
        // device row 1 and viewport start row 2 gives device row 2.
        LineDisplayWindow viewWindow = window;

        // to calculate the mapped cursor position onto the view port
        int trueCursorRow = row
                            + viewWindow.getViewportRow()
                            - viewWindow.getViewportStartRow();
        // This method does no clamping, so the mapped position can fall outside the viewport. For
        // the model excluded by the check below, the position is computed but never sent to the
        // device.
        int trueCursorColumn = column
                               + viewWindow.getViewportColumn()
                               - viewWindow.getViewportStartColumn();

        // Does the model is WD-111?
        if (!setting.getSetting("modelName").equals("WD-111"))
        {
            // NO, then move the device cursor.
            deviceMgr.setDeviceCursor(trueCursorRow, trueCursorColumn);
        }
    }

    /** 
     * set proper cursor position in the device's view port.
     * <p> it consider the device model.
     *
     * @param row row of cursor.
     * @param column column of cursor.
     * @param window the window whose position is set used for this cursor 
     *               movement.
     * @return none
     * @exception Exception Class. 
     */
    private void setProperCursorPosition(int row,
                                         int column, LineDisplayWindow window)
        throws Exception
    {
        // Uses the same mapping as setCursorPosition, then clamps the result into the viewport
        // before sending it to the device.
        LineDisplayWindow viewWindow = window;

        // to calculate the mapped cursor position onto the view port
        int trueCursorRow = row
                            + viewWindow.getViewportRow()
                            - viewWindow.getViewportStartRow();
        int trueCursorColumn = column
                               + viewWindow.getViewportColumn()
                               - viewWindow.getViewportStartColumn();

        // Rows are clamped to the range from viewportRow to viewportRow plus viewportHeight,
        // inclusive of the upper sum. For example, with viewport row 0 and height 2, a computed -1
        // becomes 0 and a computed 5 becomes 2.
        if (trueCursorRow<viewWindow.getViewportRow())
        {
            trueCursorRow = viewWindow.getViewportRow();
        }
        else if (trueCursorRow>
                (viewWindow.getViewportRow() + viewWindow.getViewportHeight()))
        {
            trueCursorRow = viewWindow.getViewportRow()
                            + viewWindow.getViewportHeight();
        }

        // Columns are clamped the same way. For example, with viewport column 0 and width 20, a
        // computed 25 becomes 20 and a computed -3 becomes 0.
        if (trueCursorColumn<viewWindow.getViewportColumn())
        {
            trueCursorColumn = viewWindow.getViewportColumn();
        }
        else if (trueCursorColumn>
                (viewWindow.getViewportColumn()
                 + viewWindow.getViewportWidth()))
        {
            trueCursorColumn = viewWindow.getViewportColumn()
                               + viewWindow.getViewportWidth();
        }

        // The position is logged after clamping, so the log shows the value that is sent to the
        // device, or that would be sent for the excluded model.
        logger.debug("trueCursorRow=" + trueCursorRow
                     + ", trueCursorColumn=" + trueCursorColumn);

        // Does the model is WD-111?
        if (!setting.getSetting("modelName").equals("WD-111"))
        {
            // NO, then move the device cursor.
            deviceMgr.setDeviceCursor(trueCursorRow, trueCursorColumn);
        }
    }
}
