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
 *	LineDisplay additional model class (LIUSTC10SerialLineDisplayEventListener). <br>
 */
public class LIUSTC10SerialLineDisplayEventListener 
	implements IJavaPOSEventListener, JposConst, LineDisplayConst{
	private EventCallbacks eventCallbacks = null;
	protected LineDisplayPropData propdata;
    private static Log logger = LogFactory.getLog(LIUSTC10SerialLineDisplayEventListener.class);

	/**
	 * Creates a LIUSTC10SerialLineDisplayEventListener.<br>
	 * @param eventcallbacks - EventCallbacks
	 * @param discernment - instance identification information
	 */
	public LIUSTC10SerialLineDisplayEventListener(EventCallbacks eventcallbacks, LineDisplayServiceDiscernment discernment){
		eventCallbacks = eventcallbacks;
		propdata = LineDisplayPropData.getInstance(discernment);
	}

    /**
     * process the state of the added event queue entry.<br>
     * @param request : request type, REQUEST_ADD or REQUEST_FIRE
     * @param eventData : reference object of the event queue data
     * @return event operation mode value
     */
	public int changeEventState(int request, Object eventData){
		DataEvent data = null;
		DirectIOEvent directio = null;
		ErrorEvent error = null;
		OutputCompleteEvent output = null;
		StatusUpdateEvent status = null;
		// eventData must be an EventQueueData, or the cast throws ClassCastException; the kind
		// selects the event type cast below.
		switch(((EventQueueData)eventData).getKind()){
			case JavaPOSEventManager.EVENT_KIND_DATA : // data event
				data = (DataEvent)((EventQueueData)eventData).getEvent();
				logger.warn("search no support event. DataEvent(" +data.getStatus()+")");
				// Data, DirectIO, Error and OutputComplete events are only logged as unsupported
				// and always answer EVENT_DELETE.
				return IJavaPOSEventListener.EVENT_DELETE;
			case JavaPOSEventManager.EVENT_KIND_DIRECTIO : // direct IO event
				directio = (DirectIOEvent)((EventQueueData)eventData).getEvent();
				logger.warn("search no support event. DirectIOEvent(" +directio.getEventNumber()+")");
				return IJavaPOSEventListener.EVENT_DELETE;
			case JavaPOSEventManager.EVENT_KIND_ERROR : // error event
				error = (ErrorEvent)((EventQueueData)eventData).getEvent();
				logger.warn("search no support event. ErrorEvent(" +error.getErrorCode()+", "+error.getErrorCodeExtended()+")");
				return IJavaPOSEventListener.EVENT_DELETE;
			case JavaPOSEventManager.EVENT_KIND_OUTPUTCOMPLETE : // output complete event
				output = (OutputCompleteEvent)((EventQueueData)eventData).getEvent();
				logger.warn("search no support event. OutputCompleteEvent(" +output.getOutputID()+")");
				return IJavaPOSEventListener.EVENT_DELETE;
			case JavaPOSEventManager.EVENT_KIND_STATUSUPDATE : // status update event
				status = (StatusUpdateEvent)((EventQueueData)eventData).getEvent();
				// The inner switch has only a default branch, so every status value takes the same
				// path.
				switch(status.getStatus()){
					default :
						logger.warn("search no support event. StatusUpdateEvent(" +status.getStatus()+")");
						// REQUEST_ADD is answered with EVENT_ADD and REQUEST_FIRE with EVENT_DELETE or
						// EVENT_SUSPEND; any other request gives EVENT_EXCEPTION.
						if (request == IJavaPOSEventListener.REQUEST_ADD) {
							logger.info("LIUSTC10SerialLineDisplayEventListener - changeEventState. " +
									"(request=" +request+",Kind="+((EventQueueData)eventData).getKind()+")");
							return IJavaPOSEventListener.EVENT_ADD;
						} else if (request == IJavaPOSEventListener.REQUEST_FIRE){
							// When the device is disabled or events are frozen, EVENT_SUSPEND is
							// returned in place of EVENT_DELETE, before the info log is written.
							if (!propdata.getDeviceEnabled() || propdata.getFreezeEvents()){
								return IJavaPOSEventListener.EVENT_SUSPEND;
							}
							logger.info("LIUSTC10SerialLineDisplayEventListener - changeEventState. " +
									"(request=" +request+",Kind="+((EventQueueData)eventData).getKind()+")");
							return IJavaPOSEventListener.EVENT_DELETE;
						} else {
							return IJavaPOSEventListener.EVENT_EXCEPTION;
						}
				}
			// Any other kind is answered with EVENT_DELETE without logging.
			default :
				return IJavaPOSEventListener.EVENT_DELETE;
		}
	}
}
