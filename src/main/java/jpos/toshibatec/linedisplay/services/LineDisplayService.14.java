/*
 * Drives the scrolling marquee of a JavaPOS line display window, one step per call, through the
 * inner WindowThread. Each scroll method moves the window's marquee view origin by one cell:
 * direction 1 raises the start row, 2 lowers it, 3 raises the start column and 4 lowers it. When
 * the origin wraps it sets marqueeRepeatFlag. The update methods then write the visible rows to
 * the device through deviceMgr. The LIUST53 variants refresh the window inside every scroll branch
 * and send character attributes along with the text. IsKanjiFlag and IsC10LIUFlag together pick
 * the kanji rendering path.
 */
package jpos.toshibatec.linedisplay.services;
import jpos.JposConst;
import jpos.LineDisplayConst;
import jpos.services.LineDisplayService111;
import jpos.toshibatec.linedisplay.device.ILineDisplayDeviceManager;
import jpos.toshibatec.linedisplay.loader.JavaPOSServiceIF;
import jpos.toshibatec.linedisplay.propdata.LineDisplayPropData;

public class LineDisplayService implements JavaPOSServiceIF, LineDisplayService111, JposConst, LineDisplayConst, LineDisplayServiceConst {
	protected LineDisplayPropData	propdata = null;
	protected ILineDisplayDeviceManager	deviceMgr = null;

	/**
	 * Kanji rendering is used only when both this flag and IsC10LIUFlag are true, in the
	 * place-scroll refresh and in the row text fetch.
	 */
	private boolean IsKanjiFlag = false;
	private boolean IsC10LIUFlag = false;

	/**
	 * Reassigned on every marquee refresh from the value that updateDeviceMarqueeViewData returns,
	 * so all WindowThread instances of one service share it.
	 */
	private char[][] deviceViewData;

	/**
	 * Couples one window with the thread that animates it, and keeps the marquee scroll state for
	 * that window.
	 */
	private class WindowThread implements Runnable {
		private LineDisplayWindow win;
		private Thread	thr;
		/**
		 * Set to true whenever a scroll step wraps around the window edge; nothing in this class
		 * clears it.
		 */
		private boolean marqueeRepeatFlag = false;
		
		/**
		 * Walk scrolling lets the start row or column go negative, so the content slides in from
		 * the edge. For example, with windowRows 4 and viewportHeight 2, direction 1 moves the
		 * start through 0, 1, 2 and then resets it to -1. The next frame shows only the window's
		 * first row, at the bottom.
		 */
		private void doWalkScrollForLIUST53(int direction) throws Exception {
			switch(direction) {
				case 1:
					if (win.getMarqueeViewStartRow() < (win.getWindowRows() - win.getViewportHeight())) {
						win.setMarqueeViewStartRow(win.getMarqueeViewStartRow() + 1);
						win.updateMarqueeViewWalkForLIUST53();
					} else {
						win.setMarqueeViewStartRow(-win.getViewportHeight() + 1);
						win.updateMarqueeViewWalkForLIUST53();
						marqueeRepeatFlag = true;
					}
					break;
					
				case 2:
					// From start 0 the reverse walk jumps to windowRows - 1, which leaves only the
					// window's last row in view.
					if (win.getMarqueeViewStartRow() >= 1) {
						win.setMarqueeViewStartRow(win.getMarqueeViewStartRow() - 1);
						win.updateMarqueeViewWalkForLIUST53();
					} else {
						win.setMarqueeViewStartRow(win.getWindowRows() - 1);
						win.updateMarqueeViewWalkForLIUST53();
						marqueeRepeatFlag = true;
					}
					break;
					
				case 3:
					if (win.getMarqueeViewStartColumn() < (win.getWindowColumns() - win.getViewportWidth())) {
						win.setMarqueeViewStartColumn(win.getMarqueeViewStartColumn() + 1);
						win.updateMarqueeViewWalkForLIUST53();
					} else {
						win.setMarqueeViewStartColumn(-win.getViewportWidth() + 1);
						win.updateMarqueeViewWalkForLIUST53();
						marqueeRepeatFlag = true;
					}
					break;
					
				case 4:
					if (win.getMarqueeViewStartColumn() >= 1) {
						win.setMarqueeViewStartColumn(win.getMarqueeViewStartColumn() - 1);
						win.updateMarqueeViewWalkForLIUST53();
					} else {
						win.setMarqueeViewStartColumn(win.getWindowColumns() - 1);
						win.updateMarqueeViewWalkForLIUST53();
						marqueeRepeatFlag = true;
					}
					break;
					
				default:
					break;
			}
		}
		
