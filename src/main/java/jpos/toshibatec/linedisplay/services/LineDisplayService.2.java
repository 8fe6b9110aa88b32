/*
 * Implements the service side of a JavaPOS line display: each public method checks the open,
 * claimed and enabled state held in propdata, then hands the work to deviceMgr, chkHealth or
 * directIO and turns unexpected failures into JposException. claim opens the device, records the
 * claiming control and starts one WindowThread per entry in windowThreads. release and an
 * interactive health check stop those threads. release also closes the device and frees the
 * inter-thread mutex that claim took. The static mutex, claimedControl, country code and
 * conversion settings are shared by every instance in the JVM, so claim, release, close and the
 * interactive check of all instances run one at a time.
 */
package jpos.toshibatec.linedisplay.services;

import java.util.Enumeration;
import java.util.Hashtable;

import jpos.BaseControl;
import jpos.JposConst;
import jpos.JposException;
import jpos.LineDisplayConst;
import jpos.services.EventCallbacks;
import jpos.services.LineDisplayService111;
import jpos.toshibatec.linedisplay.checkhealth.ICheckHealth;
import jpos.toshibatec.linedisplay.device.ILineDisplayDeviceManager;
import jpos.toshibatec.linedisplay.device.OpenDeviceParameter;
import jpos.toshibatec.linedisplay.directIO.IDirectIO;
import jpos.toshibatec.linedisplay.loader.JavaPOSServiceIF;
import jpos.toshibatec.linedisplay.propdata.LineDisplayPropData;
import jpos.toshibatec.linedisplay.setting.ISetting;

/**
 * Implementing the JposConst and LineDisplayConst interfaces lets the bodies use constants such as
 * JPOS_E_ILLEGAL without qualification.
 */
