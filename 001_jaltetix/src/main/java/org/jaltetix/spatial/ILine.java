package org.jaltetix.spatial;

import java.util.Vector;

/**
* This class represents a basic line (a polyline) of integer points. Since
* ILine and its sub-classes are also Geometry classes, this class also provides some spatial
* operations.
*/

public class ILine extends Geometry
{
    /**
     * Holds IPoint references, not copies.
     */
    public Vector	thePoints = new Vector();
    public int minX, maxX, minY, maxY;

    public ILine ()
    {
        // An empty line reports bounds of 0,0,0,0.
        maxX = maxY = minX = minY = 0;
    }

    /**
    * Adds a point to the end of the Line.
    * Overwrite this method to add copies of points instead of just a reference.
    */
    public void addPoint (IPoint p)
    {
        // Must run before addElement, because checkBounds seeds the bounds from the first point
        // only while the Vector is empty.
        checkBounds (p.getX(), p.getY());
        thePoints.addElement (p);
    }

    /**
    * Sets a point at a specific id(index) of the Line.
    * Overwrite this method for copies of points instead of a reference.
    */
    public void setPoint (int id, IPoint p)
    {
        // Bounds only ever widen, so replacing a point never shrinks them.
        checkBounds (p.getX(), p.getY());
        thePoints.setElementAt ((Object)p, id);
    }

    /** Gets the number of points in this Line */
    public int numPoints ()
    {
        return (thePoints.size());
    }

    /** Gets the point at a specific id(or idex) of the Line */
    public IPoint getPoint (int id)
    {
        return ((IPoint)thePoints.elementAt(id));
    }

    /**
    * Returns the Line's minimum x-y point.
    *
    * @return returns an IPoint object.
    */
    public IPoint getMinPoint ()
    {
        return (new IPoint(minX, minY));
    }

    /**
    * Returns the Line's maximum x-y point.
    *
    * @return returns an IPoint object.
    */
    public IPoint getMaxPoint ()
    {
        return (new IPoint(maxX, maxY));
    }

    /**
    * Returns this Line's bounding Box.
    */
    public Box bBox ()
    {
        return (new Box ((float)minX, (float)minY, (float)maxX, (float)maxY));
    }
    
    public IBox ibBox()
    {
        return new IBox(minX, minY, maxX, maxY);
    }
    
    public IPoint getICentre()
    {
        return ibBox().getICentre();
    }

    /**
     * The else-if is sound because seeding from the first point makes min equal max.
     */
    private void checkBounds (int nx, int ny)
    {
        if (thePoints.size() == 0) {
            minX = maxX = nx;
            minY = maxY = ny;
        }
        else {
            if (nx < minX) minX = nx;
            else if (nx > maxX) maxX = nx;
            if (ny < minY) minY = ny;
            else if (ny > maxY) maxY = ny;
        }
    }

    /**
    * Returns this Line in String form.
    */
    public String toString ()
    {
        // Points are joined by one space, each as "x, y". For example, "1, 2 3, 4".
        int max = thePoints.size();
        StringBuffer val = new StringBuffer(max * 24);
        IPoint p;

        for (int i=0; i<max; i++) {
            p = (IPoint)thePoints.elementAt(i);
            if (i > 0) val.append(" ");
            val.append (p.toString());
        }

        return (val.toString ());
    }

}
