package org.jaltetix.store.file;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.jaltetix.map.MapConst;
import org.jaltetix.map.MapLayer;
import org.jaltetix.map.MapStoreIF;
import org.jaltetix.map.NoteMapLayer;
import org.jaltetix.map.RasterMapLayer;
import org.jaltetix.map.RasterMapStoreIF;
import org.jaltetix.map.VectorMapLayer;
import org.jaltetix.map.VectorMapStoreIF;
import org.jaltetix.spatial.IBox;

/*
	This class reads/records information about field maps.
	It does not use an index to access the records
 */
public class MapStore extends DataFile implements MapStoreIF
{
	/**
	 * Record layout: 0 map, 1 layer, 2 type char, 3 SRS, 4 zone ("-" for none), 5-8 bbox
	 * minX/minY/maxX/maxY, 9 colour (V) or width (R), 10 height (R) else 0, 11-12 x/y offset, 13
	 * description ("-" if empty).
	 */
	private static final int N_FIELDS = 14;
	
	//	Container
	private Hashtable vectorMapStores;
	private Hashtable rasterMapStores;
	
	/*
		Constructor
	*/
	public MapStore()
	{
		super(null);
		
		StringBuffer sb = new StringBuffer("");
		
		String baseDir = System.getProperty("baseDir");
		if (baseDir != null && baseDir.length() > 0)
		{
			sb.append(baseDir);
			sb.append(File.separator);
		}
		
		sb.append("FieldMap");
		sb.append(File.separator);
		sb.append("mcfeMapStore");
		
		this.fileName = sb.toString() + ".map";
		this.tmpName  = sb.toString() + ".tmp";
		
		vectorMapStores = new Hashtable();
		rasterMapStores = new Hashtable();
	}
	
	/*
		Return a unique set of map names
	*/
	public synchronized Enumeration getMapNames()
	{
		Vector names = new Vector();
		
		// The first getMapLayer call passes reset=true to start at the first record. Later calls
		// continue from the current record.
		open(); // Starts at top of file
		
		String newName;
		MapLayer theMap = this.getMapLayer((String)null, '*', true);
		while( theMap != null )
		{
			boolean unique = true;
			newName = theMap.getMapName();
			// Linear search keeps each name once, in order of first appearance.
			for (int i=0; i<names.size(); i++)
			{
				if (newName.equals((String)names.elementAt(i)))
				{
					unique = false;
					break;
				}
			}
			
			if (unique)
				names.addElement(newName);
			
			theMap = this.getMapLayer((String)null, '*', false);
		}
		
		close();
		
		return names.elements();
	}
	
	/*
		Return an enumeration of layer names for a given map
	*/
	public synchronized Enumeration getLayerNames(String theMapName)
	{
		Vector layers = new Vector();
		
		if (theMapName != null)
		{
			open();
			
			MapLayer theMap = this.getMapLayer(theMapName, '*', true);
			while( theMap != null )
			{
				layers.addElement(theMap.getLayerName());
				theMap = this.getMapLayer(theMapName, '*', false);
			}
			
			close();
		}
		
		return layers.elements();
	}
	
	/*
		Return an enumeration of map layers for a given map
	*/
	public synchronized Enumeration getMapLayers(String theMapName)
	{
		Vector layers = new Vector();
		if (theMapName != null)
		{
			open();
			
			MapLayer theLayer = this.getMapLayer(theMapName, '*', true);
			while( theLayer != null )
			{
				layers.addElement(theLayer);
				theLayer = this.getMapLayer(theMapName, '*', false);
			}
			
			close();
		}
		
		return layers.elements();
	}
	
	/*
		Return a MapLayer object given a map name (can be null),
		and a map type (can be '*' if all map types are acceptable)
	*/
	private MapLayer getMapLayer(String theMapName, char theMapType, boolean reset)
	{
		MapLayer theLayer = null;
		// Skips records that do not have exactly N_FIELDS fields, do not match the filters, or
		// have a type other than V, R or N. Returns null only at the end of the file. reset
		// applies only to the first getRecord call.
		while( theLayer == null )
		{
			Object[] record = this.getRecord(reset);
			reset = false;
			if (record != null)
			{
				// Process map layer record: note that not all fields apply
				// to a Map Layer, so the defaults are returned for
				// some field values
				if (record.length == N_FIELDS)
				{
					String mapName       = (String)record[0];
					String layerName     = (String)record[1];
					// The type field must be non-empty, because only its first character is used.
					char 	 type          = ((String)record[2]).charAt(0);
					String srsName       = (String)record[3];
					String zoneName      = (String)record[4];
					// Numeric fields are parsed with 0 passed as the default value.
					int		 minX          = stringToInt((String)record[5],0);
					int		 minY          = stringToInt((String)record[6],0);
					int		 maxX          = stringToInt((String)record[7],0);
					int    	 maxY          = stringToInt((String)record[8],0);
					int		 colourOrWidth = stringToInt((String)record[9],0);
					int		 heightOrZero  = stringToInt((String)record[10],0);
					int		 xoffset       = stringToInt((String)record[11],0);
					int		 yoffset       = stringToInt((String)record[12],0);
					String description = (String)record[13];
						
					if ((theMapName == null || mapName.equals(theMapName)) &&
						(theMapType == MapConst.ANY_MAP_LAYER || type == theMapType))
					{
						if (type == MapConst.VECTOR_MAP_LAYER)
						{
							theLayer = new VectorMapLayer(mapName, layerName);
							((VectorMapLayer)theLayer).setColour(colourOrWidth);
						}
						else if (type == MapConst.RASTER_MAP_LAYER)
							theLayer = new RasterMapLayer(mapName, layerName, colourOrWidth, heightOrZero);
						else if (type == MapConst.NOTE_MAP_LAYER)
							theLayer = new NoteMapLayer(mapName, layerName);
						
						if (theLayer != null)
						{
							theLayer.setSRS(srsName);
							// "-" is the placeholder store() writes for a missing zone, so it is
							// mapped back to no zone.
							if (zoneName != null && !zoneName.equals("-"))
								theLayer.setZone(zoneName);
							theLayer.setBox(new IBox(minX, minY, maxX, maxY));
							theLayer.setDescription(description);
							theLayer.setXOffset(xoffset);
							theLayer.setYOffset(yoffset);
						}
					}
				}
			}
			else
				break;
		}
		return theLayer;
	}
	
