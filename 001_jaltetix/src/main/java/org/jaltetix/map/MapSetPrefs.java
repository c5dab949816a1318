/*
 * Stores one map's view settings as properties keyed by the map name: a bounding box, an SRS name
 * and the list of shown layers. Defaults come from the map store, with every layer shown and the
 * box covering all layer boxes. setProperties writes the layers as one comma-joined string and
 * getProperties splits it back.
 */
package org.jaltetix.map;

import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import org.jaltetix.spatial.IBox;
import org.jaltetix.util.Parameters;

public class MapSetPrefs extends Parameters
{
  public int minX;
  public int minY;
  public int maxX;
  public int maxY;
  public String srsName; // SRS name.
  public Vector layers;

  private final static String LAYER_SEP = ",";

  /**
   * propName is both the prefix of every key and the map name passed to the store.
   */
  public MapSetPrefs(String propName) { super(propName); }

  public void setDefaults()
  {
    // Get reference to the current map store.
    MapStoreIF theMapStore = FieldMapBase.getMapStore();

    layers = new Vector();

    // Pick up default bounding box as box covering all map layers.
    // Default SRS is WGS 84.
    srsName = "WGS 84";
    // Sentinels so any real layer box replaces them; with no layers they stay as MAX_VALUE and
    // MIN_VALUE.
    minX = Integer.MAX_VALUE;
    minY = Integer.MAX_VALUE;
    maxX = Integer.MIN_VALUE;
    maxY = Integer.MIN_VALUE;


    if (theMapStore != null)
    {
      Enumeration mLayers = theMapStore.getMapLayers(propName);

      while(mLayers.hasMoreElements())
      {
        MapLayer mLayer = (MapLayer)mLayers.nextElement();

        layers.addElement(mLayer.getLayerName());

        // Only one srs name for all layers, the last one wins.
        srsName = mLayer.getSRSName();

        IBox bBox = mLayer.ibBox();

        int localMinX = bBox.minX;
        int localMaxX = bBox.maxX;
        int localMinY = bBox.minY;
        int localMaxY = bBox.maxY;

        if (localMinX < minX) minX = localMinX;
        if (localMaxX > maxX) maxX = localMaxX;
        if (localMinY < minY) minY = localMinY;
        if (localMaxY > maxY) maxY = localMaxY;
      }
    }
  }

  private String layersToString()
  {
    StringBuffer layerList = new StringBuffer("");

    int layerCount = layers.size();

    // For layers ["roads", "rivers"] this yields "roads,rivers"; an empty list yields "".
    for (int i=0; i<layerCount; i++)
    {
      if (i > 0)
      {
        layerList.append(LAYER_SEP);
      }

      layerList.append((String)layers.elementAt(i));
    }

    return layerList.toString();
  }

  private void layersFromString(String layerList)
  {
    // Initialise and clear the layer list.
    layers = new Vector();

    if (layerList != null)
    {
      int startPos = 0;
      int i;
      // Each comma ends a name, so "a,,b" gives "a", "", "b", while "a," gives only "a" and ""
      // gives an empty list.
      for (i=0; i < layerList.length(); i++)
      {
        if (layerList.charAt(i) == ',')
        {
          String layerName = layerList.substring(startPos,i);

          layers.addElement(layerName);

          startPos = i+1;
        }
      }

      // Handle last layer.
      if (i > startPos)
      {
        layers.addElement(layerList.substring(startPos,i));
      }
    }
  }

  protected void setProperties(Properties props)
  {
    // Values are written as decimal strings for parseInt in getProperties.
    props.put(propName+".minX",new Integer(minX).toString());
    props.put(propName+".minY",new Integer(minY).toString());
    props.put(propName+".maxX",new Integer(maxX).toString());
    props.put(propName+".maxY",new Integer(maxY).toString());
    props.put(propName+".srs", srsName);

    String layerList = layersToString();

    // An empty list is written too, so that no layers shown is saved.
    props.put(propName+".layers", layerList);
  }

  protected void getProperties()
  {
    // Parsing stops at the first missing or non-numeric value, since parseInt throws
    // NumberFormatException for both, leaving that field and the rest of the four unchanged.
    try
    {
      minX = Integer.parseInt(theProps.getProperty(propName+".minX"));
      minY = Integer.parseInt(theProps.getProperty(propName+".minY"));
      maxX = Integer.parseInt(theProps.getProperty(propName+".maxX"));
      maxY = Integer.parseInt(theProps.getProperty(propName+".maxY"));
    }
    catch (NumberFormatException err) { }

    // A missing key leaves srsName null.
    srsName = theProps.getProperty(propName+".srs");

    layersFromString(theProps.getProperty(propName+".layers"));
  }
}
