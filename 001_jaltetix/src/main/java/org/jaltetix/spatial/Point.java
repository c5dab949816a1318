package org.jaltetix.spatial;

import java.io.Serializable;

import org.jaltetix.context.ConteXtML;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A Point is a simple 2D Cartesian coordinate.
 */
public class Point extends Geometry implements ConteXtML, Serializable 
{
  /** The X coordinate */
  public double X;

  /** The Y coordinate */
  public double Y;

  /**
   * Constructor - used to create a Point object from given coordinates.
   *
   * @param x the X coordinate
   * @param y the Y coordinate
   */
  public Point(double x, double y)
  {
    X = x;
    Y = y;
  }

  /**
   * Constructor - used to create a Point object from no coordinates (0,0).
   */
  public Point()
  {
    this(0.0, 0.0);
  }

  /**
   * Copy constructor - used to create a Point object from another Point object.
   *
   * @param point the Point object from which to clone 
   */
  public Point(Point point)
  {
    this(point.X, point.Y);
  }

  /**
   * Accessor for X - the X coordinate
   *
   * @return X the X coordinate
   */
  public double getX() { return X; }

  /**
   * Accessor for Y - the Y coordinate
   *
   * @return Y the Y coordinate
   */
  public double getY() { return Y; }

  /**
   * Accessor for X - the X coordinate
   *
   * @param x - new value for X the X coordinate
   */
  public void setX(double x) { X = x; }

  /**
   * Accessor for Y - the Y coordinate
   *
   * @param y - new value for Y the Y coordinate
   */
  public void setY(double y) { Y = y; }

  /**
   * Used to create a bounding box from the point
   *
   * @return the bounding box of the point
   */
  public Box bBox()
  {
    // A point has a degenerate box with equal min and max corners.
    return new Box(X,Y,X,Y);
  }

  /**
   * Returns the point formatted as "X, Y".
   *
   * @return the point formatted in text
   */
  public String toString()
  {
    // Uses Java's double-to-text form, e.g. 1.5 and 2 give "1.5, 2.0".
    StringBuffer buffer = new StringBuffer(40);
    buffer.append(X);
    buffer.append(", ");
    buffer.append(Y);
    return buffer.toString();
  }

  /**
   * Returns the scalar distance between this point and another.
   * Note that any necessary transformation should be completed prior
   * to using this method. Use Pythagoras theorem to enable other distance measures.
   *
   * @param point the point to be measured to
   * @return the distance between the two points
   */
  public double distance(Point point)
  {
    // This is plain Euclidean distance in the coordinates' own units, e.g. (0,0) to (3,4) gives 5.
    double x = X - point.X;
    double y = Y - point.Y;
    return Math.sqrt(x * x + y * y);
  }

  /**
   * Returns the bearing between this point and another.
   * Note that any necessary transformation should be completed prior
   * to using this method.
   *
   * @param point the point to be measured to
   * @return the bearing in radians
   */
  public double bearing(Point point)
  {
      // The arguments are (dx, dy), not the usual (y, x). The angle is therefore measured from +Y
      // towards +X, in the range -pi..pi. A point due east (dx=1, dy=0) gives pi/2.
      return Math.atan2(point.X - X, point.Y - Y);
  }

  /**
   * Represents the point using XML.
   * e.g.
   * <br>
   * &nbsp;&nbsp;&lt;point x="52251" y="1782184"/&gt;<br>
   * 
   *
   * @param document the XML document
   * @return the point as an XML element.
   */
  public Element toXML(Document document)
  {
    Element element = document.createElement("point");
    element.setAttribute("x", String.valueOf(X));
    element.setAttribute("y", String.valueOf(Y));
    return element;
  }

  /**
   * Extracts the point from an XML Element.
   * 
   * @param point the XML Element containing a point object
   * @return true if successful
   */
  public boolean fromXML(Element point)
  {
    boolean result = false;
    if (point != null && point.getTagName().equals("point"))
    {
      String value = point.getAttribute("x");
      // DOM returns an empty string for a missing attribute, so the coordinate keeps its current
      // value. Non-numeric text makes Double.valueOf throw NumberFormatException.
      if (value != null && value.length() > 0)
        X = Double.valueOf(value).doubleValue();
      value = point.getAttribute("y");
      if (value != null && value.length() > 0)
        Y = Double.valueOf(value).doubleValue();
      result = true;
    }
    return result;
  }
}
