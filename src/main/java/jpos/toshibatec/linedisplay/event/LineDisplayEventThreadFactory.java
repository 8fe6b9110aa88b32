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
	* @param Discernment class contains instance identification information.
	* @return JavaPOSEventThread
	*/
	public static JavaPOSEventThread getInstance(LineDisplayServiceDiscernment Discernment)
	{
		JavaPOSEventThread LineDisplayPortName = null;
		// One event thread is kept per callbacks object, found by reference identity.
		if(Discernment.getPhysicalName().equals("TECLineDisplay"))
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
				if((Discernment.getEventCallbacks()) ==
				   ((InstanceID_Info)targetInstance).getEventCallbacks())
				{
					LineDisplayPortName = (JavaPOSEventThread)((InstanceID_Info)targetInstance).getTargetClass();
					break;
				}
			}
			
			// Instances does not exist
			if(LineDisplayPortName == null){

				// Generate the event thread
				JavaPOSEventThread object = new JavaPOSEventThread(Discernment);
							
				// Generate instance info
				InstanceID_Info Info = new InstanceID_Info(Discernment.getPhysicalName(),
																		   Discernment.getEventCallbacks(),
																		   object);
						
				// Store instance
				InstancesQue.add(Info);

				// Acquire instance info.
				LineDisplayPortName = (JavaPOSEventThread)Info.getTargetClass();
			}
			
			return LineDisplayPortName;
		}
		// Exception - nonexistent physical names
		RuntimeException Exception = new IllegalArgumentException();
		throw Exception;
	}
	
	/**
	 * Drops the thread entry for Discernment's callbacks; nothing happens when the list is missing
	 * or holds no match.
	 */
	public static void deleteInstance(LineDisplayServiceDiscernment Discernment) {

		if(Discernment.getPhysicalName().equals("TECLineDisplay")){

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
				if((Discernment.getEventCallbacks()) ==
					((InstanceID_Info)targetInstance).getEventCallbacks()){
					// Break after removal keeps the loop from indexing past the shortened list.
					InstancesQue.remove(i);
					break;
				}
			}
			return;
		}
		// Exception - nonexistent physical names
		RuntimeException Exception = new IllegalArgumentException();
		// Physical names other than "TECLineDisplay" are rejected.
		throw Exception;
	}
}
