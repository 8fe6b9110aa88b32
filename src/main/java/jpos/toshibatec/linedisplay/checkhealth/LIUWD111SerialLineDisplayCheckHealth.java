/*
 * Runs an interactive health check for a line display in a modal dialog. The first button starts a
 * worker thread (run) that cycles character patterns onto the device every 500 ms and mirrors each
 * one in a label. OK and NG stop that worker, clear the display, record a result string and
 * dispose the dialog. InteractiveCheckHealth blocks in display() until the dialog goes away, stops
 * any worker still running, then copies the result into the property data. The internal and
 * external checks set a check-health text and throw JPOS_E_ILLEGAL. State shared between the Swing
 * event thread and the worker is th, threadRunflag and CHResult.
 */
package jpos.toshibatec.linedisplay.checkhealth;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

import jpos.JposConst;
import jpos.JposException;
import jpos.toshibatec.linedisplay.device.ILineDisplayDeviceManager;
import jpos.toshibatec.linedisplay.device.LineDisplayDeviceFactory;
import jpos.toshibatec.linedisplay.propdata.LineDisplayPropData;
import jpos.toshibatec.linedisplay.services.LineDisplayService;
import jpos.toshibatec.linedisplay.services.LineDisplayServiceConst;
import jpos.toshibatec.linedisplay.services.LineDisplayServiceDiscernment;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

public class LIUWD111SerialLineDisplayCheckHealth implements ICheckHealth, JposConst, LineDisplayServiceConst, Runnable {

	/**
	 * A new dialog is built on each InteractiveCheckHealth call, and the OK and NG handlers
	 * dispose it to end the modal wait.
	 */
	private JDialog mainFrame;
	private JButton jButton1;
	private JButton jButton3;
	private JButton jButton4;
	private JLabel jLabel1;
	private JPanel jPanel1;
	private JPanel jPanel3;
	/**
	 * Result text set by OK or NG and copied into propdata after the dialog closes; it stays empty
	 * when the dialog is closed by the window box.
	 */
	private String CHResult;

	// **************************************************************************
	// タイトル名:ログファイル出力
	// **************************************************************************
	private static Log logger = LogFactory
			.getLog(LineDisplayService.class);

	// **************************************************************************
	// タイトル名:デバイス管理インスタンス宣言
	// **************************************************************************
	protected ILineDisplayDeviceManager deviceMgr = null;

	// **************************************************************************
	// タイトル名:サービスインスタンスディスカネント宣言
	// **************************************************************************
	protected LineDisplayServiceDiscernment lineDisplayDiscernment = null;

	// **************************************************************************
	// タイトル名:プロパティデータインスタンス宣言
	// **************************************************************************
	protected LineDisplayPropData propdata = null;

	/**
	 * Worker thread running run(); it is non-null from the start button until OK, NG or the end of
	 * InteractiveCheckHealth joins it, and the start handler uses it to refuse a second worker.
	 */
	private Thread th;
	/**
	 * Loop condition for run(); clearing it ends the loop after the current 500 ms step, and OK
	 * or NG wait for that before they clear the display.
	 */
	private volatile boolean threadRunflag;
	/**
	 * Set false when a worker starts and true only when run() leaves its loop normally; it stays
	 * false if run() ends through an exception.
	 */
	private volatile boolean stopThreadEnabledFlag;

	/**
	 * HCheckコンストラクタ
	 * 
	 * 処理内容:デバイス資源を取得する。
	 * 
	 * @param discernment
	 *            サービスインスタンスディスカネント
	 * 
	 */
	public LIUWD111SerialLineDisplayCheckHealth(
			LineDisplayServiceDiscernment discernment) {
		// Both are looked up by the same discernment: deviceMgr takes the bytes written to the
		// display and propdata receives the check-health text.
		deviceMgr = LineDisplayDeviceFactory.getInstance(discernment);
		propdata = LineDisplayPropData.getInstance(discernment);
		logger.debug("LIUWD111SerialLineDisplayCheckHealth()");

		// No worker is running at construction, and the result is empty until a button sets it.
		threadRunflag = false;
		stopThreadEnabledFlag = true;
		CHResult = "";
	}

	/**
	 * 内部診断ＣＨＥＣＫ処理
	 * 
	 * 処理内容:仕様による
	 * 
	 * @param なし
	 *            内部診断ＣＨＥＣＫ
	 * @exception JposException
	 *                内部診断ＣＨＥＣＫ
	 */
	public void InternalCheckHealth() throws JposException {
		// The text is stored before the exception is thrown, so the check-health text shows the
		// rejected call.
		propdata.setCheckHealthText("Internal HCheck: Illegal");

		logger.error("InternalCheckHealth() is not supported.");
		throw new JposException(JPOS_E_ILLEGAL, "not supported.");
	}

