/*
 * Reads and writes one named set of program properties as the file [baseDir/]propName.properties.
 * Any failure while reading or writing is swallowed.
 */
package org.jaltetix.store.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

import org.jaltetix.store.PropertiesStore;

/*
	This is a simple class for storing program properties in the base
	directory - uses java.io.
*/
public class PropertiesFile extends PropertiesStore
{
	public PropertiesFile(String propName)
	{
		super(propName);
	}
	
	//	Asserts the platform-dependent location of the property file
	protected String getFilename()
	{
		String retval = null;
		try
		{
			StringBuffer sb = new StringBuffer();
			
			String	baseDir = System.getProperty("baseDir");
			if (baseDir != null && baseDir.length() > 0)
			{
				sb.append(baseDir);
				sb.append(File.separator);
			}			
			// For example, propName "app" with baseDir "/data" gives "/data/app.properties".
			sb.append(propName);
			sb.append(".properties");
			retval = sb.toString();
		}
		catch (Exception e)
		{
			retval = null;
		}
		
		return retval;
	}
	
	//	Returns a properties object
	public Properties loadProperties(Properties defs)
	{
		// The defaults act as fallbacks, so a missing file still yields an object that answers
		// from defs.
		Properties props = new Properties(defs);
		FileInputStream fis = null;
		try
		{
			fis = new FileInputStream(getFilename());
			props.load(fis);
			fis.close();
		}
		catch (Exception e)
		{
			// The stream is closed only if it was opened before the failure.
			if (fis != null)
			{
				try { fis.close(); } catch (IOException e2) {}
				fis = null;
			}
		}
		return props;
	}
	
	public void saveProperties(Properties props)
	{
		FileOutputStream fos = null;
		try
		{
			fos = new FileOutputStream(getFilename());
			props.save(fos,propName + " properties");
			fos.close();
		}
		catch (Exception e)
		{
			if (fos != null)
			{
				try { fos.close(); } catch (Exception e2) {}
				fos = null;
			}
		}
	}
}
