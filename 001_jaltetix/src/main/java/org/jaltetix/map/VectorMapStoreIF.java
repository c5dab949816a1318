package org.jaltetix.map;

import org.jaltetix.spatial.Geometry;
import org.jaltetix.spatial.IBox;

/**
 * Define map layer store for vector map layers here.
 *
 */

public interface VectorMapStoreIF
{


  /**
   * Get next geometry in the layer
   *
   * @param cb Clip box in geometry coordinate system
   * @return Geometry as int array else null
   */

  public int[] getGeometryAsIntArray(final IBox cb);



  /**
   * Store specified vector geometry to the map layer
   *
   * @param geom Geometry to store - we may not know it's type!
   * @return Flag indicating success of method
   */

  public boolean store(final Geometry geom);



  /**
   * Append geometry to the current layer
   *
   * @param geom Vector geometry object
   *
   * @return flag indicating success of method
   */

  public boolean append(final Geometry geom);




}
