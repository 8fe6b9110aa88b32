package jpos.toshibatec.linedisplay.event;

import jpos.events.JposEvent;

/**
 * 機　能　：イベントキューのデータ格納クラス
 * 概　要　：
 * 注意事項：
 */
public class EventQueueData {

    // イベントデータ
    private JposEvent		event;

    //イベント分類
    private int				kind;

    //ユーザ新設定データ
    private Object			specificData;
    
    /**
     * イベントデータ取得
     * 機　能　：イベントデータを取得する
     * @see		jpos.toshibatec.linedisplay.event.EventQueueData#setEvent()
     */
    public JposEvent getEvent() {
        // Holds the JposEvent built by JavaPOSEventManager; listeners cast it to the concrete
        // class chosen by getKind, so event and kind must always be set as a matching pair.
        return event;
    }

    /**
     * イベント分類取得
     * 機　能　：イベント分類されたデータを取得する
     * @see		jpos.toshibatec.linedisplay.event.EventQueueData#setKind()
     */
    public int getKind() {
        // One of the EVENT_KIND_* single-bit values; the manager's filters test it with a bitwise
        // AND against a mask, so it must stay a single bit.
        return kind;
    }

    /**
     * ユーザ新設定データ取得
     * 機　能　：EventCallBackオブジェクトから渡されたデータを取得する
     * @see		jpos.toshibatec.linedisplay.event.EventQueueData#setSpecificData()
     */
    public Object getSpecificData() {
        // Passed through untouched from the add*Event call; nothing in this package reads it, so
        // it may be null.
        return specificData;
    }

    /**
     * イベントデータ設定
     * 機　能　：イベントデータを設定する
     * @param	event	JavaPOSサービスイベント
     * @see		jpos.toshibatec.linedisplay.event.EventQueueData#getEvent()
     */
    public void setEvent(JposEvent event) {
        this.event = event;
    }

    /**
     * イベント分類設定
     * 機　能　：イベント分類されたデータを設定する
     * @param	kind	イベント分類
     * @see		jpos.toshibatec.linedisplay.event.EventQueueData#getKind()
     */
    public void setKind(int kind) {
        this.kind = kind;
    }

    /**
     * ユーザ新設定データ
     * 機　能　：EventCallBackオブジェクトから渡されたデータを設定する
     * @param	specificData ユーザ新設定データ
     * @see		jpos.toshibatec.linedisplay.event.EventQueueData#getSpecificData()
     */
    public void setSpecificData(Object specificData) {
        this.specificData = specificData;
    }
}