		/**
		 * Place scrolling keeps the origin within 0 to size - 1 and wraps directly to the opposite
		 * end. For example, with windowColumns 20, direction 3 goes from column 19 back to 0 and
		 * sets the repeat flag. The view is refreshed once, after the switch.
		 */
		private void doPlaceScroll(int direction) throws Exception {
			switch(direction) {
				case 1:
					if (win.getMarqueeViewStartRow() < (win.getWindowRows() - 1)) {
						win.setMarqueeViewStartRow(win.getMarqueeViewStartRow() + 1);
					} else {
						win.setMarqueeViewStartRow(0);
						marqueeRepeatFlag = true;
					}
					break;
					
				case 2:
					if (win.getMarqueeViewStartRow() > 0) {
						win.setMarqueeViewStartRow(win.getMarqueeViewStartRow() - 1);
					} else {
						win.setMarqueeViewStartRow(win.getWindowRows() - 1);
						marqueeRepeatFlag = true;
					}
					break;
					
				case 3:
					if (win.getMarqueeViewStartColumn() < (win.getWindowColumns() - 1)) {
						win.setMarqueeViewStartColumn(win.getMarqueeViewStartColumn() + 1);
					} else {
						win.setMarqueeViewStartColumn(0);
						marqueeRepeatFlag = true;
					}
					break;
					
				case 4:
					if (win.getMarqueeViewStartColumn() > 0) {
						win.setMarqueeViewStartColumn(win.getMarqueeViewStartColumn() - 1);
					} else {
						win.setMarqueeViewStartColumn(win.getWindowColumns() - 1);
						marqueeRepeatFlag = true;
					}
					break;
					
				default:
					break;
			}

			if (IsC10LIUFlag && IsKanjiFlag) {
				win.updateMarqueeViewPlaceLIUSTC10();
			} else {
				win.updateMarqueeViewPlace();
			}
		}

		/**
		 * Uses the same bounds as doPlaceScroll, but calls the LIUST53 refresh in every branch, so
		 * an unknown direction refreshes nothing.
		 */
		private void doPlaceScrollForLIUST53(int direction) throws Exception {
			switch(direction) {
				case 1:
					if (win.getMarqueeViewStartRow() < (win.getWindowRows() - 1)) {
						win.setMarqueeViewStartRow(win.getMarqueeViewStartRow() + 1);
						win.updateMarqueeViewPlaceForLIUST53();
					} else {
						win.setMarqueeViewStartRow(0);
						win.updateMarqueeViewPlaceForLIUST53();
						marqueeRepeatFlag = true;
					}
					break;
					
				case 2:
					if (win.getMarqueeViewStartRow() > 0) {
						win.setMarqueeViewStartRow(win.getMarqueeViewStartRow() - 1);
						win.updateMarqueeViewPlaceForLIUST53();
					} else {
						win.setMarqueeViewStartRow(win.getWindowRows() - 1);
						win.updateMarqueeViewPlaceForLIUST53();
						marqueeRepeatFlag = true;
					}
					break;
					
				case 3:
					if (win.getMarqueeViewStartColumn() < (win.getWindowColumns() - 1)) {
						win.setMarqueeViewStartColumn(win.getMarqueeViewStartColumn() + 1);
						win.updateMarqueeViewPlaceForLIUST53();
					} else {
						win.setMarqueeViewStartColumn(0);
						win.updateMarqueeViewPlaceForLIUST53();
						marqueeRepeatFlag = true;
					}
					break;
					
				case 4:
					if (win.getMarqueeViewStartColumn() > 0) {
						win.setMarqueeViewStartColumn(win.getMarqueeViewStartColumn() - 1);
						win.updateMarqueeViewPlaceForLIUST53();
					} else {
						win.setMarqueeViewStartColumn(win.getWindowColumns() - 1);
						win.updateMarqueeViewPlaceForLIUST53();
						marqueeRepeatFlag = true;
					}
					break;
					
				default:
					break;
			}
		}

