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
    /**
     * The logger is keyed on this class, resolved once through class$ and cached in
     * listenerClassCache.
     */
    private static Log logger = LogFactory.getLog(LIUSTC10SerialLineDisplayEventListener.listenerClassCache!=null?LIUSTC10SerialLineDisplayEventListener.listenerClassCache:(LIUSTC10SerialLineDisplayEventListener.listenerClassCache=class$("jpos.toshibatec.linedisplay.event.LIUSTC10SerialLineDisplayEventListener")));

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
     * @param mode : operation mode of events
     * @param obj : reference object of the event queue data
     * @return event operation mode value
     */
	public int changeEventState(int mode, Object obj){
		DataEvent DE = null;
		DirectIOEvent DIOE = null;
		ErrorEvent EE = null;
		OutputCompleteEvent OCE = null;
		StatusUpdateEvent SUE = null;
		// obj must be an EventQueueData, or the cast throws ClassCastException; the kind selects
		// the event type cast below.
		switch(((EventQueueData)obj).getKind()){
			case 1 : // data event
				DE = (DataEvent)((EventQueueData)obj).getEvent();
				logger.warn("search no support event. DataEvent(" +DE.getStatus()+")");
				// Data, DirectIO, Error and OutputComplete events are only logged as unsupported
				// and always answer 2.
				return 2;
			case 2 : // direct IO event
				DIOE = (DirectIOEvent)((EventQueueData)obj).getEvent();
				logger.warn("search no support event. DirectIOEvent(" +DIOE.getEventNumber()+")");
				return 2;
			case 4 : // error event
				EE = (ErrorEvent)((EventQueueData)obj).getEvent();
				logger.warn("search no support event. ErrorEvent(" +EE.getErrorCode()+", "+EE.getErrorCodeExtended()+")");
				return 2;
			case 8 : // output complete event
				OCE = (OutputCompleteEvent)((EventQueueData)obj).getEvent();
				logger.warn("search no support event. OutputCompleteEvent(" +OCE.getOutputID()+")");
				return 2;
			case 16 : // status update event
				SUE = (StatusUpdateEvent)((EventQueueData)obj).getEvent();
				// The inner switch has only a default branch, so every status value takes the same
				// path.
				switch(SUE.getStatus()){
					default :
						logger.warn("search no support event. StatusUpdateEvent(" +SUE.getStatus()+")");
						// Mode 1 is answered with 1 and mode 2 with 2 or 4; any other mode gives
						// -1.
						if (mode==1) {
							logger.info("LIUSTC10SerialLineDisplayEventListener - changeEventState. " +
									"(request=" +mode+",Kind="+((EventQueueData)obj).getKind()+")");
							return 1;
						} else if (mode==2){
							// When the device is disabled or events are frozen, 4 is returned in
							// place of 2, before the info log is written.
							if (!propdata.getDeviceEnabled() || propdata.getFreezeEvents()){
								return 4;
							}
							logger.info("LIUSTC10SerialLineDisplayEventListener - changeEventState. " +
									"(request=" +mode+",Kind="+((EventQueueData)obj).getKind()+")");
							return 2;
						} else {
							return -1;
						}
				}
			// Kinds other than 1, 2, 4, 8 and 16 are answered with 2 without logging.
			default :
				return 2;
		}
	}

    /**
     * Loads a class by name, rethrowing a missing class as NoClassDefFoundError with the cause
     * kept.
     */
    static Class class$(String x0) {
        try {
            return Class.forName(x0);
        }
        catch (ClassNotFoundException x1) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(x1);
        }
    }
    static Class listenerClassCache;
}
