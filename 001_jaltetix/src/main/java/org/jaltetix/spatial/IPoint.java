package org.jaltetix.spatial;

/**
* This class represents a 2 dimensional integer based Point in a Cartesian Spatial 
* Reference System.
*/
public class IPoint extends Geometry
{
    public int X,Y;
    
    public IPoint(int x, int y)
    {
        X = x;
        Y = y;
    }
    
    public IPoint()
    {
        this(0, 0);
    }
    
    public IPoint(IPoint p)
    {
        this(p.X, p.Y);
    }
    
    public int getX()
    {
        return X;
    }
    
    public int getY()
    {
        return Y;
    }
    
    public void setX(int xu)
    {
        X = xu;
    }
    
    public void setY(int yu)
    {
        Y = yu;
    }

    /** Returns a Box representing this Point.*/
    public Box bBox()
    {
        // A zero-area box at this point, with coordinates passed through float.
        return (new Box ((float)X, (float)Y, (float)X, (float)Y));
    }

    /** Returns a IBox representing this Point.*/
    public IBox ibBox()
    {
        return (new IBox (X, Y, X, Y));
    }

    /** Returns a representation of this point in terms of its value .*/
    public String toString ()
    {
        // Format is "x, y" with a space, unlike IBox's "x,y".
        StringBuffer val = new StringBuffer(24);

        val.append (X);
        val.append (", ");
        val.append (Y);

        return (val.toString ());
    }
   
    
    /** Calculates the Euclidean distance between two integer Points. */
    public int distance(IPoint point) 
    {
        int dx = X - point.X;
        int dy = Y - point.Y;
        
        return (int)Math.sqrt((double)dx*dx+(double)dy*dy);
    }  
}
