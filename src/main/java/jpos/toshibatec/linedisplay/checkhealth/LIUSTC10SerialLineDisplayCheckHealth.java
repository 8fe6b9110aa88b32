/*
 * Runs the interactive health check for a serial line display and reports the outcome through the
 * shared property data; the internal and external checks are refused. InteractiveCheckHealth
 * builds a modal dialog and blocks in display() until the OK or NG button, or the window's close
 * button, disposes it. A start button launches this same object as a worker thread that writes
 * rows of repeated characters to the device and mirrors them in four labels. The buttons and the
 * worker coordinate only through the volatile flags, the mode field and the thread reference. The
 * worker must be stopped and joined before the device is homed and cleared and the result is
 * stored.
 */
package jpos.toshibatec.linedisplay.checkhealth;

import javax.swing.JDialog;
import javax.swing.WindowConstants;

import jpos.JposConst;
import jpos.JposException;
import jpos.toshibatec.linedisplay.device.ILineDisplayDeviceManager;
import jpos.toshibatec.linedisplay.device.LineDisplayDeviceFactory;
import jpos.toshibatec.linedisplay.propdata.LineDisplayPropData;
import jpos.toshibatec.linedisplay.services.LineDisplayServiceConst;
import jpos.toshibatec.linedisplay.services.LineDisplayServiceDiscernment;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

/**
 * The two constant interfaces supply JPOS_E_ILLEGAL and the CMD_* byte sequences used unqualified
 * below, and Runnable lets the instance itself serve as the worker body.
 */
public class LIUSTC10SerialLineDisplayCheckHealth implements ICheckHealth, JposConst, LineDisplayServiceConst, Runnable {

	private JDialog mainFrame;

	private javax.swing.JButton jButton1;

	private javax.swing.JButton jButton3;

	private javax.swing.JButton jButton4;

	private javax.swing.JLabel jLabel1;

	private javax.swing.JLabel jLabel2;

	private javax.swing.JLabel jLabel3;

	private javax.swing.JLabel jLabel4;

	private javax.swing.JPanel jPanel1;

	private javax.swing.JPanel jPanel3;

	/**
	 * Result text handed to the property data when the dialog closes; OK and NG set it, and each
	 * new check resets it to empty first.
	 */
	private String CHResult;

	private static Log logger = LogFactory
			.getLog(jpos.toshibatec.linedisplay.services.LineDisplayService.class);

	/**
	 * Shared by the button handlers on the event thread and by the worker thread.
	 */
	protected ILineDisplayDeviceManager deviceMgr = null;

	protected LineDisplayServiceDiscernment lineDisplayDiscernment = null;

	protected LineDisplayPropData propdata = null;

	private Thread th;

	/**
	 * 0 until the character button is first pressed, which sets 1; run reads it once at start to
	 * choose its test.
	 */
	private int mode = 0;

	/**
	 * Keeps the mode 1 loop going; the buttons clear it to ask the worker to stop, and volatile
	 * makes that visible to the worker.
	 */
	private volatile boolean threadRunflag;

	/**
	 * True whenever no worker is inside its test; starts true because no worker exists yet.
	 */
	private volatile boolean stopThreadEnabledFlag;

	/**
	 * constructor
	 * 
	 * @param discernment
	 *            Object to identify the device
	 */
	public LIUSTC10SerialLineDisplayCheckHealth(
			LineDisplayServiceDiscernment discernment) {
		// Both helpers are looked up per discernment, so checks for the same device share one
		// device manager and one property set.
		this.deviceMgr = LineDisplayDeviceFactory.getInstance(discernment);
		this.propdata = LineDisplayPropData.getInstance(discernment);
		logger.debug("LIUSTC10SerialLineDisplayCheckHealth()");
		threadRunflag = false;
		stopThreadEnabledFlag = true;
		CHResult = "";
	}

