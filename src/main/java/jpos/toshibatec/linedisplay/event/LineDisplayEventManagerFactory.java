package jpos.toshibatec.linedisplay.event;

import java.util.ArrayList;
import java.util.List;

import jpos.toshibatec.linedisplay.services.InstanceID_Info;
import jpos.toshibatec.linedisplay.services.LineDisplayServiceConst;
import jpos.toshibatec.linedisplay.services.LineDisplayServiceDiscernment;

/**
 *	LineDisplay additional model class (LineDisplayEventManagerFactory). <br>
 *	It creates the JavaPOSEventManager instances.<br>
 */

public class LineDisplayEventManagerFactory implements LineDisplayServiceConst
{
	// Instance list
	static List InstancesQue = null;

	// Additional instance list
	static List InstancesQueEx = null;	

	/**
	* Returns the JavaPOSEventManager for the instance,
	* creating it when it does not exist yet.
	* @param discernment class contains instance identification information.
	* @return JavaPOSEventManager
	*/
	public static JavaPOSEventManager getInstance(LineDisplayServiceDiscernment discernment)
	{
		JavaPOSEventManager eventManager = null;
		// One event manager is kept per callbacks object, found by reference identity.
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
					eventManager = (JavaPOSEventManager)((InstanceID_Info)targetInstance).getTargetClass();
					break;
				}
			}
			
			// Instances does not exist
			if(eventManager == null){

				// Generate the event manager
				eventManager = new JavaPOSEventManager();
							
				// Generate instance info
				InstanceID_Info Info = new InstanceID_Info(discernment.getPhysicalName(),
																		   discernment.getEventCallbacks(),
																		   eventManager);
						
				// Store instance
				InstancesQue.add(Info);
			}
			
			return eventManager;
		}
		// Exception - nonexistent physical names
		throw new IllegalArgumentException();
	}
	
	/**
	 * Drops the manager entry for discernment's callbacks; nothing happens when the list is
	 * missing or holds no match.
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
