/*
 * Runs an interactive health check for a serial line display as a modal Swing dialog; the internal
 * and external checks are always refused with JPOS_E_ILLEGAL after setting CheckHealthText.
 * InteractiveCheckHealth builds the dialog through view and createJPanel1, then display blocks on
 * the modal dialog until a handler or the close button disposes it, and the chosen result string
 * is stored as CheckHealthText. The ANK button starts this object as a Runnable on a worker
 * thread, which writes rows of one repeated ASCII character to the device and copies them into the
 * dialog's labels every 500 ms. The click handlers and the worker share two volatile flags:
 * threadRunflag keeps the worker looping, and stopThreadEnabledFlag reports that its loop has
 * ended.
 */
package jpos.toshibatec.linedisplay.checkhealth;

import java.awt.event.ActionEvent;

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

/**
 * LIUST53 シリアル LineDisplayサービスクラス に対するヘルスチェック機能クラス。<br>
 * 
 */
public class LIUST53SerialLineDisplayCheckHealth implements ICheckHealth,
        JposConst, LineDisplayServiceConst, Runnable {

    /** ロガー */
    private static Log logger = LogFactory
            .getLog(LineDisplayService.class);

    /** 対話式メインフレーム。 */
    private JDialog mainFrame;
    /**
     * Recreated by every view call; jButton1 starts the character pattern, jButton3 is OK and
     * jButton4 is NG.
     */
    private JButton jButton1;
    private JButton jButton3;
    private JButton jButton4;
    /**
     * jLabel1 to jLabel8 mirror the display rows from top to bottom; scrollLines writes row text
     * into them, and createJPanel1 greys out the rows the screen mode does not use.
     */
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JLabel jLabel5;
    private JLabel jLabel6;
    private JLabel jLabel7;
    private JLabel jLabel8;
    /**
     * jPanel1 holds the ANK button and the eight row labels; jPanel3 holds OK and NG.
     */
    private JPanel jPanel1;
    private JPanel jPanel3;

    /** 対話式ヘルスチェック結果 */
    private String CHResult;

    /** 共通機能クラス */
    protected ILineDisplayDeviceManager deviceMgr = null;
    protected LineDisplayServiceDiscernment lineDisplayDiscernment = null;
    /**
     * Read for the screen mode and written with the CheckHealthText result.
     */
    protected LineDisplayPropData propdata = null;

    /** スレッド */
    private Thread th;

    /** スレッド実行フラグ */
    private volatile boolean threadRunflag;
    /**
     * Paired with threadRunflag. It is set false before a worker starts and set true by
     * scrollLines once its loop has exited; jButton1ActionPerformed spins on it so that a new
     * worker is not started while the old one is still writing.
     */
    private volatile boolean stopThreadEnabledFlag;

    /**
     * 各クラスオブジェクトを設定する。
     * 
     * @param lineDisplay
     *            差異クラスオブジェクト
     */
    public LIUST53SerialLineDisplayCheckHealth(
            LineDisplayServiceDiscernment lineDisplay) {

        /** 各クラスオブジェクトの新規作成 */
        this.deviceMgr = LineDisplayDeviceFactory.getInstance(lineDisplay);
        // The device manager performs every write to the display, and propdata supplies the screen
        // mode; both come from getInstance calls keyed by the given object.
        this.propdata = LineDisplayPropData.getInstance(lineDisplay);

        logger.debug("LIUST53SerialLineDisplayCheckHealth()");

        // With no worker running, the run flag starts false and the stopped flag starts true,
        // which matches the idle state.
        this.threadRunflag = false;
        this.stopThreadEnabledFlag = true;
        // Stays empty until OK or NG is clicked. If the dialog is instead closed with its window
        // button, InteractiveCheckHealth stores whatever this holds: empty on the first run, or
        // the previous run's result.
        this.CHResult = "";

    }

    /**
     * 内部ヘルスチェック。 <br>
     * 内部ヘルスチェックは、未サポートとする。
     * 
     * @throws JposException
     */
    public void InternalCheckHealth() throws JposException {

        /** [4-1] CheckHealthText にIllegal を設定 */
        this.propdata.setCheckHealthText("Internal HCheck: Illegal");

        // CheckHealthText already holds the Illegal text when the call fails, so a caller can
        // still read it.
        logger.error("InternalCheckHealth() is not supported.");
        throw new JposException(JPOS_E_ILLEGAL, "not supported.");

    }

    /**
     * 外部ヘルスチェック。 <br>
     * 外部ヘルスチェックは、未サポートとする。
     * 
     * @throws JposException
     */
    public void ExternalCheckHealth() throws JposException {

        /** [4-1] CheckHealthText にIllegal を設定 */
        this.propdata.setCheckHealthText("External HCheck: Illegal");

        // Mirrors the internal check: the text is left set and the call always fails with
        // JPOS_E_ILLEGAL.
        logger.error("ExternalCheckHealth() is not supported.");
        throw new JposException(JPOS_E_ILLEGAL, "not supported.");
    }

    /**
     * 対話式ヘルスチェック。 <br>
     * 
     * @throws JposException
     */
    public void InteractiveCheckHealth() throws JposException {
        // Blocks the caller for as long as the dialog is open.
        logger.debug("InteractiveCheckHealth()");

        // Each call makes a new JDialog, so every interactive check starts with fresh widgets and
        // listeners.
        try {
            // A check closed by the window button has no result.
            this.CHResult = "";
            /** Call view 対話式ヘルスチェック画面の表示 */
            this.mainFrame = new JDialog();
            // The screen mode decides which label rows are greyed out; the worker reads it again
            // when the pattern starts.
            this.view(this.propdata.getScreenMode());
            // display returns only after the modal dialog is disposed, so by then CHResult holds
            // the OK or NG result, or is empty if the window was simply closed.
            this.display();
            // A worker left by the window button is stopped and waited for.
            this.threadRunflag = false;
            if (th != null) {
                th.join();
                th = null;
            }

            /** [4-1] CheckHealthText に対話式ヘルスチェックの結果を設定 */
            this.propdata.setCheckHealthText(this.CHResult);

        } catch (Exception e) {
            // Any failure is reported as JPOS_E_ILLEGAL and the original exception is not
            // attached.
            throw new JposException(JPOS_E_ILLEGAL);
        }

    }

    /**
     * 対話式ヘルスチェック画面の表示。 <br>
     * 
     * @param screenMode
     *            画面モード
     * @throws JposException
     * 
     */
    private void view(int screenMode) throws JposException {

        // Every exception in this method is logged and swallowed, so view never throws, and
        // display still shows whatever was built.
        try {
            logger.debug("InteractiveCheckHealth : view()");
            /** [1]対話式ヘルスチェック画面の生成 */
            this.jPanel1 = new JPanel();
            // All components must exist before createJPanel1 and the layouts below refer to them.
            this.jButton1 = new JButton();

            this.jLabel1 = new JLabel();
            this.jLabel2 = new JLabel();
            this.jLabel3 = new JLabel();
            this.jLabel4 = new JLabel();
            this.jLabel5 = new JLabel();
            this.jLabel6 = new JLabel();
            this.jLabel7 = new JLabel();
            this.jLabel8 = new JLabel();

            this.jPanel3 = new JPanel();
            this.jButton3 = new JButton();
            this.jButton4 = new JButton();

            // Closing the window disposes the dialog, which also ends the modal wait in display.
            this.mainFrame.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
            this.mainFrame.setTitle("Line Display Interactive CheckHealth");
            // Fixed at 800x400 and not resizable, which leaves room for the 550-wide labels laid
            // out in createJPanel1.
            this.mainFrame.setSize(800, 400);
            this.mainFrame.setLocationRelativeTo(null);
            this.mainFrame.setResizable(false);
            // Modal, so setVisible in display blocks the calling thread until dispose; this is
            // what makes InteractiveCheckHealth return only after the user has decided.
            this.mainFrame.setModal(true);

            /** [2]対話式ヘルスチェック画面への項目の配置 */
            this.createJPanel1(screenMode);

            /** [3]ボタンの生成とリスナーの設定 */
            this.jButton3.setText("OK");
            // Handler exceptions are logged here instead of propagating on the Swing event thread.
            // If writeDevice fails, the handler never reaches dispose and the dialog stays open.
            this.jButton3.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent evt) {
                    try {
                        jButton3ActionPerformed(evt);
                    } catch (Exception e) {
                        LIUST53SerialLineDisplayCheckHealth.logger
                                .error("jButton3ActionPerformed : " + e);
                    }
                }

            });
            // NG uses the same wrapper but its handler records the error result.
            this.jButton4.setText("NG");
            this.jButton4.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent evt) {
                    try {
                        jButton4ActionPerformed(evt);
                    } catch (Exception e) {
                        LIUST53SerialLineDisplayCheckHealth.logger
                                .error("jButton4ActionPerformed : " + e);
                    }
                }

            });

            /** [4]各項目の位置の設定 */
            GroupLayout jPanel3Layout = new GroupLayout(
                    this.jPanel3);
            // OK and NG sit in one row at 131x49 each, with fixed margins of 81 and 105 and a
            // stretchable gap of at least 113 between them.
            this.jPanel3.setLayout(jPanel3Layout);
            jPanel3Layout.setHorizontalGroup(jPanel3Layout.createParallelGroup(
                    GroupLayout.LEADING).add(GroupLayout.TRAILING,
                    jPanel3Layout
                            .createSequentialGroup()
                            .add(81, 81, 81)
                            .add(this.jButton3, GroupLayout.PREFERRED_SIZE, 131,
                                    GroupLayout.PREFERRED_SIZE)
                            .addPreferredGap(LayoutStyle.RELATED, 113,
                                    Short.MAX_VALUE)
                            .add(this.jButton4, GroupLayout.PREFERRED_SIZE, 131,
                                    GroupLayout.PREFERRED_SIZE).add(105, 105,
                                    105)));
            // Both buttons are aligned on one baseline, 18 below the top of jPanel3.
            jPanel3Layout.setVerticalGroup(jPanel3Layout.createParallelGroup(
                    GroupLayout.LEADING).add(
                    jPanel3Layout
                            .createSequentialGroup()
                            .add(18, 18, 18)
                            .add(jPanel3Layout
                                    .createParallelGroup(GroupLayout.BASELINE)
                                    .add(this.jButton4,
                                            GroupLayout.PREFERRED_SIZE, 49,
                                            GroupLayout.PREFERRED_SIZE)
                                    .add(this.jButton3,
                                            GroupLayout.PREFERRED_SIZE, 49,
                                            GroupLayout.PREFERRED_SIZE))
                            .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));

            /** [5]フレーム上への項目の配置 */
            GroupLayout layout = new GroupLayout(this.mainFrame.getContentPane());
            // The content pane stacks jPanel1 above jPanel3; both stretch across the width, and
            // jPanel1 starts 23 from the top.
            this.mainFrame.getContentPane().setLayout(layout);
            layout.setHorizontalGroup(layout.createParallelGroup(
                    GroupLayout.LEADING).add(GroupLayout.TRAILING,
                    layout.createSequentialGroup().add(
                            layout.createParallelGroup(GroupLayout.TRAILING)
                                    .add(layout.createSequentialGroup().add(31,
                                            31, 31).add(this.jPanel3,
                                            GroupLayout.DEFAULT_SIZE,
                                            GroupLayout.DEFAULT_SIZE,
                                            Short.MAX_VALUE))
                                    .add(GroupLayout.LEADING, layout.createSequentialGroup()
                                            .addContainerGap()
                                            .add(layout.createParallelGroup(
                                                    GroupLayout.LEADING).add(
                                                    this.jPanel1,
                                                    GroupLayout.DEFAULT_SIZE,
                                                    GroupLayout.DEFAULT_SIZE,
                                                    Short.MAX_VALUE)))).addContainerGap()));
            layout.setVerticalGroup(layout.createParallelGroup(
                    GroupLayout.LEADING).add(
                    layout.createSequentialGroup().add(23, 23, 23).add(
                            this.jPanel1, GroupLayout.PREFERRED_SIZE,
                            GroupLayout.DEFAULT_SIZE,
                            GroupLayout.PREFERRED_SIZE).addPreferredGap(
                            LayoutStyle.RELATED).add(this.jPanel3,
                            GroupLayout.PREFERRED_SIZE,
                            GroupLayout.DEFAULT_SIZE,
                            GroupLayout.PREFERRED_SIZE).addContainerGap(GroupLayout.DEFAULT_SIZE,
                            Short.MAX_VALUE)));
        } catch (Exception e) {
            logger.error("<<< InteractiveCheckHealth() -> view() Exception:"
                    + e);
        }
    }

    /** [2]対話式ヘルスチェック画面への項目の配置 */
    private void createJPanel1(int screenMode) throws Exception {
        /** [a]対話式ヘルスチェック画面に配置する項目の生成 */
        /** a-1. ANKコード表示のテスト */
        this.jButton1.setText("Indicates ANK Code");
        // Starts or restarts the worker through jButton1ActionPerformed; failures are only logged.
        this.jButton1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                try {
                    jButton1ActionPerformed(evt);
                } catch (Exception e) {
                    LIUST53SerialLineDisplayCheckHealth.logger
                            .error("jButton1ActionPerformed : " + e);
                }
            }
        });

        /** a-2. 表示項目１ */
        this.jLabel1.setBorder(BorderFactory
                .createLineBorder(new java.awt.Color(0, 0, 0)));

        /** a-3. 表示項目２ */
        this.jLabel2.setBorder(BorderFactory
                .createLineBorder(new java.awt.Color(0, 0, 0)));

        /** a-4. 表示項目３ */
        this.jLabel3.setBorder(BorderFactory
                .createLineBorder(new java.awt.Color(0, 0, 0)));

        /** a-5. 表示項目４ */
        this.jLabel4.setBorder(BorderFactory
                .createLineBorder(new java.awt.Color(0, 0, 0)));

        /** a-6. 表示項目５ */
        this.jLabel5.setBorder(BorderFactory
                .createLineBorder(new java.awt.Color(0, 0, 0)));

        /** a-7. 表示項目６ */
        this.jLabel6.setBorder(BorderFactory
                .createLineBorder(new java.awt.Color(0, 0, 0)));

        /** a-8. 表示項目７ */
        this.jLabel7.setBorder(BorderFactory
                .createLineBorder(new java.awt.Color(0, 0, 0)));

        /** a-9. 表示項目８ */
        this.jLabel8.setBorder(BorderFactory
                .createLineBorder(new java.awt.Color(0, 0, 0)));

        /** a-10. 画面モード０、１以外の場合 */
        if (screenMode != 0
                && screenMode != 1) {

            /** a-10-1. 表示項目５を設定 */
            jLabel5.setOpaque(true);
            // setOpaque is required for the grey background to paint. Modes 0 and 1 keep all eight
            // rows white; every other mode greys rows 5 to 8. As a result mode 2 leaves rows 1 to
            // 3 white, mode 3 rows 1 and 2, and mode 4 rows 1 to 4, which matches the scrollLine
            // counts 3, 2 and 4 used in scrollLines.
            jLabel5.setBackground(new java.awt.Color(128, 128, 128));

            /** a-10-2. 表示項目６を設定 */
            jLabel6.setOpaque(true);
            jLabel6.setBackground(new java.awt.Color(128, 128, 128));

            /** a-10-3. 表示項目７を設定 */
            jLabel7.setOpaque(true);
            jLabel7.setBackground(new java.awt.Color(128, 128, 128));

            /** a-10-4. 表示項目８を設定 */
            jLabel8.setOpaque(true);
            jLabel8.setBackground(new java.awt.Color(128, 128, 128));

            /** a-10-5. 画面モードが４以外の場合 */
            if (screenMode != 4) {
                /** a-10-5-1. 表示項目４を設定 */
                jLabel4.setOpaque(true);
                // Only mode 4 keeps row 4 white among the modes that reach here.
                jLabel4.setBackground(new java.awt.Color(128, 128, 128));
            }

            /** a-10-6. 画面モードが３の場合 */
            if (screenMode == 3) {
                /** a-10-6-1. 表示項目３を設定 */
                jLabel3.setOpaque(true);
                // Mode 3 uses two rows, so row 3 is greyed as well.
                jLabel3.setBackground(new java.awt.Color(128, 128, 128));
            }
        }

        /** [b]表示項目の位置の設定 */
        GroupLayout jPanel1Layout = new GroupLayout(this.jPanel1);
        // The button is fixed at 157 wide. The labels sit in a non-resizable parallel group, so
        // they share one column sized from their preferred widths.
        this.jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(jPanel1Layout.createParallelGroup(
                GroupLayout.LEADING).add(
                jPanel1Layout
                        .createSequentialGroup()
                        .addContainerGap()
                        .add(this.jButton1, GroupLayout.PREFERRED_SIZE, 157,
                                GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jPanel1Layout
                                .createParallelGroup(GroupLayout.LEADING, false)
                                .add(this.jLabel8, GroupLayout.DEFAULT_SIZE,
                                        550, Short.MAX_VALUE)
                                .add(this.jLabel7, GroupLayout.DEFAULT_SIZE,
                                        550, Short.MAX_VALUE)
                                .add(this.jLabel6, GroupLayout.DEFAULT_SIZE,
                                        550, Short.MAX_VALUE)
                                .add(this.jLabel5, GroupLayout.DEFAULT_SIZE,
                                        550, Short.MAX_VALUE)
                                .add(this.jLabel4, GroupLayout.DEFAULT_SIZE,
                                        550, Short.MAX_VALUE)
                                .add(this.jLabel3, GroupLayout.DEFAULT_SIZE,
                                        550, Short.MAX_VALUE)
                                .add(this.jLabel2, GroupLayout.DEFAULT_SIZE,
                                        550, Short.MAX_VALUE)
                                .add(this.jLabel1, GroupLayout.DEFAULT_SIZE,
                                        385, Short.MAX_VALUE)).addContainerGap(
                        21, Short.MAX_VALUE)));
        // Each label is 24 high with related gaps between them; the ANK button is at most 54 high
        // and aligned with the top of the label stack.
        jPanel1Layout.setVerticalGroup(jPanel1Layout.createParallelGroup(
                GroupLayout.LEADING).add(
                jPanel1Layout
                        .createSequentialGroup()
                        .addContainerGap()
                        .add(jPanel1Layout
                                .createParallelGroup(GroupLayout.TRAILING)
                                .add(GroupLayout.LEADING, this.jButton1, GroupLayout.DEFAULT_SIZE,
                                        54, 54)
                                .add(GroupLayout.LEADING, jPanel1Layout
                                        .createSequentialGroup()
                                        .add(this.jLabel1,
                                                GroupLayout.PREFERRED_SIZE, 24,
                                                GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(
                                                LayoutStyle.RELATED)
                                        .add(this.jLabel2,
                                                GroupLayout.PREFERRED_SIZE, 24,
                                                GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(
                                                LayoutStyle.RELATED)
                                        .add(this.jLabel3,
                                                GroupLayout.PREFERRED_SIZE, 24,
                                                GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(
                                                LayoutStyle.RELATED)
                                        .add(this.jLabel4,
                                                GroupLayout.PREFERRED_SIZE, 24,
                                                GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(
                                                LayoutStyle.RELATED)
                                        .add(this.jLabel5,
                                                GroupLayout.PREFERRED_SIZE, 24,
                                                GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(
                                                LayoutStyle.RELATED)
                                        .add(this.jLabel6,
                                                GroupLayout.PREFERRED_SIZE, 24,
                                                GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(
                                                LayoutStyle.RELATED)
                                        .add(this.jLabel7,
                                                GroupLayout.PREFERRED_SIZE, 24,
                                                GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(
                                                LayoutStyle.RELATED)
                                        .add(this.jLabel8,
                                                GroupLayout.PREFERRED_SIZE, 24,
                                                GroupLayout.PREFERRED_SIZE)))
                        .addContainerGap()));
    }

    /**
     * NG ボタンをクリックしたときのイベントハンドラ。<br>
     * 
     * @param evt
     *            イベント
     * @throws Exception
     *             エラーが発生た場合
     */
    private void jButton4ActionPerformed(ActionEvent evt) throws Exception {

        // The NG path stops any worker, homes and clears the device, records the error text and
        // closes the dialog. The worker is signalled and waited for, so its last row is written
        // before the clear.
        logger.debug("InteractiveCheckHealth : jButton4ActionPerformed()");

        try {

            /** [1] Threadが起動中の場合、Threadを終了させる */
            if (th != null) {

                logger.debug("Thread is null");
                /** [1-1] thread 実行フラグを設定 */
                this.threadRunflag = false;
                th.join();

                /** [1-2] thread を null にする */
                th = null;
            }
            /** [2] ヘルスチェック */
            /** [2-1] ホームポジションに移動 */
            this.deviceMgr.writeDevice(CMD_HOME_POSITION);

            /** [2-2] Line Display をクリアする */
            this.deviceMgr.writeDevice(CMD_CLEAR_DISPLAY);

            /** [3] ヘルスチェック結果を設定 */
            this.CHResult = "Interactive HCheck:Error";

            /** [4] メインフレームを終了 */
            this.mainFrame.dispose();
        } catch (Exception e) {
            logger
                    .error("<<< InteractiveCheckHealth() -> jButton4ActionPerformed() Exception:"
                            + e);
            // Rethrown to the listener wrapper, which logs it; dispose has not run, so the dialog
            // stays open.
            throw e;
        }
    }

    /**
     * OK ボタンをクリックしたときのイベントハンドラ。<br>
     * 
     * @param evt
     *            イベント
     * @throws Exception
     *             エラーが発生た場合
     */
    private void jButton3ActionPerformed(ActionEvent evt) throws Exception {
        // Same steps as NG apart from the Successful result. Homing and clearing the device
        // removes the test pattern before the dialog closes.
        logger.debug("InteractiveCheckHealth : jButton3ActionPerformed()");

        try {

            /** [1] Threadが起動中の場合、Threadを終了させる */
            if (th != null) {

                logger.debug("Thread is null");

                /** [1-1] thread 実行フラグを設定 */
                this.threadRunflag = false;
                th.join();

                /** [1-2] thread を null にする */
                th = null;
            }

            /** [2] ヘルスチェック */
            /** [2-1] ホームポジションに移動 */
            this.deviceMgr.writeDevice(CMD_HOME_POSITION);

            /** [2-2] Line Display をクリアする */
            this.deviceMgr.writeDevice(CMD_CLEAR_DISPLAY);

            /** [3] ヘルスチェック結果を設定 */
            this.CHResult = "Interactive HCheck:Successful";

            /** [4] メインフレームを終了 */
            this.mainFrame.dispose();
        } catch (Exception e) {
            logger
                    .error("<<< InteractiveCheckHealth() -> jButton3ActionPerformed() Exception:"
                            + e);
            throw e;
        }

    }

    /**
     * ANKコード表示 ボタンをクリックしたときのイベントハンドラ。<br>
     * 
     * @param evt
     *            イベント
     * @throws Exception
     *             エラーが発生た場合
     */
    private void jButton1ActionPerformed(ActionEvent evt) throws Exception {
        // Runs on the Swing event thread, and each click restarts the pattern from the top row.
        logger.debug("InteractiveCheckHealth : jButton1ActionPerformed()");

        // If a worker exists, threadRunflag is cleared and this thread spins until scrollLines
        // sets stopThreadEnabledFlag. The old worker has therefore left its loop before a new one
        // starts, but the dialog can freeze for up to one 500 ms sleep.
        try {

            /** [1] Threadが起動中の場合、Threadを終了させ、次のスレッドを生成する */
            if (th != null) {

                /** [1-1] thread 実行フラグを設定 */
                this.threadRunflag = false;
                /** スレッドが実行中か確認する */
                while (!this.stopThreadEnabledFlag) {

                }

                /** [1-2] thread を null にする */
                th = null;

                logger.debug("Thread is null");
            }
            /** [2] 生成されたThreadがnullの場合、次のスレッドを生成する */
            if (th == null) {

                // Both flags are set before start, so a further click waits for this worker even
                // if it has not yet reached run.
                this.threadRunflag = true;
                this.stopThreadEnabledFlag = false;

                /** [3] ユーザーインターフェースを更新する */
                /** [3-1] 表示項目１をクリアする */
                this.jLabel1.setText("");

                /** [3-2] 表示項目２をクリアする */
                this.jLabel2.setText("");

                /** [3-3] 表示項目３をクリアする */
                this.jLabel3.setText("");

                /** [3-4] 表示項目４をクリアする */
                this.jLabel4.setText("");

                /** [3-5] 表示項目５をクリアする */
                this.jLabel5.setText("");

                /** [3-6] 表示項目６をクリアする */
                this.jLabel6.setText("");

                /** [3-7] 表示項目７をクリアする */
                this.jLabel7.setText("");

                /** [3-8] 表示項目８をクリアする */
                this.jLabel8.setText("");

                /** [4] 次の文字セット表示のスレッドを生成する */
                th = new Thread(this);
                // The Runnable is this object itself, so the worker reads the same flags, labels
                // and device manager as the dialog code.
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
     * 対話式ヘルスチェック画面を表示。<br>
     * 
     * @throws JposException
     *             エラーが発生た場合
     */
    public void display() throws JposException {

        logger.debug("InteractiveCheckHealth : display()");

        // Blocks here because the dialog is modal.
        this.mainFrame.setVisible(true);

    }

    /**
     * スレッドによる動的表示処理。<br>
     * 
     * @see java.lang.Runnable#run()
     */
    public void run() {

        // Worker entry point. The device is homed and cleared first, so scrollLines can write row
        // 0 without a line feed. Every exception ends the thread here after being logged.
        try {
            logger.debug("InteractiveCheckHealth : run()");

            /** [1] 実行フラグを立てる */
            this.stopThreadEnabledFlag = false;

            /** [2] ホームポジション、Line Display をクリアする */
            this.deviceMgr.writeDevice(CMD_HOME_POSITION);
            this.deviceMgr.writeDevice(CMD_CLEAR_DISPLAY);

            /** [3] 画面モード別にスクロール処理を実行する */
            this.scrollLines(this.propdata.getScreenMode());

        } catch (JposException e) {
            logger.error(e);
        } catch (InterruptedException e) {
            logger.error("InteractiveCheckHealth : run() : InterruptedExceptionError : " + e);
            // 動的表示ができない場合のエラー処理
        } catch (Exception e) {
            // An invalid screen mode lands here, because scrollLines throws a plain Exception for
            // it.
            logger.error("InteractiveCheckHealth : run() : program error occured : " + e);
        } finally {
            // Also on an error, so a further ANK press does not wait forever.
            this.stopThreadEnabledFlag = true;
        }
    }

    /**
     * スレッドによる動的表示処理。<br>
     * 
     * @param screenMode
     *            スクリーンモード
     * @throws JposException
     *             エラーが発生した場合
     * @throws InterruptedException
     *             エラーが発生した場合
     * @exception Exception
     *             無効な画面モードの場合
     */
    private void scrollLines(int screenMode) throws Exception {
        /* ライン番号 */
        int lineNum = 0;
        /* 画面モード毎の表示桁数 */
        int[] width = { 42, 42, 32, 20, 32 };
        /* 画面モード毎の動的表示可能行数 */
        int[] scrollLine = { 8, 8, 3, 2, 4 };
        /* 画面モード毎のスクロールする文字列 */
        byte[] displaydata = null;
        // Starts at space, but the first pass increments it before any output, so the first row is
        // '!' (0x21). Later rows step through 0x22 up to 0x7E, wrap to 0x20, and continue from
        // there.
        byte scrollByte = 0x20;
        String writeLine = "";
        // i is shared by every loop in this method; the scroll branch depends on the value it
        // holds after the shift loop.
        int i = 0;

        /** [1] 画面モード検査 */
        if (screenMode < 0 || screenMode > 4) {
            /** [1-1] 無効な画面モード */
            throw new Exception();
        }

        /** [2] 動的表示エリアの生成 */
        /** [2-1] 動的表示エリアの生成 */
        displaydata = new byte[width[screenMode]];

        /** [3] 表示用ラベルの設定 */
        JLabel[] label = new JLabel[8];
        // Collects the eight labels into an array so that a row can be addressed by lineNum, with
        // index 0 as the top row.
        for (i = 0; i < 8; i++) {
            /** [3-1] 表示項目毎 */
            switch (i) {
            case 0:
                /** [3-1-1] ０の場合 表示用ラベルを表示項目１に設定 */
                label[i] = this.jLabel1;
                break;
            case 1:
                /** [3-1-2] １の場合 表示用ラベルを表示項目２に設定 */
                label[i] = this.jLabel2;
                break;
            case 2:
                /** [3-1-3] ２の場合 表示用ラベルを表示項目３に設定 */
                label[i] = this.jLabel3;
                break;
            case 3:
                /** [3-1-4] ３の場合 表示用ラベルを表示項目４に設定 */
                label[i] = this.jLabel4;
                break;
            case 4:
                /** [3-1-5] ４の場合 表示用ラベルを表示項目５に設定 */
                label[i] = this.jLabel5;
                break;
            case 5:
                /** [3-1-6] ５の場合 表示用ラベルを表示項目６に設定 */
                label[i] = this.jLabel6;
                break;
            case 6:
                /** [3-1-7] ６の場合 表示用ラベルを表示項目７に設定 */
                label[i] = this.jLabel7;
                break;
            case 7:
                /** [3-1-8] ７の場合 表示用ラベルを表示項目８に設定 */
                label[i] = this.jLabel8;
                break;
            }
        }

        /** [4] スレッド実行フラグ判定 */
        while (this.threadRunflag) {

            // threadRunflag is checked only here, once per row, so a stop request takes effect
            // only after the current 500 ms sleep.
            logger.debug("loop");

            writeLine = "";
            /** [4-1] ディスプレイに表示する文字列作成 */
            /** [4-1-1]スクロール文字種設定 */
            if (scrollByte == 0x7E) {
                /** [4-1-1-1] 文字コードが「~」の場合は空白に戻す */
                scrollByte = 0x20;
            } else {
                /** [4-1-1-2] その他の場合はインクリメント */
                scrollByte += 0x1;
            }
            // Every column of the row gets the same byte: displaydata goes to the device and
            // writeLine to the label. For example, mode 3 (width 20) gives a first row of twenty
            // '!' characters.
            for (i = 0; i < width[screenMode]; i++) {
                displaydata[i] = scrollByte;
                writeLine = writeLine + (char) (scrollByte);
            }

            // Fill phase: rows below the mode's visible count are written in turn. Mode 2, for
            // example, writes rows 0, 1 and 2, then switches to scrolling.
            if (lineNum < scrollLine[screenMode]) {
                /** [4-2] 動的表示可能行数未満の場合 */
                if (lineNum != 0) {
                    /** [4-2-1] ホームポジション以外はラインフィードキャリッジリターン */
                    this.deviceMgr.writeDevice(CMD_LINE_FEED);
                    // Row 0 follows the home position set in run, so only later rows need a line
                    // feed and carriage return first.
                    this.deviceMgr.writeDevice(CMD_CARRIAGE_RETURN);
                }
                /** [4-2-2] ユーザーインターフェースを更新する */
                label[lineNum].setText(writeLine);
                logger.debug("displaydata=" + scrollByte);
                /** [4-2-3] スクロール文字出力 */
                this.deviceMgr.writeDevice(displaydata);
                /** [4-2-4] 500ミリ秒待機 */
                java.lang.Thread.sleep(500);
                // lineNum stops at scrollLine[screenMode] and is never reset inside the loop, so
                // every later pass takes the scroll branch.
                lineNum++;
            } else {
                /** [4-3] 動的表示可能行数以上の場合 */
                /** [4-3-1] ディスプレイの表示内容を後退させる */
                String[] writeBack = new String[scrollLine[screenMode]];
                /** [4-3-2] ディスプレイの表示内容を作成 */
                for (i = 0; i < scrollLine[screenMode] - 1; i++) {
                    // Scroll phase: each label takes the text of the one below it and the top
                    // row's text is dropped. For mode 3 (two rows), label 0 gets label 1's text; i
                    // is then 1, so the new row goes into label 1. The last slot of writeBack is
                    // never filled.
                    writeBack[i] = label[i + 1].getText();
                }
                /** [4-3-3] ユーザーインターフェースを更新する */
                for (i = 0; i < scrollLine[screenMode] - 1; i++) {
                    label[i].setText(writeBack[i]);
                }
                /** [4-3-4] ラインフィードキャリッジリターン */
                this.deviceMgr.writeDevice(CMD_LINE_FEED);
                // The device gets a line feed and carriage return before the new row, matching the
                // labels moving up by one.
                this.deviceMgr.writeDevice(CMD_CARRIAGE_RETURN);
                logger.debug("displaydata=" + scrollByte);
                /** [4-3-5] ユーザーインターフェースを更新する */
                label[i].setText(writeLine);
                /** [4-3-6] スクロール文字出力 */
                this.deviceMgr.writeDevice(displaydata);
                // Same 500 ms pace as the fill phase.
                java.lang.Thread.sleep(500);
            }
        }
        /** [4-4] スレッド停止完了フラグを設定する */
        this.stopThreadEnabledFlag = true;
        // Reached once the loop exits after threadRunflag is cleared; the true value set just
        // above releases the spin in jButton1ActionPerformed.
        logger.debug("stopThreadEnabledFlag = true");

    }
}