	/*
	 * Internal confirmation
	 * 
	 * @exception JposException Thrown when check health is stopped due to some
	 * failure.
	 */
	public void InternalCheckHealth() throws JposException {
		// The text is stored before throwing so the refusal is still visible in the health text.
		propdata.setCheckHealthText("Internal HCheck: Illegal");
		logger.error("InternalCheckHealth() is not supported.");
		throw new JposException(JPOS_E_ILLEGAL, "not supported.");
	}

	/*
	 * External confirmation
	 * 
	 * @exception JposException Thrown when check health is stopped due to some
	 * failure.
	 */
	public void ExternalCheckHealth() throws JposException {
		// Same refusal as the internal check, with its own text.
		propdata.setCheckHealthText("External HCheck: Illegal");
		logger.error("ExternalCheckHealth() is not supported.");
		throw new JposException(JPOS_E_ILLEGAL, "not supported.");
	}

	/**
	 * Interactive confirmation
	 * 
	 * @exception JposException Thrown when check health is stopped due to some
	 * failure.
	 */
	public void InteractiveCheckHealth() throws JposException {
		logger.debug("InteractiveCheckHealth()");
		try {
			// A check closed by the window button has no result.
			CHResult = "";
			// A fresh dialog each call, so view() rebuilds every component field and nothing
			// carries over from an earlier check.
			mainFrame = new JDialog();
			view();
			// Blocks here because the dialog is modal, and returns only after OK, NG or the close
			// button disposes it.
			display();
			// A worker left by the window button is stopped and waited for.
			threadRunflag = false;
			if (th != null) {
				th.join();
				th = null;
			}
			// On the close button path this stores the empty result set above.
			propdata.setCheckHealthText(CHResult);
		} catch (Exception e) {
			// Any failure, including an interrupted join, reaches the caller only as
			// JPOS_E_ILLEGAL.
			throw new JposException(JPOS_E_ILLEGAL);
		}
	}

