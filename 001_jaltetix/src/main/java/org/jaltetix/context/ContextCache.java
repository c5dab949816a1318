/*
 * Stores context elements in one static Hashtable keyed by device and element name. get and remove
 * use the exact key; getAll treats a null device or name as a wildcard, and removeAll deletes
 * whatever getAll matched and returns those elements.
 */
package org.jaltetix.context;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * ContextCache implements a cache of context elements.
 */
public class ContextCache implements ContextServiceIF {

	/**
	 * Static, so all caches share one table, which a new cache keeps.
	 */
	private static Hashtable theCache = new Hashtable(10);

	public ContextCache() {
	}

	/**
	 * Builds a "device.name" key; device phone1 and name gps give phone1.gps.
	 */
	private static String getKey(String dev, String name) {

		StringBuffer buf = new StringBuffer(dev.length() + name.length() + 2);
		buf.append(dev);
		buf.append('.');
		buf.append(name);
		return buf.toString();
	}



	/**
	 * getDevice and getName return an empty string for null fields, so the key is always built; a
	 * second element with the same pair replaces the first.
	 */
	public void put(ContextElement ce) {

		String key = getKey(ce.getDevice(), ce.getName());
		theCache.put(key, ce);
	}

	public ContextElement get(String devID, String name) {

		ContextElement ce = null;

		if (devID != null && name != null) {

			String key = getKey(devID, name);
			ce = (ContextElement) theCache.get(key);
		}

		return ce;
	}

	public ContextElement remove(String devID, String name) {

		ContextElement ce = null;

		if (devID != null && name != null) {

			String key = getKey(devID, name);
			ce = (ContextElement) theCache.remove(key);
		}

		return ce;
	}


	public Enumeration getAll(String devID, String name) {

		Enumeration ceList = null;

		// With both parts given, at most one element can match, so the exact key is used.
		if (devID != null && name != null) {

			Vector v = new Vector();
			ContextElement ce = (ContextElement) theCache.get(getKey(devID, name));
			if (ce != null)
				v.addElement(ce);
			ceList = v.elements();
		}
		else {
			ceList = theCache.elements();

			// Both null returns every entry; with one null, entries are filtered on the other
			// part.
			if (devID != null || name != null) {

				Vector v = new Vector();
				while (ceList.hasMoreElements()) {

					ContextElement ce = (ContextElement) ceList.nextElement();
					if (devID == null) {
						if (name.equals(ce.getName()))
							v.addElement(ce);
					}
					else {
						if (devID.equals(ce.getDevice()))
							v.addElement(ce);
					}
				}
				ceList = v.elements();
			}
		}

		return ceList;
	}


	public Enumeration removeAll(String devID, String name) throws Exception {

		Enumeration ceList = getAll(devID, name);
		Vector removed = new Vector();

		while (ceList.hasMoreElements()) {

			ContextElement ce = (ContextElement) ceList.nextElement();
			theCache.remove(getKey(ce.getDevice(), ce.getName()));
			removed.addElement(ce);
		}

		return removed.elements();
	}



}
