package org.jaltetix.spatial;

/**
 * A projected spatial reference system.
 * The fundamental unit of measurement is linear (metres, feet).
 * Typically these CSs do not cover the entire globe so coordinates are split
 * into zones.
 * UTM is a grid, for example see below:
 * <br>
 * &nbsp;&nbsp;&nbsp;&nbsp;The UTM Projection is split up into 6 degree zones. In the Eastern Hemisphere<br>
 * &nbsp;&nbsp;&nbsp;&nbsp;the zone numbering begins at 1 with the zone at -180 degrees longitude. <br>
 * &nbsp;&nbsp;&nbsp;&nbsp;For example, New Zealand lies between 172W and 180W longitude, so the<br>
 * &nbsp;&nbsp;&nbsp;&nbsp;zone number is 60 (the 60th zone between -180 and 180). The longitude<br>
 * &nbsp;&nbsp;&nbsp;&nbsp;of the central meridian (i.e. the centre of the zone) for zone 60<br>
 * &nbsp;&nbsp;&nbsp;&nbsp;is 177W.<br>
 *  <br>
 * An example of this from the EPSG database follows:<br>
 * <br>
 * <br>&lt;code>
 * <br>&lt;projected_crs>
 * <br><code>&lt;name></code>RT90 2.5 gon V</code>
 * <br><code>&lt;id> EPSG ID="2200" </code>
 * <br>&lt;/id>
 * <br><code>&lt;supersession type="deprecation"></code>
 * <br><code>&nbsp;&lt;superseded_srid></code>RT90 </code>
 * <br><code>&nbsp;&lt;/superseded_srid></code>
 * <br>&lt;/supersession>
 * <br><code>&lt;base_crs></code>
 * <br><code>&nbsp;&lt;name></code>Sweden</code>
 * <br><code>&lt;/base_crs>
 * <br><code>&lt;conversion></code>
 * <br><code>&nbsp;&nbsp;&lt;method ID="9807"></code>Transverse Mercator</code>
 * <br><code>&nbsp;&nbsp;&lt;/method></code>
 * <br><code>&nbsp;&nbsp;&lt;parameter ID="8801"></code>
 * <br><code>&nbsp;&nbsp;&nbsp;&nbsp;&lt;value</code>0.0</code>
 * <br><code>&nbsp;&nbsp;&nbsp;&nbsp;&lt;unit></code>degree</code>
 * <br><code>&nbsp;&nbsp;&nbsp;&nbsp;&lt;/unit></code>
 * <br><code>&nbsp;&nbsp;&lt;/parameter></code>
 * <br><code>&nbsp;&nbsp;&lt;parameter ID="8802"></code>
 * <br><code>&nbsp;&nbsp;&nbsp;&nbsp;&lt;value></code>15.80827778</code>
 * <br><code>&nbsp;&nbsp;&nbsp;&nbsp;&lt;unit></code>degree</code>
 * <br><code>&nbsp;&nbsp;&nbsp;&nbsp;&lt;/unit></code>
 * <br><code>&nbsp;&nbsp;&lt;/parameter></code>
 * <br><code>&nbsp;&nbsp;&lt;parameter ID="8805"></code>
 * <br><code>&nbsp;&nbsp;&nbsp;&nbsp;&lt;value></code>1.0</code>
 * <br><code>&nbsp;&nbsp;&nbsp;&nbsp;&lt;unit></code>ratio</code>
 * <br><code>&nbsp;&nbsp;&nbsp;&nbsp;&lt;/unit></code>
 * <br><code>&nbsp;&nbsp;&lt;/parameter></code>
 * <br><code>&nbsp;&nbsp;&lt;parameter ID="8806"></code>
 * <br><code>&nbsp;&nbsp;&nbsp;&nbsp;&lt;value></code>1500000.0</code>
 * <br><code>&nbsp;&nbsp;&nbsp;&nbsp;&lt;unit></code>metre</code>
 * <br><code>&nbsp;&nbsp;&nbsp;&nbsp;&lt;/unit></code>
 * <br><code>&nbsp;&nbsp;&lt;/parameter></code>
 * <br><code>&nbsp;&nbsp;&lt;parameter ID="8807"></code>
 * <br><code>&nbsp;&nbsp;&nbsp;&nbsp;&lt;value></code>0.0</code>
 * <br><code>&nbsp;&nbsp;&nbsp;&nbsp;&lt;unit></code>metre</code>
 * <br><code>&nbsp;&nbsp;&nbsp;&nbsp;&lt;/unit></code>
 * <br><code>&nbsp;&nbsp;&lt;/parameter></code>
 * <br><code>&lt;/conversion></code>
 * <br><code>&lt;coordinate_system ID="4400"/></code>
 * <br>&lt;/coordinate_system>
 * <br>&lt;/projected_crs>&lt;/code>
 */