	/**
	 * Creates the components and layouts on mainFrame, so it must run after the dialog is created
	 * and before display(); its errors are only logged, so the dialog can still be shown.
	 */
	private void view() throws JposException {
		try {
			logger.debug("InteractiveCheckHealth : view()");

			jPanel1 = new javax.swing.JPanel();
			jButton1 = new javax.swing.JButton();
			jLabel1 = new javax.swing.JLabel();
			jLabel2 = new javax.swing.JLabel();
			jLabel3 = new javax.swing.JLabel();
			jLabel4 = new javax.swing.JLabel();
			jPanel3 = new javax.swing.JPanel();
			jButton3 = new javax.swing.JButton();
			jButton4 = new javax.swing.JButton();

			// Closing the window disposes it, which ends the modal wait without any button handler
			// running.
			mainFrame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
			mainFrame.setTitle("Line Display Interactive CheckHealth");
			mainFrame.setSize(610, 330);
			mainFrame.setLocationRelativeTo(null);
			mainFrame.setResizable(false);
			// Modal is what makes setVisible in display() block the calling thread.
			mainFrame.setModal(true);

			jButton1.setText("Indicates ANK Code");
			// Each listener wraps its handler so an exception is logged instead of reaching the
			// Swing event loop.
			jButton1.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent evt) {
					try {
						jButton1ActionPerformed(evt);
					} catch (Exception e) {
						logger.error("jButton1ActionPerformed : " + e);
					}
				}
			});

			jLabel1.setBorder(javax.swing.BorderFactory
					.createLineBorder(new java.awt.Color(0, 0, 0)));

			jLabel2.setBorder(javax.swing.BorderFactory
					.createLineBorder(new java.awt.Color(0, 0, 0)));

			jLabel3.setBorder(javax.swing.BorderFactory
					.createLineBorder(new java.awt.Color(0, 0, 0)));

			jLabel4.setBorder(javax.swing.BorderFactory
					.createLineBorder(new java.awt.Color(0, 0, 0)));

			// The start button sits at the left, 157 wide, and the four bordered labels stack to
			// its right, each 24 high, one per display row.
			GroupLayout layout = new GroupLayout(jPanel1);
			jPanel1.setLayout(layout);
			layout.setHorizontalGroup(layout.createParallelGroup(
			        GroupLayout.LEADING).add(
			        layout.createSequentialGroup().addContainerGap().add(
			                jButton1, GroupLayout.PREFERRED_SIZE, 157,
			                GroupLayout.PREFERRED_SIZE).addPreferredGap(
			                LayoutStyle.RELATED).add(
			                layout.createParallelGroup(GroupLayout.LEADING,
			                        false).add(jLabel4,
			                        GroupLayout.DEFAULT_SIZE,
			                        GroupLayout.DEFAULT_SIZE,
			                        Short.MAX_VALUE).add(jLabel3,
			                        GroupLayout.DEFAULT_SIZE,
			                        GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
			                        .add(jLabel2, GroupLayout.DEFAULT_SIZE,
			                                GroupLayout.DEFAULT_SIZE,
			                                Short.MAX_VALUE).add(jLabel1,
			                                GroupLayout.DEFAULT_SIZE, 385,
			                                Short.MAX_VALUE)).addContainerGap(
			                21, Short.MAX_VALUE)));
			layout.setVerticalGroup(layout.createParallelGroup(
			        GroupLayout.LEADING).add(
			        layout.createSequentialGroup().addContainerGap().add(
			                layout.createParallelGroup(GroupLayout.TRAILING).add(
			                        GroupLayout.LEADING,
			                        jButton1, GroupLayout.DEFAULT_SIZE, 54,
			                        Short.MAX_VALUE).add(
			                        GroupLayout.LEADING,
			                        layout.createSequentialGroup().add(jLabel1,
			                                GroupLayout.PREFERRED_SIZE, 24,
			                                GroupLayout.PREFERRED_SIZE)
			                                .addPreferredGap(
			                                        LayoutStyle.RELATED).add(
			                                        jLabel2,
			                                        GroupLayout.PREFERRED_SIZE,
			                                        24,
			                                        GroupLayout.PREFERRED_SIZE)
			                                .addPreferredGap(
			                                        LayoutStyle.RELATED).add(
			                                        jLabel3,
			                                        GroupLayout.PREFERRED_SIZE,
			                                        24,
			                                        GroupLayout.PREFERRED_SIZE)
			                                .addPreferredGap(
			                                        LayoutStyle.RELATED).add(
			                                        jLabel4,
			                                        GroupLayout.PREFERRED_SIZE,
			                                        24,
			                                        GroupLayout.PREFERRED_SIZE)))
			                .addContainerGap()));

			jButton3.setText("OK");
			jButton3.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent evt) {
					try {
						jButton3ActionPerformed(evt);
					} catch (Exception e) {
						logger.error("jButton3ActionPerformed : " + e);
					}
				}
			});

			jButton4.setText("NG");
			jButton4.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent evt) {
					try {
						jButton4ActionPerformed(evt);
					} catch (Exception e) {
						logger.error("jButton4ActionPerformed : " + e);
					}
				}
			});

			// OK and NG sit side by side, each 131 wide and 49 high, with stretchable space
			// between them.
			GroupLayout jPanel3Layout = new GroupLayout(jPanel3);
			jPanel3.setLayout(jPanel3Layout);
			jPanel3Layout
			        .setHorizontalGroup(jPanel3Layout
			                .createParallelGroup(GroupLayout.LEADING)
			                .add(
			                        GroupLayout.TRAILING,
			                        jPanel3Layout
			                                .createSequentialGroup()
			                                .add(81, 81, 81)
			                                .add(jButton3,
			                                        GroupLayout.PREFERRED_SIZE,
			                                        131,
			                                        GroupLayout.PREFERRED_SIZE)
			                                .addPreferredGap(
			                                        LayoutStyle.RELATED, 113,
			                                        Short.MAX_VALUE).add(
			                                        jButton4,
			                                        GroupLayout.PREFERRED_SIZE,
			                                        131,
			                                        GroupLayout.PREFERRED_SIZE)
			                                .add(105, 105, 105)));
			jPanel3Layout.setVerticalGroup(jPanel3Layout.createParallelGroup(
			        GroupLayout.LEADING).add(
			        jPanel3Layout.createSequentialGroup().add(18, 18, 18).add(
			                jPanel3Layout.createParallelGroup(
			                        GroupLayout.BASELINE).add(jButton4,
			                        GroupLayout.PREFERRED_SIZE, 49,
			                        GroupLayout.PREFERRED_SIZE).add(jButton3,
			                        GroupLayout.PREFERRED_SIZE, 49,
			                        GroupLayout.PREFERRED_SIZE)).addContainerGap(
			                GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));

			// The content pane stacks the label panel above the button panel.
			GroupLayout mainFrameLayout = new GroupLayout(mainFrame
			        .getContentPane());
			mainFrame.getContentPane().setLayout(mainFrameLayout);
			mainFrameLayout.setHorizontalGroup(mainFrameLayout
			        .createParallelGroup(GroupLayout.LEADING).add(
			                GroupLayout.TRAILING,
			                mainFrameLayout.createSequentialGroup().add(
			                        mainFrameLayout.createParallelGroup(
			                                GroupLayout.TRAILING).add(
			                                mainFrameLayout
			                                        .createSequentialGroup()
			                                        .add(31, 31, 31)
			                                        .add(jPanel3,
			                                                GroupLayout.DEFAULT_SIZE,
			                                                GroupLayout.DEFAULT_SIZE,
			                                                Short.MAX_VALUE)).add(
			                                GroupLayout.LEADING,
			                                mainFrameLayout
			                                        .createSequentialGroup()
			                                        .addContainerGap().add(
			                                                mainFrameLayout
			                                                        .createParallelGroup(
			                                                                GroupLayout.LEADING)
			                                                        .add(
			                                                                jPanel1,
			                                                                GroupLayout.DEFAULT_SIZE,
			                                                                GroupLayout.DEFAULT_SIZE,
			                                                                Short.MAX_VALUE))))
			                        .addContainerGap()));
			mainFrameLayout.setVerticalGroup(mainFrameLayout
			        .createParallelGroup(GroupLayout.LEADING).add(
			                mainFrameLayout.createSequentialGroup().add(23, 23,
			                        23).add(jPanel1,
			                        GroupLayout.PREFERRED_SIZE,
			                        GroupLayout.DEFAULT_SIZE,
			                        GroupLayout.PREFERRED_SIZE).addPreferredGap(
			                        LayoutStyle.RELATED).addPreferredGap(
			                        LayoutStyle.RELATED).add(
			                        jPanel3,
			                        GroupLayout.PREFERRED_SIZE,
			                        GroupLayout.DEFAULT_SIZE,
			                        GroupLayout.PREFERRED_SIZE).addContainerGap(
			                        GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));

		} catch (Exception e) {
			logger.error("<<< InteractiveCheckHealth() -> view() Exception:"
			        + e);
		}

	}

	/**
	 * NG button: same steps as OK but records an error. The join runs on the event thread, so the
	 * dialog can stall for up to one 500 ms sleep of the worker.
	 */
	private void jButton4ActionPerformed(java.awt.event.ActionEvent evt)
	        throws Exception {
		logger.debug("InteractiveCheckHealth : jButton4ActionPerformed()");
		try {
			// Clearing the run flag lets the worker's loop end at its next check, and it is waited
			// for. Dropping the thread reference lets the next run start a new worker.
			if (th != null) {
				logger.debug("Thread is null");
				threadRunflag = false;
				th.join();
				th = null;
			}
			// Homing and clearing come after the join, so no worker write can land after the
			// clear.
			deviceMgr.writeDevice(CMD_HOME_POSITION);
			deviceMgr.writeDevice(CMD_CLEAR_DISPLAY);
			// The result is set before dispose, because dispose releases the modal wait that then
			// reads CHResult.
			CHResult = "Interactive HCheck:Error";
			mainFrame.dispose();
		} catch (Exception e) {
			logger
			        .error("<<< InteractiveCheckHealth() -> jButton4ActionPerformed() Exception:"
			                + e);
			throw e;
		}
	}

	/**
	 * OK button: stops and joins any worker, homes and clears the device, records success and
	 * closes the dialog.
	 */
	private void jButton3ActionPerformed(java.awt.event.ActionEvent evt)
	        throws Exception {
		logger.debug("InteractiveCheckHealth : jButton3ActionPerformed()");
		try {
			if (th != null) {
				logger.debug("Thread is null");
				threadRunflag = false;
				th.join();
				th = null;
			}
			deviceMgr.writeDevice(CMD_HOME_POSITION);
			deviceMgr.writeDevice(CMD_CLEAR_DISPLAY);
			CHResult = "Interactive HCheck:Successful";
			mainFrame.dispose();
		} catch (Exception e) {
			logger
			        .error("<<< InteractiveCheckHealth() -> jButton3ActionPerformed() Exception:"
			                + e);
			throw e;
		}
	}

	/**
	 * Start button. A second press while a mode 1 worker runs changes nothing, because th is still
	 * set.
	 */
	private void jButton1ActionPerformed(java.awt.event.ActionEvent evt)
	        throws Exception {
		logger.debug("InteractiveCheckHealth : jButton1ActionPerformed()");
		try {

			// Only a mode 2 worker is stopped here: this spins until run reports it has stopped,
			// then drops the reference.
			if ((mode == 2) && (th != null)) {
				threadRunflag = false;
				// wait until the running thread has finished
				while (!stopThreadEnabledFlag) {

				}
				th = null;
				logger.debug("Thread is null");
			}

			if (th == null) {
				threadRunflag = true;
				// Cleared before start so a waiter already sees a running worker, even before run
				// begins.
				stopThreadEnabledFlag = false;
				mode = 1;
				jLabel1.setText("");
				jLabel2.setText("");
				jLabel3.setText("");
				jLabel4.setText("");
				// The worker runs this object's run(), sharing every field with the dialog.
				th = new Thread(this);
				th.start();
				logger.debug("th.start()");
			}
		} catch (Exception e) {
			logger
			        .error("InteractiveCheckHealth() : jButton1ActionPerformed() Exception:"
			                + e);
			throw e;
		}
	}

	/**
	 * Shows the dialog and, as it is modal, does not return until it is disposed.
	 */
	public void display() throws JposException {
		logger.debug("InteractiveCheckHealth : display()");
		mainFrame.setVisible(true);
	}

	/**
	 * Worker body. mode decides between the scrolling character test (1) and the descriptor sweep
	 * (2). It sets the stopped flag on every exit. Exceptions are only logged.
	 */
	public void run() {
		// Counts rows written in mode 1; 0 to 3 fill the four labels in order and later values
		// scroll them.
		int i = 0;
		try {
			logger.debug("InteractiveCheckHealth : run()");
			stopThreadEnabledFlag = false;
			// Both tests start from a homed, cleared display; with mode 0 these two writes are all
			// run does.
			deviceMgr.writeDevice(CMD_HOME_POSITION);
			deviceMgr.writeDevice(CMD_CLEAR_DISPLAY);
			byte[] displaydata;
			if (mode == 1) {
				logger.debug("mode==1");
				displaydata = new byte[20];
				int imax = 20;
				// The byte cycles from 0x20 to 0x7e; b is stepped before use, so the first row is
				// 0x21 and 0x20 appears only after 0x7e wraps.
				byte bmin = 0x20;
				byte bmax = 0x7e;
				byte b = bmin;
				String labelText = "";
				while (threadRunflag) {
					logger.debug("loop");
					labelText = "";
					// For example, b equal to 0x7e becomes 0x20, and 0x30 becomes 0x31.
					if (b == bmax) {
						b = bmin;
					} else {
						b++;
					}

					// Each row is 20 copies of the same byte. labelText holds the same characters for
					// the on-screen label.
					for (int i1 = 0; i1 < imax; i1++) {
						displaydata[i1] = b;
						labelText += (char) b;
					}

					// Row 0 is written where homing left the cursor; rows 1 to 3 are each preceded
					// by a line feed and a carriage return.
					if (i == 0) {
						jLabel1.setText(labelText);
						logger.debug("displaydata=" + b);
						deviceMgr.writeDevice(displaydata);
						Thread.sleep(500);
					} else if (i == 1) {
						deviceMgr.writeDevice(CMD_LINE_FEED);
						deviceMgr.writeDevice(CMD_CARRIAGE_RETURN);
						jLabel2.setText(labelText);
						logger.debug("displaydata=" + b);
						deviceMgr.writeDevice(displaydata);
						Thread.sleep(500);
					} else if (i == 2) {
						deviceMgr.writeDevice(CMD_LINE_FEED);
						deviceMgr.writeDevice(CMD_CARRIAGE_RETURN);
						jLabel3.setText(labelText);
						logger.debug("displaydata=" + b);
						deviceMgr.writeDevice(displaydata);
						Thread.sleep(500);
					} else if (i == 3) {
						deviceMgr.writeDevice(CMD_LINE_FEED);
						deviceMgr.writeDevice(CMD_CARRIAGE_RETURN);
						jLabel4.setText(labelText);
						logger.debug("displaydata=" + b);
						deviceMgr.writeDevice(displaydata);
						Thread.sleep(500);
					} else {
						// From the fifth row on, the labels shift up one and the new row goes into
						// the bottom label, while the device gets the same LF, CR and row as rows
						// 1 to 3.
						jLabel2.getText();
						jLabel1.setText(jLabel2.getText());
						jLabel2.setText(jLabel3.getText());
						jLabel3.setText(jLabel4.getText());
						deviceMgr.writeDevice(CMD_LINE_FEED);
						deviceMgr.writeDevice(CMD_CARRIAGE_RETURN);
						logger.debug("displaydata=" + b);
						jLabel4.setText(labelText);
						deviceMgr.writeDevice(displaydata);
						Thread.sleep(500);
					}
					// i is never reset, so every row after the fourth takes the shifting branch.
					++i;
				}
				// Set once the loop sees the run flag cleared, just before the thread ends.
				stopThreadEnabledFlag = true;
				logger.debug("stopThreadEnabledFlag = true");
			}

			else if (mode == 2) {
				// Turns descriptors on one at a time and then off again, with label 3 showing an
				// "O " per lit descriptor; it runs once and ignores the run flag.
				char[] descriptor = new char[20];
				int imax = 20;
				String labelText = "";
				// After step i1 the first i1+1 entries are '1' and the label holds i1+1 copies of
				// "O ", so after step 19 all 20 are on and the label is 40 characters.
				for (int i1 = 0; i1 < imax; i1++) {
					descriptor[i1] = '1';
					labelText = labelText + "O ";
					jLabel3.setText(labelText);
					deviceMgr.setDescriptor(descriptor);
				}

				// Clears from the right and trims two characters per step: at i1 = 19 the label is
				// cut to 38 characters, and at i1 = 0 it is empty with every entry '0'.
				for (int i1 = imax - 1; i1 >= 0; i1--) {
					descriptor[i1] = '0';
					labelText = labelText.substring(0, i1 * 2);
					jLabel3.setText(labelText);
					deviceMgr.setDescriptor(descriptor);
				}
				stopThreadEnabledFlag = true;
				logger.debug("stopThreadEnabledFlag = true");
			}
			// Reached after either branch or with any other mode, so the flag is true on every
			// normal exit.
			stopThreadEnabledFlag = true;
			logger.debug("stopThreadEnabledFlag = true");

		} catch (JposException e) {
			// Device errors, interrupted sleeps and anything else end the worker with a log entry
			// only; the dialog stays open.
			logger.error(e);
		} catch (InterruptedException e1) {
			logger
			        .error("InteractiveCheckHealth : run() : InterruptedExceptionError : "
			                + e1);
		} catch (Exception e) {
			logger
			        .error("InteractiveCheckHealth : run() : program error occured : "
			                + e);
		} finally {
			// Also on an error, so a waiting button does not wait forever.
			stopThreadEnabledFlag = true;
		}
	}
}
