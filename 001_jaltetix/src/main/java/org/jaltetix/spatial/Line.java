package org.jaltetix.spatial;

import java.io.Serializable;
import java.util.Vector;

import org.jaltetix.context.ConteXtML;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Represents a series of points that are linearly connected.
 */
public class Line extends Geometry implements ConteXtML, Serializable 
{
  /** The points that make up the line. */
  public Vector thePoints = new Vector();
    
  /** The bounding box of the line */
  public double minX = 0, minY = 0, maxX = 0, maxY = 0;

  /**
   * Adds a point to the line.
   *
   * @param point the point to be added
   */
  public void addPoint(Point point)
  {
    // Bounds are checked before the point is stored, because checkBounds treats an empty vector as
    // the first point. If the order were reversed, the first point would widen the initial 0,0 box
    // instead of replacing it.
    checkBounds(point.getX(), point.getY()); // adjust the bounding box
    thePoints.addElement(point);
  }

  /**
   * Updates a point on the line.
   *
   * @param position the position in the line for the point
   * @param point the point to replace the point at the given position
   */
  public void setPoint(int position, Point point)
  {
    // The box is widened to include the new point. It is not recomputed from the other points, so
    // the replaced point's extent stays in the box.
    checkBounds(point.getX(), point.getY()); // adjust the bounding box
    thePoints.setElementAt(point, position);
  }

  /**
   * Gets the number of points defining this line.
   *
   * @return the number of points
   */
  public int numPoints()
  {
    return thePoints.size();
  }

  /**
   * Returns the Point object defined by the ordinal provided.
   *
   * @param ordinal the position of the point to be retrieved
   * @return the point specified by the ordinal
   */
  public Point getPoint(int ordinal)
  {
    return (Point)thePoints.elementAt(ordinal);
  }

  /**
   * Returns the Point object that defines the minimum X,Y of the line.
   *
   * @return the minimum X,Y in point form
   */
  public Point getMinPoint()
  {
    return new Point(minX, minY);
  }

  /**
   * Returns the Point object that defines the maximum X,Y of the line.
   *
   * @return the maximum X,Y in point form
   */
  public Point getMaxPoint()
  {
    return new Point(maxX, maxY);
  }

  /**
   * Inherited to implement the <<Geometry interface.>>
   *
   * @return the bounding box of the line
   */
  public Box bBox()
  {
    // Before any point is added this is the box 0,0,0,0.
    return new Box(minX, minY, maxX, maxY);
  }

  /**
   * Adjusts the bounding box to reflect the passed in X,Y.
   */
  private void checkBounds(double x, double y)
  {
    // The first point sets both corners, so a one-point line has a box of zero width and height.
    if (thePoints.size() == 0) // first point
    {
      minX = maxX = x;
      minY = maxY = y;
    }
    else
    {
      // The else is enough here because minX <= maxX always holds after the first point. A value
      // below minX cannot also be above maxX.
      if (x < minX)
        minX = x;
      else
      if (x > maxX)
        maxX = x;
      if (y < minY)
        minY = y;
      else
      if (y > maxY)
        maxY = y;
    }
  }

  /**
   * Inherited to implement the <<Geometry interface.>>
   *
   * @return the Points that make up the line
   */
  public String toString()
  {
    int numPoints = thePoints.size(); 
    // The capacity guesses about 24 characters per point. The buffer grows if the text is longer.
    StringBuffer text = new StringBuffer(numPoints*24); // optimize length
    Point point;
    for (int i = 0; i < numPoints; i++)
    {
      point = (Point)thePoints.elementAt(i);
      if (i > 0)
        text.append(" ");
      text.append(point.toString());
    }
    return text.toString();
  }

  /**
   * Inherited to implement the <<ConteXtML interface.>>
   *
   * @param document the XML Document that will contain the XML version of this object.
   * @return this object as an XML Element
   */
  public Element toXML(Document document)
  {
    Element element = document.createElement("line");
    int numPoints = thePoints.size(); 
    for (int i = 0; i < numPoints; i++)
      element.appendChild(((Point)thePoints.elementAt(i)).toXML(document));
    return element;
  }

  /**
   * Inherited to implement the <<ConteXtML interface.>>
   *
   * @param element the XML Element of this object.
   * @return true if the XML version was decoded successfully
   */
  public boolean fromXML(Element element)
  {
    boolean retVal = false;
    if (element != null && element.getTagName().equals("line"))
    {
      // A fresh vector lets addPoint see an empty line and reset the bounds. If no point decodes,
      // the bounds keep their previous values.
      thePoints = new Vector();
      Point point;
      for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) 
        if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("point")) 
        {
          point = new Point();
          // Point elements that fail to decode are skipped without failing the whole line.
          if (point.fromXML((Element)node))
            addPoint(point);
        }
      // Returns true once the tag matches, even if no points were decoded.
      retVal = true;
    }
    return retVal;
  }
}
