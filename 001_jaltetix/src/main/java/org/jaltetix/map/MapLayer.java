package org.jaltetix.map;

import org.jaltetix.spatial.Box;
import org.jaltetix.spatial.IBox;
import org.jaltetix.spatial.ProjectedReferenceSystem;
import org.jaltetix.spatial.SRSFactory;
import org.jaltetix.spatial.SpatialReferenceSystem;

/**
 * Base description of one layer of a named map: names, bounding box, spatial reference system and
 * integer offsets.
 */
public class MapLayer
{
  public String mapName;
  public String layerName;
  public String description;
  public IBox   boundingBox;
  public SpatialReferenceSystem srs;
  public int    xOffset;
  public int    yOffset;

  public MapLayer(String mapName, String layerName)
  {
    // Map layer name.
    this.mapName   = mapName;
    this.layerName = layerName;

    // Description for display.
    description = "";

    // Bounding box of data.
    boundingBox = null;

    // Starts with the factory's default system and no bounding box.
    srs = SRSFactory.getSRS();
    
    xOffset = 0;
    yOffset = 0;
  }

  public String getMapName()
  {
    return mapName;
  }

  public String getLayerName()
  {
    return layerName;
  }

  public char getType()
  {
    return MapConst.ANY_MAP_LAYER;
  }

  public SpatialReferenceSystem getSRS()
  {
    return srs;
  }

  public String getSRSName()
  {
    return srs.getName();
  }

  public String getZone()
  {
    String zone = "";

    // Only projected systems have zones; any other system gives an empty string.
    if (srs instanceof ProjectedReferenceSystem)
    {
      ProjectedReferenceSystem projSys = (ProjectedReferenceSystem)srs;

      zone = projSys.getCurrentZone();
    }

    return zone;
  }
  
  public int getXOffset()
  {
    return xOffset;  
  }

  public int getYOffset()
  {
    return yOffset;  
  }
  
  /**
   * Returns null until setBox has been called. The integer corners are widened to float.
   */
  public Box bBox()
  {
    Box box = null;
    
    if (boundingBox != null)
    {
      box = new Box((float)boundingBox.minX,(float)boundingBox.minY,
                    (float)boundingBox.maxX,(float)boundingBox.maxY);
    }
    
    return box;
  }

  public IBox ibBox()
  {
    return boundingBox;
  }

  public String getDescription()
  {
    return description;
  }

  /**
   * Set the bounding box for this map set.
   */
  public void setBox(IBox box)
  {
    boundingBox = box;
  }
  
  /**
   * Set the spatial reference system for data in this map layer data.
   */
  public void setSRS(String srsName)
  {
    // This replaces the held system, and setZone acts only on the system held at that time, so set
    // the zone after this call.
    srs = SRSFactory.getSRS(srsName);
  }

  /**
   * Set the spatial reference system for data in this map layer data.
   */
  public void setSRS(SpatialReferenceSystem srs)
  {
    this.srs = srs;
  }

  /**
   * Set the current zone for data in this map layer data.
   */
  public void setZone(String zone)
  {
    // For a non-projected system the zone is silently ignored.
    if (srs instanceof ProjectedReferenceSystem)
    {
      ((ProjectedReferenceSystem)srs).setCurrentZone(zone);
    }
  }

  public void setXOffset(int xO)
  {
    xOffset = xO;
  }

  public void setYOffset(int yO)
  {
    yOffset = yO;
  }
  
  public void setDescription(String descr)
  {
    description = descr;
  }

}
