package org.jaltetix.spatial;

import java.io.Serializable;

import org.jaltetix.context.ConteXtML;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This class represents an abstract mathematical geometry. Certain geometric constants such
 * as common coordinate axii and projection planes are included here.
 */

abstract public class Geometry implements ConteXtML, Serializable, Cloneable {

    public static final int	X_AXIS = 0;
    public static final int	Y_AXIS = 1;
    public static final int	Z_AXIS = 2;

    /**
     * Each plane code has the same value as an axis code (XY_PLANE == X_AXIS == 0), so a plain int
     * cannot tell the two kinds apart.
     */
    public static final int XY_PLANE = X_AXIS;
    public static final int XZ_PLANE = Y_AXIS;
    public static final int YZ_PLANE = Z_AXIS;

    protected int geomId = 0;

    public static double toRadians(double a)
    {
        // Multiplies by pi/180. For example, 180 gives about 3.14159.
        return (a * 0.01745329251994);
    }

    public static double toDegrees(double a)
    {
        return (a * 57.29577951308000);
    }

    /** Returns a shallow clone of this geometry. */
    public Geometry copy() {
        Geometry o = null;

        try {
            o = (Geometry) super.clone();
        }
        catch (CloneNotSupportedException ex) {
            // unreachable
        }

        return o;
    }

    /** 
     * Get the id of the geometry
     * @return the id of the geometry
     */
    public int getId() {
        return geomId;
    }

    /** 
     * Sets this geometry's id 
     * @param id a new id for the geometry
     */
    public void setId(int id) {
        geomId = id;
    }

    /**
     * Returns the geometry's bounding box.
     * @return a bounding box.
     */
    public abstract Box bBox();

    /**
     * Returns the nominal centre of this geometry. 
     * @return a point representing the centre of this geometry.
     */
    public Point getCentre() {
        return bBox().getCentre();
    }

    /** 
     * Report whether the bounding boxes of any two geometries intersect.
     * @return true if they do intersect, false otherwise.
     */
    public boolean overlap(Geometry g) {
        // Tests bounding boxes only, using the strict Box.overlap rule.
        return bBox().overlap(g.bBox());
    }

    /** 
     * For serialising. 
     */
    public Element toXML(Document doc) {
       // Default for subclasses that do not override it. Callers receive null here and false from
       // fromXML.
       return (Element) null;
    }

    /** 
     * For unserialising. 
     */
    public boolean fromXML(Element xml) {
        return false;
    }
}
