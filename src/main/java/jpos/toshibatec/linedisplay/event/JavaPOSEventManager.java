package jpos.toshibatec.linedisplay.event;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jpos.events.DataEvent;
import jpos.events.DirectIOEvent;
import jpos.events.ErrorEvent;
import jpos.events.OutputCompleteEvent;
import jpos.events.StatusUpdateEvent;
import jpos.services.EventCallbacks;

/**
 * 機　能　：LineDisplayイベントマネージャ
 * 概　要　：
 * 注意事項：
 */
public class JavaPOSEventManager {

    // イベント分類
    //  DataEvent
    public static final int EVENT_KIND_DATA				= 1;
    //  DirectIOEvent
    public static final int EVENT_KIND_DIRECTIO			= 1 << 1;
    //  ErrorEvent
    public static final int EVENT_KIND_ERROR			= 1 << 2;
    //  OutputCompleteEvent
    public static final int EVENT_KIND_OUTPUTCOMPLETE	= 1 << 3;
    //  StatusUpdateEvent
    public static final int EVENT_KIND_STATUSUPDATE		= 1 << 4;

    //  全イベント分類
    public static final int EVENT_ALL					= EVENT_KIND_DATA
    		| EVENT_KIND_DIRECTIO
    		| EVENT_KIND_ERROR
    		| EVENT_KIND_OUTPUTCOMPLETE
    		| EVENT_KIND_STATUSUPDATE;

    //イベントキュー
    private List eventQue = null;

    //イベント受信インスタンス
    private IJavaPOSEventListener eventListener = null;

    /**
     * コンストラクタ
     */
    protected JavaPOSEventManager() {
        super();
        // Raw ArrayList guarded by this object's monitor; every public accessor is synchronized,
        // so outside code must not hold onto indexes across calls.
        eventQue = new ArrayList();
    }

    /**
     * イベントリスナ設定
     * 機　能　：イベントリスナーを設定する
     * 注意事項	：
     * @param	eventListener   イベント受信クラス
     */
    public void setEventListener(IJavaPOSEventListener eventListener) {
        this.eventListener = eventListener;
    }

    /**
     * DataEvent登録
     * 機　能　：DataEventをイベントリスナーに通知する
     * 注意事項	：
     * @param	posCallback 	コールバック関数
     * @param	status  		イベントデータ
     * @param	specificData  	ユーザ設定データ
     */
    public void addDataEvent(EventCallbacks posCallback, int status, Object specificData) {
        EventQueueData eventData = new EventQueueData();
        // The callback supplies the event source, so posCallback must not be null or this throws
        // before anything is queued.
        eventData.setEvent(new DataEvent(posCallback.getEventSource(), status));
        eventData.setKind(EVENT_KIND_DATA);
        eventData.setSpecificData(specificData);
        addEvent(eventData);
        return;
    }

    /**
     * DirectIOEvent登録
     * 機　能　：DirectIOEventをイベントリスナーに通知する
     * 注意事項	：
     * @param	posCallback 	コールバック関数
     * @param	eventNumber		イベント識別子
     * @param	data			データ
     * @param	object  		データオブジェクト
     * @param	specificData  	ユーザ設定データ
     */
    public void addDirectIOEvent(EventCallbacks posCallback,
            int eventNumber, int data, Object object, Object specificData) {
        EventQueueData eventData = new EventQueueData();
        eventData.setEvent(new DirectIOEvent(posCallback.getEventSource(),
                eventNumber, data, object));
        eventData.setKind(EVENT_KIND_DIRECTIO);
        eventData.setSpecificData(specificData);
        addEvent(eventData);
        return;
    }

    /**
     * ErrorEvent登録
     * 機　能　：ErrorEventをイベントリスナーに通知する
     * 注意事項	：
     * @param	posCallback 		コールバック関数
     * @param	errorCode			エラーコード
     * @param	errorCodeExtended	エラーコード(拡張)
     * @param	errorLocus			エラーEcho
     * @param	errorResponse		エラー応答制御
     * @param	specificData		ユーザ設定データ
     */
    public void addErrorEvent(EventCallbacks posCallback,
            int errorCode, int errorCodeExtended, int errorLocus, int errorResponse, Object specificData) {
        EventQueueData eventData = new EventQueueData();
        eventData.setEvent(new ErrorEvent(posCallback.getEventSource(),
                errorCode, errorCodeExtended, errorLocus, errorResponse));
        eventData.setKind(EVENT_KIND_ERROR);
        eventData.setSpecificData(specificData);
        addEvent(eventData);
        return;
    }

    /**
     * OutputCompleteEvent登録
     * 機　能　：OutputCompleteEventをイベントリスナーに通知する
     * 注意事項	：
     * @param	posCallback 	コールバック関数
     * @param	outputID		出力ID
     * @param	specificData  	ユーザ設定データ
     */
    public void addOutputCompleteEvent(EventCallbacks posCallback,
            int outputID, Object specificData) {
        EventQueueData eventData = new EventQueueData();
        eventData.setEvent(new OutputCompleteEvent(posCallback.getEventSource(), outputID));
        eventData.setKind(EVENT_KIND_OUTPUTCOMPLETE);
        eventData.setSpecificData(specificData);
        addEvent(eventData);
        return;
    }

