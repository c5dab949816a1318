package org.jaltetix.store.file;

import java.io.File;

import org.jaltetix.io.LogWriter;
import org.jaltetix.map.MapLayer;

/*
	This class stores information about map layers: it is extended
	by VectorMapStore and RasterMapStore
 */
public class MapLayerStore
{
	//		Identity
	protected MapLayer mapLayer;
	protected String	 baseDir;
	protected String	 extension;
	
	/*
		Constructor
	*/
	public MapLayerStore(MapLayer mapLayer)
	{
		// The field baseDir is replaced by the FieldMap root, for example "/data" becomes
		// "/data/FieldMap". Subclasses set extension after this constructor runs.
		this.mapLayer = mapLayer;
		
		StringBuffer sb = new StringBuffer("");
		baseDir = System.getProperty("baseDir");
		if (baseDir != null && baseDir.length() > 0)
		{
			sb.append(baseDir);
			sb.append(File.separator);
		}			
		sb.append("FieldMap");
		this.baseDir = sb.toString();
		
		extension = "";
	}
	
	/*
		Get directory where map is to be stored
	*/
	protected String getLayerDir()
	{
		StringBuffer sb = new StringBuffer(baseDir);
		sb.append(File.separator);
		sb.append(mapLayer.getMapName());
		return sb.toString();
	}
	
	/*
		Get filename for map
	*/
	protected String getFileName()
	{
		// For example, map "M", layer "L" and extension ".gif" give "/data/FieldMap/M/L.gif".
		StringBuffer sb = new StringBuffer(getLayerDir());
		sb.append(File.separator);
		sb.append(mapLayer.getLayerName());
		sb.append(extension);
		return sb.toString();
	}
	
	/*
		Test to see if directory where map is to be stored
		exists; creates it if this is necessary
	*/	
	protected boolean checkDirs()
	{
		// Returns false only when an exception is thrown.
		boolean success = false;
		try
		{
			File dirFile = new File(getLayerDir());
			if (!dirFile.exists())
				dirFile.mkdirs();
			success = true;
		}
		catch (Exception e)
		{
			LogWriter.write("error", "MapLayerStore.checkDirs: " +
			"Failed to create map layer directory: " +
			getLayerDir());
		}
		return success;
	}
	
}
