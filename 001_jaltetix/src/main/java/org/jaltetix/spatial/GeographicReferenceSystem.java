package org.jaltetix.spatial;

/**
* This class represents an abstract Geographic Reference System as a sub-class of the more general
* SpatialReferenceSystem. All points in a GeographicReferenceSystem are expressed in degrees or
* radians.
*
*/

public class GeographicReferenceSystem extends SpatialReferenceSystem {

    /**
    * The angular unit of this GeographicReferenceSystem, radians by default.
    */
    int angularUnit = ANGULAR_RADIAN;

    /**
     * The default bounds are in radians, matching the default angular unit.
     */
    double minLat = -0.5 * Math.PI;
    double minLon = -Math.PI;
    double maxLat = 0.5 * Math.PI;
    double maxLon = Math.PI;

    /**
    * Creates a GeographicReferenceSystem with the given name and unit string.
    */
    public GeographicReferenceSystem(String n, String u) {
        super(n, u);
    }

    /**
    * Creates a GeographicReferenceSystem, automatically setting it's unit to RADIAN.
    */
    public GeographicReferenceSystem(String n, String u, String d) {
        super(n, u, d);
    }

    /**
    * Creates a GeographicalReferenceSystem with the given name, description and coordinate system unit.
    */
    public GeographicReferenceSystem(String n, String u, String d, String extra, Datum dt)
    {
        super(n, u, d, dt);

        // "d" and "r" are matched case-insensitively. Any other value leaves the unit at radians.
        if (extra != null) {
            extra = extra.toLowerCase();
            if (extra.equals("d")) this.angularUnit = ANGULAR_DEGREE;
            else if (extra.equals("r")) this.angularUnit = ANGULAR_RADIAN;
        }
    }


    /**
    * Sets the bounding values of the GRS in terms of float latitude and longitude values
    *
    * @param minlat the lowest latitude point of a Geographic reference system.
    * @param minlon the lowest longitude point of a Geographic reference system.
    * @param maxlat the highest latitude point of a Geographic reference system.
    * @param maxlon the highest longitude point of a Geographic reference system.
    */
    public void setLlBounds(double minlat,double minlon,double maxlat,double maxlon)
    {
        minLat = minlat;
        minLon = minlon;
        maxLat = maxlat;
        maxLon = maxlon;
    }


    /**
    * Gets the unit used for angular heights in the GeographicReferenceSystem
    * Returns an int code representing a unit of measurement, either ANGULAR_RADIAN
    * or ANGULAR_DEGREE.
    */
    public int getAngularUnit ()
    {
        return (angularUnit);
    }
    /**
    * Gets a minimal angular height bounding value for a GeographicReferenceSystem
    * @return Returns a double representing the minumum latitude value for a GeographicReferenceSystem in a prefered unit.
    */
    public double getMinLat ()
    {
        return (minLat);
    }
    /**
    * Gets a maximum angular height bounding value for a GeographicReferenceSystem
    * @return Returns a double representing the maximum latitude value for a GeographicReferenceSystem in a prefered unit.
    */
    public double getMaxLat ()
    {
        return (maxLat);
    }
    /**
    * Gets a minimal angular right bounding value for a GeographicReferenceSystem
    * @return Returns a double representing the minimum longitude value for a GeographicReferenceSystem in a prefered unit.
    */
    public double getMinLon ()
    {
        return (minLon);
    }
    /**
    * Gets a maximum angular right bounding value for a GeographicReferenceSystem
    * @return Returns a double representing the maximum longitude value for a GeographicReferenceSystem in a prefered unit.
    */
    public double getMaxLon ()
    {
        return (maxLon);
    }

    /**
     * Equal only when the other system is also geographic, passes the superclass comparison and
     * uses the same angular unit.
     */
    public boolean equals (SpatialReferenceSystem srs)
    {
        boolean result = false;

        if (srs != null) {
            if (srs instanceof GeographicReferenceSystem) {
                if (super.equals (srs) == true) {
                    if (angularUnit == (((GeographicReferenceSystem)srs).angularUnit)) result = true;
                }
            }
        }

        return result;
    }


    /**
    * Implements an abstract method to obtain the actual lon-lat values of an
    * un-projected GeographicReferenceSystem.
    */
    public Point3D toGeographic(Point3D posIn) {
        // Coordinates are already geographic, so the same object is returned unchanged.
        return posIn;
    }

    /**
    * Transforms the given point from the given reference system into this
    * GeographicReferenceSystem. The point is first converted to geographic
    * coordinates of the source system, then shifted between the two datums and
    * their ellipsoids.
    *
    * @return the transformed lon/lat/height point, or null if it cannot be transformed.
    */
    public Point3D transform(Point3D posIn, SpatialReferenceSystem isrs) {

        Point3D posR1 = isrs.toGeographic(posIn);
        Point3D result = null;

        if (posR1 != null && isrs != null) {
            Datum isd = isrs.getDatum();
            if (datum != null && isd != null) {
                Ellipsoid ied = isd.getEllipsoid();
                Ellipsoid ed = datum.getEllipsoid();

                // Returns null when either datum or either ellipsoid is absent.
                if (ied != null && ed != null) {
                // ied is the source ellipsoid, ed the ellipsoid of this system.

                // orig long, lat, and height
                double sulon = posR1.getX();
                double sulat = posR1.getY();
                double suh = posR1.getZ();

                // diff on a, f, lipticity factor (note not rf, we use f)
                double da  = ed.a - ied.a;
                double df  = ed.f - ied.f;

                // diff on dx, dy, dz
                double ddx = isd.dx - datum.dx;
                double ddy = isd.dy - datum.dy;
                double ddz = isd.dz - datum.dz;

                // cache sin and cosine of both lon and lat
                double slat  = Math.sin(sulat);
                double clat  = Math.cos(sulat);
                double slon = Math.sin(sulon);
                double clon = Math.cos(sulon);

                // meridian[s] and radius of curvature[s]
                double sum1 = 1 - ied.f;
                double sden = 1 - (ied.es * (slat * slat));
                double ssqr = Math.sqrt(sden);
                double sn  = ied.a / ssqr;
                double sm = (ied.a * (1 - ied.es)) / Math.pow(sden, 1.5);

                // transform...
                double dLat = ((((((-ddx * slat) * clon) - ((ddy * slat) * slon)) +
                                (ddz * clat)) +
                                (da * (sn * ied.es * slat * clat / ied.a))) +
                                (df * ((sn * sum1) + (sm / sum1)) * slat * clat)
                                ) / (sm + suh);

                // At a pole cos(lat) is 0, so dLong becomes infinite or NaN.
                double dLong = ((-ddx * slon) + (ddy * clon)) /
                ((sn + suh) * clat);

                double dHeight = ((((ddx * clat) * clon) + ((ddy * clat) * slon)) +
                                (ddz * slat)) - (da * (ied.a / sn)) + (((df * sum1) * sn) * (slat * slat));

                // create the transformed long/lat pos.
                double resultLat = sulat + dLat;
                double resultLon = sulon + dLong;
                double resultHeight = suh + dHeight;

                // Point3D takes longitude first, then latitude, then height.
                result = new Point3D(resultLon, resultLat, resultHeight);
                }
            }
        }


        return (result);
    }
}
