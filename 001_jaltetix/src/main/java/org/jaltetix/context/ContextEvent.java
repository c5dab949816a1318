/*
 * Event naming the device and element affected by a context change, with eventType set to PUT or
 * REMOVE to tell an insertion from a removal.
 */
package org.jaltetix.context;

import java.util.EventObject;

/**
 * A ContextEvent
 */
public class ContextEvent extends EventObject {

	public final static int PUT=0;
	public final static int REMOVE=1;

	public String devName;
	public String elementName;
	public int eventType;

	public ContextEvent(Object source, String devName, String elementName, int eventType) {
		
		super(source);
		
		this.devName = devName;
		this.elementName = elementName;
		this.eventType = eventType;
	}

	public String getDeviceName() {
		return devName;
	}

	public String getElementName() {
		return elementName;
	}

	public int getEventType() {
		return eventType;
	}
}
