/*
 * Runs a polling worker thread that drains the queue held by the event manager for one device
 * discernment. Each pass asks the listener, with REQUEST_FIRE, what to do with one queued entry,
 * then removes it, moves to the next, restarts from the head or waits. The caller drives the
 * worker through beginThread, suspendThread, resumeThread and terminateThread. Each of these sets
 * a volatile flag, then polls threadState every 50 ms until the worker reports the matching state.
 * run calls the listener as soon as the queue holds an entry, so setEventListener must be called
 * before beginThread.
 */
package jpos.toshibatec.linedisplay.event;

import jpos.toshibatec.linedisplay.services.LineDisplayServiceDiscernment;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 機　能　：LineDisplayイベントスレッド
 * 概　要　：
 * 注意事項：
 */
public class JavaPOSEventThread implements Runnable {
    // スレッド状態
    //  動作開始
    public static final int THREAD_BEGINING		= 1;
    //  停止
    public static final int THREAD_ENDED		= 2;
    //  中断
    public static final int THREAD_SUSPEND		= 3;

    /**
     * Queue manager from LineDisplayEventManagerFactory for the given discernment; run reads
     * counts and entries and removes entries through it.
     */
    private JavaPOSEventManager eventMgr = null;
 // JavaPOSイベント受信インターフェース
    private IJavaPOSEventListener eventListener = null;
    /**
     * The flags and state are written by one thread and polled by another, so they are volatile.
     */
    private Thread eventThread = null;
    /**
     * Set by terminateThread. run checks it only at the top of each pass, so shutdown waits for
     * the current listener call or 50 ms sleep to finish.
     */
    private volatile boolean killThread = false;
    /**
     * Set by suspendThread and cleared by resumeThread and beginThread. While it is true, run
     * touches no queue entry and sleeps 50 ms per pass.
     */
    private volatile boolean suspendFlag = false;
    /**
     * After construction only the worker writes this, through setThreadState; the control methods
     * poll it to learn that the worker has acted on a flag.
     */
    private volatile int threadState = THREAD_ENDED;
    private static Log logger = LogFactory.getLog(JavaPOSEventThread.class);

    /**
     * コンストラクタ
     */
    public JavaPOSEventThread(LineDisplayServiceDiscernment discernment) {
        super();
        this.eventMgr = LineDisplayEventManagerFactory.getInstance(discernment);
        killThread = false;
        suspendFlag = false;
        // Starting at THREAD_ENDED makes beginThread wait for the first THREAD_BEGINING and makes
        // terminateThread do nothing before any start.
        threadState = THREAD_ENDED;
    }