	/**
	 * 外部診断ＣＨＥＣＫ処理
	 * 
	 * 処理内容:仕様による
	 * 
	 * @param なし
	 *            外部診断ＣＨＥＣＫ
	 * @exception JposException
	 *                外部診断ＣＨＥＣＫ
	 */
	public void ExternalCheckHealth() throws JposException {
		propdata.setCheckHealthText("External HCheck: Illegal");

		logger.error("ExternalCheckHealth() is not supported.");
		throw new JposException(JPOS_E_ILLEGAL, "not supported.");
	}

	/**
	 * 対話診断ＣＨＥＣＫ処理
	 * 
	 * 処理内容:仕様による
	 * 
	 * @param なし
	 *            対話診断ＣＨＥＣＫ
	 * @exception JposException
	 *                対話診断ＣＨＥＣＫ
	 */
	public void InteractiveCheckHealth() throws JposException {
		logger.debug("InteractiveCheckHealth()");

		try {
			// A check closed by the window box has no result.
			CHResult = "";
			// JDialogの初期化
			mainFrame = new JDialog();
			// View生成
			this.view();
			// View表示
			this.display();
			// A worker left by the window box is stopped and waited for.
			threadRunflag = false;
			if (th != null) {
				th.join();
				th = null;
			}

			// 以下診断結果を書き込んでおく
			propdata.setCheckHealthText(CHResult);
		} catch (Exception ex) {
			// Any failure in building, showing, joining or storing reaches the caller as
			// JPOS_E_ILLEGAL.
			throw new JposException(JPOS_E_ILLEGAL);
		}
	}

	/**
	 * Exceptions while building components are logged and not rethrown, so display() still runs
	 * with whatever was built.
	 */
	private void view() throws JposException {
		try {
			logger.debug("InteractiveCheckHealth : view()");

			jPanel1 = new JPanel();
			jButton1 = new JButton();
			jLabel1 = new JLabel();
			jPanel3 = new JPanel();
			jButton3 = new JButton();
			jButton4 = new JButton();

			// Closing by the window box disposes the dialog, which ends the modal wait in
			// display() without a result.
			mainFrame.setDefaultCloseOperation(
					javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
			mainFrame.setTitle("Line Display Interactive CheckHealth");
			mainFrame.setSize(500, 220);
			mainFrame.setLocationRelativeTo(null);
			mainFrame.setResizable(false);
			// Because the dialog is modal, setVisible in display() blocks the calling thread until
			// a handler or the window box disposes it.
			mainFrame.setModal(true);

			jButton1.setText("Indicates ANK Code");
			// Each listener logs exceptions from its handler, so a failing handler leaves the
			// dialog open with no result.
			jButton1.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent evt) {
					try {
						jButton1ActionPerformed(evt);
					} catch (Exception ex) {
						logger.error("jButton1ActionPerformed : " + ex);
					}
				}
			});

			jLabel1.setBorder(BorderFactory.createLineBorder(new Color(0, 0, 0)));

			// Button 157 px wide beside a label of at least 250 px that shows the pattern last
			// sent to the device.
			GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
			jPanel1.setLayout(jPanel1Layout);
			jPanel1Layout.setHorizontalGroup(
					jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
							.add(jPanel1Layout.createSequentialGroup()
									.addContainerGap()
									.add(jButton1, GroupLayout.PREFERRED_SIZE,
											157, GroupLayout.PREFERRED_SIZE)
									.addPreferredGap(LayoutStyle.RELATED)
									.add(jPanel1Layout
											.createParallelGroup(
													GroupLayout.LEADING, false)
											.add(jLabel1,
													GroupLayout.DEFAULT_SIZE,
													250, Short.MAX_VALUE))
									.addContainerGap(21, Short.MAX_VALUE)));
			jPanel1Layout.setVerticalGroup(jPanel1Layout
					.createParallelGroup(GroupLayout.LEADING).add(jPanel1Layout
							.createSequentialGroup().addContainerGap().add(
									jPanel1Layout.createParallelGroup(GroupLayout.TRAILING)
											.add(GroupLayout.LEADING, jButton1,
													GroupLayout.DEFAULT_SIZE,
													54, Short.MAX_VALUE)
											.add(GroupLayout.LEADING,
													jPanel1Layout.createSequentialGroup()
															.addContainerGap(
																	0, 15)
															.add(jLabel1,
																	GroupLayout.PREFERRED_SIZE,
																	24,
																	GroupLayout.PREFERRED_SIZE)
															.addPreferredGap(
																	LayoutStyle.RELATED)))
							.addContainerGap()));

