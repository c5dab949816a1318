package org.jaltetix.spatial;

import java.io.Serializable;

import org.jaltetix.context.ConteXtML;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
* This class represents a 2D axis-aligned bounding box (Box) between two given corner points. Some
* standard predicates as well as geometric operations can be performed on boxes.
*/
public class Box extends Geometry implements ConteXtML, Serializable
{
    /**
     * Coordinates are public and assigned directly by the setters below, so minX <= maxX and minY
     * <= maxY hold only when set through the two-corner constructors.
     */
    public double minX,minY,maxX,maxY;

    public Box()
    {
        minX = minY = maxX = maxY = 0.0;
    }

    /** Calculates a bounding box from two opposite corners, ordering the coordinates.
    * @param x1 the x-coordinate of one corner of the box
    * @param y1 the y-coordinate of one corner of the box
    * @param x2 the x-coordinate of the opposite corner of the box
    * @param y2 the y-coordinate of the opposite corner of the box
    */
    public Box(double x1,double y1,double x2,double y2)
    {
		double ll,uu;

        if (x1 < x2) {
			ll = x1; uu = x2;
		}
		else {
			ll = x2; uu = x1;
		}
		// Once the x pair is ordered, x1 is reused to hold the smaller y value, and y2 ends up
		// holding the larger.
		if (y1 < y2) {
			x1 = y1; y2 = y2;
		}
		else {
			x1 = y2; y2 = y1;
		}

        this.minX = ll;
        this.minY = x1;
        this.maxX = uu;
        this.maxY = y2;
    }

    /** Nice shorthand version
    * @param min the top-left of the box
    * @param max the bottom-right of the box
    */
    public Box(Point min,Point max)
    {
        this(min.getX(),min.getY(),max.getX(),max.getY());
    }

    /** Copy Constructor.
    * @param box the box to be copied
    */
    public Box (Box box)
    {
        this(box.minX,box.minY,box.maxX,box.maxY);
    }

    /** Calculates and sets the minimum X-Y value point of the box
    * @param min the top-left of the box
    */
    public void setMinPoint(Point min)
    {
        // The setters store values as given and never reorder them against the opposite corner.
        this.minX = min.getX();
        this.minY = min.getY();
    }
    /** Calculates and sets the minimum X-Y value point of the box
    * @param minx the min x-coordinate of the box
    * @param miny the min y-coordinate of the box
    */
    public void setMinPoint(double minx,double miny)
    {
        this.minX = minx;
        this.minY = miny;
    }

    /** Calculates and sets the maximum X-Y value point of the box
    * @param max the bottom-right of the box
    */
    public void setMaxPoint(Point max)
    {
        this.maxX = max.getX();
        this.maxY = max.getY();
    }

    /** Calculates and sets the maximum X-Y value point of the box
    * @param maxx the max x-coordinate of the box
    * @param maxy the max y-coordinate of the box
    */
    public void setMaxPoint(double maxx, double maxy)
    {
        this.maxX = maxx;
        this.maxY = maxy;
    }

    /** Gets the minimum x-ordinate. */
    public double getMinX () {return minX;}

    /** Gets the minimum y-ordinate. */
    public double getMinY () {return minY;}

    /** Gets the maximum x-ordinate. */
    public double getMaxX () {return maxX;}

    /** Gets the maximum y-ordinate. */
    public double getMaxY () {return maxY;}

    /** Sets the minimum x-ordinate. */
    public void setMinX (double minx) {this.minX = minx;}

    /** Sets the minimum y-ordinate. */
    public void setMinY (double miny) {this.minY = miny;}

    /** Sets the maximum x-ordinate. */
    public void setMaxX (double maxx) {this.maxX = maxx;}

    /** Sets the maximum y-ordinate. */
    public void setMaxY (double maxy) {this.maxY = maxy;}

    /** Gets a Point representing the minimum x-y values of the box*/
    public Point getMinPoint()
    {
        return (new Point(minX,minY));
    }

    /** Gets a Point representing the maximum x-y values of the box*/
    public Point getMaxPoint()
    {
        return (new Point(maxX,maxY));
    }

