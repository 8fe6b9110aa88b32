/*
 * Bundles a logical name, an EventCallbacks reference and an arbitrary target object into one
 * mutable record. The constructor routes all three through the setters, and every setter stores
 * the given reference as is, with no null check.
 */
package jpos.toshibatec.linedisplay.services;

import jpos.services.EventCallbacks;

public class InstanceID_Info {
	private String logicalName = "";
	private EventCallbacks eventCallbacks = null;
	/**
	 * Typed as Object, so a caller must cast it back to whatever type it stored.
	 */
	private Object targetClass = null;
	
	public InstanceID_Info(String logname,EventCallbacks evCB,Object target) {
		setLogicalName(logname);
		setEventCallbacks(evCB);
		setTargetClass(target);
	}
	public String getLogicalName() {
		return logicalName;
	}
	public void setLogicalName(String logicalName) {
		this.logicalName = logicalName;
	}
	public EventCallbacks getEventCallbacks() {
		return eventCallbacks;
	}
	public void setEventCallbacks(EventCallbacks eventCallbacks) {
		this.eventCallbacks = eventCallbacks;
	}
	public Object getTargetClass() {
		return targetClass;
	}
	public void setTargetClass(Object targetClass) {
		this.targetClass = targetClass;
	}
}
