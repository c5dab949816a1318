/*
 * Declares the five element operations, each able to throw, keyed by device ID and element name,
 * that ContextService forwards to the local client or local service behind it.
 */
package org.jaltetix.context;

import java.util.Enumeration;

/** Generic Access to any Context Service
 *
 */

public interface ContextServiceIF 
{	
	public void put(ContextElement cE)
				throws Exception;
			
	public ContextElement get(String deviceID, String elName)
				throws Exception;
			
	public ContextElement remove(String deviceID, String elName)
				throws Exception;
			
	public Enumeration getAll(String deviceID, String silName)
				throws Exception;
			
	public Enumeration removeAll(String deviceID, String silName)
				throws Exception;
}
