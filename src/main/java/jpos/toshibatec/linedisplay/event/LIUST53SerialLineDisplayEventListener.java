/*
 * Decides what the event manager and event thread do with each queued event for this line display.
 * Entries of every kind except StatusUpdateEvent are logged as unsupported and answered with
 * EVENT_DELETE, on add or fire, so they are never kept in the queue. A StatusUpdateEvent of any
 * status is queued on REQUEST_ADD. On REQUEST_FIRE it is removed once the property data shows the
 * device enabled and events not frozen; otherwise the answer is EVENT_SUSPEND, which keeps it
 * waiting.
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

public class LIUST53SerialLineDisplayEventListener implements IJavaPOSEventListener, JposConst, LineDisplayConst {
    private	EventCallbacks		eventCallbacks	= null;
    /**
     * Property data from LineDisplayPropData for the discernment; DeviceEnabled and FreezeEvents
     * are read at fire time, so the answer tracks their current values.
     */
    protected LineDisplayPropData	propdata;
    private	static	Log		logger	= LogFactory.getLog(LIUST53SerialLineDisplayEventListener.class);

    public LIUST53SerialLineDisplayEventListener(EventCallbacks	e,
            LineDisplayServiceDiscernment discernment) {
        super();
        eventCallbacks	= e;
        propdata = LineDisplayPropData.getInstance(discernment);
    }

    public int changeEventState(int request, Object eventData) {
        DataEvent		data = null;
        DirectIOEvent	directio = null;
        ErrorEvent		error = null;
        OutputCompleteEvent output = null;
        StatusUpdateEvent status = null;
        // -1 equals EVENT_EXCEPTION; it is returned only for a StatusUpdateEvent whose request is
        // neither REQUEST_ADD nor REQUEST_FIRE.
        int rtn = -1;

        // eventData must be an EventQueueData whose event matches its kind; otherwise the casts
        // below throw ClassCastException.
        switch(((EventQueueData)eventData).getKind()) {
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
        case  JavaPOSEventManager.EVENT_KIND_STATUSUPDATE:
            status = (StatusUpdateEvent)((EventQueueData)eventData).getEvent();
            // This switch has only a default branch, so every status code takes the same path and
            // is logged as unsupported.
            switch(status.getStatus()) {
            default:
                logger.warn("search no support event. StatusUpdateEvent(" + status.getStatus() + ")");
                // EVENT_ADD makes JavaPOSEventManager.addEvent append the entry to the queue,
                // where the event thread will later offer it with REQUEST_FIRE.
                if (request == IJavaPOSEventListener.REQUEST_ADD) {
                    rtn = IJavaPOSEventListener.EVENT_ADD;
                    logger.info("LIUST53SerialLineDisplayEventListener - changeEventState. (request=" +
                            request + ",Kind=" + ((EventQueueData)eventData).getKind() + ")");
                } else if (request == IJavaPOSEventListener.REQUEST_FIRE) {
                    // With the device enabled and events not frozen, EVENT_DELETE makes the thread
                    // remove the entry; otherwise EVENT_SUSPEND keeps it and the thread restarts
                    // from the head.
                    if ((propdata.getDeviceEnabled()) && (!propdata.getFreezeEvents())) {
                        rtn = IJavaPOSEventListener.EVENT_DELETE;
                        logger.info("LIUST53SerialLineDisplayEventListener - changeEventState. (request=" +
                                request + ",Kind=" + ((EventQueueData)eventData).getKind() + ")");
                    } else {
                        rtn = IJavaPOSEventListener.EVENT_SUSPEND;
                    }
                }
                break;
            }
            break;
        // A kind outside the five single flags, such as a combined value, is dropped without any
        // log.
        default:
            rtn = IJavaPOSEventListener.EVENT_DELETE;
            break;
        }

        return rtn;
    }
}
