package org.jaltetix.spatial;

/**
 * A Datum represents a particular datum in an actual Spatial Reference System.
 */

public class Datum extends SpatialReferenceBase {

    /**
     * Ellipsoid of this datum. The accessors below return null or -1 when it is absent.
     */
    public Ellipsoid el; // reference to an ellipsoid object
    public double pm;  // prime meridian
    public int dx; // affine transform component
    public int dy; // affine transform component
    public int dz; // affine transform component
    public int geoidSep;  // datum's seperation from the geoid

    /**
     * The default is named "WGS 84" with zero shifts, and pm keeps its default 0.0.
     */
    public Datum() {
        super("WGS 84", null);
        el = new Ellipsoid();
        dx = dy = dz = geoidSep = 0;
    }

    public Datum(String n, String eps, Ellipsoid e, double p, int tx, int ty, int tz, int g) {
        super(n, eps, null);
        el = e;
        pm = p;
        dx = tx;
        dy = ty;
        dz = tz;
        geoidSep = g;
    }

    /**
     * Returns a reference to the datum's ellipsoid.
     */
    public Ellipsoid getEllipsoid() { return el;}

    /**
     * Returns the datum's ellipsoid name, if available.
     */
    public String getElName() { return el != null ? el.getName() : null;}

    /**
     * Returns the ellipsoid's a value, if available.
     */
    public double getA() { return el != null ? el.a : -1;}

    /**
     * Returns the ellipsoid's reciprocal flattening, if available.
     */
    public double getInverseFlattening() {return el != null ? el.rf : -1;}

    /**
     * Compares by name only. Ellipsoid, shifts and geoidSep are ignored.
     */
    public boolean equals(Datum d) {
	return getName().equals(d.getName());
    }

    /**
     * Tab-separated fields. el is appended with its own tab-separated toString, so the line holds
     * more fields than this class declares.
     */
    public String toString() {
        StringBuffer b = new StringBuffer();
        int tab = (int)'\t';

        b.append(theName);
        b.append((char)tab);
        b.append(epsgCode);
        b.append((char)tab);
        b.append(el.toString());
        b.append((char)tab);
        b.append(dx);
        b.append((char)tab);
        b.append(dy);
        b.append((char)tab);
        b.append(dz);
        b.append((char)tab);
        b.append(geoidSep);
        return b.toString();
    }
}
