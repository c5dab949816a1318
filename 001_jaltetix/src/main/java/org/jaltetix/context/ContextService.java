/*
 * Fronts a context store for the application: put and the get, remove, getAll and removeAll calls
 * go to a ContextCache and to theService, which initService makes a LocalClient on the configured
 * host and port or, if that fails, a LocalService on the port. A service call that throws triggers
 * initService and one retry, and a second failure propagates to the caller. Changes are reported
 * to registered ContextListeners. The single instance is built at class load, where it registers
 * this machine's Device, and a RemoteClient can run on top of a LocalService.
 */
package org.jaltetix.context;

import java.util.Enumeration;
import java.util.Vector;

import org.jaltetix.io.LogWriter;
import org.jaltetix.util.DeviceDependencies;

/** Manages the interface between an application and the deployed Context Service
 *
 */
 
public class ContextService implements ContextServiceIF
{
	private static ContextServiceIF 	theService 	= null;
	private static RemoteClient			remoteService = null;
	private static ContextCache			theCache 	= null;
	private static ContextPrefs			thePrefs	= null;
	private static Vector				theListeners = null;
	private static Device				theDevice 	= null;
	/**
	 * Declared after the other static fields so their null initialisers run before this
	 * constructor fills them; placed first, those initialisers would run afterwards and wipe what
	 * the constructor set.
	 */
	private static ContextService		theManager	= new ContextService();

// Constructors	------------------------------------------------------------------------------
	
	private ContextService()
	{
		try
		{
			DeviceDependencies	deviceDep;
			String				deviceInfo;

			thePrefs = ContextPrefs.getPrefs();
			deviceInfo = thePrefs.deviceClass;
			if ((deviceInfo != null) && (deviceInfo.length() != 0))
				deviceDep = (DeviceDependencies)Class.forName(deviceInfo).newInstance();
			else
				deviceDep = DeviceDependencies.getDeviceDependencies();
			
			// The service and cache must exist before the device element is put below; any failure
			// is logged and leaves the manager partly set up.
			initService();

			theDevice = new Device(thePrefs.userName, thePrefs.deviceType, thePrefs.deviceDesc);
			put(new ContextElement("device", theDevice, true));
		}
		catch (Exception e)
		{
			LogWriter.write( "ContextService", "failed to initialise: "+e.toString()); 
		}
	}
	
	protected void initService()
		throws Exception
	{
		// Shutdown and cleanup if needed
		
		if (theService != null)
		{
			// Only a LocalService is stopped, along with any remote client built on it; a
			// LocalClient is just dropped.
			if (theService instanceof LocalService)
			{
				((LocalService) theService).stop();
				
				if (remoteService != null)
				{
					remoteService.stop();
					remoteService = null;
				}
			}
			theService = null;
		}
		
		// Connecting as a client is tried first so a server already on the port is shared; any
		// exception falls back to starting one here on the same port.
		try
		{
			// if a ContextServer exists try to connect as a 'local' client

			theService = new LocalClient(thePrefs.serviceHost, thePrefs.servicePort);
			LogWriter.write("ContextService", "LocalClient started");
		}
		catch (Exception e)
		{
			// else instantiate one locally

			theService = new LocalService(thePrefs.servicePort);
			LogWriter.write("ContextService", "LocalService started");
		}
		
		// On a restart the cache is replayed into the new service so it again holds what was put
		// earlier; on the first call the cache is created empty.
		if (theCache != null)
		{
			// Push any info we have in the cache to context service
			
			Enumeration elements = theCache.getAll(null, null);
			while (elements.hasMoreElements())
			{
				theService.put((ContextElement)elements.nextElement());
			}
		}
		else
			theCache = new ContextCache();
	}
	
	public static ContextService getService()
	{
		return theManager;
	}
	
	public static boolean canRemote()
	{
		boolean result = false;
		
		if ((theService != null) && (theService instanceof LocalService))
			result = true;
		
		return result;
	}
	
	public static boolean startRemote()
	{
		boolean result = false;

		// Returns false when a client already exists or the service is not local; a constructor or
		// start failure is logged and also returns false.
		if ((canRemote()) && (remoteService == null))
		{
			try
			{
				remoteService = new RemoteClient(thePrefs.serviceURL, thePrefs.serviceInterval, theService);
				remoteService.start();
				LogWriter.write("ContextService", "RemoteClient started");
				result = true;
			}
			catch (Exception e)
			{
				LogWriter.write("ContextService", "RemoteClient failed to start "+e.getMessage());
			}
		}
		
		return result;
	}
	
	public static boolean remoteActive()
	{
		boolean result = false;

		if (remoteService != null)
		{
			result = remoteService.isActive();
		}
		
		return result;
	}
	
	public static boolean stopRemote()
	{
		boolean result = false;
		
		// With no client this returns false; otherwise the client is stopped and dropped so
		// startRemote can create a new one.
		if (remoteService != null)
		{
			remoteService.stop();
			remoteService = null;
			result = true;
		}

		return result;
	}
	
	public static Device getDevice()
	{
		return theDevice;
	}
	
	// Simple synchronous interface for 'context' access

	public synchronized void put(ContextElement element)
			throws Exception
	{
		// The cache is written first, so the element stays cached even if both service attempts
		// fail and the exception propagates; listeners hear of it only after the service write
		// succeeds.
		theCache.put(element);
		if (theService != null)
		{
			try { theService.put(element); }
			catch (Exception e) 
			{
				initService();
				theService.put(element); 
			}
		}

		// Notify any listeners (element added)
		
		notifyListeners(element.getDevice(), element.getName(), ContextEvent.PUT);
	}

