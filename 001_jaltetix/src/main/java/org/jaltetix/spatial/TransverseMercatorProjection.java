package org.jaltetix.spatial;

import java.util.Objects;

/**
 * Transverse Mercator projection.
 */
public class TransverseMercatorProjection extends ProjectedReferenceSystem {

    /**
     * The scale Factor.
     * @serial
     */
    double scaleFactor;

    /**
     * The origin latitude.
     * @serial
     */
    double originLat;

    /**
     * The origin longitude.
     * @serial
     */
    double originLon;

    /**
     * The false easting.
     * @serial
     */
    int falseEasting;

    /**
     * The false northing.
     * @serial
     */
    int falseNorthing;

    /**
     * The false northing in the southern hemisphere.
     * @serial
     */
    int falseNorthingSH;

    /**
     * The zone hemisphere - "N", "S" or empty.
     * @serial
     */
    String zoneHemisphere;

    /**
     * Create a Transverse Mercator projection CoordinateReferenceSytem.
     */
    public TransverseMercatorProjection(String name, String authority, 
                                        String epsgCode, String unit, 
                                        double originLat, double originLon, 
                                        int nbrZones, double zoneInterval,
                                        int falseEasting, int falseNorthing, 
                                        int falseNorthingSH, double scaleFactor,
                                        Datum datum) {
        super(epsgCode, name, authority);
        // Only "m" in any letter case sets the unit. Any other value leaves linearUnit as the base
        // class set it.
        if (unit != null && unit.toLowerCase().equals("m")) {
            this.linearUnit = LINEAR_METRE;
        }
        this.originLat = originLat;
        this.originLon = originLon;
        this.numberOfZones = nbrZones;
        this.zoneInterval = zoneInterval;
        this.falseEasting = falseEasting;
        this.falseNorthing = falseNorthing;
        this.falseNorthingSH = falseNorthingSH;
        this.scaleFactor = scaleFactor;
        this.setDatum(datum);
        zoneHemisphere = "";
    }

    public double getScaleFactor() {
        return this.scaleFactor;
    }

    public double getOriginLat() {
        return this.originLat;
    }

    public double getOriginLon() {
        return this.originLon;
    }

    public double getFalseEasting() {
        return this.falseEasting;
    }

    public double getFalseNorthing() {
        return this.falseNorthing;
    }