		private void doMarqueeViewUpdate() throws Exception {
			int i1, i2, i3;
			String text;

			// The shared device buffer is refreshed before any rows are written, so it matches the
			// new marquee position.
			deviceViewData = win.updateDeviceMarqueeViewData(deviceViewData, propdata);

			i1 = 0;
			i3 = propdata.getDeviceRows();
			// Clips the last device row to the viewport. For example, with deviceRows 2,
			// viewportRow 0 and height 1, 2 - 0 > 1, so i3 = 1 and only one row is written.
			if (propdata.getDeviceRows() - win.getViewportRow() > win.getViewportHeight()) {
				i3 = win.getViewportRow() + win.getViewportHeight();
			}

			// i2 walks device rows while i1 indexes marquee view rows from 0.
			for(i2 = win.getViewportRow(); i2 < i3; i2 ++, i1 ++) {
				if (IsC10LIUFlag && IsKanjiFlag) {
					text = win.GetMarqueeKanjiString(i1);
				} else {
					text = String.valueOf(win.getMarqueeViewData()[i1]);
				}

				// The cursor is reset before each row so every row starts at the viewport column.
				deviceMgr.setDeviceCursor(i2, win.getViewportColumn());
				deviceMgr.writeDevice(convertToBytes(text.toString()));
			}
		}

		private void doMarqueeViewUpdateForLIUST53() throws Exception {
			int i1, i2, i3, i4, i5, i6;
			char[] tmpCh;
			char[] tmpCv;
			LIUST53CharaAttr[] tmpAh;
			LIUST53CharaAttr[] tmpAv; 

			deviceViewData = win.updateDeviceMarqueeViewData(deviceViewData, propdata);

			i1 = 0;
			i3 = propdata.getDeviceRows();
			if (propdata.getDeviceRows() - win.getViewportRow() > win.getViewportHeight()) {
				i3 = win.getViewportRow() + win.getViewportHeight();
			}

			for(i2 = win.getViewportRow(); i2 < i3; i2 ++, i1 ++) {
				tmpCh = win.getMarqueeViewData()[i1];
				tmpAh = win.getMarqueeViewAttr()[i1];

				/* count characters that fit, double-byte characters take two cells */
				for(i4 = i5 = 0; i4 < tmpCh.length; i4 ++) {
					if (tmpCh[i4] > 0xff) {
						i5 += 2;
					} else {
						i5 ++;
					}

					// Stops once the cell count reaches the row length. For example, with length 4
					// and the row 'A', a double-byte character, 'B': i5 goes 1, 3, 4 and the loop
					// breaks at i4 = 2, so three characters are kept.
					if (i5 >= tmpCh.length) {
						break;
					}
				}

				// Copies the first i4 + 1 characters and their matching attributes, so text and
				// attributes stay aligned for getWriteDeviceCommand.
				tmpCv = new char[i4 + 1];
				tmpAv = new LIUST53CharaAttr[i4 + 1];
				for(i6 = 0; i6 < tmpCv.length; i6 ++) {
					tmpCv[i6] = tmpCh[i6];
					tmpAv[i6] = tmpAh[i6];
				}

				deviceMgr.setDeviceCursor(i2, win.getViewportColumn());
				deviceMgr.writeDevice(getWriteDeviceCommand(tmpCv, tmpAv));
			}
		}

		/**
		 * Interrupts the thread held in thr, which must already be set.
		 */
		public void doInterrupt() throws Exception {
			thr.interrupt();
		}
	}

}
