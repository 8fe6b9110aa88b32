/*
 * Keeps one shared service object per EventCallbacks reference, only for the logical name
 * "TECLineDisplay". getInstance scans the static InstancesQue for an entry holding the same
 * callbacks object and returns that entry's target. If none is found, it builds a new object,
 * stores the logical name as its physical name and records it in the list. deleteInstance drops
 * the first entry with those callbacks, so a later getInstance with the same callbacks creates a
 * fresh object. checkDeviceName is a separate name test that also accepts "TECLineDisplayEx".
 */
package jpos.toshibatec.linedisplay.services;

import java.util.ArrayList;
import java.util.List;

import jpos.services.EventCallbacks;

public class LineDisplayServiceDiscernment implements LineDisplayServiceConst
{
	/**
	 * Static, so every caller shares one list; it stays null until the first getInstance with the
	 * accepted name.
	 */
	public static List InstancesQue = null;
	public static List ExInstancesQue = null;
	private String physicalName = "";
	private EventCallbacks eventCallbacks = null;
	private String modelName = "";

	public static LineDisplayServiceDiscernment getInstance( String logicalName, EventCallbacks callbacks )
	{
		LineDisplayServiceDiscernment sobj = null;

		// Any other name, including "TECLineDisplayEx", throws IllegalArgumentException; a null
		// name throws NullPointerException.
		if( logicalName.equals("TECLineDisplay") )
		{
			if( InstancesQue == null )
			{
				InstancesQue = new ArrayList();
			}

			int size = InstancesQue.size();

			for( int i=0; i<size; i++ )
			{
				InstanceID_Info tmp = (InstanceID_Info) InstancesQue.get(i);

				// Matches by object identity only; the logical name stored in the entry is not
				// compared.
				if( callbacks == tmp.getEventCallbacks() )
				{
					sobj = (LineDisplayServiceDiscernment)tmp.getTargetClass();
					break;
				}
			}

			if( sobj == null)
			{
				sobj = new LineDisplayServiceDiscernment();
				sobj.setPhysicalName( logicalName);
				sobj.setEventCallbacks( callbacks );
				InstanceID_Info tmp = new InstanceID_Info( logicalName , callbacks ,sobj );
				InstancesQue.add(tmp);
			}
		}
		else
		{
			throw new IllegalArgumentException();
		}

		return sobj;
	}

	public static void deleteInstance( String logicalName, EventCallbacks callbacks)
	{
		if( logicalName.equals("TECLineDisplay") )
		{
			if( InstancesQue == null)
			{
				return;
			}

			int size = InstancesQue.size();

			for( int i=0; i<size; i++ )
			{
				InstanceID_Info tmp = (InstanceID_Info)InstancesQue.get(i);

				if (callbacks == tmp.getEventCallbacks() )
				{
					// Breaking right after the removal keeps the cached size from indexing past
					// the shrunken list.
					InstancesQue.remove(i);
					break;
				}
			}
		}
		else
		{
			throw new IllegalArgumentException();
		}
	}

	private LineDisplayServiceDiscernment(){}

	public String getPhysicalName(){return( physicalName );}

	public void setPhysicalName( String physicalName ){this.physicalName = physicalName;}

	public void setEventCallbacks( EventCallbacks callback){ eventCallbacks = callback; }

	public EventCallbacks getEventCallbacks(){return( eventCallbacks );}

	public static boolean checkDeviceName( String deviceName )
	{
		if( deviceName.equals("TECLineDisplay") )
		{
			return( true );
		}
		else if(deviceName.equals("TECLineDisplayEx"))
		{
			return( true );
		}
		return( false );
	}

	public void setModelName(String name){
		modelName = name;
	}
	
	public String getModelName(){
		return modelName;
	}
}