public abstract class ProjectedReferenceSystem extends GeographicReferenceSystem
{
  /** The unit of linear measurement. */
  int linearUnit = SpatialReferenceSystem.LINEAR_METRE;

  /** The number of grid zones in the CS [e.g. UTM = 60] */
  int numberOfZones = 1;

  /** The Longitudinal range of a grid zone (e.g. UTM = 6 degrees) */
  double zoneInterval = 0.0;

  /** The current zone being used (e.g. UTM = 1 - 60) */
  int currentZone = 0;

  /** Min easting [e.g. OSGB = 0] */
  int minEast = 0;

  /** Min northing [e.g. OSGB = 0] */
  int minNorth = 0;

  /** Max easting [e.g. OSGB = 700,000] */
  int maxEast = Integer.MAX_VALUE;

  /** Max northing [e.g. OSGB = 1,300,000] */
  int maxNorth = Integer.MAX_VALUE;

  /**
   * Constructs this object using the parameters.
   *
   * @param name the name of the spatial reference system
   * @param desc the long description of the spatial reference system
   */
  protected ProjectedReferenceSystem(String name, String desc)
  {
    // Defaults apply: one zone, metres, and bounds from 0 up to Integer.MAX_VALUE.
    super(name, desc);
  }

  /**
   * Constructs this object using the parameters.
   *
   * @param epsgCode the EPSG designation as a String
   * @param name the name of the spatial reference system
   * @param desc the long description of the spatial reference system
   */
  protected ProjectedReferenceSystem(String epsgCode, String name, String desc)
  {
    // Same defaults as the two-argument constructor, with the EPSG code kept by the base class.
    super(epsgCode, name, desc);
  }

  /**
   * Sets the boundaries of the current zone.
   *
   * @param minEast min easting
   * @param minNorth min northing
   * @param maxEast max easting
   * @param maxNorth max northing
   */
  public void setBounds(int minEast, int minNorth, int maxEast, int maxNorth)
  {
    // Values are stored as given. There is no check that min is below max.
    this.minEast = minEast;
    this.minNorth = minNorth;
    this.maxEast = maxEast;
    this.maxNorth = maxNorth;
  }

  /**
   * Sets the current zone of the CS.
   * Note that currently there is just a default.
   *
   * @param zoneText the name of the zone in text format
   */
  public void setCurrentZone(String zoneText)
  {
  }

  /**
   * Accessor for the current zone name.
   *
   * @return the name of the zone as text
   */
  public String getCurrentZone()
  {
    String name = "";
    // Single-zone systems report an empty name. SpatialObject treats an empty name as no zone and
    // leaves it out of text and XML.
    if (numberOfZones > 1)
      name = String.valueOf(currentZone);
    return name;
  }

  /**
   * Determines if this Spatial REference System is equal to another.
   *
   * @param srs the other SpatialReferenceSystem for the comparison
   * @return true if they represent the same system
   */
  public boolean equals(SpatialReferenceSystem srs)
  {
    // This overloads equals(SpatialReferenceSystem) and does not override Object.equals. Callers
    // holding an Object reference get identity comparison.
    boolean retVal = false;
    // super.equals compares name and datum.
    if (srs != null && srs instanceof ProjectedReferenceSystem &&
                super.equals(srs))
    {
      ProjectedReferenceSystem prs = (ProjectedReferenceSystem)srs;
      // Beyond name and datum, only the zone count and current zone are compared. Bounds, unit and
      // zone interval are not.
      if (numberOfZones == prs.numberOfZones &&
          currentZone == prs.currentZone)
        retVal = true;
    }
    return retVal;
  }

  /**
   * Accessor for linearUnit - the unit of linear measurement (metre, feet).
   *
   * @return linearUnit the unit of linear measurement
   */
  public int getLinearUnit()
  {
    return linearUnit;
  }

  /**
   * Accessor for number of zones - split into zones.
   *
   * @return numberOfZones the number of grid zones in the CS.
   */
  public int getNumberOfZones()
  {
    return numberOfZones;
  }

  /**
   * Accessor for min Easting of the Zone
   *
   * @return minEast min Easting of the Zone
   */
  public int getMinEast()
  {
    return minEast;
  }

  /**
   * Accessor for max Easting of the Zone
   *
   * @return maxEast max Easting of the Zone
   */
  public int getMaxEast()
  {
    return maxEast;
  }

  /**
   * Accessor for min Northing of the Zone
   *
   * @return minNorth min Northing of the Zone
   */
  public int getMinNorth()
  {
    return minNorth;
  }

  /**
   * Accessor for max Northing of the Zone
   *
   * @return maxNorth max Northing of the Zone
   */
  public int getMaxNorth()
  {
    return maxNorth;
  }
}
