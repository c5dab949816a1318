/*
 * Defines a map store that lists maps and their layers, saves layers, and hands out the vector or
 * raster store that serves a given layer.
 */
package org.jaltetix.map;

import java.util.Enumeration;

import org.jaltetix.store.DataStoreIF;

public interface MapStoreIF extends DataStoreIF
{
  public Enumeration getMapNames();
  
  public Enumeration getLayerNames(String mapName);
  
  public Enumeration getMapLayers(String mapName);
  
  // Store a map layer.
  public void store(MapLayer mapLayer);
  
  public VectorMapStoreIF getVectorMapStore(VectorMapLayer vecLayer); 
  
  public RasterMapStoreIF getRasterMapStore(RasterMapLayer rastLayer); 
}
