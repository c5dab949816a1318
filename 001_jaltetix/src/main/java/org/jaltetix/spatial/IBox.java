package org.jaltetix.spatial;

/**
* This class represents a 2D axis-aligned bounding box (IBox) between two given corner points. Some
* standard predicates as well as geometric operations can be performed on IBoxs.
*/

public class IBox extends Geometry
{
    // ****** Member variables. ******
    public int minX, maxX, minY, maxY;

    /** Creates an empty IBox at the origin. */
    public IBox ()
    {
        minX = 0; maxX = 0;
        minY = 0; maxY = 0;
    }
    /** Calculates a bounding IBox from two opposite corners. If 
     * min/max points are reversed, they are unreversed within this constructor.
     * @param x1 the x-coordinate of one corner of the iBox
     * @param y1 the y-coordinate of one corner of the iBox
     * @param x2 the x-coordinate of the opposite corner of the iBox
     * @param y2 the y-coordinate of the opposite corner of the iBox
     */
    public IBox(int x1, int y1, int x2, int y2)
    {
        int ll,uu;
        
        if (x1 < x2) {
            ll = x1; uu = x2;
        }
        else {
            ll = x2; uu = x1;
        }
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
    public IBox(IPoint min, IPoint max)
    {
        this(min.getX(),min.getY(),max.getX(),max.getY());
    }
    public IBox (IBox iBox)
    {
        this(iBox.minX, iBox.minY, iBox.maxX, iBox.maxY);
    }

    /** Gets a IPoint representing the minimum x-y values of the IBox*/
    public IPoint getMinPoint()
    {
        return (new IPoint(minX,minY));
    }

    /** Gets a IPoint representing the maximum x-y values of the IBox*/
    public IPoint getMaxPoint()
    {
        return (new IPoint(maxX,maxY));
    }

    /** Calculates the position of the centre of the IBox */
    public IPoint getICentre()
    {
        // Integer division truncates. For example, minX=1 and maxX=4 give 2.
        return (new IPoint((minX + (maxX-minX)/2),(minY + (maxY-minY)/2)));
    }
    
    
    /**
    * Returns this IBox's bounding IBox
    */
    public IBox ibBox()
    {
        return (this);
    }

    public Box bBox()
    {
        // Coordinates pass through float, so values above 2^24 in magnitude can be rounded.
        return new Box((float)minX, (float)minY, (float)maxX, (float)maxY);
    }
    
    
    /**
    * Determines if two IBoxs has 'an overlap' or not.
    */
    public boolean overlap(IBox iBox)
    {
        return overlap(iBox.minX, iBox.minY, iBox.maxX, iBox.maxY);
    }
    
    
    /**
    * Determines if two IBoxs has 'an overlap' or not.
    */
    public boolean overlap(int left, int top, int right, int bottom)
    {
        boolean result = false;
        
        // Strict comparisons: boxes sharing only an edge do not overlap. The arguments are minX,
        // minY, maxX, maxY.
        if (maxX > left && minX < right && maxY > top && minY < bottom) {
            result = true;
        }
        
        return result;
    }
    
    /**
    * Determines if 'the other' IBox lies strictly inside this IBox or not.
    */
    public boolean contains(IBox iBox)
    {
        boolean result = false;
        
        if (maxX > iBox.maxX && minX < iBox.minX && maxY > iBox.maxY && minY < iBox.minY) {
            result = true;
        }
        
        return result;
    }
    
    /**
    * Determines if the given point lies strictly inside this IBox or not.
    */
    public boolean contains(IPoint iPoint)
    {
        boolean result = false;
        
        // Strict, so a point lying on an edge is outside.
        if (maxX > iPoint.getX() && minX < iPoint.getX() && maxY > iPoint.getY() && minY < iPoint.getY()) {
            result = true;
        }
        
        return result;
    }
    
    /** Gets the horizontal width of this IBox */
    public int getWidth()
    {
        return (maxX - minX);
    }
    
    /** Gets the vertical height of this IBox */
    public int getHeight()
    {
        return (maxY - minY);
    }
    
    /** Calculates the area of this IBox */
    public int area()
    {
        // int product, which overflows for very large extents.
        return (((maxX - minX) * (maxY - minY)));
    }
    
    /** Increases this iBox to include the bounds of the given iBox. */
    public IBox grow(IBox iBox)
    {
        if (iBox != null) {
            if (iBox.minX < minX) minX = iBox.minX;
            if (iBox.minY < minY) minY = iBox.minY;
            
            if (iBox.maxX > maxX) maxX = iBox.maxX;
            if (iBox.maxY > maxY) maxY = iBox.maxY;
        }
        
        return (this);
    }
    
    /** Increases this iBox to include the given point. */
    public IBox grow(IPoint iPoint)
    {
        if (iPoint != null) {
            int x = iPoint.getX();
            int y = iPoint.getY();
            
            if (x < minX) minX = x;
            else if (x > maxX) maxX = x;
            
            if (y < minY) minY = y;
            else if (y > maxY) maxY = y;
        }
        
        return (this);
    }
    
    /** Returns a representation of this iBox in terms of its X-Y or Cartesian values.*/
    public String toString ()
    {
        StringBuffer val = new StringBuffer(48);

        val.append (minX);
        val.append(",");
        val.append (minY);
        val.append(" ");
        val.append (maxX);
        val.append(",");
        val.append (maxY);

        return (val.toString ());
    }

}
