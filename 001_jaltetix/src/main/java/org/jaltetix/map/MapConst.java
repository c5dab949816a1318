package org.jaltetix.map;

/**
 * Shared names, extensions and type codes for the map classes; the char and byte codes are
 * compared by value, so each must stay distinct.
 */
public class MapConst
{
  // Default field mapping application name.
  public static final String MAP_DIR = "FieldMap";

  // Map catalog.
  public static final String MAP_CATALOG = "mcfeMapStore";

  // Map Extension.
  public static final String MAP_EXT = ".map";
  public static final String TMP_EXT = ".tmp";

  // Vector Map Extension.
  public static final String VECTOR_EXT = ".vec";

  // Raster Map Extension.
  public static final String RASTER_EXT = ".gif";

  // Images.
  public static final String IMAGE_DIR = "images";

  // Map layer types.
  public static final char ANY_MAP_LAYER    = '*';
  /**
   * MapLayer.getType returns ANY_MAP_LAYER.
   */
  public static final char VECTOR_MAP_LAYER = 'V';
  public static final char RASTER_MAP_LAYER = 'R';
  public static final char NOTE_MAP_LAYER   = 'N';

  // Vector map feature types.
  public static final byte VECTOR_POINT          = 0;
  /**
   * Feature types are byte codes 0 to 7.
   */
  public static final byte VECTOR_LSEG           = 1;
  public static final byte VECTOR_LINE           = 2;
  public static final byte VECTOR_POLY           = 3;
  public static final byte VECTOR_POLY_FILLED    = 4;
  public static final byte VECTOR_POINT_ORIENTED = 5;
  public static final byte VECTOR_POINT_LABELLED = 6;
  public static final byte VECTOR_LINE_LABELLED = 7;
}