    /** Calculates the position of the centre of the box */
    public Point getCentre()
    {
        // Midpoint of each side. For example, minX=2 and maxX=6 give 4.
        return (new Point((minX + (maxX-minX)/2.0),(minY + (maxY-minY)/2.0)));
    }


    /**
    * Returns this Box's bounding box
    */
    public Box bBox()
    {
        // Returns this box itself, so changing the result changes this geometry.
        return (this);
    }


    /**
    * Determines if two boxes has 'an overlap' or not.
    */
    public boolean overlap(Box box)
    {
        boolean result = false;

        // All comparisons are strict, so boxes that only share an edge or a corner do not overlap.
        if (maxX > box.minX && minX < box.maxX &&
            maxY > box.minY && minY < box.maxY) {
            result = true;
        }

        return result;
    }

    /**
    * Determines if two boxes has 'an overlap' or not.
    */
    public boolean overlap(double left, double top, double right, double bottom)
    {
        boolean result = false;

        // The arguments are taken as minX, minY, maxX, maxY, in that order.
        if (maxX > left && minX < right && maxY > top && minY < bottom) {
            result = true;
        }

        return result;
    }

    /**
    * Determines if 'the other' box lies strictly inside this box or not.
    */
    public boolean contains(Box box)
    {
        boolean result = false;

        // Strict on every side, so a box sharing any edge with this one, or equal to it, is not
        // contained.
        if (maxX > box.maxX && minX < box.minX && maxY > box.maxY && minY < box.minY) {
            result = true;
        }

        return result;
    }

    /** Gets the horizontal width of this box */
    public double getWidth()
    {
        return (maxX - minX);
    }

    /** Gets the vertical height of this box */
    public double getHeight()
    {
        return (maxY - minY);
    }

    /** Calculates the area of this box */
    public double area()
    {
        // Positive only while max exceeds min on both axes.
        return (((maxX - minX) * (maxY - minY)));
    }

    /** Increase this box to include the bounds of the 'other' box */
    public Box grow(Box box)
    {
        // A null box leaves this one unchanged. Returning this allows chained calls.
        if (box != null) {
            if (box.minX < minX) minX = box.minX;
            if (box.minY < minY) minY = box.minY;

            if (box.maxX > maxX) maxX = box.maxX;
            if (box.maxY > maxY) maxY = box.maxY;
        }

        return (this);
    }

    /*
    * A pretty simple output v.
    */
    public String toString ()
    {
        StringBuffer val = new StringBuffer(80);

        // Format is "minX,minY maxX,maxY", for example "1.0,2.0 3.0,4.0".
        val.append (this.minX); val.append(","); val.append (this.minY); val.append(" ");
        val.append (this.maxX); val.append(","); val.append (this.maxY);

        return (val.toString ());
    }

    /**
    * Returns a XML representation of the Box.
    */
    public Element toXML (Document doc)
    {
        Element result = doc.createElement("box");

        // The min point must come first, because fromXML treats the first point child as the
        // minimum.
        result.appendChild (getMinPoint().toXML(doc));
        result.appendChild (getMaxPoint().toXML(doc));

        return (result);
    }

    /**
    * Reads a Box from a DOM element.
    * @param xml the XML element from which to get the ConteXtML data.
    * @return true if successful or false otherwise.
    */
    public boolean fromXML (Element xml)
    {
        boolean result = false;

        // Returns true for any "box" element, even one with fewer than two point children. Any
        // corner that is not read keeps its previous value.
        if (xml != null) {
            int 	nmnp = 0;
            Node	current = null;

            if (xml.getTagName().equals("box")) {
                current = xml.getFirstChild ();

                while (current != null && nmnp < 2) {
                    if (current.getNodeType () == Node.ELEMENT_NODE &&
                        current.getNodeName ().equals ("point")) {
                        // Minimum point
                        if (nmnp == 0) {
                            Point mnp = new Point();

                            mnp.fromXML ((Element)current);
                            minX = mnp.X; minY = mnp.Y;
                        }
                        else { // Maximum point
                            Point mxp = new Point();

                            mxp.fromXML((Element)current);
                            maxX = mxp.X; maxY = mxp.Y;
                        }

                        nmnp++;
                    }
                    current = current.getNextSibling ();
                }

                result = true;
            }
        }

        return (result);
    } // fromXML
} // Box
