/*
 * Describes the running machine: the three-argument constructor gathers the user, host name,
 * address, platform type and description from DeviceDependencies and the OS properties, then sets
 * the ID to the MD5 of getInfo as 32 hex digits. toXML and fromXML copy all nine fields to and
 * from the attributes of a device element, and toString puts ID and user before getInfo and the
 * address after it.
 */
package org.jaltetix.context;

import java.io.Serializable;
import java.net.InetAddress;
import java.security.MessageDigest;

import org.jaltetix.io.LogWriter;
import org.jaltetix.util.DeviceDependencies;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**	Describes a device and derives its ID from an MD5 hash of its details
 *
 */

public class Device implements Serializable, ConteXtML
{

	protected String theID 		= null;
	protected String theUser 	= null;
	protected String theName 	= null;
	protected String ipAddr 	= null;
	protected String theType 	= null;
	protected String theDesc	= null;
	protected String osName;
	protected String osVer;
	protected String osArch;

	/**
	 * Leaves every field null until fromXML fills them.
	 */
	public Device(){}

	public Device(String inName, String inType, String inDesc)
	{
		try
		{
			theUser = System.getProperty("user.name");
			// The system user name wins; inName is used only when that property is missing or
			// empty.
			if ((theUser == null) || (theUser.length() == 0))
				theUser = inName;

			InetAddress thisHost = InetAddress.getLocalHost();
			theName = thisHost.getHostName();
			ipAddr	= thisHost.getHostAddress();
			
			DeviceDependencies 	devDeps = DeviceDependencies.getDeviceDependencies();
			
			theType = devDeps.getDeviceType();
			// Caller text extends the platform values rather than replacing them: type T with
			// inType laptop becomes "T laptop", description D with inDesc spare becomes "D
			// (spare)".
			if ((inType != null) && (inType.length() > 0))
				theType += " "+inType;
			
			theDesc = devDeps.getDeviceDesc();
			if ((inDesc != null) && (inDesc.length() > 0))
				theDesc += " ("+inDesc+")";
				
			osName	= System.getProperty("os.name", "");
			osVer	= System.getProperty("os.version", "");
			osArch	= System.getProperty("os.arch", "");
			
			MessageDigest digest = null;

			digest = MessageDigest.getInstance("MD5");
			// The hash covers getInfo, which leaves out user and address, so the same host name,
			// type, description and OS details give the same ID for any user or IP.
			digest.update(getInfo().getBytes());

			byte[] md5Bytes = digest.digest();
			StringBuffer md5Hex = new StringBuffer(33);

			for (int i = 0; i < 16; i++) 
			{
				// toHexString drops leading zeros, so bytes below 0x10 get a '0' first: 0x0a gives
				// "0a" and 0xff gives "ff", keeping two digits per byte.
				if ((md5Bytes[i]&0xf0) == 0) 
					md5Hex.append('0');
				md5Hex.append(Integer.toHexString(md5Bytes[i]&0xff));
			}

			theID = md5Hex.toString();
		}	
		catch (Exception e)
		{
			// Any failure, such as an unresolvable host or missing MD5, is logged and leaves
			// fields not yet set, including the ID, null.
			LogWriter.write( "Device", "failed to initialise: "+e.toString()); 
		}
	}
	
	public String getID()
	{
		return theID;
	}
	
	public String getUser()
	{
		return theUser;
	}
	
	public String getName()
	{
		return theName;
	}
	
	public String getType()
	{
		return theType;
	}
	
	public String getDesc()
	{
		return theDesc;
	}
		
	public String getOS()
	{
		return osName;
	}
		
	public String getOSVer()
	{
		return osVer;
	}
		
	public String getOSArch()
	{
		return osArch;
	}
	
	public String getAddr()
	{
		return ipAddr;
	}

	public Element toXML(Document theDocument)
	{
		Element devEl = theDocument.createElement("device");
		
		devEl.setAttribute("id", theID);
		devEl.setAttribute("user", theUser);
		devEl.setAttribute("name", theName);
		devEl.setAttribute("type", theType);
		devEl.setAttribute("desc", theDesc);
		devEl.setAttribute("os", osName);
		devEl.setAttribute("ver", osVer);
		devEl.setAttribute("arch", osArch);
		devEl.setAttribute("addr", ipAddr);
		
		return devEl;
	}
	
	public boolean fromXML(Element element)
	{
		boolean result = false;

		// Returns false and changes nothing unless the tag is device; an absent attribute reads as
		// an empty string.
		if ((element != null) && (element.getTagName().equals("device")))
		{
			result = true;

			theID = element.getAttribute("id");
			theUser = element.getAttribute("user");
			theName = element.getAttribute("name");
			theType = element.getAttribute("type");
			theDesc = element.getAttribute("desc");
			osName = element.getAttribute("os");
			osVer = element.getAttribute("ver");
			osArch = element.getAttribute("arch");
			ipAddr = element.getAttribute("addr");
		}
		
		return result;
	}
	
	public String getInfo()
	{
		StringBuffer sBuf = new StringBuffer(256);
		
		sBuf.append(theName);
		sBuf.append(", ");
		sBuf.append(theType);
		sBuf.append(", ");
		sBuf.append(theDesc);
		sBuf.append(", ");
		sBuf.append(osName);
		sBuf.append(", ");
		sBuf.append(osVer);
		sBuf.append(", ");
		sBuf.append(osArch);

		return sBuf.toString();
	}
	
	public String toString()
	{
		StringBuffer sBuf = new StringBuffer(256);
		
		sBuf.append(theID);
		sBuf.append(", ");
		sBuf.append(theUser);
		sBuf.append(", ");
		sBuf.append(getInfo());
		sBuf.append(", ");
		sBuf.append(ipAddr);

		return sBuf.toString();
	}
}