    /**
     * "33S" sets hemisphere "S" and zone 33. "33" clears the hemisphere and sets zone 33. "N"
     * alone sets only the hemisphere. When the number does not parse, the hemisphere is still
     * updated but currentZone stays as it was.
     */
    public void setCurrentZone(String zone) {
        if (zone != null) {
            int l = zone.length();
            if (l > 0) {
                char ch = Character.toUpperCase(zone.charAt(l-1));
                if (ch == 'N' || ch == 'S') {
                    zoneHemisphere = String.valueOf(ch);
                    l--;
                } else {
                    zoneHemisphere = "";
                }
                if (l > 0) {
                    try {
                        this.currentZone = Integer.parseInt(zone.substring(0,l));
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    /**
     * Returns an empty string for single-zone projections, so zone text such as "33S" only appears
     * when there is more than one zone.
     */
    public String getCurrentZone() {
        String aZone = "";
        if (this.numberOfZones > 1) {
            aZone = String.valueOf(this.currentZone) + zoneHemisphere;
        }
        return aZone;
    }

    /**
     * Determined if this TransverseMercatorProjection is equal to the specified
     * TransverseMercatorProjection.
     * <p>
     * Overrides method in SpatialReferenceSystem
     *
     * @param tmpSRS   The SpatialReferenceSystem to compare this
     *                 TransverseMercatorProjection to.
     *
     * @return True if equals; otherwise returns false.
     * @see org.jaltetix.spatial.SpatialReferenceSystem.equals
     */
    public boolean equals(SpatialReferenceSystem tmpSRS) {
        boolean equals = false;
        if (tmpSRS != null && tmpSRS instanceof TransverseMercatorProjection
            && super.equals(tmpSRS)
            && Objects.equals(this.zoneHemisphere, ((TransverseMercatorProjection)tmpSRS).zoneHemisphere)) {
            equals = true;
        }
        return equals;
    }

    /**
     * Returns null when either argument is null. The result is always projected with this
     * projection's own parameters, whatever system sourceSR describes.
     */
    public Point3D transform(Point3D point, SpatialReferenceSystem sourceSR) {
        Point3D result = null;
        if (point != null && sourceSR != null) {
            Point3D geoPoint = super.transform(point, sourceSR);
            result = this.fromGeographic(geoPoint);
        }
        return result;
    }

    /**
     * The inverse of fromGeographic: easting X and northing Y give longitude X and latitude Y in
     * radians. A null point gives null; Z is passed through unchanged.
     */
    public Point3D toGeographic(Point3D point) {
        Point3D result = null;
        if (point != null) {
            double invFlat = this.datum.getInverseFlattening();
            double Az = this.datum.getA() * this.scaleFactor;
            double Bz = Az * (invFlat - 1) / invFlat;
            double ecc = (Az * Az - Bz * Bz) / (Az * Az);
            double Yg = "S".equals(zoneHemisphere) ? this.falseNorthingSH : this.falseNorthing;
            double dN = point.getY() - Yg;
            // Latitude whose meridian arc matches the northing, to within 0.01 mm.
            double lat = this.originLat + dN / Az;
            double M = meridianArc(lat, Az, Bz);
            while (Math.abs(dN - M) >= 0.00001) {
                lat += (dN - M) / Az;
                M = meridianArc(lat, Az, Bz);
            }
            double s = Math.sin(lat);
            double sec = 1 / Math.cos(lat);
            double t = Math.tan(lat);
            double t2 = t * t;
            double t4 = t2 * t2;
            double na = Az / Math.sqrt(1 - ecc * s * s);
            double ra = na * (1 - ecc) / (1 - ecc * s * s);
            double psi2 = na / ra - 1;
            double na3 = na * na * na;
            double na5 = na3 * na * na;
            double dE = point.getX() - this.falseEasting;
            double dE2 = dE * dE;
            double lat2 = t / (2 * ra * na);
            double lat4 = t / (24 * ra * na3) * (5 + 3 * t2 + psi2 - 9 * t2 * psi2);
            double lat6 = t / (720 * ra * na5) * (61 + 90 * t2 + 45 * t4);
            double lon1 = sec / na;
            double lon3 = sec / (6 * na3) * (na / ra + 2 * t2);
            double lon5 = sec / (120 * na5) * (5 + 28 * t2 + 24 * t4);
            double lon7 = sec / (5040 * na5 * na * na) * (61 + 662 * t2 + 1320 * t4 + 720 * t4 * t2);
            double latitude = lat - dE2 * (lat2 - dE2 * (lat4 - dE2 * lat6));
            double longitude = this.originLon + dE * (lon1 - dE2 * (lon3 - dE2 * (lon5 - dE2 * lon7)));
            result = new Point3D(longitude, latitude, point.getZ());
        }
        return result;
    }

    /**
     * Meridian arc length from originLat to lat on the ellipsoid scaled by the scale factor; Az and
     * Bz are its semi-axes.
     */
    private double meridianArc(double lat, double Az, double Bz) {
        // For WGS84 values this is about 0.00168. The series is a power series in this value,
        // truncated at n cubed.
        double n = (Az - Bz) / (Az + Bz);
        double n2 = n * n;
        double n3 = n2 * n;
        double dlat = lat - this.originLat;
        double slat = lat + this.originLat;
        return Bz * ((1 + n + (5 * n2 + 5 * n3) / 4) * dlat
                     - (3 * n + 3 * n2 + (21 * n3) / 8) * Math.sin(dlat) * Math.cos(slat)
                     + ((15 * n2 + 15 * n3) / 8) * Math.sin(2 * dlat) * Math.cos(2 * slat)
                     - ((35 * n3) / 24) * Math.sin(3 * dlat) * Math.cos(3 * slat));
    }

    /**
     * Latitude is taken from Y and longitude from X, both in radians because they go straight into
     * Math.sin and Math.cos. originLat and originLon must be in radians too. A null point gives
     * null; Z is passed through unchanged.
     */
    public Point3D fromGeographic(Point3D point) {
        Point3D result = null;
        if (point != null) {
            // convert from geographic coordinates to transverse mercator projection
            double invFlat = this.datum.getInverseFlattening();
            // Working on the ellipsoid already scaled by the scale factor means the series below
            // need no separate scale term.
            double Az = this.datum.getA() * this.scaleFactor;
            // This is b = a(1 - f) with f = 1/invFlat. An invFlat of zero would divide by zero
            // here.
            double Bz = Az * (invFlat - 1) / invFlat;
            double t2 = Az * Az - Bz * Bz ;
            // This is the first eccentricity squared. The scale factor cancels out of it. For
            // WGS84 values it is about 0.00669.
            double ecc = t2 / (Az*Az);
            // dlon is the longitude offset from the central meridian, in radians.
            double dlon = point.getX() - this.originLon;
            double dlon2 = dlon * dlon;
            double dlon3 = dlon * dlon2;
            double dlon4 = dlon * dlon3;
            double dlon5 = dlon * dlon4;
            double dlon6 = dlon * dlon5;
            double s = Math.sin(point.getY());
            double c = Math.cos(point.getY());
            double s2 = s*s;
            double c2 = c*c;
            double c3 = c2*c;
            double c5 = c2*c3;
            double t = s/c;
            double t2z = t*t;
            double t4z = t2z*t2z;
            // na is the radius of curvature in the prime vertical and ra the radius of curvature
            // along the meridian, both at the point's latitude.
            double na = Az / Math.sqrt(1 - ecc * s2);
            double ra = na*(1 - ecc)/(1 - ecc*s2);
            // This is the ratio na/ra minus one, used as the small correction term in the
            // higher-order easting and northing terms.
            double psi2 = na/ra - 1;
            // Meridian arc length from originLat to the point's latitude on the scaled ellipsoid.
            double M = meridianArc(point.getY(), Az, Bz);
            double Yg = this.falseNorthing;
            // Points with negative latitude use the southern-hemisphere false northing, whatever
            // zoneHemisphere holds.
            if (point.getY() < 0) {
                Yg = this.falseNorthingSH;
            }

            // Series in powers of dlon up to the sixth. Accuracy drops as a point moves away from
            // the central meridian.
            double northing = M + Yg + na * s * ((dlon2 * c) / 2
                            + (dlon4 * c3 * (5 - t2z + 9 * psi2)) / 24
                            + (dlon6 * c5 * (61 - 58 * t2z + t4z)) /720);
            
            // Easting series in odd powers of dlon up to the fifth, offset by the false easting.
            double easting = this.falseEasting + na * (dlon * c + (dlon3 * c3 * (na/ra - t2z))/6
                           + (dlon5 * c5 * (5 - 18*t2z + t4z + 14*psi2 -  58*t2z*psi2))/120);

            result = new Point3D(easting, northing, point.getZ());
        }
        return result;
    }


}
