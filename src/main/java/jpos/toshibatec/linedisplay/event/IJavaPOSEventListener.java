package jpos.toshibatec.linedisplay.event;

/**
 * 機　能　：LineDisplayイベント受信インターフェース
 * 概　要　：
 * 注意事項：
 */
public interface IJavaPOSEventListener {

    // リクエスト種別
    //  イベント追加
    public static final int REQUEST_ADD			= 1;
    //  イベント発火
    public static final int REQUEST_FIRE		= 2;

    // 返信処理種別
    public static final int EVENT_ADD			= 1;    //	イベント追加
    /**
     * Tells the caller to drop the event: addEvent does not queue it, and the event thread removes
     * it from the queue.
     */
    public static final int EVENT_DELETE		= 2;    //	イベント削除
    /**
     * Only acted on by addEvent, which then calls the listener a second time with REQUEST_FIRE;
     * the event thread treats it like any unlisted value and just sleeps.
     */
    public static final int EVENT_FIRE			= 3;    //	EventCallback発火
    /**
     * The event thread keeps the event queued and restarts its scan from index 0.
     */
    public static final int EVENT_SUSPEND		= 4;    //	イベントサスペンド
    /**
     * The event thread leaves this event queued and moves on to the next index.
     */
    public static final int EVENT_NEXT			= 5;    //	次のイベントを取得
    /**
     * Not matched by any case in the manager or thread, so it falls to their default handling.
     */
    public static final int EVENT_EXCEPTION		= -1;   //	例外

    /**
     * イベント状態変更通知
     * 機　能　：イベントの状態が変わった時に通知し、イベントを待たせるのか、削除するのか
     *　		 Javaイベント発火するのか等を制御する
     * 注意事項	：
     * @param	request		要求種別
     * @param	eventData	イベント内容
     * @return	処理種別
     */
    int changeEventState(int request, Object eventData);
}
