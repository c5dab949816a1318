/*
 * Holds the context service settings as public static fields with built-in defaults, reached
 * through the single instance from getPrefs. setProperties writes them into a Properties object as
 * strings, and getProperties reads them back from the inherited theProps.
 */
package org.jaltetix.context;

import java.util.Properties;

import org.jaltetix.util.Parameters;

/** The Context Preference Class
*/
 
public class ContextPrefs extends Parameters 
{
	public static String 	userName = "";
	public static String 	deviceType = "";
	public static String 	deviceDesc = "";
	public static String 	deviceClass = "";
	public static String 	serviceHost = "127.0.0.1";
	public static int		servicePort = 5555;
	public static String 	serviceURL = "";
	public static int		serviceInterval = 300;
	
	private static ContextPrefs thePrefs = new ContextPrefs();
	
	/* Constructor */

	private ContextPrefs() 
	{
		super("Context");
	}
	
	public static ContextPrefs getPrefs() 
	{
		return thePrefs;
	}
	
	/* Parameters methods */
	
	protected void setProperties(Properties props) 
	{
		props.put("user.name", userName);
		props.put("device.type", deviceType);
		props.put("device.desc", deviceDesc);
		props.put("device.class", deviceClass);
		props.put("service.ip.host", serviceHost);
		// Numbers are stored as decimal text, so port 5555 becomes "5555".
		props.put("service.ip.port", Integer.valueOf(servicePort).toString());
		props.put("service.http.url", serviceURL);
		props.put("service.http.interval", Integer.valueOf(serviceInterval).toString());
	}

	protected void getProperties() 
	{
		// A missing key sets the string field to null, since getProperty returns null for it.
		userName = theProps.getProperty("user.name");
		deviceType = theProps.getProperty("device.type");
		deviceClass = theProps.getProperty("device.class");
		deviceDesc = theProps.getProperty("device.desc");
		serviceHost = theProps.getProperty("service.ip.host");
		serviceURL = theProps.getProperty("service.http.url");
		
		// Port is parsed first, so a bad or missing port leaves both numbers unchanged, while a
		// bad interval still keeps the new port.
		try
		{
			servicePort = Integer.parseInt(theProps.getProperty("service.ip.port"));
			serviceInterval = Integer.parseInt(theProps.getProperty("service.http.interval"));
		}
		catch (NumberFormatException e) {}
	}
}
