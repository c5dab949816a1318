package org.jaltetix.context;

import java.io.Serializable;
import java.util.Date;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A ContextElement is an object with the state representing information
 * about an entity.
 * This class is serializable and implements ConteXtML.
 * These two features make it easy to send a ContextElement via XML.
 * 
 * A ContextElement is unique by devName-elementName.
 */
public class ContextElement implements Serializable, ConteXtML {

	/**
	 * Device ID plus element name identifies an element and forms its cache key.
	 */
	private String devID = null;
	private String elName = null;
	private long elTimestamp = 0;
	private Object elObject = null;
	private boolean elPublic = false;

	public ContextElement() { }


	public ContextElement(String name, Object elObject) {
		this(null, name, elObject, -1, false);
	}


	public ContextElement(String name, Object elObject, boolean makeItPublic) {
		this(null, name, elObject, -1, makeItPublic);
	}


	public ContextElement(String devID, String name, Object elObject, long timestamp, boolean makeItPublic) {

		// A null device means the element belongs to this device.
		if (devID == null) {
			String s = ContextService.getDevice().getID();
			this.devID = new String(s);
		}
		else this.devID = new String(devID);

		this.elName = new String(name);

		// A negative timestamp means "now", in milliseconds.
		if (timestamp < 0)
			this.elTimestamp = (new Date()).getTime();
		else this.elTimestamp = timestamp;

		// Shared, not copied, so later changes to the object are visible through this element.
		this.elObject = elObject; // not cloned to save space

		elPublic = makeItPublic;
	}


	
	public String getDevice() {
		// Returns "" instead of null, since the no-argument constructor leaves the fields unset.
		return (devID == null) ? ("") : (devID);
	}
	
	public String getName() {
		return (elName == null) ? ("") : (elName);
	}

	public String getType() {

		if (elObject == null)
			return null;
		else return elObject.getClass().getName();
	}

	public long getTimestamp() {
		return elTimestamp;
	}

	public Object getObject() {
		return elObject;
	}

	public boolean isPublic () {
		return elPublic;
	}

	public boolean isLocal () {

		boolean local = false;

		if (devID != null) {
			String myID = ContextService.getDevice().getID();
			local = devID.equals(myID);
		}

		return local;
	}



	/**
	 * Get the element's age base on timestamp.
	 * @return  Age in milliseconds
	 */
	public long getAge() {
		
		long now = (new Date()).getTime();
		// Negative if the timestamp lies in the future, for example one set from another clock.
		return (now - elTimestamp);
	}

	/**
	 * toString
	 * @return  ContextElement string
	 */
	public String toString() {

			StringBuffer buf = new StringBuffer(128);
			buf.append(devID);
			buf.append(" ");
			buf.append(elName);
			buf.append(" ");
			buf.append(getType());
			buf.append(" ");
			// Requires a non-null object.
			buf.append(elObject.toString());
			
			return buf.toString();
	}

	/**
	 * Represent as XML.
	 * @param doc  DOM document
	 * @return  Element object subtree
	 */
	public Element toXML(Document doc) {

		Element el = doc.createElement("contextElement");
		
		Node nd = null;
		el.setAttribute("dev", devID);
		el.setAttribute("name", elName);
		el.setAttribute("t", String.valueOf(elTimestamp));
		
		// add object as pure text or as a ConteXtElement
		if (elObject instanceof ConteXtML) {
			el.setAttribute("type", getType());
			nd = ((ConteXtML) elObject).toXML(doc);
		}
		else if (elObject != null) {
			nd = doc.createTextNode(elObject.toString());
		}

		if (nd != null)
			el.appendChild(nd);
		
		return el;
	}

	/**
	 * Read  XML.
	 * @param el  starting element
	 * @return  true for success
	 */
	public boolean fromXML(Element el) {

	    boolean success = false;
	
		// use a temporary object so
		// only replace the existing one if everything is ok
		Object tmpObject = null;

		// Device, name and timestamp are overwritten even when this returns false. Only the object
		// is replaced on success.
		if (el != null && el.getTagName().equals("contextElement")) {
			
			devID = el.getAttribute("dev");
			elName = el.getAttribute("name");

			try {
				// A missing or malformed "t" keeps the previous timestamp.
				elTimestamp = Long.parseLong(el.getAttribute("t"));
			}
			catch (Exception e) { }
			
			String ceClass = el.getAttribute("type");
			
			// get anything in there, text split over several nodes joined into one
			el.normalize();
			Node nd = el.getFirstChild();
			if (nd != null) {

				// A missing "type" reads as "". The named class must implement ConteXtML and offer
				// a public no-argument constructor.
				if (ceClass.length() > 0 && nd.getNodeType() == Node.ELEMENT_NODE) {
					try {
						Class cls = Class.forName(ceClass, false, ContextElement.class.getClassLoader());
						if (ConteXtML.class.isAssignableFrom(cls)) {
					   		tmpObject = cls.newInstance();
				   			if (tmpObject instanceof ConteXtML) {
				    			ConteXtML cml = (ConteXtML) tmpObject;
								if (cml.fromXML((Element) nd)) {
									elObject = tmpObject;
				    				success = true;
								}
				   			}
						}
					}
					catch (Exception e) { }
				}
				else if (nd.getNodeType() == Node.TEXT_NODE) {
					elObject = new String(nd.getNodeValue());
					success = true;
				}
			}
		}
		
		return success;
	}

}