public class LineDisplayService
	implements
		JavaPOSServiceIF,
		LineDisplayService111,
		JposConst,
		LineDisplayConst,
		LineDisplayServiceConst
{

	// Base members
	protected ISetting setting = null;
	/**
	 * Holds the state, Claimed, DeviceEnabled, CheckHealthText and capability values that every
	 * method checks before acting.
	 */
	protected LineDisplayPropData propdata = null;
	protected ICheckHealth chkHealth = null;
	protected IDirectIO directIO = null;
	/**
	 * Performs the device work: open and close, country code, statistics and firmware operations.
	 */
	protected ILineDisplayDeviceManager deviceMgr = null;
	protected EventCallbacks eventCallbacks = null;

	/**
	 * close returns at once while this is false and clears it when it finishes.
	 */
	private boolean openedFlag = false;

	/**
	 * Set only by directIO command 103 when IsC10LIUFlag is true: it becomes true for data[0]
	 * equal to 112 and false for any other value.
	 */
	private boolean IsKanjiFlag = false;
	private boolean IsC10LIUFlag = false;
	/**
	 * Static, so one instance's value also decides how every other instance checks command 103.
	 */
	private static boolean IsStrConvert = false;
	/**
	 * Last accepted country code. claim loads it from the settings, and directIO uses it to put
	 * the device back when a requested code is refused.
	 */
	private static int m_countryCode = 0;
	/**
	 * When this is 2 and IsStrConvert is true, command 103 accepts only the codes 13, 14 and 17.
	 */
	private static int m_stringConvertion = 0;
	/**
	 * True while an interactive health check runs; claim and release test it before taking the
	 * mutex, so they fail fast instead of blocking.
	 */
	private boolean chInteractiveFlag = false;

	/**
	 * Maps Integer keys to WindowThread objects; a thread counts as stopped when its thr field is
	 * null.
	 */
	private Hashtable windowThreads;
	/**
	 * Static lock shared by all instances; nested synchronized blocks on it from the same thread
	 * work because Java monitors are reentrant.
	 */
	protected static Object mutex;

	/**
	 * Event source of the control that holds the claim; cleared by release.
	 */
	protected static BaseControl claimedControl;

	public void claim(int timeout) throws JposException
	{
		logger.info(">>> claim( timeout="+timeout+")");
		
		// Check service if is not open.
		if (propdata.getState() == JPOS_S_CLOSED) {
			logger.error("<<< claim(timeout=" + timeout + ")"
					+ "[JPOS_E_ILLEGAL] : error. Service is not open.");
			throw new JposException(JPOS_E_ILLEGAL, "error. Service is not open.");
		}

		if (chInteractiveFlag) {
			logger.error("<<< claim(timeout=" + timeout + ")"
					+ "[JPOS_E_ILLEGAL] : this method is impossible to be executed when CheckHealth Interactive running.");
			throw new JposException(JPOS_E_ILLEGAL, "this method is impossible to be executed when CheckHealth Interactive running.");
		}

		// A second claim returns without reopening the device or restarting threads.
		if(propdata.getClaimed())
		{
			logger.info("<<< claim(timeout=" + timeout+ ") [already claimed]");
			return;
		}

		long startTime;
		long waitTime;
		long laps;
		synchronized (mutex) {
			startTime = System.currentTimeMillis();
			try {
				// The inter-thread mutex is taken before the timeout is checked, so the time spent
				// waiting for it is subtracted from the timeout below.
				this.getThreadMutex(timeout);
			} catch (JposException e) {
				logger.error("<<< claim(timeout=" + timeout + ")[" + e.getErrorCode() +
						"]" + e.getMessage());
				throw e;
			}

			// Any timeout below JPOS_FOREVER is rejected.
			if (timeout < JPOS_FOREVER) {
				// Illegal timeout value
				logger.error("<<< claim(timeout=" + timeout + ")" +
						"[JPOS_E_ILLEGAL] : illegal timeout value of claim().");
				throw new JposException(JPOS_E_ILLEGAL,
						"illegal timeout value of claim().");

			} else if (timeout == JPOS_FOREVER || timeout == 0) {
				waitTime = timeout;
			} else {
				// For example, timeout 1000 with 300 ms spent waiting for the mutex leaves
				// waitTime 700 for openDevice; with 1000 ms or more spent, the claim times out.
				waitTime = timeout - (laps = (System.currentTimeMillis() - startTime));

				// The time spent waiting for the mutex used up the timeout
				if (waitTime <= 0) {
					logger
							.error("<<< claim(timeout=" + timeout + ")" +
									"[JPOS_E_TIMEOUT] : Device cannot be claimed now. Claim() did the time-out.");
					throw new JposException(JPOS_E_TIMEOUT,
							"Device cannot be claimed now. "
									+ "Claim() did the time-out.");
				}
			}
			try {
				deviceMgr.openDevice(new OpenDeviceParameter("SerialLineDisplay", (int) waitTime));
				// The country code is sent only for models other than WD-111. A non-numeric
				// countryCode setting makes parseInt throw, and the catch below reports that as
				// JPOS_E_ILLEGAL.
				if (!setting.getSetting("modelName").equals("WD-111")) {
					m_countryCode = Integer.parseInt(setting
							.getSetting("countryCode"));
					deviceMgr.setCountryCode(m_countryCode);
				}

				// The control is recorded before Claimed becomes true, so claimedControl is set
				// whenever the service reports itself claimed.
				claimedControl = eventCallbacks.getEventSource();
				propdata.setClaimed(true);

				// Start window threads
				Enumeration keys;
				Integer key;
				WindowThread thread;
				keys = windowThreads.keys();
				logger.debug("windowThreads.size()=" + windowThreads.size());
				int i = 0;
				while (keys.hasMoreElements()) {
					key = (Integer) keys.nextElement();
					i++;
					thread = (WindowThread) windowThreads.get(key);
					// Only stopped threads are started, so an entry whose thread is already
					// running is left alone.
					if (thread.thr == null) {
						thread.startThread();
						logger.debug("Window " + thread.getNumber()
								+ " : Thread is start");
					}
				}
			} catch (Exception e) {
				// Any failure while opening or starting threads stops every thread already running
				// before the error is rethrown.
				Enumeration keys;
				Integer key;
				WindowThread thread;
				keys = windowThreads.keys();
				logger.debug("windowThreads.size()=" + windowThreads.size());
				try {
					while (keys.hasMoreElements()) {
						key = (Integer) keys.nextElement();
						thread = (WindowThread) windowThreads.get(key);
						if (thread.thr != null) {
							// thread Interrupt
							thread.doInterrupt();
							thread.endThread();
							while (true) {
								if (thread.thr == null) {
									break;
								} else {
									Thread.sleep(50);
								}
							}
							logger.debug("release() : Window "
									+ thread.getNumber() + " : Thread is end");

						}
					}
				} catch (Exception e1) {
					logger.error("<<< claim(timeout=" + timeout + ")"+
							"[JPOS_E_ILLEGAL] : " + e1.getMessage());
					// If stopping the threads fails, that error replaces the original cause.
					throw new JposException(JPOS_E_ILLEGAL, "internal error.", e1);// 106
				}
				logger.error("<<< claim(timeout= " + timeout + ")" +
						"[JPOS_E_ILLEGAL] : " + e.getMessage());
				throw new JposException(JPOS_E_ILLEGAL, "internal error.", e);// 106
			}
		}
		logger.info("<<< claim(timeout=" + timeout + ") [successful]");
	}

	public void release() throws JposException
	{
		logger.info(">>> release()");	

		if (chInteractiveFlag) {
			logger.error("<<< release()[JPOS_E_ILLEGAL] : this method is impossible to be executed when CheckHealth Interactive running.");
			throw new JposException(JPOS_E_ILLEGAL, "this method is impossible to be executed when CheckHealth Interactive running.");
		}

		// Releasing an unclaimed service reports JPOS_E_ILLEGAL, not JPOS_E_NOTCLAIMED.
		if(!propdata.getClaimed())
		{
			logger.error("<<< release()[JPOS_E_ILLEGAL] : not claimed!");
			throw new JposException(JPOS_E_ILLEGAL, "not claimed!");
		}

		try {
			// Acquire mutex resource
			synchronized (mutex) {
				if (propdata.getDeviceEnabled() == true) {
					// The device is disabled through the normal setter first, so disabling runs
					// before the threads stop and the device closes.
					this.setDeviceEnabled(false);
					// Set to disable.
					propdata.setDeviceEnabled(false);
					propdata.setClaimed(false);
				}

				// Stop window threads
				Enumeration keys;
				Integer key;
				WindowThread thread;
				keys = windowThreads.keys();
				logger.debug("windowThreads.size()=" + windowThreads.size());
				while (keys.hasMoreElements()) {
					key = (Integer) keys.nextElement();
					thread = (WindowThread) windowThreads.get(key);
					// Same stop-and-wait procedure as in claim: interrupt, end, then poll every 50
					// ms until thr is null.
					if (thread.thr != null) {
						thread.doInterrupt();
						thread.endThread();
						while (true) {
							if (thread.thr == null) {
								break;
							} else {
								Thread.sleep(50);
							}
						}
						logger.debug("release() : Window " + thread.getNumber()
								+ " : Thread is end");
					}
				}
				// close device.
				deviceMgr.closeDevice();
				claimedControl = null;

				// Let go mutex resource
				this.releaseMutex();

				// Set Claimed(false).
				propdata.setClaimed(false);
			}

		}
		catch (Exception e) {
			// Any failure here, including an InterruptedException from the polling sleep, is
			// reported as JPOS_E_ILLEGAL.
			logger.error("<<< release()[JPOS_E_ILLEGAL] : internal error.", e);
			throw new JposException(JPOS_E_ILLEGAL, "internal error.", e);// 106
		}

		logger.info("<<< release() [successful]");
	}

	public void close() throws JposException
	{
		logger.info(">>> close()");

		try {
			// Already closed.
			if(!openedFlag)
			{
				logger.info("<<< close() successful(already closed).");
				return;
			}

			// Acquire mutex resource
			synchronized (mutex) {
				// Execute release().
				if(propdata.getClaimed())	this.release();

			}
			// primitive propdata
			propdata.primitive();
			// deleteClass also runs on the failure path, but openedFlag stays true there, so a
			// later close tries again.
			deleteClass();
			eventCallbacks = null;
			openedFlag = false;
			System.gc();
			Runtime.getRuntime().gc();
		} catch (Exception e) {
			deleteClass();
			logger.error("<<< close()[JPOS_E_ILLEGAL] : internal error.", e);
			throw new JposException(JPOS_E_ILLEGAL, "internal error.", e);// 106
		}
		logger.info("<<< close() [successful]");
	}

	public void checkHealth(int level) throws JposException
	{
		logger.info(">>> checkHealth("+level+")");

		String strLevel = "";

		// The rejection paths for not claimed, not enabled and an unknown level write a short
		// reason into CheckHealthText before throwing.
		if(!propdata.getClaimed())
		{
			propdata.setCheckHealthText("HCheck:Exclusive");
			logger.error("<<< checkHealth(strLevel=" + strLevel + ")[JPOS_E_NOTCLAIMED] : not claimed!");
			throw new JposException(JPOS_E_NOTCLAIMED, "not claimed!");
		}

		if (propdata.getDeviceEnabled() != true) {
			propdata.setCheckHealthText("HCheck:Disabled");
			logger.error("<<< checkHealth(strLevel=" + strLevel + ")[JPOS_E_DISABLED] : not device enabled!");
			throw new JposException(JPOS_E_DISABLED, "not device enabled!");
		}

		try {
			// strLevel is used only in log messages; for example, JPOS_CH_INTERNAL becomes
			// "{JPOS_CH_INTERNAL}" followed by its value.
			switch (level) {
			case JPOS_CH_INTERNAL:
				strLevel = "{JPOS_CH_INTERNAL}" + level;
				break;

			case JPOS_CH_INTERACTIVE:
				strLevel = "{JPOS_CH_INTERACTIVE}" + level;
				break;
			case JPOS_CH_EXTERNAL:
				strLevel = "{JPOS_CH_EXTERNAL}" + level;
				break;

			default:
				strLevel = "" + level;
			}
		} catch (Exception e) {
			logger.error("<<< checkHealth(strLevel=" + strLevel + ")[JPOS_E_ILLEGAL] : internal error.", e);
			throw new JposException(JPOS_E_ILLEGAL, "internal error.", e);// 106
		}

		switch (level) {
		case JPOS_CH_INTERNAL:
			// Do InternalHealthCheck
			try {
				chkHealth.InternalCheckHealth();
			} catch (JposException e) {
				logger.error("<<< checkHealth(strLevel=" + strLevel + ")[" + e.getErrorCode() + "] : InternalCheckHealth() " + e.getMessage());
				throw e;
			}
			break;

		case JPOS_CH_EXTERNAL:
			// Do ExternalHealthCheck
			try {
				chkHealth.ExternalCheckHealth();
			} catch (JposException e) {
				logger.error("<<< checkHealth(strLevel=" + strLevel + ")[" + e.getErrorCode() + "] : ExternalCheckHealth() " + e.getMessage());
				throw e;
			}
			break;

		case JPOS_CH_INTERACTIVE:
			// The interactive check runs under the shared mutex, so claim, release and close in
			// other threads wait until it finishes.
			synchronized (mutex) {
				chInteractiveFlag = true;
				// Stop window threads
				try {
					Enumeration keys;
					Integer key;
					WindowThread thread;
					keys = windowThreads.keys();
					logger.debug("windowThreads.size()="
							+ windowThreads.size());
					while (keys.hasMoreElements()) {
						key = (Integer) keys.nextElement();
						thread = (WindowThread) windowThreads.get(key);
						if (thread.thr != null) {
							thread.doInterrupt();
							thread.endThread();
							while (true) {
								if (thread.thr == null) {
									break;
								} else {
									Thread.sleep(50);
								}
							}
							logger.debug("release() : Window "
									+ thread.getNumber() + " : Thread is end");
						}
					}
				} catch (Exception e) {
					logger.error("<<< checkHealth(strLevel=" + strLevel + ")[JPOS_E_ILLEGAL] : internal error.", e);
					throw new JposException(JPOS_E_ILLEGAL, "internal error.", e);// 106
				}

				// Do InteractiveHealthCheck
				try {
					chkHealth.InteractiveCheckHealth();
				} catch (JposException e) {
					logger.error("<<< checkHealth(strLevel=" + strLevel + ")" +
							"[" + e.getErrorCode() +"] : InteractiveCheckHealth() internal error. " + e.getMessage());
					throw e;
				}

				// Start window thread
				try {
					Enumeration keys;
					Integer key;
					WindowThread thread;
					keys = windowThreads.keys();
					logger.debug("windowThreads.size()="
							+ windowThreads.size());
					int i = 0;
					while (keys.hasMoreElements()) {
						key = (Integer) keys.nextElement();
						i++;
						thread = (WindowThread) windowThreads.get(key);
						if (thread.thr == null) {
							thread.startThread();
							logger.debug("Window " + thread.getNumber()
									+ " : Thread is start");
						}
					}
				} catch (Exception e) {
					logger.error("<<< checkHealth(strLevel=" + strLevel +")[JPOS_E_ILLEGAL] : internal error.", e);
					throw new JposException(JPOS_E_ILLEGAL, "internal error.", e);// 106
				}
				// The flag is cleared only after the threads have been restarted.
				chInteractiveFlag = false;
			}
			break;

		default:
			// Any level other than the three JavaPOS values is rejected.
			propdata.setCheckHealthText("HCheck:Illegal");
			logger.error("<<< checkHealth(strLevel=" + strLevel + ")[JPOS_E_ILLEGAL] : parameter error.");
			throw new JposException(JPOS_E_ILLEGAL, "parameter error.");
		}
		logger.info("<<< checkHealth(" + strLevel+ ") [successful]");
	}

	public void compareFirmwareVersion(String firmwareFileName, int[] result)
			throws JposException
	{
		logger.info(">>> compareFirmwareVersion("+ firmwareFileName +")");

		// Checks run in a fixed order: claimed, then enabled, then the capability. A caller that
		// is not claimed gets JPOS_E_NOTCLAIMED even when the capability is missing.
		if (!propdata.getClaimed()) {
			logger.error("<<< compareFirmwareVersion(firmwareFileName="
					+ firmwareFileName + ")[JPOS_E_NOTCLAIMED] : not claimed!");
			throw new JposException(JPOS_E_NOTCLAIMED, "not claimed!");
		}
		if (propdata.getDeviceEnabled() != true) {
			logger.error("<<< compareFirmwareVersion(firmwareFileName="
					+ firmwareFileName + ")[JPOS_E_DISABLED] : not device enabled!");
			throw new JposException(JPOS_E_DISABLED, "not device enabled!");
		}
		if (propdata.getCapCompareFirmwareVersion() != true) {
			logger.error("<<< compareFirmwareVersion(firmwareFileName="
					+ firmwareFileName + ")" +
					"[JPOS_E_ILLEGAL] : not supported.");
			throw new JposException(JPOS_E_ILLEGAL, "not supported.");// 106
		}

		try {
			// deviceMgr fills the caller's result array; any exception from it becomes
			// JPOS_E_ILLEGAL.
			deviceMgr.compareFirmwareVersion(firmwareFileName, result);
		} catch (Exception e) {
			logger.error("<<< compareFirmwareVersion(firmwareFileName=" + firmwareFileName
					+ ")[JPOS_E_ILLEGAL] : internal error.", e);
			throw new JposException(JPOS_E_ILLEGAL, "internal error.", e);// 106
		}
		logger.info("<<< compareFirmwareVersion(" + firmwareFileName+ ") [successful]");
	}

	public void directIO(int command, int[] data, Object object) throws JposException
	{
		logger.info(">>> directIO(arg0=" + command + ")");

		// Check service if is not open.
		if (propdata.getState() == JPOS_S_CLOSED) {
			logger.error("<<< directIO(arg0=" + command + ")[JPOS_E_CLOSED] : error. Service is not open.");
			throw new JposException(JPOS_E_CLOSED, "error. Service is not open.");
		}

		// IsSupport method call.
		if (directIO.IsSupport(command, data, object) == -1) {
			logger.error("<<< directIO(arg0=" + command + ")[JPOS_E_ILLEGAL] : the command is illegal.");
			throw new JposException(JPOS_E_ILLEGAL, "the command is illegal.");
		}

		if (!propdata.getClaimed()) {
			logger.error("<<< directIO(arg0=" + command + ")[JPOS_E_NOTCLAIMED] : not claimed!");
			throw new JposException(JPOS_E_NOTCLAIMED, "not claimed!");
		}
		if (propdata.getDeviceEnabled() != true) {
			logger.error("<<< directIO(arg0=" + command + ")[JPOS_E_DISABLED] : not device enabled!");
			throw new JposException(JPOS_E_DISABLED, "not device enabled!");
		}
		try {
			// direct I/O Command call.
			directIO.directIOAction(command, data, object);

			// Country code command
			if(command == 103)
			{
				// Check a character string change or not
				if(IsStrConvert &&  m_stringConvertion == 2){
					// With m_stringConvertion 2, data[0]=14 becomes the new m_countryCode and
					// selects the matching character set, while data[0]=5 puts the device back on
					// the previous code and throws JPOS_E_ILLEGAL.
					if (data[0] == 13 	|| data[0] == 14
						|| data[0] == 17){
						m_countryCode = data[0];
						// Apply the character set for the new country code
						this.SetCanonicalName(m_countryCode);
					}
					else{
						// Restore the previous country code
						try{
							// Errors from restoring the code are ignored so that the
							// JPOS_E_ILLEGAL below reaches the caller.
							deviceMgr.setCountryCode(m_countryCode);
						}
						catch (Exception e) {
						}
						throw new JposException(JPOS_E_ILLEGAL, "CountryCode not allowed in current setting.");
					}
				}
				// On this path the character set follows data[0] only when IsStrConvert is true,
				// while the kanji flag is updated whenever data holds an element.
				if(IsC10LIUFlag)	{
					// Track whether the kanji character set is selected
					if(IsStrConvert)	this.SetCanonicalName(data[0]);
					if(data.length > 0){
						if(data[0] == 112){
							IsKanjiFlag = true;
						}
						else{
							IsKanjiFlag = false;
						}
					}
				}
			}
		}
		catch(JposException e)
		{
			logger.error("<<< directIO(arg0=" + command +")[" + e.getErrorCode() + "] : " + e.getMessage());
			throw e;
		}

		logger.info("<<< directIO(arg0=" + command + ") [successful]");
	}

	public void resetStatistics(String statisticsBuffer) throws JposException
	{
		logger.info(">>> resetStatistics(statisticsBuffer="+statisticsBuffer+")");

		if (!propdata.getClaimed()) {
			logger.error("<<< resetStatistics(statisticsBuffer=" + statisticsBuffer + ")"+
					"[JPOS_E_NOTCLAIMED] : not claimed!");
			throw new JposException(JPOS_E_NOTCLAIMED, "not claimed!");
		}
		
		if (propdata.getDeviceEnabled() != true) {
			logger.error("<<< resetStatistics(statisticsBuffer=" + statisticsBuffer + ")" +
					"[JPOS_E_DISABLED] : not device enabled!");
			throw new JposException(JPOS_E_DISABLED, "not device enabled!");
		}

		// Resetting statistics depends on CapUpdateStatistics, the same capability that controls
		// statistics updates.
		if (propdata.getCapUpdateStatistics() != true) {
			logger.error("<<< resetStatistics(statisticsBuffer=" + statisticsBuffer + ")" +
					"[JPOS_E_ILLEGAL] : not supported.");
			throw new JposException(JPOS_E_ILLEGAL, "not supported.");// 106
		}

		try {
			deviceMgr.resetStatistics(statisticsBuffer);
		} catch (Exception e) {
			logger.error("<<< resetStatistics(statisticsBuffer=" + statisticsBuffer + ")"+
					"[JPOS_E_ILLEGAL] : internal error.", e);
			throw new JposException(JPOS_E_ILLEGAL, "internal error.", e);// 106
		}
		logger.info("<<< resetStatistics(statisticsBuffer=" + statisticsBuffer + ") [successful]");
	}

	public void retrieveStatistics(String[] statisticsBuffer)
			throws JposException
	{
		logger.info(">>> retrieveStatistics(statisticsBuffer="+statisticsBuffer+")");

		if (!propdata.getClaimed()) {
			logger.error("<<< retrieveStatistics(statisticsBuffer="
					+ statisticsBuffer + ")[JPOS_E_NOTCLAIMED] : not claimed!");
			throw new JposException(JPOS_E_NOTCLAIMED, "not claimed!");
		}

		if (propdata.getDeviceEnabled() != true) {
			logger.error("<<< retrieveStatistics(statisticsBuffer="
					+ statisticsBuffer + ")" +
					"[JPOS_E_DISABLED] : not device enabled!");
			throw new JposException(JPOS_E_DISABLED, "not device enabled!");
		}

		// deviceMgr writes the statistics into the caller's array.
		if (propdata.getCapStatisticsReporting() != true) {
			logger.error("<<< retrieveStatistics(statisticsBuffer="
					+ statisticsBuffer + ")" +
					"[JPOS_E_ILLEGAL] : not supported.");
			throw new JposException(JPOS_E_ILLEGAL, "not supported.");// 106
		}

		try {
			deviceMgr.retrieveStatistics(statisticsBuffer);
		} catch (Exception e) {
			logger.error("<<< retrieveStatistics(statisticsBuffer="
					+ statisticsBuffer + ")[JPOS_E_ILLEGAL] : internal error.", e);
			throw new JposException(JPOS_E_ILLEGAL, "internal error.", e);// 106
		}
		logger.info("<<< retrieveStatistics(statisticsBuffer=" + statisticsBuffer + ") [successful]");
	}

	public void updateFirmware(String firmwareFileName) throws JposException
	{
		logger.info(">>> updateFirmware(firmwareFileName="+firmwareFileName+")");

		if (!propdata.getClaimed()) {
			logger.error("<<< updateFirmware(firmwareFileName=" + firmwareFileName + ")"+
					"[JPOS_E_NOTCLAIMED] : not claimed!");
			throw new JposException(JPOS_E_NOTCLAIMED, "not claimed!");
		}

		if (propdata.getDeviceEnabled() != true) {
			logger.error("<<< updateFirmware(firmwareFileName=" + firmwareFileName + ")" +
					"[JPOS_E_DISABLED] : not device enabled!");
			throw new JposException(JPOS_E_DISABLED, "not device enabled!");
		}

		// After the claimed and enabled checks, an update is attempted only when CapUpdateFirmware
		// is true; any failure in deviceMgr is reported as JPOS_E_ILLEGAL.
		if (propdata.getCapUpdateFirmware() != true) {
			logger.error("<<< updateFirmware(firmwareFileName=" + firmwareFileName + ")" +
					"[JPOS_E_ILLEGAL] : not supported.");
			throw new JposException(JPOS_E_ILLEGAL, "not supported.");// 106
		}

		try {
			deviceMgr.updateFirmware(firmwareFileName);
		} catch (Exception e) {
			logger.error("<<< updateFirmware(firmwareFileName="+ firmwareFileName +")[JPOS_E_ILLEGAL] : internal error.", e);
			throw new JposException(JPOS_E_ILLEGAL, "internal error.", e);// 106
		}
		logger.info("<<< updateFirmware(firmwareFileName="
				+ firmwareFileName + ") [successful]");
	}
}