    /**
     * StatusUpdateEvent登録
     * 機　能　：StatusUpdateEventをイベントリスナーに通知する
     * 注意事項	：
     * @param	posCallback 	コールバック関数
     * @param	status			ステータス
     * @param	specificData  	ユーザ設定データ
     */
    public void addStatusUpdateEvent(EventCallbacks posCallback,
            int status, Object specificData) {
        EventQueueData eventData = new EventQueueData();
        eventData.setEvent(new StatusUpdateEvent(posCallback.getEventSource(), status));
        eventData.setKind(EVENT_KIND_STATUSUPDATE);
        eventData.setSpecificData(specificData);
        addEvent(eventData);
        return;
    }

    /**
     * イベント登録
     * 機　能　：イベントキューに取り込む
     * 注意事項	：
     * @param	eventData   イベントデータ
     */
    private synchronized void addEvent(EventQueueData eventData) {

        // The empty block does nothing, so a null listener leads straight into a
        // NullPointerException on the next call; setEventListener must run before any add*Event.
        if (eventListener == null) {
        }
        // The listener decides on entry: EVENT_ADD queues, EVENT_FIRE fires at once without
        // queuing, EVENT_DELETE and any other value drop the event.
        switch (eventListener.changeEventState(IJavaPOSEventListener.REQUEST_ADD, eventData)) {
        case IJavaPOSEventListener.EVENT_ADD:
            eventQue.add(eventData);
            break;
        case IJavaPOSEventListener.EVENT_FIRE:
            eventListener.changeEventState(IJavaPOSEventListener.REQUEST_FIRE, eventData);
            break;
        case IJavaPOSEventListener.EVENT_DELETE:
            break;
        }
        return;
    }

    /**
     * イベント取得
     * 機　能　：イベントを１件取得する
     * 注意事項	：
     * @param	index   イベントインデックス
     * @return	イベントデータ
     * @see		jpos.toshibatec.linedisplay.event.JavaPOSEventManager#getEventCount()
     */
    public synchronized EventQueueData getEvent(int index) {
        // Out-of-range indexes return null rather than throwing, because the event thread reads
        // the count and the element in separate locked calls and the queue can shrink in between.
        // A negative index still throws.
        if (index >= eventQue.size()) {
            return null;
        }
        return (EventQueueData)eventQue.get(index);
    }

    /**
     * イベント削除
     * 機　能　：イベントを削除する
     * 注意事項	：
     */
    public synchronized void removeEvent(Object obj) {
        // Removes by identity/equals of the queued object, so it is a no-op if the event was
        // already cleared.
        eventQue.remove(obj);
    }

    /**
     * イベントクリア
     * 機　能　：イベントキューをクリアする
     * @param	kind    イベント分類
     * 							EVENT_ALL : すべてのイベントをクリア
     *							EVENT_ALL以外 : 指定分類のイベントをクリア
     * 注意事項	：
     */
    public synchronized void clearEvent(int kind) {
        // Only the exact EVENT_ALL mask takes the fast path; any other mask, including overlapping
        // ones, goes through the per-element filter below.
        if (kind == JavaPOSEventManager.EVENT_ALL) {
            eventQue.clear();
        } else {
            int eventCnt = eventQue.size();
            int i = 0;
            while (i < eventCnt) {
                // The mask may combine kinds, for example EVENT_KIND_ERROR|EVENT_KIND_DATA = 5
                // removes both error and data events. A mask of 0 removes nothing.
                if ((((EventQueueData)eventQue.get(i)).getKind() & kind) > 0) {
                    // 削除後は同じインデックスに次の要素が詰められる
                    eventQue.remove(i);
                    // The bound shrinks with the list so the loop never reads past the new end.
                    eventCnt--;
                } else {
                    i++;
                }
            }
        }
        return;
    }

    /**
     * イベント数取得
     * 機　能　：イベントキューのイベント数を取得する
     * @param	kind    イベント分類
     * 							EVENT_ALL : すべてのイベントをカウント
     *							EVENT_ALL以外 : 指定分類のイベントをカウント
     * 注意事項	：
     * @return	イベント数
     */
    public synchronized int getEventCount(int kind) {
        int eventCnt = 0;

        for (Iterator iterator = eventQue.iterator(); iterator.hasNext();) {
            EventQueueData e = (EventQueueData)iterator.next();
            // Counts events whose kind shares any bit with the mask; for example kind=EVENT_ALL
            // (31) counts everything and kind=0 always gives 0.
            if ((e.getKind() & kind) > 0) {
                eventCnt++;
            }
        }
        return eventCnt;
    }

    /**
     * 空チェック
     * 機　能　：イベントキューが空かチェックする
     * 注意事項	：
     * @return	イベントキューが空？True:False
     * @see		jpos.toshibatec.linedisplay.event.JavaPOSEventManager#getEventCount()
     */
    public synchronized boolean isEmpty() {
        return eventQue.isEmpty();
    }

    /**
     * イベントチェック
     * 機　能　：指定分類イベントが存在するかどうかチェックする
     * 注意事項	：
     * @return	存在？True:False
     * @see		jpos.toshibatec.linedisplay.event.JavaPOSEventManager#getEventCount()
     */
    public synchronized boolean isEvents(int kind) {
        for (Iterator iterator = eventQue.iterator(); iterator.hasNext();) {
            if ((((EventQueueData)iterator.next()).getKind() & kind) > 0) {
                return true;
            }
        }
        return false;
    }
}
