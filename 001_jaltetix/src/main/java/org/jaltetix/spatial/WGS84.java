package org.jaltetix.spatial;

public class WGS84 {

    /**
     * Universal gravitation constant times the mass of the Earth
     */
    public static final double mu = 3.986005e14;

    /**
     * Earth's rotation rate 
     **/
    public static final double OMEGADOT_e = 7.2921151467e-05;

    /**
     * Speed of light in a vacuum
     **/
    public static final double C = 2.99792458e8;

    /**
     * Earth parameter F
     **/
    public static final double F = 4.442807633e-10;

    /**
     * Pi is a truncated decimal literal, so its last digits differ slightly from Math.PI.
     */
    public static final double Pi = 3.1415926535898;

    /*
     * WGS-84 coordinate system (ellipsoid model)
     */
    public static final double a  = 6.378137e6;      /* Semi-major axis */
    /**
     * es equals 2f - f squared with f = 1/rf, and ess equals es / (1 - es).
     */
    public static final double b  = 6.35675231e6;    /* Semi-minor axis */
    public static final double rf = 298.257223563;   /* Reciprocal flattening */

    public static final double es  = 0.006694381316877;    /* Eccentricity squared */
    public static final double ess = 0.006739498086955;    /* 2nd eccentricity squared */
}
