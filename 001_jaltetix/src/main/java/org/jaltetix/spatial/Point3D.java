package org.jaltetix.spatial;

import java.io.Serializable;

import org.jaltetix.context.ConteXtML;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A Point3D is a simple 3D Cartesian coordinate.
 */
public class Point3D extends Point implements ConteXtML, Serializable 
{
  /** The Z coordinate [ASL] */
  public double Z;

  /**
   * Constructor - used to create a Point3D object from given coordinates.
   *
   * @param x the X coordinate
   * @param y the Y coordinate
   * @param z the Z coordinate
   */
  public Point3D(double x, double y, double z)
  {
    // X and Y go through Point's constructor; only Z is set here.
    super(x, y);
    Z = z;
  }

  /**
   * Constructor - used to create a Point3D object from no coordinates (0,0,0).
   */
  public Point3D()
  {
    this(0.0, 0.0, 0.0);
  }
  /**
   * Constructor - used to create a Point3D object from X and Y coordinates.
   *
   * @param x the X coordinate
   * @param y the Y coordinate
   */
  public Point3D(double x, double y)
  {
    this(x,y, 0.0);
  }

  /**
   * Copy constructor - used to create a Point3D object from another Point3D object.
   *
   * @param point the Point3D object from which to clone the values
   */
  public Point3D(Point3D point)
  {
    this(point.X, point.Y, point.Z);
  }

  /**
   * Copy constructor - used to create a Point3D object from a Point object.
   * with a default zero for the Z coordinate.
   *
   * @param point the Point object from which to clone the X and Y values
   */
  public Point3D(Point point)
  {
    // A plain Point carries no height, so Z is 0.
    this(point.X, point.Y, 0.0);
  }

  /**
   * Accessor for Z - the Z coordinate
   *
   * @return Z the Z coordinate
   */
  public double getZ() { return Z; }

  /**
   * Accessor for Z - the Z coordinate
   *
   * @param z - new value for Z the Z coordinate
   */
  public void setZ(double z) { Z = z; }

  /**
   * Used to create a bounding box from the point
   *
   * @return the bounding box of the point
   */
  public Box bBox()
  {
    // Z is ignored, so the box is 2D like Point's.
    return new Box(X,Y,X,Y);
  }

  /**
   * Accessor for Altitude - the Z coordinate by another name
   *
   * @return the Z coordinate
   */
  public double getAltitude() { return Z; }

  /**
   * Sets the altitude - the Z coordinate by another name
   *
   * @param altitude - the new Z value
   */
  public void setAltitude(double altitude) { Z = altitude; }

  /**
   * Returns the point formatted as "X, Y, Z".
   *
   * @return the point formatted in text
   */
  public String toString()
  {
    StringBuffer buffer = new StringBuffer(60);
    // Gives e.g. "1.0, 2.0, 3.0".
    buffer.append(super.toString());
    buffer.append(", ");
    buffer.append(Z);
    return buffer.toString();
  }

  /**
   * Returns the scalar distance between this point and another.
   * Note that any necessary transformation should be completed prior
   * to using this method.
   *
   * @param point the point to be measured to
   * @return the distance between the two points
   */
  public double distance(Point3D point)
  {
    // This overloads rather than overrides Point.distance(Point). A Point3D seen through a
    // Point-typed argument or reference gets the 2D distance.
    double x = X - point.X;
    double y = Y - point.Y;
    double z = Z - point.Z;
    return Math.sqrt(x * x + y * y + z * z);
  }

  /**
   * Represents the Point3D using XML.
   * e.g.
   * <br>
   * &nbsp;&nbsp;&lt;point x="52251" y="1782184" z="102"/&gt;<br>
   * 
   *
   * @param document the XML document
   * @return the point as an XML element.
   */
  public Element toXML(Document document)
  {
    // The element keeps the "point" tag from Point, with z added. Point.fromXML can read it and
    // will ignore z.
    Element element = super.toXML(document);
    element.setAttribute("z", String.valueOf(Z));
    return element;
  }

  /**
   * Extracts the Point3D from an XML Element.
   * Defaults z to zero if it is not supplied.
   * 
   * @param point the XML Element containing a point
   * @return true if successful
   */
  public boolean fromXML(Element point)
  {
    boolean result = false;
    if (point != null && point.getTagName().equals("point"))
    {
      // All three are zeroed first, so a missing attribute means 0 rather than the previous value.
      // Point.fromXML, by contrast, keeps the old value.
      X = Y = Z = 0.0;
      String value = point.getAttribute("x");
      if (value != null && value.length() > 0)
        X = Double.valueOf(value).doubleValue();
      value = point.getAttribute("y");
      if (value != null && value.length() > 0)
        Y = Double.valueOf(value).doubleValue();
      value = point.getAttribute("z");
      if (value != null && value.length() > 0)
        Z = Double.valueOf(value).doubleValue();
      result = true;
    }
    return result;
  }
}
