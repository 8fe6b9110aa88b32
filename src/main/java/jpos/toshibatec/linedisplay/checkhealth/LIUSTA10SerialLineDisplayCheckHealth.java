/*
 * Runs a line display health check in which only the interactive variant does real work; the
 * internal and external variants record an "Illegal" text and throw JPOS_E_ILLEGAL. The
 * interactive check opens a modal dialog and blocks until it is disposed. Two buttons start a
 * worker thread, this object as Runnable, that either cycles characters over both display rows or
 * sweeps the 20 descriptor cells on and off, and mirrors what it sends in the dialog's labels. OK
 * and NG stop and join the worker, blank the device, set the result text and dispose the dialog,
 * after which the check stores that text in the shared property data. The fields th, mode,
 * threadRunflag and stopThreadEnabledFlag are shared by the Swing handlers and the worker, and
 * decide whether a button press starts, replaces or ignores a test.
 */
package jpos.toshibatec.linedisplay.checkhealth;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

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
 * USTA10Serial用<code>CheckHealth</code>クラスです.
 * Internal・External・Interactiveチェックを行います。
 *
 */
public class LIUSTA10SerialLineDisplayCheckHealth implements ICheckHealth,
        JposConst, LineDisplayServiceConst, Runnable {
  /**
   * Created anew for each interactive check; it is modal, so showing it blocks the caller until
   * OK, NG or the window button disposes it.
   */
  private JDialog mainFrame;
  /**
   * In order: character test, descriptor test, OK and NG buttons, all rebuilt by view() for each
   * check.
   */
  private JButton jButton1;
  private JButton jButton2;
  private JButton jButton3;
  private JButton jButton4;
  /**
   * jLabel1 and jLabel2 mirror the upper and lower display rows in the character test; jLabel3
   * mirrors the descriptor cells, and jLabel4 is a fixed digit ruler above it.
   */
  private JLabel jLabel1;
  private JLabel jLabel2;
  private JLabel jLabel3;
  private JLabel jLabel4;
  private JPanel jPanel1;
  private JPanel jPanel2;
  private JPanel jPanel3;
  /**
   * Result text handed to the property data once the dialog closes; it stays empty when the window
   * button closes the dialog.
   */
  private String CHResult;
  /**
   * ロガー.
   */
  private static Log logger = LogFactory.getLog(LineDisplayService.class);
  /**
   * ILineDisplayDeviceManagerクラスインスタンス
   */
  protected ILineDisplayDeviceManager deviceMgr = null;
  /**
   * LineDisplayServiceDiscernmentクラスインスタンス
   */
  protected LineDisplayServiceDiscernment lineDisplayDiscernment = null;
  /**
   * LineDisplayPropDataクラスインスタンス
   */
  protected LineDisplayPropData propdata = null;
  /**
   * Worker running run(); null before any test and after a button has stopped it, but left set
   * after a descriptor sweep ends on its own.
   */
  private Thread th;
  /**
   * Chooses the test run() performs: 0 before any, 1 for the character test, 2 for the descriptor
   * sweep; it keeps the last test started.
   */
  private int mode = 0;
  /**
   * Loop condition of the character test, so clearing it ends that loop after its current pass;
   * the descriptor sweep does not read it.
   */
  private volatile boolean threadRunflag;
  /**
   * The worker sets it false when it starts, and true at the end of each character pass, after a
   * sweep and in finally.
   */
  private volatile boolean stopThreadEnabledFlag;
  /**
   *  DisplaycodePage use flag
   */
  private static boolean displayCodePageChars = false;


  /**
   * USTA10Serial用<code>CheckHealth</code>クラスコンストラクター
   */
  public LIUSTA10SerialLineDisplayCheckHealth(
      LineDisplayServiceDiscernment lineDisplayDescriminent)
  {
    // Both objects are obtained for the given discernment value; the rest of the class calls them
    // without null checks.
    deviceMgr = LineDisplayDeviceFactory.getInstance(lineDisplayDescriminent);
    propdata = LineDisplayPropData.getInstance(lineDisplayDescriminent);
    logger.debug("LIUSTA10SerialLineDisplayCheckHealth()");
    this.threadRunflag = false;
    // Starting true lets the first press of the descriptor button start a worker.
    this.stopThreadEnabledFlag = true;
    this.CHResult="";


  }
  /**
   * Internalチェック
   * 本デバイスは対応していない
   *
   * @throws JposException
   */
  public void InternalCheckHealth() throws JposException {
    // The text is stored before the throw, so readers of the check-health text still see the
    // outcome of this call.
    String result = "Internal HCheck: Illegal";
    propdata.setCheckHealthText(result);
    logger.error("InternalCheckHealth() is not supported.");
    throw new JposException(JPOS_E_ILLEGAL, "not supported.");

  }

  /**
   * Externalチェック
   * 本デバイスは対応していない
   *
   * @throws JposException
   */
  public void ExternalCheckHealth() throws JposException {

    // As with the internal check, the text is recorded first and the call then fails with
    // JPOS_E_ILLEGAL.
    String result = "External HCheck: Illegal";
    propdata.setCheckHealthText(result);
    logger.error("ExternalCheckHealth() is not supported.");
    throw new JposException(JPOS_E_ILLEGAL, "not supported.");


  }

  /**
   * Interactiveチェック
   *
   * @throws JposException
   */
  public void InteractiveCheckHealth() throws JposException {
    logger.debug("InteractiveCheckHealth()");
    try{
    // A check closed by the window button has no result.
    CHResult = "";
    // A new dialog for each call, so widgets from an earlier check are not reused.
    mainFrame = new JDialog();
    // view() logs and swallows its own errors, so a failed build still leads to display() showing
    // the dialog.
    view();
    // Returns only once the modal dialog has been disposed; OK and NG have already set CHResult by
    // then.
    display();
    // A worker left by the window button is stopped and waited for.
    threadRunflag = false;
    if (th != null) {
        th.join();
        th = null;
    }
    // Stores "Interactive HCheck:Successful", "Interactive HCheck:Error" or an empty text,
    // depending on how the dialog was closed.
    propdata.setCheckHealthText(CHResult);
    }
    catch(Exception ex)
    {
        // Any failure, including a JposException from the property data or an InterruptedException
        // from join, is reported as JPOS_E_ILLEGAL without its cause.
        throw new JposException(JPOS_E_ILLEGAL);
    }

  }

	private void view() throws JposException {
        try{
            logger.debug("InteractiveCheckHealth : view()");

            jPanel1 = new JPanel();
            jButton1 = new JButton();
            jLabel1 = new JLabel();
            jLabel2 = new JLabel();
            jPanel2 = new JPanel();
            jButton2 = new JButton();
            jLabel3 = new JLabel();
            jLabel4 = new JLabel();
            jPanel3 = new JPanel();
            jButton3 = new JButton();
            jButton4 = new JButton();

            // With DISPOSE_ON_CLOSE the window button ends the modal wait just as OK and NG do,
            // but leaves CHResult empty and any worker running until InteractiveCheckHealth stops
            // it.
            mainFrame.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
            mainFrame.setTitle("Line Display Interactive CheckHealth");
            mainFrame.setSize(610,330);
            // Passing null centers the 610 by 330 dialog on the screen.
            mainFrame.setLocationRelativeTo(null);
            mainFrame.setResizable(false);
            // Modality is what makes setVisible in display() block the calling thread.
            mainFrame.setModal(true);

            jButton1.setText("Indicates ANK Code");
            // Each listener logs and swallows an exception from its handler, so a failing device
            // write leaves the dialog open and the result unset.
            jButton1.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    try{
                        jButton1ActionPerformed(evt);
                    }
                    catch(Exception ex){
                        logger.error("jButton1ActionPerformed : "+ex);

                    }
                }
            });

             jLabel1.setBorder(
                 BorderFactory.createLineBorder(new Color(0, 0, 0)));

             jLabel2.setBorder(
                 BorderFactory.createLineBorder(new Color(0, 0, 0)));

             // Button 1 is fixed at 157 pixels wide; labels 1 and 2 share a column at least 385
             // wide and are stacked, each 24 high, like the two display rows.
             GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
             jPanel1.setLayout(jPanel1Layout);
             jPanel1Layout.setHorizontalGroup(jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
                 .add(jPanel1Layout.createSequentialGroup().addContainerGap()
                     .add(jButton1, GroupLayout.PREFERRED_SIZE, 157, GroupLayout.PREFERRED_SIZE)
                     .addPreferredGap(LayoutStyle.RELATED)
                     .add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING, false)
                         .add(jLabel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                         .add(jLabel1, GroupLayout.DEFAULT_SIZE, 385, Short.MAX_VALUE))
                     .addContainerGap(21, Short.MAX_VALUE))
             );
             jPanel1Layout.setVerticalGroup(jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
                 .add(jPanel1Layout.createSequentialGroup().addContainerGap()
                     .add(jPanel1Layout.createParallelGroup(GroupLayout.TRAILING)
                         .add(GroupLayout.LEADING, jButton1, GroupLayout.DEFAULT_SIZE, 54, Short.MAX_VALUE)
                         .add(GroupLayout.LEADING, jPanel1Layout.createSequentialGroup()
                             .add(jLabel1, GroupLayout.PREFERRED_SIZE, 24, GroupLayout.PREFERRED_SIZE)
                             .addPreferredGap(LayoutStyle.RELATED)
                             .add(jLabel2, GroupLayout.PREFERRED_SIZE, 24, GroupLayout.PREFERRED_SIZE)
                         )
                    )
                 .addContainerGap()
                 )
             );

            jButton2.setText("Indicates Descriptors");
            jButton2.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    try{
                        jButton2ActionPerformed(evt);
                    }
                    catch(Exception ex){
                        logger.error("jButton2ActionPerformed : "+ex);

                    }
                }
            });

            jLabel3.setBorder(
                BorderFactory.createLineBorder(new Color(0, 0, 0)));

            jLabel4.setFont(new Font("MS UI Gothic", 0, 24));
            jLabel4.setHorizontalAlignment(SwingConstants.CENTER);
            // Twenty digits, two runs of 0 to 9, one for each of the 20 descriptor cells the sweep
            // drives; jLabel3 below it gains an "O " per lit cell.
            jLabel4.setText("0 1 2 3 4 5 6 7 8 9 0 1 2 3 4 5 6 7 8 9");

            GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
            jPanel2.setLayout(jPanel2Layout);
            jPanel2Layout.setHorizontalGroup(jPanel2Layout.createParallelGroup(GroupLayout.LEADING)
                .add(GroupLayout.TRAILING, jPanel2Layout.createSequentialGroup().addContainerGap()
                    .add(jButton2)
                    .add(jPanel2Layout.createParallelGroup(GroupLayout.LEADING, false)
                        .add(jPanel2Layout.createSequentialGroup().addPreferredGap(LayoutStyle.RELATED)
                        .add(jLabel4, GroupLayout.PREFERRED_SIZE, 387, GroupLayout.PREFERRED_SIZE))
                        .add(jPanel2Layout.createSequentialGroup().add(11, 11, 11)
                                .add(jLabel3, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                        .addContainerGap())
            );

            jPanel2Layout.setVerticalGroup(jPanel2Layout.createParallelGroup(GroupLayout.LEADING)
                .add(jPanel2Layout.createSequentialGroup()
                    .addContainerGap().add(jPanel2Layout.createParallelGroup(GroupLayout.LEADING)
                        .add(GroupLayout.TRAILING, jButton2, GroupLayout.DEFAULT_SIZE, 56, Short.MAX_VALUE)
                        .add(GroupLayout.TRAILING, jPanel2Layout.createSequentialGroup()
                            .add(jLabel4, GroupLayout.DEFAULT_SIZE, 26, Short.MAX_VALUE)
                            .addPreferredGap(LayoutStyle.RELATED)
                            .add(jLabel3, GroupLayout.PREFERRED_SIZE, 24, GroupLayout.PREFERRED_SIZE)
                    ))
                    .addContainerGap()
                )
            );

           jButton3.setText("OK");
           jButton3.addActionListener(new ActionListener() {
           public void actionPerformed(ActionEvent evt) {
               try{
                   jButton3ActionPerformed(evt);
               }
               catch(Exception ex){
                    logger.error("jButton3ActionPerformed : "+ex);

               }
           }
           });

           jButton4.setText("NG");
           jButton4.addActionListener(new ActionListener() {
           public void actionPerformed(ActionEvent evt) {
           try{
                    jButton4ActionPerformed(evt);
           }
           catch(Exception ex){
                    logger.error("jButton4ActionPerformed : "+ex);
           }
           }
           });


           GroupLayout jPanel3Layout = new GroupLayout(jPanel3);
           jPanel3.setLayout(jPanel3Layout);
           // OK and NG are each 131 wide with a gap of at least 113 that may stretch; vertically
           // they are 49 high and aligned on their baselines.
           jPanel3Layout.setHorizontalGroup(jPanel3Layout.createParallelGroup(GroupLayout.LEADING)
             .add(GroupLayout.TRAILING, jPanel3Layout.createSequentialGroup().add(81, 81, 81).add(jButton3, GroupLayout.PREFERRED_SIZE, 131, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED, 113, Short.MAX_VALUE).add(jButton4, GroupLayout.PREFERRED_SIZE, 131, GroupLayout.PREFERRED_SIZE).add(105, 105, 105))
            );

           jPanel3Layout.setVerticalGroup(jPanel3Layout.createParallelGroup(GroupLayout.LEADING)
             .add(jPanel3Layout.createSequentialGroup().add(18, 18, 18).add(jPanel3Layout.createParallelGroup(GroupLayout.BASELINE).add(jButton4, GroupLayout.PREFERRED_SIZE, 49, GroupLayout.PREFERRED_SIZE).add(jButton3, GroupLayout.PREFERRED_SIZE, 49, GroupLayout.PREFERRED_SIZE)).addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
            );

            // The content pane stacks panel 1 (character test), panel 2 (descriptor test) and
            // panel 3 (OK and NG) from top to bottom, starting 23 pixels from the top edge.
            GroupLayout layout = new GroupLayout(mainFrame.getContentPane());
            mainFrame.getContentPane().setLayout(layout);
            layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.LEADING)
                .add(GroupLayout.TRAILING, layout.createSequentialGroup()
                    .add(layout.createParallelGroup(GroupLayout.TRAILING)
                        .add(layout.createSequentialGroup().add(31, 31, 31)
                                .add(jPanel3, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                        .add(GroupLayout.LEADING, layout.createSequentialGroup()
                            .addContainerGap()
                            .add(layout.createParallelGroup(GroupLayout.LEADING)
                                .add(GroupLayout.TRAILING, jPanel2, GroupLayout.DEFAULT_SIZE,580,Short.MAX_VALUE)
                                .add(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                    ).addContainerGap()
                )
            );
            layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.LEADING)
                .add(layout.createSequentialGroup().add(23, 23, 23)
                    .add(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(LayoutStyle.RELATED)
                    .add(jPanel2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(LayoutStyle.RELATED)
                    .add(jPanel3, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
            );
         }
         catch(Exception ex){
            // Only logged; InteractiveCheckHealth still goes on to display whatever was built.
            logger.error("<<< InteractiveCheckHealth() -> view() Exception:"+ex);

         }

    }

    /**
     * NG handler: the same steps as OK, but it records the error result.
     */
    private void jButton4ActionPerformed(ActionEvent evt) throws Exception
    {
        logger.debug("InteractiveCheckHealth : jButton4ActionPerformed()");
        try{
            // th can still hold a descriptor worker that has already finished; join then returns
            // at once.
            if (this.th != null) {
              logger.debug("Thread is null");

              // Clearing the run flag lets the worker exit its loop, and it is waited for, so its
              // last writes reach the device before the clear below.
              this.threadRunflag = false;
              this.th.join();
              this.th = null;

            }
            // Clearing the descriptors, homing the cursor and clearing the screen leave the device
            // blank whichever test ran.
            deviceMgr.clearDescriptors();
            deviceMgr.writeDevice(CMD_HOME_POSITION);
            deviceMgr.writeDevice(CMD_CLEAR_DISPLAY);
            this.CHResult = "Interactive HCheck:Error";
            // Disposing ends the modal wait in display(), so InteractiveCheckHealth continues and
            // stores CHResult.
            this.mainFrame.dispose();
        }
        catch(Exception ex)
        {
            logger.error("<<< InteractiveCheckHealth() -> jButton4ActionPerformed() Exception:"+ex);
            // Rethrown to the listener, which only logs it, so the dialog stays open and CHResult
            // keeps its old value.
            throw ex;
        }
    }

    /**
     * OK handler: stops and joins any worker, blanks the display and descriptors, records success
     * and closes the dialog.
     */
    private void jButton3ActionPerformed(ActionEvent evt) throws Exception
    {
                logger.debug("InteractiveCheckHealth : jButton3ActionPerformed()");

                try{
                    if (this.th != null) {
                        logger.debug("Thread is null");
                        this.threadRunflag = false;
                        this.th.join();
                        this.th = null;

                    }
                    deviceMgr.clearDescriptors();
                    deviceMgr.writeDevice(CMD_HOME_POSITION);
                    deviceMgr.writeDevice(CMD_CLEAR_DISPLAY);
                    this.CHResult = "Interactive HCheck:Successful";
                    this.mainFrame.dispose();
                }
                catch(Exception ex)
                {
                    logger.error("<<< InteractiveCheckHealth() -> jButton3ActionPerformed() Exception:"+ex);
                    throw ex;

                }
    }

    /**
     * Descriptor button: starts one sweep; a press while a sweep is still running, with mode 2 and
     * the flag false, matches neither branch and does nothing.
     */
    private void jButton2ActionPerformed(ActionEvent evt) throws Exception
    {
     logger.debug("InteractiveCheckHealth : jButton2ActionPerformed()");

     try{
         // A character test (mode 1) may be running. Its loop is stopped, and the button then
         // waits until the thread has ended before starting the descriptor thread, so the two
         // threads never write to the device at once.
         if (this.mode == 1) {

             this.threadRunflag = false;
             // wait for the running thread to stop
             while (!this.stopThreadEnabledFlag) {
             }
             // The character worker sets the flag true at the end of every pass, so the spin above
             // can return while that worker is still running; join is what waits for it to end.
             if (this.th != null) {
                 this.th.join();
             }
             this.th = null;
             logger.debug("Thread is null");

             // The flags are set before start, so a press of the other button sees a running
             // worker at once.
             this.threadRunflag = true;
             this.stopThreadEnabledFlag = false;
             this.mode = 2;
             // Clears the row mirrors left by the character test.
             this.jLabel1.setText("");
             this.jLabel2.setText("");
             this.th = new Thread(this);
             this.th.start();
             logger.debug("th.start()");

         }
         else if (stopThreadEnabledFlag) {
                 // Reached with no worker running and mode 0 or 2: the first press, or a press
                 // after a sweep has ended.
                 this.th = null;
                 this.threadRunflag = true;
                 this.stopThreadEnabledFlag = false;
                 this.mode = 2;
                 this.th = new Thread(this);
                       this.th.start();
                 logger.debug("th.start()");
         }
     }
     catch(Exception ex)
     {
         logger.error("<<< InteractiveCheckHealth() : jButton2ActionPerformed() Exception:"+ex);
         throw ex;
     }
    }

    /**
     * Character button: starts the character test, first waiting for a running sweep to reach its
     * end.
     */
    private void jButton1ActionPerformed(ActionEvent evt) throws Exception {
     logger.debug("InteractiveCheckHealth : jButton1ActionPerformed()");
     try{
         // A sweep is waited for by spinning until its worker sets the flag, without join, and th
         // is then dropped.
         if (this.mode == 2) {
             if (this.th != null) {
                 this.threadRunflag = false;
                 // wait for the running thread to stop
                 while (!this.stopThreadEnabledFlag) {
                 }
                 this.th = null;
                 logger.debug("Thread is null");
             }
         }

         // th is null on the first press and after the wait above; a running character test keeps
         // it non-null, so a second press starts no second worker.
         if (this.th == null) {
             this.threadRunflag = true;
             this.stopThreadEnabledFlag = false;
             this.mode = 1;
             this.jLabel1.setText("");
             this.jLabel2.setText("");
             this.th = new Thread(this);
             this.th.start();
             logger.debug("th.start()");
                 }
     }
        catch(Exception ex)
        {
            logger.error("InteractiveCheckHealth() : jButton1ActionPerformed() Exception:"+ex);
            throw ex;
        }
    }

    /**
     * Blocks until the dialog is disposed, because view() made it modal.
     */
    public void display() throws JposException
    {
        logger.debug("InteractiveCheckHealth : display()");
        mainFrame.setVisible(true);

    }

    /**
     * Worker body; mode picks the test and is read when the worker starts.
     */
    public void run() {
     int i = 0;
     try
     {
        logger.debug("InteractiveCheckHealth : run()");
        // Marks the worker as busy; the buttons also set this before start.
        stopThreadEnabledFlag = false;
        // Both tests begin from a blank display with every descriptor off and the cursor at home.
        deviceMgr.clearDescriptors();
        deviceMgr.writeDevice(CMD_HOME_POSITION);
        deviceMgr.writeDevice(CMD_CLEAR_DISPLAY);

        if (this.mode == 1) {
            logger.debug("mode == 1");
                      // buffer holds one 20-column row, ch is the next character code and n the
                      // first digit of the row label.
                      byte[] buffer = new byte[20];
                      char ch = 0x20;
                      String data = "";
                      byte n = 0x32;
                      while (this.threadRunflag) {
                          logger.debug("loop");
                          String strBuf = "";

                          // Code-page branch: each pass shows two rows, each a 4-character label
                          // and 16 consecutive codes, then waits 5 seconds.
                          if(displayCodePageChars)
                          {
                              String disp1,disp2 = "";
                              String disp3,disp4 = "";
                              // n runs from 0x32 to 0x3F, 14 rows of 16 codes covering 0x20 to
                              // 0xFF; after the last row both counters start over.
                              if (n > (byte) 0x3F) {

                                  ch = 0x20;
                                  n = (byte) 0x32;
                              }

                              // Turns n into an ASCII hex digit: 0x32 to 0x39 stay '2' to '9', and
                              // 0x3A becomes 0x41, 'A', so that row's label reads "A0: ". The
                              // first row reads "20: " with codes 0x20 to 0x2F.
                              buffer[0] = ((n > (byte) 0x39) ? (byte)(n + (byte) 0x07) : n);
                              buffer[1] = 0x30; //'0'
                              buffer[2] = 0x3A; //':'
                              buffer[3] = 0x20; //' '
                              disp1 = new String(buffer,0,4);
                              n++;
                              // ch is a char, so codes above 0x7F become negative bytes in buffer
                              // but reach the label text unchanged.
                              for ( int j = 0; j < 16; j++) {
                                   buffer[j + 4] = (byte) ch;
                                   strBuf += String.valueOf(ch);
                                   ch++;
                              }
                              disp3 = new String(buffer);
                              // The display is cleared and the cursor returned to column 1 before
                              // the upper row; the lower row follows after LF and CR.
                              deviceMgr.writeDevice(CMD_CLEAR_DISPLAY);
                              deviceMgr.writeDevice(CMD_CARRIAGE_RETURN);
                              jLabel1.setText(disp1 + strBuf);
                              deviceMgr.writeDevice(LineDisplayService.convertToBytes(new String(buffer)));
                              logger.debug("Upper Display data=" + disp3 + "\nPrint data: " + new String(buffer));
                              deviceMgr.writeDevice(CMD_LINE_FEED);
                              deviceMgr.writeDevice(CMD_CARRIAGE_RETURN);

                              // n was already advanced, so the lower label follows the upper, e.g.
                              // "30: " under "20: ".
                              buffer[0] = ((n > (byte) 0x39) ? (byte)(n + (byte) 0x07) : n);
                              buffer[1] = 0x30; //'0'
                              buffer[2] = 0x3A; //':'
                              buffer[3] = 0x20; //' '
                              disp2 = new String(buffer,0,4);
                              n++;
                              strBuf = "";
                              for ( int j = 0; j < 16; j++) {
                                   buffer[j + 4] = (byte) ch;
                                   strBuf += String.valueOf(ch);
                                   ch++;
                              }
                              disp4 = new String(buffer);

                              jLabel2.setText(disp2 + strBuf);
                              deviceMgr.writeDevice(LineDisplayService.convertToBytes(new String(buffer)));
                              logger.debug("Lower Display data=" + disp4 + "\nPrint data: " + new String(buffer));

                              // A 5-second pause per page; an InterruptedException is passed to
                              // the outer catch, which ends the worker.
                              try {
                                   Thread.sleep(5000);
                              } catch (InterruptedException ex) {
                                   throw ex;
                              }
                          }
                          else
                          {
                              // ch advances before use, so the first pass shows 0x21 and after
                              // 0x7E it wraps to 0x20; each pass fills a whole 20-column row with
                              // one character.
                              if (ch == 0x7E) {
                                  ch = 0x20;
                              }
                              else{
                                ch++;
                              }
                              for ( int j = 0; j < 20; j++) {
                                buffer[j] = (byte) ch;
                                strBuf += String.valueOf(ch);
                              }
                              // The row is built into a String and converted by
                              // LineDisplayService; buffer is replaced by the result, which the
                              // next pass fills again.
                              data = new String(buffer);
                              buffer = LineDisplayService.convertToBytes(data);

                              // The first pass writes the upper row at the home position and the
                              // second moves to the lower row; from then each pass sends LF and CR
                              // and writes a new bottom row.
                              if (i == 0) {
                                  jLabel1.setText(strBuf);
                                  logger.debug("displaydata=" + ch);
                                  deviceMgr.writeDevice(buffer);
                                  Thread.sleep(500);
                              } else if (i == 1) {
                                  deviceMgr.writeDevice(CMD_LINE_FEED);
                                  deviceMgr.writeDevice(CMD_CARRIAGE_RETURN);
                                  jLabel2.setText(strBuf);
                                  logger.debug("displaydata=" + ch);
                                  deviceMgr.writeDevice(buffer);
                                  Thread.sleep(500);
                              } else {
                                  // The labels imitate that scroll: after '!' and '"', the third
                                  // pass shows '"' in jLabel1 and '#' in jLabel2.
                                  String lowerText = this.jLabel2.getText();
                                  this.jLabel2.setText("");
                                  this.jLabel1.setText(lowerText);
                                  deviceMgr.writeDevice(CMD_LINE_FEED);
                                  deviceMgr.writeDevice(CMD_CARRIAGE_RETURN);
                                  logger.debug("displaydata=" + ch);
                                  jLabel2.setText(strBuf);
                                  deviceMgr.writeDevice(buffer);
                                  Thread.sleep(500);
                              }
                              i++;
                          }
                          // Set at the end of every pass, so after the first pass the flag no
                          // longer shows whether the worker is running; the loop then tests
                          // threadRunflag again.
                          this.stopThreadEnabledFlag = true;
                          logger.debug("stopThreadEnabledFlag = true");
                      }
                  } else if (this.mode == 2) {
                      // Each of the 20 cells is set to '1' left to right and then back to '0'
                      // right to left, once and without pauses, and the thread then ends by
                      // itself.
                      char[] pwCell = new char[20];

                      String strBuf = "";

                      for (int j = 0; j < 20; j++) {
                          pwCell[j] = '1';
                          strBuf += "O ";
                          this.jLabel3.setText(strBuf);
                          deviceMgr.setDescriptor(pwCell);
                      }

                      for (int j = 19; j >= 0; j--) {
                          pwCell[j] = '0';
                          // For j = 19 the first 38 characters remain, 19 "O " marks; at j = 0 the
                          // label becomes empty.
                          strBuf = strBuf.substring(0, j * 2);
                          this.jLabel3.setText(strBuf);
                          deviceMgr.setDescriptor(pwCell);
                      }

                      this.stopThreadEnabledFlag = true;
                      logger.debug("stopThreadEnabledFlag = true");

                  }

          // Also set after the loop ends, so a stopped or finished thread always lets the buttons
          // start another one; the finally below covers an exception.
          this.stopThreadEnabledFlag = true;
          logger.debug("stopThreadEnabledFlag = true");
    }
    catch (JposException ex)
    {
       // Errors end the worker with only a log entry; the dialog stays open.
       logger.error(ex);
    }
    catch (InterruptedException ex)
    {
       logger.error("InteractiveCheckHealth : run() : InterruptedExceptionError : " + ex);
    }
    catch(Exception ex)
    {
       logger.error("InteractiveCheckHealth : run() : program error occured : " + ex);
    }
    finally
    {
       // Also on an error, so a waiting button does not wait forever.
       this.stopThreadEnabledFlag = true;
    }

            }
            }
