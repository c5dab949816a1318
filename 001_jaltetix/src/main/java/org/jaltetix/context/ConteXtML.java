package org.jaltetix.context;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This interface is implemented by classes which can be converted
 * to/from ConteXtML.
 */
 
public interface ConteXtML {

	/**
	 * Builds this object's element in doc. fromXML returns true only on success.
	 */
	public Element toXML(Document doc);
	public boolean fromXML(Element e);
}
