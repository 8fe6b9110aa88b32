package jpos.toshibatec.linedisplay.event;

import java.util.ArrayList;
import java.util.List;

import jpos.toshibatec.linedisplay.services.InstanceID_Info;
import jpos.toshibatec.linedisplay.services.LineDisplayServiceConst;
import jpos.toshibatec.linedisplay.services.LineDisplayServiceDiscernment;

/**
 *	LineDisplay additional model class (LineDisplayEventThreadFactory). <br>
 *	It creates the JavaPOSEventThread instances.<br>
 */

public class LineDisplayEventThreadFactory implements LineDisplayServiceConst
{
	// Instance list
	static List InstancesQue = null;

	// Additional instance list
	static List InstancesQueEx = null;	

	/**
	* Returns the JavaPOSEventThread for the instance,
	* creating it when it does not exist yet.
	* @param discernment class contains instance identification information.
	* @return JavaPOSEventThread
	*/
	public static JavaPOSEventThread getInstance(LineDisplayServiceDiscernment discernment)
	{
		JavaPOSEventThread eventThread = null;
		// One event thread is kept per callbacks object, found by reference identity.
		if(discernment.getPhysicalName().equals("TECLineDisplay"))
		{
			// If the list does not exist, generate it.
			if(InstancesQue == null)
			{
				InstancesQue = new ArrayList();
			}
			int InstancesQueSize = InstancesQue.size();
			Object targetInstance = null;

			for(int i = 0; i < InstancesQueSize; i++)
			{
				// Acquire instance info.
				targetInstance = InstancesQue.get(i);

				// Instance already created for these callbacks
				if((discernment.getEventCallbacks()) ==
				   ((InstanceID_Info)targetInstance).getEventCallbacks())
				{
					eventThread = (JavaPOSEventThread)((InstanceID_Info)targetInstance).getTargetClass();
					break;
				}
			}
			
			// Instances does not exist
			if(eventThread == null){

				// Generate the event thread
				eventThread = new JavaPOSEventThread(discernment);
							
				// Generate instance info
				InstanceID_Info Info = new InstanceID_Info(discernment.getPhysicalName(),
																		   discernment.getEventCallbacks(),
																		   eventThread);
						
				// Store instance
				InstancesQue.add(Info);
			}
			
			return eventThread;
		}
		// Exception - nonexistent physical names
		throw new IllegalArgumentException();
	}
	
	/**
	 * Drops the thread entry for discernment's callbacks; nothing happens when the list is missing
	 * or holds no match.
	 */
	public static void deleteInstance(LineDisplayServiceDiscernment discernment) {

		if(discernment.getPhysicalName().equals("TECLineDisplay")){

			if(InstancesQue == null) {
				return;
			}
			int InstancesQueSize = InstancesQue.size();
			Object targetInstance = null;
			for(int i = 0; i < InstancesQueSize; i++)
			{
				// Acquire Instance Info
				targetInstance = InstancesQue.get(i);

				// Remove the instance created for these callbacks
				if((discernment.getEventCallbacks()) ==
					((InstanceID_Info)targetInstance).getEventCallbacks()){
					// Break after removal keeps the loop from indexing past the shortened list.
					InstancesQue.remove(i);
					break;
				}
			}
			return;
		}
		// Exception - nonexistent physical names
		// Physical names other than "TECLineDisplay" are rejected.
		throw new IllegalArgumentException();
	}
}
