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
	* @param Discernment - class containing instance identification information
	* @param EventCallbacks - callbacks passed to a newly created listener
	* @return IJavaPOSEventListener the listener for the model
	*/
	public static IJavaPOSEventListener getInstance(LineDisplayServiceDiscernment Discernment, EventCallbacks EventCallbacks)
	{
		LIUSTA10SerialLineDisplayEventListener LIUSTA10PortName  = null;
		LIUST53SerialLineDisplayEventListener LIUST53PortName  = null;
		LIUWD111SerialLineDisplayEventListener  WD111PortName = null;
		LIUSTC10SerialLineDisplayEventListener LIUSTC10PortName = null; 
		// Only the physical name "TECLineDisplay" is served; any other name ends in
		// IllegalArgumentException.
		if(Discernment.getPhysicalName().equals("TECLineDisplay"))
		{
			if(Discernment.getModelName().equals("LIUST-53"))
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
					if((Discernment.getEventCallbacks()) ==
					   ((InstanceID_Info)targetInstance).getEventCallbacks())
					{
						// An entry stored for these callbacks by another model makes this cast
						// throw ClassCastException.
						LIUST53PortName = (LIUST53SerialLineDisplayEventListener)((InstanceID_Info)targetInstance).getTargetClass();						
						break;
					}
				}				
				// Instances does not exist
				if(LIUST53PortName == null){

					// Generate the listener
					LIUST53SerialLineDisplayEventListener object= new LIUST53SerialLineDisplayEventListener(EventCallbacks, Discernment);
								
					// Generate instance info
					InstanceID_Info Info = new InstanceID_Info(Discernment.getPhysicalName(),						
						Discernment.getEventCallbacks(), object);
							
					// Store instance
					InstancesQue.add(Info);

					// Acquire instance info.
					LIUST53PortName = (LIUST53SerialLineDisplayEventListener)Info.getTargetClass();
				}
					
				return LIUST53PortName;
			}
			else if(Discernment.getModelName().equals("LIUST-A10"))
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
						LIUSTA10PortName = (LIUSTA10SerialLineDisplayEventListener)((InstanceID_Info)targetInstance).getTargetClass();
						break;
					}
				}
				// Instances does not exist
				if(LIUSTA10PortName == null){

					// Generate the listener
					LIUSTA10SerialLineDisplayEventListener object	
						= new LIUSTA10SerialLineDisplayEventListener(EventCallbacks, Discernment);
								
					// Generate instance info
					InstanceID_Info Info = new InstanceID_Info(Discernment.getPhysicalName(),
																			   Discernment.getEventCallbacks(),
																			   object);
							
					// Store instance
					InstancesQue.add(Info);

					// Acquire instance info.
					LIUSTA10PortName = (LIUSTA10SerialLineDisplayEventListener)Info.getTargetClass();
				}
										
				return LIUSTA10PortName;	
			} 
			else if(Discernment.getModelName().equals("WD-111"))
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
						WD111PortName = (LIUWD111SerialLineDisplayEventListener)((InstanceID_Info)targetInstance).getTargetClass();
						break;
					}
				}
				// Instances does not exist
				if(WD111PortName == null)
				{
					// Generate the listener
					LIUWD111SerialLineDisplayEventListener object	
						= new LIUWD111SerialLineDisplayEventListener(EventCallbacks, Discernment);
								
					// Generate instance info
					InstanceID_Info Info = new InstanceID_Info(Discernment.getPhysicalName(),
																			   Discernment.getEventCallbacks(),
																			   object);
							
					// Store instance
					InstancesQue.add(Info);

					// Acquire instance info.
					WD111PortName = (LIUWD111SerialLineDisplayEventListener)Info.getTargetClass();
				}
										
				return WD111PortName;
			} 
			else if(Discernment.getModelName().equals("LIUST-C10BI"))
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
						LIUSTC10PortName = 
							(LIUSTC10SerialLineDisplayEventListener)((InstanceID_Info)targetInstance).getTargetClass();
						break;
					}
				}				
				// Instances does not exist
				if(LIUSTC10PortName == null){

					// Generate the listener
					LIUSTC10SerialLineDisplayEventListener object= new LIUSTC10SerialLineDisplayEventListener(EventCallbacks, Discernment);
								
					// Generate instance info
					InstanceID_Info Info = new InstanceID_Info(Discernment.getPhysicalName(),						
						Discernment.getEventCallbacks(), object);
							
					// Store instance
					InstancesQue.add(Info);

					// Acquire instance info.
					LIUSTC10PortName = (LIUSTC10SerialLineDisplayEventListener)Info.getTargetClass();
				}
					
				return LIUSTC10PortName;
			}
			// Throw model name non-existent exception
			RuntimeException Exception = new IllegalArgumentException();
			throw Exception;
		}
		
		// Throw physical name non-existent exception
		RuntimeException Exception = new IllegalArgumentException();
		throw Exception;
	}

	/**
	 * Removes the first listener entry whose callbacks are the same object as Discernment's; a
	 * missing list or no match is a no-op.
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
					// Removal by index is followed by break, so the loop never reads past the
					// shortened list.
					InstancesQue.remove(i);
					break;
				}
			}
			return;
		}
		// Exception - nonexistent physical names
		RuntimeException Exception = new IllegalArgumentException();
		throw Exception;
	}
}
