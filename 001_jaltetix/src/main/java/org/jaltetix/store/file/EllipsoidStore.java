package org.jaltetix.store.file;

import java.util.Vector;

import org.jaltetix.spatial.Ellipsoid;

/**
 * Loads Ellipsoids from the ellipsoid file.
 */
public class EllipsoidStore extends GeodeticStore {

    /**
     * Relative name, so it resolves against the current working directory.
     */
    public static final String ELLIPSOID_FILE = "ellipsoid.txt";

    // List containing the ellipsoids found.
    static private Vector ellipsoidList = null;

    public EllipsoidStore() {
        super(ELLIPSOID_FILE);
    }

    /**
     * Returns the ellipsoid associated with the specified code.
     *
     * @param ellipsoidCode  the code used to identify the Ellipsoid to match.
     *
     * @return the Ellipsoid or null if one cannot be matched.
     */
    public Ellipsoid getEllipsoid(String ellipsoidCode) {
        // The cache is static and shared by every EllipsoidStore. Misses are not cached, so an
        // unknown code rescans the file each time.
        Ellipsoid ellipsoid = null;
        String code = null;
        if (ellipsoidList == null) {
            ellipsoidList = new Vector();
        }
        for(int i = 0; i < ellipsoidList.size(); i++) {
            Ellipsoid t = (Ellipsoid)ellipsoidList.elementAt(i);
            if (t != null) {
                code = t.getEPSGCode();
                if (code != null && code.equals(ellipsoidCode)) {
                    ellipsoid = t;
                    break;
                }
            }
        }
        if (ellipsoid == null) {
            // wasn't added already
            ellipsoid = fetchEllipsoid(ellipsoidCode);
            if (ellipsoid != null) {
                ellipsoidList.addElement(ellipsoid);
            }
        }
        return ellipsoid;
    }

    /**
     * Fetches the Ellipsoid associated with the specified EPSG code.
     *
     * @param code  the code used to identify the Ellipsoid to match.
     *
     * @return the Ellipsoid or null if one cannot be found with the specified
     *         code.
     */
    public Ellipsoid fetchEllipsoid(String code) {
        Ellipsoid ellipsoid = null;
        Object[] dataFields = null;
        if (code != null) {
            // start from beginning
            rewind();
            while(true) {
                dataFields = getRecord();
                if (dataFields == null) {
                    break;
                }
                // Expects 4 fields: name, code, semi-major axis and inverse flattening. Records
                // with any other count are skipped.
                if (dataFields.length == 4) {
                    String eCode = (String)dataFields[1];
                    if (eCode.equals(code)) {
                        // so create the spatial ref sys
                        String name = (String)dataFields[0];
                        // Unparseable values become 0.0 and are logged.
                        double majorAxis = stringToDouble((String)dataFields[2], 0.0);
                        double inverseFlattening = stringToDouble((String)dataFields[3], 0.0);
                        ellipsoid = new Ellipsoid(eCode,name, majorAxis, inverseFlattening);
                        // The first record with a matching code wins.
                        break;
                    }
                }
            }
        }
        return ellipsoid;
    }


}