    /**
     * 実行処理
     * 機　能　：スレッド終了か中断でない間はずっととループしてイベント処理を行う
     * @see	java.lang.Runnable#run()
     */
    public void run() {
        int eventCount;		// イベント数
        int eventIndex;		//	カレントインデックス
        EventQueueData nowEvent;
        // Holds the last logged state, so a state is logged once per change rather than on every
        // 50 ms pass; 0 matches no state, so the first pass always logs.
        int oldstatus = 0;
        logger.info("EventThread run");

        // Position of the next entry to offer; it persists across passes so that EVENT_NEXT can
        // step past entries the listener wants kept.
        eventIndex = 0;
        while (!killThread) {

            if (suspendFlag) {
                // 中断状態
                setThreadState(THREAD_SUSPEND);
                if (oldstatus != getThreadState()) {
                    logger.info("EventThread suspended");
                    oldstatus = getThreadState();
                }
                try {
                    Thread.sleep(50);
                } catch (InterruptedException ignore) {
                }
                continue;
            }
            setThreadState(THREAD_BEGINING);
            if (oldstatus != getThreadState()) {
                logger.info("EventThread begining");
                oldstatus = getThreadState();
            }
            // A failure while counting is treated as an empty queue, so the loop sleeps and
            // retries instead of ending.
            try {
                eventCount = eventMgr.getEventCount(JavaPOSEventManager.EVENT_ALL);
            } catch (Exception ignore) {
                eventCount = 0;
            }
            if (eventCount == 0) {
                eventIndex = 0;
                try {
                    Thread.sleep(50);
                } catch (InterruptedException ignore) {
                }
                continue;
            }
            // Wraps back to the head once the index runs past the end, for example after removals:
            // with eventCount 2 and eventIndex 3, entry 0 is offered next.
            if (eventIndex > eventCount - 1) {
                eventIndex = 0;
            }
            // getEvent returns null if the queue shrank between the count and this read; the pass
            // then ends with no action and the next pass recounts.
            nowEvent = eventMgr.getEvent(eventIndex);
            if (nowEvent != null) {
                switch (eventListener.changeEventState(IJavaPOSEventListener.REQUEST_FIRE, nowEvent)) {
                // The entry is finished, so it is removed and the scan restarts at index 0,
                // because removal shifts later entries down.
                case IJavaPOSEventListener.EVENT_DELETE:
                    eventMgr.removeEvent(nowEvent);
                    eventIndex = 0;
                    break;
                case IJavaPOSEventListener.EVENT_NEXT:
                    eventIndex++;
                    break;
                // The entry stays queued and the scan restarts at the head without sleeping, so
                // the first entry is offered again on the next pass.
                case IJavaPOSEventListener.EVENT_SUSPEND:
                    eventIndex = 0;
                    break;
                // Any other answer, such as EVENT_EXCEPTION (-1), keeps the index, so the same
                // entry is offered again after a 50 ms wait.
                default:
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException ignore) {
                    }
                    break;
                }
            }
        }
        // Reached only after killThread is seen; publishing THREAD_ENDED releases the wait loop in
        // terminateThread.
        setThreadState(THREAD_ENDED);
        logger.info("EventThread end");
    }

    /**
     * イベントリスナセット
     * 機　能　：変更されたJavaPOSイベントのリスナを設定する
     * @param	eventListener IJavaPOSEventListenerインスタンス
     */
    public void setEventListener(IJavaPOSEventListener eventListener) {
        this.eventListener = eventListener;
    }

    /**
     * スレッド起動
     * 機　能　：新スレッドを起動し、
     * 		　  スレッドの状態チェックポーリングを行う
     * @see		jpos.toshibatec.linedisplay.event.JavaPOSEventThread#getThreadState()
     */
    public void beginThread() {
        // A fresh Thread is made on each call; both flags are cleared before start so the new
        // worker neither stops nor suspends on its first pass.
        eventThread = new Thread(this);
        killThread = false;
        suspendFlag = false;
        try {
            eventThread.start();
        } catch (Exception e) {
            logger.error("EventThread.start() error-" + e.getMessage());
        }
        // Waits only when starting from THREAD_ENDED, until the worker's first active pass reports
        // THREAD_BEGINING.
        if (getThreadState() == THREAD_ENDED) {
            while (getThreadState() != THREAD_BEGINING) {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException ignore) {
                }
            }
        }
    }

    /**
     * スレッド崩壊
     * 機　能　：スレッドを崩壊して
     * 		　  スレッドの状態チェックポーリングを行う
     * 注意事項	：
     * @param 	timeout 	未使用
     * @see		jpos.toshibatec.linedisplay.event.JavaPOSEventThread#getThreadState()
     */
    public void terminateThread(int timeout) {
        // Acts only when the worker has not ended: it raises killThread, waits for run to publish
        // THREAD_ENDED, then joins so the thread has fully exited before its reference is dropped.
        if (getThreadState() != THREAD_ENDED) {
            killThread = true;
            while (getThreadState() != THREAD_ENDED) {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException ignore) {
                }
            }
            try {
                eventThread.join();
            } catch (Exception ignore) {
            }
            eventThread = null;
        }
    }

    /**
     * スレッド中断
     * 機　能　：スレッドを停止状態にして
     * 		　  スレッドの状態チェックポーリングを行う
     * 注意事項	：
     * @see		jpos.toshibatec.linedisplay.event.JavaPOSEventThread#getThreadState()
     */
    public void suspendThread() {
        // Acts only from THREAD_BEGINING and returns once the worker's next pass reports
        // THREAD_SUSPEND; called while suspended or ended it does nothing.
        if (getThreadState() == THREAD_BEGINING) {
            suspendFlag = true;
            while (getThreadState() != THREAD_SUSPEND) {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException ignore) {
                }
            }
        }
    }

    /**
     * スレッド再開
     * 機　能　：　停止したスレッドを再起動して
     *		 	　スレッドの状態チェックポーリングを行う
     * 注意事項	：
     * @see		jpos.toshibatec.linedisplay.event.JavaPOSEventThread#getThreadState()
     */
    public void resumeThread() {
        // Acts only from THREAD_SUSPEND and returns once the worker has left its sleep loop and
        // reported THREAD_BEGINING again.
        if (getThreadState() == THREAD_SUSPEND) {
            suspendFlag = false;
            while (getThreadState() != THREAD_BEGINING) {
                try { Thread.sleep(50); } catch (InterruptedException ignore) {}
            }
        }
    }

    private void setThreadState(int state) {
        threadState = state;
    }

    public int getThreadState() {
        return threadState;
    }
}
