/*
 * Direct I/O handler for the WD-111 model that recognises no command at all. IsSupport returns -1
 * for every command number. directIOAction always throws a JposException with JPOS_E_ILLEGAL. The
 * constructor still stores the discernment and fetches a device manager like its sibling handlers.
 */
package jpos.toshibatec.linedisplay.directIO;

import jpos.JposConst;
import jpos.JposException;
import jpos.toshibatec.linedisplay.device.ILineDisplayDeviceManager;
import jpos.toshibatec.linedisplay.device.LineDisplayDeviceFactory;
import jpos.toshibatec.linedisplay.services.LineDisplayService;
import jpos.toshibatec.linedisplay.services.LineDisplayServiceConst;
import jpos.toshibatec.linedisplay.services.LineDisplayServiceDiscernment;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LIUWD111SerialLineDisplayDirectIO extends LineDisplayDirectIO
		implements LineDisplayServiceConst, JposConst {
	protected ILineDisplayDeviceManager deviceMgr = null;

	protected LineDisplayServiceDiscernment lineDisplayDiscernment = null;

    private static Log logger = LogFactory.getLog(LineDisplayService.class);

	public LIUWD111SerialLineDisplayDirectIO(
			LineDisplayServiceDiscernment newLineDisplayDiscernment) {
		this.lineDisplayDiscernment = newLineDisplayDiscernment;

		// The factory call runs at construction, so creating this handler also obtains the device
		// manager for the discernment.
		this.deviceMgr = LineDisplayDeviceFactory.getInstance(this.lineDisplayDiscernment);
	}

	public int IsSupport(int command, int[] pData, Object pString) {
		logger.debug("WD111SerialLineDisplayDirectIO : IsSupport(command="
				+ command + ")");

		// Returns -1 whatever the command, the value the sibling handlers use for unrecognised
		// numbers.
		return -1;
	}

	public void directIOAction(int command, int[] pData, Object pString)
			throws JposException {
		logger.debug("WD111SerialLineDisplayDirectIO :  directIOAction(command="
				+ command + ")");

		// Every call fails, so a caller checking IsSupport first never needs to reach this.
		throw new JposException(JPOS_E_ILLEGAL, "not support.");
	}
}
