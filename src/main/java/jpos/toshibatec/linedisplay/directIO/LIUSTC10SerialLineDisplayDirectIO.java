/*
 * Direct I/O handler for the LIUST-C10BI model. IsSupport returns COMMAND_NOT_SUPPORT (0) for the
 * country code command and -1 otherwise. directIOAction hands pData[0] to setCountryCode on the
 * device manager tied to the discernment. It turns any exception from that call into a
 * JposException with JPOS_E_ILLEGAL. Other commands are rejected with the same code.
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

public class LIUSTC10SerialLineDisplayDirectIO extends LineDisplayDirectIO
		implements LineDisplayServiceConst, JposConst {
	protected ILineDisplayDeviceManager deviceMgr = null;

	protected LineDisplayServiceDiscernment lineDisplayDiscernment = null;

	/**
	 * Log output goes to the LineDisplayService category, shared with the sibling handlers.
	 */
	private static Log logger = LogFactory.getLog(LineDisplayService.class);

	public LIUSTC10SerialLineDisplayDirectIO(
			LineDisplayServiceDiscernment newLineDisplayDiscernment) {
		this.lineDisplayDiscernment = newLineDisplayDiscernment;

		// The device manager comes from the factory keyed by the same discernment, which ties this
		// handler to one display device.
		this.deviceMgr = LineDisplayDeviceFactory.getInstance(this.lineDisplayDiscernment);
	}

	public int IsSupport(int command, int[] pData, Object pString) {
		logger.debug("LIUSTC10SerialLineDisplayDirectIO : IsSupport(command="
				+ command + ")");

		// -1 signals a command number this handler does not know, distinct from both interface
		// constants.
		int nReturnValue = -1;

		switch (command) {
		// country code change
		case DISP_DIO_COUNTRYCODE:
			nReturnValue = COMMAND_NOT_SUPPORT;
			break;

		default:
			nReturnValue = -1;
		}

		return nReturnValue;
	}

	public void directIOAction(int command, int[] pData, Object pString)
			throws JposException {
		logger.debug("LIUSTC10SerialLineDisplayDirectIO :  directIOAction(command="
				+ command + ")");

		switch (command) {
		// country code change
		case DISP_DIO_COUNTRYCODE:
			try {
				// Needs pData with at least one element; a null or empty array is caught below and
				// surfaces as JPOS_E_ILLEGAL.
				this.deviceMgr.setCountryCode(pData[0]);
			} catch (Exception e) {
				logger.error("DeviceManager directIOAction() is failure : "
						+ e.getMessage());
				throw new JposException(
						JPOS_E_ILLEGAL,
						"DeviceManager directIOAction(command=" + command
								+ ") is failure", e);
			}

			break;

		default:
			// All other command numbers are refused here.
			logger.error("directIOAction(command=" + command
					+ ")[JPOS_E_ILLEGAL] : command number error.");

			throw new JposException(JPOS_E_ILLEGAL, "command number error.");
		}
	}
}
