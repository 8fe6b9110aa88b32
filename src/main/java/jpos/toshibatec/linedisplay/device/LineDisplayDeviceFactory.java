/*
 * Hands out the serial device manager that matches a discernment's model name, provided its
 * physical name is TECLineDisplay; any other physical or model name raises
 * IllegalArgumentException. Managers it creates are stored in the static InstancesQue together
 * with the discernment's event callbacks. A later request with the same callbacks object, compared
 * by identity, gets the stored manager back. deleteInstance drops that entry so the next
 * getInstance call builds a fresh manager.
 */
package jpos.toshibatec.linedisplay.device;

import java.util.ArrayList;
import java.util.List;

import jpos.toshibatec.linedisplay.services.InstanceID_Info;
import jpos.toshibatec.linedisplay.services.LineDisplayServiceConst;
import jpos.toshibatec.linedisplay.services.LineDisplayServiceDiscernment;

public class LineDisplayDeviceFactory implements LineDisplayServiceConst{
	/**
	 * Shared by all four models and created lazily by getInstance; each entry is an
	 * InstanceID_Info holding the physical name, the callbacks and the manager.
	 */
	static List InstancesQue;
	static List ExInstancesQue;

	static{
		InstancesQue = null;
		ExInstancesQue = null;
	}

	public static ILineDisplayDeviceManager getInstance(LineDisplayServiceDiscernment discernment){

		LIUSTA10SerialLineDisplayDeviceManager sta10Device = null;
		LIUST53SerialLineDisplayDeviceManager st53Device = null;
		LIUWD111SerialLineDisplayDeviceManager wd111Device = null;
		LIUSTC10SerialLineDisplayDeviceManager stc10Device = null;

		// Both names are compared case-sensitively. The physical name is checked first, so any
		// request under another physical name gets the outer IllegalArgumentException.
		if(discernment.getPhysicalName().equals("TECLineDisplay")){
		if(discernment.getModelName().equals("LIUST-53")){
			if(InstancesQue == null){
				InstancesQue = new ArrayList();
			}
			InstanceID_Info id_info = null;
			int index = InstancesQue.size();
			for(int n=0; n<index; n++){
				id_info = (InstanceID_Info)InstancesQue.get(n);
				// The match is on callbacks identity only, not on model, and the stored manager is
				// cast to this model's class. For example, callbacks first used for LIUST-A10 and
				// then for LIUST-53 end in ClassCastException.
				if(discernment.getEventCallbacks() == id_info.getEventCallbacks()){
					st53Device = (LIUST53SerialLineDisplayDeviceManager)id_info.getTargetClass();
					break;
				}
			}
			// A manager is created only on a miss and then appended, so repeated calls with one
			// callbacks object return the same instance.
			if(st53Device == null){
				st53Device = new LIUST53SerialLineDisplayDeviceManager(discernment);
				id_info = new InstanceID_Info(discernment.getPhysicalName(), discernment.getEventCallbacks(), st53Device);
				InstancesQue.add(id_info);
			}
			return st53Device;
		}else if(discernment.getModelName().equals("LIUST-A10")){
			if(InstancesQue == null){
				InstancesQue = new ArrayList();
			}
			InstanceID_Info id_info = null;
			int index = InstancesQue.size();
			for(int n=0; n<index; n++){
				id_info = (InstanceID_Info)InstancesQue.get(n);
				if(discernment.getEventCallbacks() == id_info.getEventCallbacks()){
					sta10Device = (LIUSTA10SerialLineDisplayDeviceManager)id_info.getTargetClass();
					break;
				}
			}
			if(sta10Device == null){
				sta10Device = new LIUSTA10SerialLineDisplayDeviceManager(discernment);
				id_info = new InstanceID_Info(discernment.getPhysicalName(), discernment.getEventCallbacks(), sta10Device);
				InstancesQue.add(id_info);
			}
			return sta10Device;
		}else if(discernment.getModelName().equals("WD-111")){
			if(InstancesQue == null){
				InstancesQue = new ArrayList();
			}
			InstanceID_Info id_info = null;
			int index = InstancesQue.size();
			for(int n=0; n<index; n++){
				id_info = (InstanceID_Info)InstancesQue.get(n);
				if(discernment.getEventCallbacks() == id_info.getEventCallbacks()){
					wd111Device = (LIUWD111SerialLineDisplayDeviceManager)id_info.getTargetClass();
					break;
				}
			}
			if(wd111Device == null){
				wd111Device = new LIUWD111SerialLineDisplayDeviceManager(discernment);
				id_info = new InstanceID_Info(discernment.getPhysicalName(), discernment.getEventCallbacks(), wd111Device);
				InstancesQue.add(id_info);
			}
			return wd111Device;
		}else if(discernment.getModelName().equals("LIUST-C10BI")){
			if(InstancesQue == null){
				InstancesQue = new ArrayList();
			}
			InstanceID_Info id_info = null;
			int index = InstancesQue.size();
			for(int n=0; n<index; n++){
				id_info = (InstanceID_Info)InstancesQue.get(n);
				if(discernment.getEventCallbacks() == id_info.getEventCallbacks()){
					stc10Device = (LIUSTC10SerialLineDisplayDeviceManager)id_info.getTargetClass();
					break;
				}
			}
			if(stc10Device == null){
				stc10Device = new LIUSTC10SerialLineDisplayDeviceManager(discernment);
				id_info = new InstanceID_Info(discernment.getPhysicalName(), discernment.getEventCallbacks(), stc10Device);
				InstancesQue.add(id_info);
			}
			return stc10Device;
		}else{
			throw new IllegalArgumentException();
		}
		}else{
			throw new IllegalArgumentException();
		}
	}

	public static void deleteInstance(LineDisplayServiceDiscernment discernment){
		int index = 0;
		InstanceID_Info id_info = null;

		if(discernment.getPhysicalName().equals("TECLineDisplay")){
			// No getInstance call has created the list yet, so there is nothing to remove.
			if(InstancesQue == null) {
				return;
			}
			index = InstancesQue.size();
			for(int n=0; n<index; n++){
				id_info = (InstanceID_Info)InstancesQue.get(n);
				// Removes only the first entry whose callbacks match; the break also stops the
				// loop from indexing past the shortened list.
				if(discernment.getEventCallbacks() == id_info.getEventCallbacks()){
					InstancesQue.remove(n);
					break;
				}
			}
		}else{
			throw new IllegalArgumentException();
		}
	}

	public static boolean checkDeviceName(String phyName){
		// Exact, case-sensitive match against the only physical name getInstance accepts.
		if(phyName.equals("TECLineDisplay")){
			return true;
		}else{
			return false;
		}
	}

}