	/*
		Add a new map layer to the store
	*/
	public synchronized void store(MapLayer theLayer)
	{
		if (theLayer != null)
		{
			Object[] fields = new Object[N_FIELDS];
			
			// Map Name
			fields[0] = theLayer.getMapName();
			// Layer Name
			fields[1] = theLayer.getLayerName();
			// Layer type
			fields[2] = String.valueOf(theLayer.getType());
			// SRS name
			fields[3] = theLayer.getSRSName();
			// Zone name: must not be null
			String zoneName = theLayer.getZone();
			// A null or empty zone or description is written as "-" so that every field has a
			// value.
			if (zoneName == null)
				zoneName = "-";
			else if (zoneName.length() == 0)
				zoneName = "-";
			fields[4] = zoneName;
			// Min/max X/Y
			IBox bbox = theLayer.ibBox();
			fields[5] = String.valueOf(bbox.minX);
			fields[6] = String.valueOf(bbox.minY);
			fields[7] = String.valueOf(bbox.maxX);
			fields[8] = String.valueOf(bbox.maxY);
			// Type-specific fields
			if (theLayer instanceof VectorMapLayer)
			{
				// Vector layers store their colour in field 9 and 0 in field 10. Raster layers
				// store width and height there.
				fields[9]  = String.valueOf(((VectorMapLayer)theLayer).getColourAsInt());
				fields[10] = "0";
			}
			else if (theLayer instanceof RasterMapLayer)
			{
				fields[9]  = String.valueOf(((RasterMapLayer)theLayer).getWidth());
				fields[10] = String.valueOf(((RasterMapLayer)theLayer).getHeight());
			}
			else if (theLayer instanceof NoteMapLayer)
			{
				fields[9]  = "0";
				fields[10] = "0";
			}
			// X/Y offset
			fields[11] = String.valueOf(theLayer.getXOffset());
			fields[12] = String.valueOf(theLayer.getYOffset());
			// Description: must not be null
			String description = theLayer.getDescription();
			if (description == null)
				description = "-";
			else if (description.length() == 0)
				description = "-";
			fields[13] = description;
			
			// Write record to store
			store(fields);
		}
	}
	
	public synchronized VectorMapStoreIF getVectorMapStore(VectorMapLayer theMapLayer)
	{
		VectorMapStoreIF theStore = null;
		try
		{
			// Look for store by map and layer name
			String layerName = theMapLayer.getMapName() + File.separator + theMapLayer.getLayerName();
			// Any exception, such as a null layer, returns null.
			theStore = (VectorMapStoreIF)vectorMapStores.get(layerName);
			// If none, create and store it
			if (theStore == null)
			{
				theStore = new VectorMapStore(theMapLayer);
				vectorMapStores.put(layerName, theStore);
			}
		}
		catch (Exception e2)
		{
			theStore = null;
		}
		return theStore;
	}
	
	public synchronized RasterMapStoreIF getRasterMapStore(RasterMapLayer theMapLayer)
	{
		RasterMapStoreIF theStore = null;
		try
		{
			// Look for store by map and layer name
			String layerName = theMapLayer.getMapName() + File.separator + theMapLayer.getLayerName();
			// Any exception returns null.
			theStore = (RasterMapStoreIF)rasterMapStores.get(layerName);
			// If none, create and store it
			if (theStore == null)
			{
				theStore = new RasterMapStore(theMapLayer);
				rasterMapStores.put(layerName, theStore);
			}
		}
		catch (Exception e2)
		{
			theStore = null;
		}
		return theStore;
	}
	
	protected boolean recordsEqual(Object[] record1, Object[] record2)
	{
		boolean equal = false;
		// Records match on map name, layer name and type only. A null in any of these fields makes
		// them unequal.
		if (record1.length == N_FIELDS && record2.length == N_FIELDS)
		{
			if (record1[0] != null && record2[0] != null &&
				record1[1] != null && record2[1] != null &&
				record1[2] != null && record2[2] != null)
			{
				if (((String)record1[1]).equals((String)record2[1]) &&
					((String)record1[2]).equals((String)record2[2])   &&
					((String)record1[0]).equals((String)record2[0]))
				{
					equal = true;
				}
			}
		}
		return equal;
	}
}
