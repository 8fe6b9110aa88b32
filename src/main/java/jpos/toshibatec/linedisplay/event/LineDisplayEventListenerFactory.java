package jpos.toshibatec.linedisplay.event;

import java.util.ArrayList;
import java.util.List;

import jpos.services.EventCallbacks;
import jpos.toshibatec.linedisplay.services.InstanceID_Info;
import jpos.toshibatec.linedisplay.services.LineDisplayServiceConst;
import jpos.toshibatec.linedisplay.services.LineDisplayServiceDiscernment;

/**
 *	LineDisplay additional model class (LineDisplayEventListenerFactory). <br>
 *	It creates the IJavaPOSEventListener implementation matching the model name.<br>
 */

public class LineDisplayEventListenerFactory implements LineDisplayServiceConst
{
	// Instance list
	static List InstancesQue = null;

	// Additional instance list
	static List InstancesQueEx = null;	

	/**
	* Specifies the model name of the instance
	* and generates an EventListener class.
	* @param discernment - class containing instance identification information
	* @param eventCallbacks - callbacks passed to a newly created listener
	* @return IJavaPOSEventListener the listener for the model
	*/
	public static IJavaPOSEventListener getInstance(LineDisplayServiceDiscernment discernment, EventCallbacks eventCallbacks)
	{
		LIUSTA10SerialLineDisplayEventListener liustA10Listener  = null;
		LIUST53SerialLineDisplayEventListener liust53Listener  = null;
		LIUWD111SerialLineDisplayEventListener  wd111Listener = null;
		LIUSTC10SerialLineDisplayEventListener liustC10Listener = null; 
		// Only the physical name "TECLineDisplay" is served; any other name ends in
		// IllegalArgumentException.
		if(discernment.getPhysicalName().equals("TECLineDisplay"))
		{
			if(discernment.getModelName().equals("LIUST-53"))
			{
				// If the list does not exist, generate it.
				if(InstancesQue == null)
				{
					InstancesQue = new ArrayList();
				}
				// All four models share one list, matched by reference identity of the callbacks,
				// not by model.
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
						// An entry stored for these callbacks by another model makes this cast
						// throw ClassCastException.
						liust53Listener = (LIUST53SerialLineDisplayEventListener)((InstanceID_Info)targetInstance).getTargetClass();						
						break;
					}
				}				
				// Instances does not exist
				if(liust53Listener == null){

					// Generate the listener
					liust53Listener = new LIUST53SerialLineDisplayEventListener(eventCallbacks, discernment);
								
					// Generate instance info
					InstanceID_Info Info = new InstanceID_Info(discernment.getPhysicalName(),						
						discernment.getEventCallbacks(), liust53Listener);
							
					// Store instance
					InstancesQue.add(Info);
				}
					
				return liust53Listener;
			}
			else if(discernment.getModelName().equals("LIUST-A10"))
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
						liustA10Listener = (LIUSTA10SerialLineDisplayEventListener)((InstanceID_Info)targetInstance).getTargetClass();
						break;
					}
				}
				// Instances does not exist
				if(liustA10Listener == null){

					// Generate the listener
					liustA10Listener = new LIUSTA10SerialLineDisplayEventListener(eventCallbacks, discernment);
								
					// Generate instance info
					InstanceID_Info Info = new InstanceID_Info(discernment.getPhysicalName(),
																			   discernment.getEventCallbacks(),
																			   liustA10Listener);
							
					// Store instance
					InstancesQue.add(Info);
				}
										
				return liustA10Listener;	
			} 
			else if(discernment.getModelName().equals("WD-111"))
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
						wd111Listener = (LIUWD111SerialLineDisplayEventListener)((InstanceID_Info)targetInstance).getTargetClass();
						break;
					}
				}
				// Instances does not exist
				if(wd111Listener == null)
				{
					// Generate the listener
					wd111Listener = new LIUWD111SerialLineDisplayEventListener(eventCallbacks, discernment);
								
					// Generate instance info
					InstanceID_Info Info = new InstanceID_Info(discernment.getPhysicalName(),
																			   discernment.getEventCallbacks(),
																			   wd111Listener);
							
					// Store instance
					InstancesQue.add(Info);
				}
										
				return wd111Listener;
			} 
			else if(discernment.getModelName().equals("LIUST-C10BI"))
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
						liustC10Listener = 
							(LIUSTC10SerialLineDisplayEventListener)((InstanceID_Info)targetInstance).getTargetClass();
						break;
					}
				}				
				// Instances does not exist
				if(liustC10Listener == null){

					// Generate the listener
					liustC10Listener = new LIUSTC10SerialLineDisplayEventListener(eventCallbacks, discernment);
								
					// Generate instance info
					InstanceID_Info Info = new InstanceID_Info(discernment.getPhysicalName(),						
						discernment.getEventCallbacks(), liustC10Listener);
							
					// Store instance
					InstancesQue.add(Info);
				}
					
				return liustC10Listener;
			}
			// Throw model name non-existent exception
			throw new IllegalArgumentException();
		}
		
		// Throw physical name non-existent exception
		throw new IllegalArgumentException();
	}

	/**
	 * Removes the first listener entry whose callbacks are the same object as discernment's; a
	 * missing list or no match is a no-op.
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
					// Removal by index is followed by break, so the loop never reads past the
					// shortened list.
					InstancesQue.remove(i);
					break;
				}
			}
			return;
		}
		// Exception - nonexistent physical names
		throw new IllegalArgumentException();
	}
}
