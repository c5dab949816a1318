/*
 * Supplies a map layer's raster image from FieldMap/mapName/layerName.gif, loading it through the
 * AWT Toolkit on first request and caching it afterwards.
 */
package org.jaltetix.store.file;

import java.awt.Image;
import java.awt.Toolkit;

import org.jaltetix.io.LogWriter;
import org.jaltetix.map.MapLayer;
import org.jaltetix.map.RasterMapStoreIF;

/*
	This class stores raster Maps
*/
public class RasterMapStore extends MapLayerStore
	implements RasterMapStoreIF
{
	protected Image mapImage;
	
	/*
		Constructor
	*/
	public RasterMapStore(MapLayer mapLayer)
	{
		super(mapLayer);
		
		mapImage = null;
		
		// Set after the superclass constructor so getFileName appends ".gif".
		extension = ".gif";
	}
	
	public Image getRasterMap()
	{
		if (mapImage == null)
		{
			try
			{
				Toolkit toolKit = Toolkit.getDefaultToolkit();
				// Toolkit.getImage loads lazily, so a missing file raises no exception here.
				mapImage = toolKit.getImage(this.getFileName());
			}
			catch (Exception e)
			{
				LogWriter.write("RasterMapStore",e.toString());
			}
		}
		
		return mapImage;
	}
}