	public ContextElement get(String elementName)
			throws Exception
	{
		ContextElement element = null;

		if (elementName != null)
		{
			// Looks up this device's element by its ID; a cache miss falls back to the service,
			// whose answer is returned without being cached.
			element = theCache.get(theDevice.getID(), elementName);
			if ((element == null) && (theService != null))
			{
				try { element = theService.get(theDevice.getID(), elementName); }
				catch (Exception e) 
				{ 
					initService();
					element = theService.get(theDevice.getID(), elementName); 
				}
			}
		}
		
		return element;
	}
	
	public ContextElement remove(String elementName)
			throws Exception
	{
		ContextElement element = null;

		if (elementName != null)
		{
			// The service is asked to remove after a cache hit too; the cached element is returned
			// when the service no longer holds it.
			ContextElement cached = theCache.remove(theDevice.getID(), elementName);
			if (theService != null)
			{
				try { element = theService.remove(theDevice.getID(), elementName); }
				catch (Exception e) 
				{ 
					initService();
					element = theService.remove(theDevice.getID(), elementName);
				}
			}
			if (element == null)
				element = cached;
		}
		
		// Notify any listeners (element removed)
		
		if (element != null)
			notifyListeners(element.getDevice(), element.getName(), ContextEvent.REMOVE);
		
		return element;
	}
	
	public ContextElement get(String deviceID, String elementName)
			throws Exception
	{
		ContextElement element = null;

		// A null device ID or name returns null without touching cache or service.
		if ((deviceID != null) && (elementName != null))
		{
			element = theCache.get(deviceID, elementName);
			if ((element == null) && (theService != null))
			{
				try { element = theService.get(deviceID, elementName); }
				catch (Exception e) 
				{
					initService();
					element = theService.get(deviceID, elementName);
				}
			}
		}
		
		return element;
	}
	
	public ContextElement remove(String deviceID, String elementName)
			throws Exception
	{
		ContextElement element = null;

		if ((deviceID != null) && (elementName != null))
		{
			ContextElement cached = theCache.remove(deviceID, elementName);
			if (theService != null)
			{
				try { element = theService.remove(deviceID, elementName); }
				catch (Exception e) 
				{ 
					initService();
					element = theService.remove(deviceID, elementName); 
				}
			}
			if (element == null)
				element = cached;
		}

		// Notify any listeners (element removed)
		
		if (element != null)
			notifyListeners(element.getDevice(), element.getName(), ContextEvent.REMOVE);
		
		return element;
	}

	// Synchronous interface for mass access of 'context'
	
	public synchronized Enumeration getAll(String elName)
			throws Exception
	{
		return getAll(theDevice.getID(), elName);
	}

	public synchronized Enumeration getAll(String deviceID, String elName)
			throws Exception
	{
		Enumeration elements = theCache.getAll(deviceID, elName);
		
		// The service is only asked when the cache has no match, so any cache match hides elements
		// that only the service holds.
		if ((!elements.hasMoreElements()) && (theService != null))
		{
			try { elements = theService.getAll(deviceID, elName); }
			catch (Exception e) 
			{ 
				initService();
				elements = theService.getAll(deviceID, elName); 
			}
		}

		return elements;
	}
	
	public synchronized Enumeration removeAll(String elName)
			throws Exception
	{
		return removeAll(theDevice.getID(), elName);
	}

	public synchronized Enumeration removeAll(String deviceID, String elName)
			throws Exception
	{
		Enumeration elements = theCache.removeAll(deviceID, elName);
		Enumeration served = null;
		
		if (theService != null)
		{
			// When the service removed elements, its result replaces the cache's enumeration.
			try { served = theService.removeAll(deviceID, elName); }
			catch (Exception e) 
			{ 
				initService();
				served = theService.removeAll(deviceID, elName);
			}
			if (served.hasMoreElements())
				elements = served;
		}

		// Notify listeners (1: element removed)
		
		if (elements != null)
		{
			// Notifying walks the enumeration, so the removed elements are kept for the caller.
			Vector removed = new Vector();
			// Each removed element gets one REMOVE event, so three matches give three events
			// before the copy is handed back.
			while (elements.hasMoreElements())
			{
				ContextElement element = (ContextElement)elements.nextElement();
				removed.addElement(element);
				notifyListeners(element.getDevice(), element.getName(), ContextEvent.REMOVE);
			}
			elements = removed.elements();
		}

		return elements;
	}
	
	public void registerTracker(String user, String device)
	{
		
	}
	
	public void deregisterTracker(String user)
	{
		
	}
	
	// Event Notification
	
	public synchronized void addListener(ContextListener cl)
	{
		// The list is created on the first add; a listener added twice is notified twice.
		if (theListeners == null)
		{
			theListeners = new Vector();
		}

		theListeners.addElement(cl);
	}

	public synchronized void removeListener(ContextListener cl)
	{
		if (theListeners != null)
			theListeners.removeElement(cl);
	}
	
	protected void notifyListeners(String theDeviceID, String theKey, int theEvent)
	{
		if (theListeners != null)
		{
			Enumeration listeners = theListeners.elements();
			
			if (listeners != null)
			{
				// One event, with this manager as source, is shared by every listener; listeners
				// run on the caller's thread, inside the lock when called from put or removeAll.
				ContextEvent ce = new ContextEvent(this, theDeviceID, theKey, theEvent);
				
				while (listeners.hasMoreElements())
				{
					((ContextListener)listeners.nextElement()).contextEvent(ce);
				}
			}
		}
		
	}
}
