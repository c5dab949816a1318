package org.jaltetix.spatial;

/**
 * The base class for all spatial reference systems.
 */
public abstract class SpatialReferenceSystem extends SpatialReferenceBase
{
  /** The unit of angular measurement. Angle is measured in radians. */
  public static int ANGULAR_RADIAN = 0;

  /** The unit of angular measurement. Angle is measured in degrees. */
  public static int ANGULAR_DEGREE = 1;

  /** The unit of linear measurement is metre. */
  public static int LINEAR_METRE = 0;

  /** The datum on which this spatial reference system is based */
  protected Datum datum = new Datum();

  /**
   * Constructs this object using the parameters.
   *
   * @param name the name of the spatial reference system
   * @param desc the long description of the spatial reference system
   */
  protected SpatialReferenceSystem(String name, String desc)
  {
    // The datum keeps its field default, a new Datum.
    super(name, desc);
  }

  /**
   * Constructs this object using the parameters.
   *
   * @param epsgCode the EPSG designation as a String
   * @param name the name of the spatial reference system
   * @param desc the long description of the spatial reference system
   */
  protected SpatialReferenceSystem(String epsgCode, String name, String desc)
  {
    super(epsgCode, name, desc);
  }

  /**
   * Constructor used to create a spatial reference ssystem from the parameters.
   *
   * @param epsgCode the EPSG designation as a String
   * @param name the name of the spatial reference system
   * @param desc the long description of the spatial reference system
   * @param datum the Datum on which the spatial reference system is based
   */
  protected SpatialReferenceSystem(String epsgCode, String name, String desc, Datum datum)
  {
    super(epsgCode, name, desc);
    // A null datum leaves the default in place.
    setDatum(datum);
  }

  /**
   * Mutator for theDatum.
   *
   * @param datum the Datum on which the spatial reference system is based
   */
  public void setDatum(Datum datum)
  {
    // Null is ignored, so this setter never leaves datum null and getA cannot fail on it.
    if (datum != null)
      this.datum = datum;
  }

  /**
   * Accessor for theDatum.
   *
   * @return the Datum on which the spatial reference system is based
   */
  public Datum getDatum()
  {
    return datum;
  }

  /**
   * Accessor for the semi major axis of the ellipsoidal datum
   *
   * @return the semi major axis of the ellipsoidal datum
   */
  public double getA()
  {
    return datum.getA();
  }

  /**
   * Accessor for the inverse flattening of the ellipsoidal datum
   *
   * @return the inverse of the flattening of the ellipsoidal datum
   */
  public double getInverseFlattening()
  {
    return datum.getInverseFlattening();
  }

  /**
   * Transforms a point in the source CS into this CS.
   *
   * @param point the point in the source CS
   * @param source the CS that the point is in
   * @return the point in this CS
   */
  public abstract Point3D transform(Point3D point, SpatialReferenceSystem source);
  /**
   * Converts a point in this CS into its geographic equivalent.
   * Used to get the geographic equivalent when it is in a projected CS.
   *
   * @param projectedPoint the point in the projected CS
   * @return the point in the geographic CS
   */
  public abstract Point3D toGeographic(Point3D projectedPoint);

  /**
   * Determines if this Spatial REference System is equal to another.
   *
   * @param srs the other SpatialReferenceSystem for the comparison
   * @return true if they represent the same system
   */
  public boolean equals(SpatialReferenceSystem srs)
  {
    // This overloads equals(SpatialReferenceSystem) and does not override Object.equals. Only name
    // and datum count; EPSG code and description are ignored.
    boolean retVal = false;
    if (srs != null && theName != null && srs.theName != null &&
        datum != null && srs.datum != null &&
        theName.equals(srs.theName) && 
        datum.equals(srs.datum))
      retVal = true;
    return retVal;
  }
}