			jButton3.setText("OK");
			jButton3.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent evt) {
					try {
						jButton3ActionPerformed(evt);
					} catch (Exception ex) {
						logger.error("jButton3ActionPerformed : " + ex);
					}
				}
			});

			jButton4.setText("NG");
			jButton4.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent evt) {
					try {
						jButton4ActionPerformed(evt);
					} catch (Exception ex) {
						logger.error("jButton4ActionPerformed : " + ex);
					}
				}
			});

			GroupLayout jPanel3Layout = new GroupLayout(jPanel3);
			jPanel3.setLayout(jPanel3Layout);
			// OK and NG are each 131 px wide, with fixed 81 and 105 px margins and a stretchable
			// gap of at least 113 px between them.
			jPanel3Layout.setHorizontalGroup(
					jPanel3Layout.createParallelGroup(GroupLayout.LEADING)
							.add(GroupLayout.TRAILING, jPanel3Layout
									.createSequentialGroup().add(81, 81, 81)
									.add(jButton3, GroupLayout.PREFERRED_SIZE,
											131, GroupLayout.PREFERRED_SIZE)
									.addPreferredGap(LayoutStyle.RELATED, 113,
											Short.MAX_VALUE)
									.add(jButton4, GroupLayout.PREFERRED_SIZE,
											131, GroupLayout.PREFERRED_SIZE)
									.add(105, 105, 105)));
			jPanel3Layout.setVerticalGroup(
					jPanel3Layout.createParallelGroup(GroupLayout.LEADING)
							.add(jPanel3Layout.createSequentialGroup()
									.add(18, 18, 18)
									.add(jPanel3Layout
											.createParallelGroup(
													GroupLayout.BASELINE)
											.add(jButton4,
													GroupLayout.PREFERRED_SIZE,
													49,
													GroupLayout.PREFERRED_SIZE)
											.add(jButton3,
													GroupLayout.PREFERRED_SIZE,
													49, GroupLayout.PREFERRED_SIZE))
									.addContainerGap(
											GroupLayout.DEFAULT_SIZE,
											Short.MAX_VALUE)));

			GroupLayout layout = new GroupLayout(mainFrame.getContentPane());
			mainFrame.getContentPane().setLayout(layout);
			layout.setHorizontalGroup(layout.createParallelGroup(
					GroupLayout.LEADING).add(GroupLayout.TRAILING,
							layout.createSequentialGroup()
									.add(layout.createParallelGroup(
											GroupLayout.TRAILING)
											.add(layout.createSequentialGroup()
													.add(31, 31, 31)
													.add(jPanel3,
															GroupLayout.DEFAULT_SIZE,
															GroupLayout.DEFAULT_SIZE,
															Short.MAX_VALUE))
											.add(GroupLayout.LEADING, layout.createSequentialGroup()
													.addContainerGap()
													.add(layout.createParallelGroup(
															GroupLayout.LEADING)
															.add(jPanel1,
																	GroupLayout.DEFAULT_SIZE,
																	GroupLayout.DEFAULT_SIZE,
																	Short.MAX_VALUE)))).addContainerGap()));
			layout.setVerticalGroup(layout.createParallelGroup(
					GroupLayout.LEADING).add(layout.createSequentialGroup()
							.add(23, 23, 23)
							.add(jPanel1, GroupLayout.PREFERRED_SIZE,
									GroupLayout.DEFAULT_SIZE,
									GroupLayout.PREFERRED_SIZE)
							.addPreferredGap(LayoutStyle.RELATED)
							.add(jPanel3, GroupLayout.PREFERRED_SIZE,
									GroupLayout.DEFAULT_SIZE,
									GroupLayout.PREFERRED_SIZE)
							.addContainerGap(GroupLayout.DEFAULT_SIZE,
									Short.MAX_VALUE)));

		} catch (Exception ex) {
			logger.error(
					"<<< InteractiveCheckHealth() -> view() Exception:" + ex);
		}
	}

	/**
	 * NG handler: it stops the worker, clears the display, records an error result and closes the
	 * dialog.
	 */
	private void jButton4ActionPerformed(java.awt.event.ActionEvent evt)
			throws Exception {
		logger.debug("InteractiveCheckHealth : jButton4ActionPerformed()");
		try {
			// スレッドチェック
			if (th != null) {
				logger.debug("Thread is null");
				// Clearing the flag and joining waits for the worker's current step, up to one 500
				// ms pause plus a write, so the clearing writes below come after the last pattern.
				threadRunflag = false;
				th.join();
				th = null;
			}

			// If either write throws, CHResult keeps its old value and the dialog stays open,
			// because the exception skips the lines below.
			deviceMgr.writeDevice(CMD_FORM_FEED);
			deviceMgr.writeDevice(CMD_CARRIAGE_RETURN);

			// 以下診断結果を書き込んでおく
			CHResult = "Interactive HCheck:Error";

			// JDialog Close
			mainFrame.dispose();

		} catch (Exception ex) {
			logger.error("<<< InteractiveCheckHealth() -> jButton4ActionPerformed() Exception:" + ex);
			throw ex;
		}
	}

	/**
	 * OK handler: it runs the same steps as NG but records a successful result.
	 */
	private void jButton3ActionPerformed(java.awt.event.ActionEvent evt)
			throws Exception {
		logger.debug("InteractiveCheckHealth : jButton3ActionPerformed()");
		try {
			// スレッドチェック
			if (th != null) {
				logger.debug("Thread is null");
				threadRunflag = false;
				th.join();
				th = null;
			}

			deviceMgr.writeDevice(CMD_FORM_FEED);
			deviceMgr.writeDevice(CMD_CARRIAGE_RETURN);

			// 以下診断結果を書き込んでおく
			CHResult = "Interactive HCheck:Successful";

			// JDialog Close
			mainFrame.dispose();
		} catch (Exception ex) {
			logger.error("<<< InteractiveCheckHealth() -> jButton3ActionPerformed() Exception:" + ex);
			throw ex;
		}
	}

	private void jButton1ActionPerformed(java.awt.event.ActionEvent evt)
			throws Exception {
		logger.debug("InteractiveCheckHealth : jButton1ActionPerformed()");

		try {
			// Repeated presses while a worker is running do nothing, because th is only reset by
			// OK, NG or the end of InteractiveCheckHealth.
			if (th == null) {
				threadRunflag = true;
				stopThreadEnabledFlag = false;

				// The label is cleared before the first pattern is shown.
				jLabel1.setText("");

				// スレッドスタート
				th = new Thread(this);
				th.start();
				logger.debug("th.start()");
			}
		} catch (Exception ex) {
			logger.error("InteractiveCheckHealth() : jButton1ActionPerformed() Exception:" + ex);
			throw ex;
		}
	}

	/**
	 * View表示
	 * 
	 * @param なし
	 * @exception JposException
	 */
	public void display() throws JposException {
		logger.debug("InteractiveCheckHealth : display()");
		// View表示
		mainFrame.setVisible(true);

	}

	/**
	 * InteractiveCheckHealthスレッド
	 * 
	 * 処理内容:ＡＮＫ文字を順に表示
	 * 
	 * @param なし
	 */
	public void run() {

		try {
			logger.debug("InteractiveCheckHealth : run()");

			stopThreadEnabledFlag = false;

			// The display is cleared before the first pattern is written.
			deviceMgr.writeDevice(CMD_FORM_FEED);
			deviceMgr.writeDevice(CMD_CARRIAGE_RETURN);

			// ankBuffer holds 11 copies of one byte, and dotBuffer holds 11 pairs of the current
			// byte followed by 0x2e.
			byte[] ankBuffer = new byte[11];
			byte[] dotBuffer = new byte[22];

			byte chara = (byte) 0x20;
			String displaymsg = "";

			while (threadRunflag) {
				logger.debug("loop");

				displaymsg = "";
				// Example: on the first step chara is 0x20, so dotBuffer becomes
				// 0x20,0x2e,0x20,0x2e,… for 22 bytes and the label shows eleven dots.
				if (chara == 0x20) {
					for (int i = 0; i < 22;) {
						dotBuffer[i] = chara;
						i++;
						dotBuffer[i] = (byte) 0x2e;
						i++;
					}
					displaymsg = "...........";
					deviceMgr.writeDevice(dotBuffer);
				} else {
					// Every other step writes 11 copies of chara, and the label shows the same 11
					// characters.
					for (int i = 0; i < 11; i++) {
						ankBuffer[i] = chara;
						displaymsg += (char) chara;
					}
					deviceMgr.writeDevice(ankBuffer);
				}
				this.jLabel1.setText(displaymsg);
				// The flag is tested only after this pause, so a stop request takes effect within
				// one 500 ms step.
				Thread.sleep(500);

				// Sequence: 0x20, then 0x2d, then 0x30 up to 0x39 one at a time, then 0x3d, then
				// back to 0x20. That is 13 steps, or 6.5 s per cycle.
				if (chara == 0x20) {
					chara = 0x2d;
				} else if (chara == 0x2d) {
					chara = 0x30;
				} else if (chara == 0x39) {
					chara = 0x3d;
				} else if (chara == 0x3d) {
					chara = 0x20;
				} else {
					chara++;
				}
			}
			// Reached only when the loop ends because the flag was cleared.
			stopThreadEnabledFlag = true;
			logger.debug("stopThreadEnabledFlag = true");

		} catch (JposException jpos) {
			logger.error(jpos);
		} catch (InterruptedException ie) {
			logger.error(
					"InteractiveCheckHealth : run() : InterruptedExceptionError : "
							+ ie);
		} catch (Exception e) {
			logger.error(
					"InteractiveCheckHealth : run() : program error occured : "
							+ e);
		}
	}
}
