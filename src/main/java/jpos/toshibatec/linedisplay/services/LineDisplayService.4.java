/*
 * Implements the text output and scrolling calls of a JavaPOS line display service. Each public
 * call first checks claim, enable, mode and arguments against propdata, then takes the shared
 * mutex and routes by the model name from lineDisplayDiscernment to a model-specific path or the
 * generic one. Text either goes straight to the device or, when an inter-character wait is set
 * without marquee, is queued on currentThread for teletype output. In both cases currentWindow
 * keeps the cursor and viewport state, and propdata's cursor row and column are copied back from
 * it when CursorUpdate is on. Failures inside the device work come out as JPOS_E_ILLEGAL.
 */
package jpos.toshibatec.linedisplay.services;
import jpos.JposConst;
import jpos.JposException;
import jpos.LineDisplayConst;
import jpos.services.LineDisplayService111;
import jpos.toshibatec.linedisplay.device.ILineDisplayDeviceManager;
import jpos.toshibatec.linedisplay.loader.JavaPOSServiceIF;
import jpos.toshibatec.linedisplay.propdata.LineDisplayPropData;

public class LineDisplayService
   implements JavaPOSServiceIF, LineDisplayService111, JposConst, LineDisplayConst, LineDisplayServiceConst
{

	/**
	 * Its model name picks the path in displayTextAt and scrollText: "LIUST-53" and "WD-111" have
	 * their own methods, and any other name takes the generic code.
	 */
	protected LineDisplayServiceDiscernment lineDisplayDiscernment = null;
	/**
	 * Holds the claimed, enabled, mode, capability and cursor properties that every public method
	 * checks before touching the device.
	 */
	protected LineDisplayPropData propdata = null;
	/**
	 * Static, so one lock is shared by every instance of this class; all writes to the device, the
	 * window and the worker queue run inside it.
	 */
	protected static Object mutex;
	/**
	 * When both this and IsC10LIUFlag are set, text goes through ProcessStringToBytesChar, and
	 * cursor, scroll and viewport work use the LIUSTC10 variants of the window methods.
	 */
	private boolean IsKanjiFlag = false;
	private boolean IsC10LIUFlag = false;
	private String[] KanjiString;
	/**
	 * Replaced by the array that currentWindow.updateDeviceViewData returns after each scroll.
	 */
	private char deviceViewData[][];
	private LineDisplayWindow currentWindow;

	/**
	 * Worker that types out queued TeleTypeDisplayData items; its teletype flag tells whether it
	 * is already running in that mode.
	 */
	private WindowThread currentThread;
	protected ILineDisplayDeviceManager deviceMgr = null;

	// *** JPOS Service Interface Implements
	public void displayTextAt(int row, int column, String data, int attribute) throws JposException
	{

		// Checks run in a fixed order: claimed, enabled, then Kanji conversion, marquee,
		// attribute, position and capability. Each check throws before the mutex is taken, so a
		// rejected call leaves the window and the device untouched.
		logger.info(">>> displayTextAt(row=" + row + ", column=" + column + ", data=" + data + ", attribute="
				+ attribute + ")");

		// Abstract Error Check
		// not claimed
		if (propdata.getClaimed() == false)
		{
			logger.error("<<< displayTextAt(row=" + row + ", column=" + column + ", data=" + data + ", attribute="
					+ attribute + ")" + "[JPOS_E_NOTCLAIMED] : not claimed!");
			throw (new JposException(JposConst.JPOS_E_NOTCLAIMED, "not claimed!"));
		}

		// not enabled
		if (propdata.getDeviceEnabled() == false)
		{
			logger.error("<<< displayTextAt(row=" + row + ", column=" + column + ", data=" + data + ", attribute="
					+ attribute + ")" + "[JPOS_E_DISABLED] : not device enabled!");
			throw (new JposException(JposConst.JPOS_E_DISABLED, "not device enabled!"));
		}

		// Only when both flags are set is data replaced by the first string that
		// ProcessStringToBytesChar returns; an empty result leaves data as given. Later log lines
		// show the converted text.
		if (IsC10LIUFlag && IsKanjiFlag)
		{
			try
			{
				KanjiString = ProcessStringToBytesChar(data);
				if (KanjiString.length > 0)
					data = KanjiString[0];
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		// marquee mode
		if ((propdata.getMarqueeType() != 0)
				&& (propdata.getMarqueeType() != 5))
		{
			logger.error("<<< displayTextAt(row=" + row + ", column=" + column + ", data=" + data + ", attribute="
					+ attribute + ")" + "[JPOS_E_ILLEGAL] : this method cannot run when marquee mode.");
			throw (new JposException(JposConst.JPOS_E_ILLEGAL, "this method cannot run when marquee mode."));
		}

		// Check Unsupported non-inclusive range
		if ((attribute != 0) && (attribute != 1) && (attribute != 3) && (attribute != 2))
		{
			logger.error("<<< displayTextAt(row=" + row + ", column=" + column + ", data=" + data + ", attribute="
					+ attribute + ")"
					+ "[JPOS_E_ILLEGAL] : illegal attribute. please input an appropriate attribute.");
			throw (new JposException(JposConst.JPOS_E_ILLEGAL, "illegal attribute. please input an appropriate attribute."));
		}

		// Invalid Argument check
		if ((row < 0) || (column < 0) || (row > (propdata.getRows() - 1)) || (column > (propdata.getColumns())))
		{
			logger.error("<<< displayTextAt(row=" + row + ", column=" + column + ", data=" + data + ", attribute="
					+ attribute + ")" + "[JPOS_E_ILLEGAL] : 'row' or 'column' param(s) invalid.");
			throw (new JposException(JposConst.JPOS_E_ILLEGAL, "'row' or 'column' param(s) invalid."));
		}
		else
		{
			// Blink / reverse capability check
			if (propdata.getCapBlink() == 0 && (attribute == 1 || attribute == 3))
			{
				logger.error("<<< displayText(data=" + data + ", attribute=" + attribute + ")"
						+ "[JPOS_E_ILLEGAL] : illegal attribute. blink is not supported.");
				throw (new JposException(JposConst.JPOS_E_ILLEGAL, "illegal attribute. blink is not supported."));
			}

			// Example: attribute 3 with a nonzero CapBlink but CapReverse 0 passes the blink check
			// and is rejected here.
			if (propdata.getCapReverse() == 0 && (attribute == 2 || attribute == 3))
			{
				logger.error("<<< displayText(data=" + data + ", attribute=" + attribute + ")"
						+ "[JPOS_E_ILLEGAL] : illegal attribute. reverse is not supported.");
				throw (new JposException(JposConst.JPOS_E_ILLEGAL, "illegal attribute. reverse is not supported."));
			}

			try
			{
				// An exact, case-sensitive match on the model name chooses the handler; the two
				// named models never reach the generic code below.
				if (lineDisplayDiscernment.getModelName().equals("LIUST-53"))
				{
					displayTextAtForLIUST53(row, column, data, attribute);
				}
				else if (lineDisplayDiscernment.getModelName().equals("WD-111"))
				{
					displayTextAtForLIUWD111(row, column, data, attribute);
				}
				else
				{
					// Does it display_text by TeleTypeMode or NormalMode?
					if ((propdata.getInterCharacterWait() != 0) && (propdata.getMarqueeType() == 0))
					{
						// TeleTypeMode
						logger.debug("TeleTypeMode");
						synchronized (mutex)
						{
							// If the worker is not yet in teletype mode, the code waits until the
							// worker reports it may be stopped, then ends it, sets the flag and
							// starts it again. Once the flag is set, later calls only enqueue.
							if (currentThread.getTeleTypeFlag() == false)
							{
								while (true)
								{
									if (currentThread.getStopThreadEnabledFlag() == true)
										break;
								}
								currentThread.endThread();
								logger.debug("Window " + currentThread.getNumber() + " : Thread is end");

								currentThread.setTeleTypeFlag(true);

								logger.debug("Window " + currentThread.getNumber() + " : Thread Start");

								currentThread.startThread();
								currentThread.setWindowThreadRunFlag(true);
							}

							// Text is only queued here and the worker writes it to the device
							// later, so the cursor is worked out in advance from the same row,
							// column and data.
							currentThread.addQueue(new TeleTypeDisplayData(row, column, data));

							CursorPosition cp;
							if (IsC10LIUFlag && IsKanjiFlag)
								cp = currentWindow.calculateCursorPositionWriteDeviceLIUSTC10(row, column, data);
							else
								cp = currentWindow.calculateCursorPositionWriteDevice(row, column, data);
							// The computed position is staged as a temporary cursor;
							// updateWindowCursor applies it only when CursorUpdate is true, and
							// propdata is then copied from the window.
							currentWindow.setTmpCursorRow(cp.getCursorRow());
							currentWindow.setTmpCursorColumn(cp.getCursorColumn());

							if (propdata.getCursorUpdate())
							{
								currentWindow.updateWindowCursor();
								propdata.setCursorRow(currentWindow.getCursorRow());
								propdata.setCursorColumn(currentWindow.getCursorColumn());
								logger.debug("CursorUpdated!! : CursorRow=" + propdata.getCursorRow()
										+ ", CursorColumn=" + propdata.getCursorColumn());
							}
							logger.info("<<< displayTextAt(row=" + row + ", column=" + column + ", data=" + data
									+ ", attribute=" + attribute + ")" + "[successful] : TeleType Mode");
						}
					}
					else
					{
						// ImmidiateMode of NormalMode
						synchronized (mutex)
						{
							logger.debug("Immidiate : CursorRow=" + propdata.getCursorRow() + ", CursorColumn="
									+ propdata.getCursorColumn());
							// The immediate path writes at once, then pushes propdata into the
							// window before the cursor is refreshed.
							immidiateWriteDevice(row, column, data);
							currentWindow.sendJavaPOSProperties(propdata);
							if (propdata.getCursorUpdate())
							{
								currentWindow.updateWindowCursor();
								propdata.setCursorRow(currentWindow.getCursorRow());
								propdata.setCursorColumn(currentWindow.getCursorColumn());
								logger.debug("CursorUpdated!! : CursorRow=" + propdata.getCursorRow() + ", CursorColumn="
										+ propdata.getCursorColumn());
							}
							logger.info("<<< displayTextAt(row=" + row + ", column=" + column + ", data=" + data
									+ ", attribute=" + attribute + ")" + "[successful] : Immidiate Mode");
						}

					}
				}
			}
			catch (Exception e)
			{
				// Any exception from the device paths, including the per-model methods, is
				// rethrown as JPOS_E_ILLEGAL with the cause attached. The validation errors above
				// keep their own codes because they are thrown outside this try.
				logger.error("<<< displayTextAt(row=" + row + ", column=" + column + ", data=" + data + ", attribute="
						+ attribute + ")" + "[JPOS_E_ILLEGAL] : internal error.", e);
				throw (new JposException(JposConst.JPOS_E_ILLEGAL, "internal error.", e));
			}

		}
	}

	/**
	 * Same two-mode flow as the generic branch, but the attribute travels with the queued item and
	 * to the immediate writer. The cursor comes from calculateCursorPositionForLIUST53, with no
	 * Kanji variant.
	 */
	private void displayTextAtForLIUST53(int row, int column, String data, int attribute) throws Exception
	{
		// Does it display_text by TeleTypeMode or NormalMode?
		if ((propdata.getInterCharacterWait() != 0) && (propdata.getMarqueeType() == 0))
		{
			// TeleTypeMode
			logger.debug("TeleTypeMode");
			synchronized (mutex)
			{
				if (currentThread.getTeleTypeFlag() == false)
				{
					while (true)
					{
						if (currentThread.getStopThreadEnabledFlag() == true)
							break;
					}
					currentThread.endThread();
					logger.debug("Window " + currentThread.getNumber() + " : Thread is end");

					currentThread.setTeleTypeFlag(true);

					logger.debug("Window " + currentThread.getNumber() + " : Thread Start");

					currentThread.startThread();
					currentThread.setWindowThreadRunFlag(true);
				}

				currentThread.addQueue(new TeleTypeDisplayData(row, column, data, attribute));

				CursorPosition cp = calculateCursorPositionForLIUST53(row, column, data);
				currentWindow.setTmpCursorRow(cp.getCursorRow());
				currentWindow.setTmpCursorColumn(cp.getCursorColumn());

				if (propdata.getCursorUpdate())
				{
					currentWindow.updateWindowCursor();
					propdata.setCursorRow(currentWindow.getCursorRow());
					propdata.setCursorColumn(currentWindow.getCursorColumn());
					logger.debug("CursorUpdated!! : CursorRow=" + propdata.getCursorRow() + ", CursorColumn="
							+ propdata.getCursorColumn());
				}
				logger.info("<<< displayTextAt(row=" + row + ", column=" + column + ", data=" + data + ", attribute="
						+ attribute + ")" + "[successful] : TeleType Mode");
			}
		}
		else
		{
			// ImmidiateMode of NormalMode
			synchronized (mutex)
			{
				logger.debug("Immidiate : CursorRow=" + propdata.getCursorRow() + ", CursorColumn="
						+ propdata.getCursorColumn());
				immidiateWriteDeviceForLIUST53(row, column, data, attribute);
				currentWindow.sendJavaPOSProperties(propdata);
				if (propdata.getCursorUpdate())
				{
					currentWindow.updateWindowCursor();
					propdata.setCursorRow(currentWindow.getCursorRow());
					propdata.setCursorColumn(currentWindow.getCursorColumn());
					logger.debug("CursorUpdated!! : CursorRow=" + propdata.getCursorRow() + ", CursorColumn="
							+ propdata.getCursorColumn());
				}
				logger.info("<<< displayTextAt(row=" + row + ", column=" + column + ", data=" + data + ", attribute="
						+ attribute + ")" + "[successful] : Immidiate Mode");
			}

		}
	}

	/**
	 * Only the immediate route writes, through immidiateWriteDeviceWD111; here the attribute
	 * appears only in the log lines.
	 */
	private void displayTextAtForLIUWD111(int row, int column, String data, int attribute) throws Exception
	{
		// Does it display_text by TeleTypeMode or NormalMode?
		if ((propdata.getInterCharacterWait() != 0) && (propdata.getMarqueeType() == 0))
		{
			// TeleTypeMode: nothing is written for this model
			logger.debug("TeleTypeMode");
		}
		else
		{
			// ImmidiateMode of NormalMode
			synchronized (mutex)
			{
				logger.debug("Immidiate : CursorRow=" + propdata.getCursorRow() + ", CursorColumn="
						+ propdata.getCursorColumn());
				immidiateWriteDeviceWD111(row, column, data);
				currentWindow.sendJavaPOSProperties(propdata);
				if (propdata.getCursorUpdate())
				{
					currentWindow.updateWindowCursor();
					propdata.setCursorRow(currentWindow.getCursorRow());
					propdata.setCursorColumn(currentWindow.getCursorColumn());
					logger.debug("CursorUpdated!! : CursorRow=" + propdata.getCursorRow() + ", CursorColumn="
							+ propdata.getCursorColumn());
				}
				logger.info("<<< displayTextAt(row=" + row + ", column=" + column + ", data=" + data + ", attribute="
						+ attribute + ")" + "[successful] : Immidiate Mode");
			}

		}
	}

	/**
	 * Moves the current window's viewport by units in direction 1 up, 2 down, 3 right or 4 left,
	 * then rewrites the visible rows on the device. The call is refused in marquee or teletype
	 * mode, so unlike displayTextAt it also refuses marquee type 5.
	 */
	public void scrollText(int direction, int units) throws JposException
	{
		logger.info(">>> scrollText(direction=" + direction + ", units=" + units + ")");
		// Abstract Error Check

		// not claimed
		if (propdata.getClaimed() == false)
		{
			logger.error("<<< scrollText(direction=" + direction + ", units=" + units + ")"
					+ "[JPOS_E_NOTCLAIMED] : not claimed!");
			throw (new JposException(JPOS_E_NOTCLAIMED, "not claimed!"));
		}

		// not enabled
		if (propdata.getDeviceEnabled() == false)
		{
			logger.error("<<< scrollText(direction=" + direction + ", units=" + units + ")"
					+ "[JPOS_E_DISABLED] : not device enabled!");
			throw (new JposException(JPOS_E_DISABLED, "not device enabled!"));
		}

		// Marquee mode
		if (propdata.getMarqueeType() != 0)
		{
			logger.error("<<< scrollText(direction=" + direction + ", units=" + units + ")"
					+ "[JPOS_E_ILLEGAL] : this method cannot run when marquee mode.");
			throw (new JposException(JposConst.JPOS_E_ILLEGAL, "this method cannot run when marquee mode."));
		}

		// TeleTypeMode
		if (propdata.getInterCharacterWait() != 0)
		{
			logger.error("<<< scrollText(direction=" + direction + ", units=" + units + ")"
					+ "[JPOS_E_ILLEGAL] : this method cannot run when TeleType mode.");
			throw (new JposException(JposConst.JPOS_E_ILLEGAL, "this method cannot run when TeleType mode."));
		}

		// Check Unsupported non-inclusive range
		if ((direction != 1) && (direction != 2) && (direction != 3) && (direction != 4))
		{
			logger.error("<<< scrollText(direction=" + direction + ", units=" + units + ")"
					+ "[JPOS_E_ILLEGAL] : 'direction' param(s) invalid");
			throw (new JposException(JposConst.JPOS_E_ILLEGAL, "'direction' param(s) invalid"));
		}

		// Invalid arguments check
		if (units < 0)
		{
			logger.error("<<< scrollText(direction=" + direction + ", units=" + units + ")"
					+ "[JPOS_E_ILLEGAL] : 'units' param(s) invalid");
			throw (new JposException(JposConst.JPOS_E_ILLEGAL, "'units' param(s) invalid"));
		}

		try
		{
			if (lineDisplayDiscernment.getModelName().equals("LIUST-53"))
			{
				scrollTextForLIUST53(direction, units);
			}
			else if (lineDisplayDiscernment.getModelName().equals("WD-111"))
			{
				scrollTextForLIUWD111(direction, units);
			}
			else
			{
				// moveFlag 1 means the viewport already spans the whole window on that axis, so
				// the window data itself is shifted instead of the viewport start.
				int moveFlag;
				boolean isEqualHeight = false;
				if (currentWindow.getWindowRows() == currentWindow.getViewportHeight())
					isEqualHeight = true;
				boolean isEqualWidth = false;
				if (currentWindow.getWindowColumns() == currentWindow.getViewportWidth())
					isEqualWidth = true;
				logger.debug("isEqualHeight=" + isEqualHeight + ", isEqualWidth=" + isEqualWidth);
				synchronized (mutex)
				{
					moveFlag = 0;
					// 1: up, 2: down, 3: right, 4: left
					switch (direction)
					{
					case 1:
						if (!isEqualHeight)
						{
							// Example: with 4 window rows, a viewport height of 2 and start row 2,
							// scrolling up by 1 gives start row 1.
							currentWindow.setViewportStartRow(currentWindow.getViewportStartRow() - units);
							moveFlag = 0;
						}
						else
							moveFlag = 1;
						break;

					case 2:
						if (!isEqualHeight)
						{
							currentWindow.setViewportStartRow(currentWindow.getViewportStartRow() + units);
							moveFlag = 0;
						}
						else
							moveFlag = 1;
						break;

					case 3:
						if (!isEqualWidth)
						{
							currentWindow.setViewportStartColumn(currentWindow.getViewportStartColumn() + units);
							moveFlag = 0;
						}
						else
							moveFlag = 1;
						break;

					case 4:
						if (!isEqualWidth)
						{
							currentWindow.setViewportStartColumn(currentWindow.getViewportStartColumn() - units);
							moveFlag = 0;
						}
						else
							moveFlag = 1;
						break;
					}
					if (moveFlag == 1)
					{
						if (IsC10LIUFlag && IsKanjiFlag)
							currentWindow.moveWindowDataLIUSTC10(direction, units);
						else
							currentWindow.moveWindowData(direction, units);
					}
					// The viewport is refreshed on every path, whether the start moved or the data
					// was shifted.
					if (IsC10LIUFlag && IsKanjiFlag)
						currentWindow.updateViewportLIUSTC10();
					else
						currentWindow.updateViewport();
					// Rebuilds deviceViewData from the window state before the rows are written.
					deviceViewData = currentWindow.updateDeviceViewData(deviceViewData, propdata);
					if (propdata.getMarqueeType() == 0)
					{
						int n = 0;
						int deviceRows = propdata.getDeviceRows();
						if ((propdata.getDeviceRows() - currentWindow.getViewportRow()) > currentWindow.getViewportHeight())
							deviceRows = currentWindow.getViewportRow() + currentWindow.getViewportHeight();
						for (int i = currentWindow.getViewportRow(); i < deviceRows; i++)
						{
							String tempData;
							if (!IsC10LIUFlag || !IsKanjiFlag)
								tempData = String.valueOf(currentWindow.getViewportData()[n]);
							else
								tempData = currentWindow.GetViewPortKanjiString(n);
							// Each line is placed at the viewport's column and then sent as bytes
							// from convertToBytes; n counts viewport lines while i counts device
							// rows.
							deviceMgr.setDeviceCursor(i, currentWindow.getViewportColumn());
							logger.debug("writeDevice_3 = " + tempData);
							deviceMgr.writeDevice(convertToBytes(tempData.toString()));
							n++;
						}

					}
				}
			}
		}
		catch (Exception e)
		{
			logger.error("<<< scrollText(direction=" + direction + ", units=" + units + ")"
					+ "[JPOS_E_ILLEGAL] : internal error.", e);
			throw (new JposException(JposConst.JPOS_E_ILLEGAL, "internal error.", e));
		}
		// Success is logged only after the whole try block finishes without an exception.
		logger.info("<<< scrollText(direction=" + direction + ", units=" + units + ") [successful]");
	}

}
