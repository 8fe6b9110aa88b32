/*
 * Answers the event manager and event thread about each queued event for this line display. Data,
 * DirectIO, Error and OutputComplete entries are logged as unsupported and answered with
 * EVENT_DELETE, so addEvent never queues them and the thread discards any it meets. A
 * StatusUpdateEvent of any status is queued on REQUEST_ADD. On REQUEST_FIRE it is deleted only
 * when the shared property data reports the device enabled and events not frozen; otherwise the
 * answer is EVENT_SUSPEND, so it waits for a later pass.
 */
package jpos.toshibatec.linedisplay.event;

import jpos.JposConst;
import jpos.LineDisplayConst;
import jpos.events.DataEvent;
import jpos.events.DirectIOEvent;
import jpos.events.ErrorEvent;
import jpos.events.OutputCompleteEvent;
import jpos.events.StatusUpdateEvent;
import jpos.services.EventCallbacks;
import jpos.toshibatec.linedisplay.propdata.LineDisplayPropData;
import jpos.toshibatec.linedisplay.services.LineDisplayServiceDiscernment;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 機　能　：LineDisplayイベント受信クラス
 * 概　要　：
 * 注意事項：
 */
public class LIUSTA10SerialLineDisplayEventListener implements IJavaPOSEventListener, JposConst, LineDisplayConst {
    
    /**
     * Held from the constructor alongside the property data; changeEventState does not read it.
     */
    private	EventCallbacks		eventCallbacks = null;
    /**
     * Shared property data for this discernment; its DeviceEnabled and FreezeEvents values are
     * read at every fire request.
     */
    protected LineDisplayPropData propdata;
    private static Log logger = LogFactory.getLog(LIUSTA10SerialLineDisplayEventListener.class);

    /**
     * コンストラクタ
     * 機　能　：EventCallbacksとLineDisplayPropDataを保持する
     */
    public LIUSTA10SerialLineDisplayEventListener(EventCallbacks e, LineDisplayServiceDiscernment discernment) {
        super();
        eventCallbacks = e;
        propdata = LineDisplayPropData.getInstance(discernment);
    }

    public int changeEventState(int request, Object eventData) {
        DataEvent data = null;
        DirectIOEvent directio = null;
        ErrorEvent error = null;
        OutputCompleteEvent output = null;
        StatusUpdateEvent status = null;
        // Starts at -1, which equals EVENT_EXCEPTION; it is left unchanged only for a
        // StatusUpdateEvent with a request other than REQUEST_ADD or REQUEST_FIRE.
        int rtn = -1;

        // Casts eventData to EventQueueData and its event to the class matching the kind, so a
        // mismatched pair throws ClassCastException.
        switch (((EventQueueData)eventData).getKind()) {
        case JavaPOSEventManager.EVENT_KIND_DATA:
            data = (DataEvent)((EventQueueData)eventData).getEvent();
            logger.warn("search no support event. DataEvent(" + data.getStatus() + ")");
            rtn = IJavaPOSEventListener.EVENT_DELETE;
            break;
        case JavaPOSEventManager.EVENT_KIND_DIRECTIO:
            directio = (DirectIOEvent)((EventQueueData)eventData).getEvent();
            logger.warn("search no support event. DirectIOEvent(" + directio.getEventNumber() + ")");
            rtn = IJavaPOSEventListener.EVENT_DELETE;
            break;
        case JavaPOSEventManager.EVENT_KIND_ERROR:
            error = (ErrorEvent)((EventQueueData)eventData).getEvent();
            logger.warn("search no support event. ErrorEvent(" +
                    error.getErrorCode() + ", " + error.getErrorCodeExtended() + ")");
            rtn = IJavaPOSEventListener.EVENT_DELETE;
            break;
        case JavaPOSEventManager.EVENT_KIND_OUTPUTCOMPLETE:
            output = (OutputCompleteEvent)((EventQueueData)eventData).getEvent();
            logger.warn("search no support event. OutputCompleteEvent(" + output.getOutputID() + ")");
            rtn = IJavaPOSEventListener.EVENT_DELETE;
            break;
        case JavaPOSEventManager.EVENT_KIND_STATUSUPDATE:
            status = (StatusUpdateEvent)((EventQueueData)eventData).getEvent();
            // Every status code falls to default, so all status updates share one handling path
            // and are logged as unsupported.
            switch (status.getStatus()) {
            default:
                logger.warn("search no support event. StatusUpdateEvent(" + status.getStatus() + ")");
                // On add the entry is kept: addEvent appends it to the queue for the event thread
                // to offer later.
                if (request == IJavaPOSEventListener.REQUEST_ADD) {
                    rtn = IJavaPOSEventListener.EVENT_ADD;
                    logger.info("LIUSTA10SerialLineDisplayEventListener - changeEventState. (request=" +
                            request + ",Kind=" + ((EventQueueData)eventData).getKind() + ")");
                } else if (request == IJavaPOSEventListener.REQUEST_FIRE) {
                    // Enabled and not frozen gives EVENT_DELETE, and the thread removes the entry;
                    // either condition failing gives EVENT_SUSPEND, and the entry stays while the
                    // thread rescans from index 0.
                    if ((propdata.getDeviceEnabled()) && (!propdata.getFreezeEvents())) {
                        rtn = IJavaPOSEventListener.EVENT_DELETE;
                        logger.info("LIUSTA10SerialLineDisplayEventListener - changeEventState. (request=" +
                                request + ",Kind=" + ((EventQueueData)eventData).getKind() + ")");
                    } else {
                        rtn = IJavaPOSEventListener.EVENT_SUSPEND;
                    }
                }
                break;
            }
            break;
        // Any kind value outside the five flags, such as a combined mask, is deleted without
        // logging.
        default:
            rtn = IJavaPOSEventListener.EVENT_DELETE;
            break;
        }

        return rtn;
    }
}
