package org.jaltetix.spatial;

/**
 * This class represents a mathematically precise ellipsoid object. An Ellipsoid is essentially
 * a flattened Sphere assumed to bear a useful relationship to some part of the Earth's
 * curvature (North-South or East-West).
 *
 */

public class Ellipsoid extends SpatialReferenceBase {

    public double a = 0.0;  // semi-major axis length (metres)
    public double b;        // semi-minor axis length (metres)
    public double f;        // flattening
    public double rf = 0.0; // reciprocal of flattening f
    public double es;       // first eccentric^2 coefficient (excentricity)
    public double es2;      // second eccentric^2 coefficient

    /**
     * Default parameters are the WGS 84 semi-major axis and reciprocal flattening.
     */
    public Ellipsoid() {
        super("WGS 84", null);
        a = 6378137.0;
        rf = 298.257223563;
        calcParams();
    }

    public Ellipsoid(String name, String eps, double aa, double rf) {
        super(name, eps, null);
        this.a = aa;
        this.rf = rf;
        calcParams();
    }

    /**
     * Calculates the derived parameters (f, b, es, es2) from the semi-major axis and
     * the reciprocal flattening, if both are valid.
     */
    protected void calcParams() {
        // Derived values are computed only when rf > 1 and a > 0. Otherwise f, b, es and es2 keep
        // their previous values, which are 0 after construction.
        if (rf > 1 && a > 0) {
            f = 1 / rf;
            // b = a(1 - f). For WGS 84 this gives about 6356752.3 m, and es = 2f - f^2, about
            // 0.00669438.
            b = (a * (rf - 1)) / rf;
            double as = a * a;
            double bs =	b * b;
            es = (as - bs) / as;
            es2 = (as - bs) / bs;
        }
    }


    public String toString() {
	StringBuffer b = new StringBuffer();
        int tab = (int)'\t';

        b.append(theName);
        b.append((char)tab);
        b.append(epsgCode);
        b.append((char)tab);
        b.append(a);
        b.append((char)tab);
        b.append(rf);

        return b.toString();
    }


}
