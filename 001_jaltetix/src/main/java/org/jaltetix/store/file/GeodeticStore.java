package org.jaltetix.store.file;

import java.io.File;

/*
	Provides access to arbitrary data files in the Geo
	directory.
*/
public class GeodeticStore extends DataFile
{
	public static final String GEO_DIR = "Geo";
	
	/**
	 * The base path is passed as null and fileName is set here, so open() must come after it. The
	 * path is [baseDir/]Geo/<filename>.
	 */
	protected GeodeticStore(String filename)
	{
		super(null);
		
		StringBuffer sb = new StringBuffer();
		
		// Insert base directory
		String baseDir = System.getProperty("baseDir");
		if (baseDir == null)
			baseDir = "";
		if (baseDir.length() > 0)
		{
			sb.append(baseDir);
			sb.append(File.separator);
		}
		sb.append(GeodeticStore.GEO_DIR);
		
		sb.append(File.separator);
		sb.append(filename);
		
		this.fileName = sb.toString();
		
		this.open();
	}
}
