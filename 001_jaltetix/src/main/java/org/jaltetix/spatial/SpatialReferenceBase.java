package org.jaltetix.spatial;

import java.io.Serializable;

/**
 * Provides the basic functionality of a spatial reference class.
 * Creates the Name (e.g. OSGB36), optional EPSG code, and
 * ful description (e.g. OSGB 1936/national Grid of Great Britain).
 */
public abstract class SpatialReferenceBase implements Serializable
{
  /** The name of this spatial reference system */
  public String theName;

  /** The EPSG code as defined in the database */
  public String epsgCode;

  /** The long description of this spatial reference system */
  public String theDesc;

  /**
   * Constructs this object using the parameters.
   *
   * @param name the name of the spatial reference system
   * @param desc the long description of the spatial reference system
   */
  protected SpatialReferenceBase(String name, String desc)
  {
    // Without an EPSG code, epsgCode is null and getEPSGCode returns null.
    this(null, name, desc);
  }

  /**
   * Constructs this object using the parameters.
   *
   * @param epsgCode the EPSG designation as a String
   * @param name the name of the spatial reference system
   * @param desc the long description of the spatial reference system
   */
  protected SpatialReferenceBase(String epsgCode, String name, String desc)
  {
    // Values are stored as given, with no null checks. equals in subclasses treats a null name as
    // never equal.
    theName = name;
    this.epsgCode = epsgCode;
    theDesc = desc;
  }

  /**
   * Accessor for theName - the short name of the spatial reference system.
   *
   * @return name the name of the spatial reference system
   */
  public String getName()
  {
    return theName;
  }

  /**
   * Accessor for EPSG code.
   *
   * @return the EPSG code or null if none exists
   */
  public String getEPSGCode()
  {
    return epsgCode;
  }

  /**
   * Accessor for theDesc - the long description of the spatial reference system.
   *
   * @return desc the long description of the spatial reference system
   */
  public String getDescription()
  {
    return theDesc;
  }
}
