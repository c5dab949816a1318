package org.jaltetix.store.file;

import java.util.Vector;

import org.jaltetix.spatial.Datum;
import org.jaltetix.spatial.Ellipsoid;

/**
 * Loads Datums from the datum file.
 */
public class DatumStore extends GeodeticStore {

    /**
     * Relative name, so it resolves against the current working directory.
     */
    public static final String DATUM_FILE = "datum.txt";

    // List containing the Datums found.
    static private Vector datumList = null;

    // used to look up the ellipsoid of each datum
    private EllipsoidStore ellipsoidStore;


    public DatumStore() {
        super(DATUM_FILE);
        ellipsoidStore = new EllipsoidStore();
    }

    /**
     * Returns the Datum associated with the specified code.
     *
     * @param datumCode  the code used to identify the Datum to match.
     *
     * @return the Datum or null if one cannot be found with the specified
     *         code.
     */
    public Datum getDatum(String datumCode) {
        // The cache is static and shared by every DatumStore. Lookup is by EPSG code.
        Datum datum = null;
        String code = null;
        if (datumList == null) {
            datumList = new Vector();
        }
        for(int i = 0; i < datumList.size(); i++) {
            Datum t = (Datum)datumList.elementAt(i);
            if (t != null) {
                code = t.getEPSGCode();
                if (code != null && code.equals(datumCode)) {
                    datum = t;
                    break;
                }
            }
        }
        // Misses are not cached, so an unknown code scans the file again on every call.
        if (datum == null) {
            // wasn't added already
            datum = fetchDatum(datumCode);
            if (datum != null) {
                datumList.addElement(datum);
            }
        }
        return datum;
    }

    /**
     * Fetches the Datum associated with the specified EPSG code.
     *
     * @param code  the code used to identify the Datum to match.
     *
     * @return the Datum or null if one cannot be found with the specified
     *         code.
     */
    public Datum fetchDatum(String code) {
        // Expects 9 tab-separated fields: name, code, note, ellipsoid code, prime meridian, tx,
        // ty, tz, scale.
        Datum datum = null;
        Object[] dataFields = null;
        if (code != null) {
            // start from beginning
            rewind();
            while(datum == null) {
                dataFields = getRecord();
                if (dataFields == null) {
                    break;
                }
                if (dataFields.length == 9) {
                    String dCode = (String)dataFields[1];
                    if (dCode.equals(code)) {
                        // so create the spatial ref sys
                        String name = (String)dataFields[0];
                        String note = (String)dataFields[2];
                        String eCode = (String)dataFields[3];
                        // The ellipsoid is looked up through a separate store and file, so this
                        // file's read position is unaffected. If the ellipsoid is not found, the
                        // scan goes on to later records with the same code.
                        Ellipsoid ellipsoid = ellipsoidStore.getEllipsoid(eCode);
                        if (ellipsoid != null) {
                            // Unparseable numeric fields become 0 and are logged.
                            double primeMeridian = stringToDouble((String)dataFields[4], 0.0);
                            int tx = stringToInt((String)dataFields[5], 0);
                            int ty = stringToInt((String)dataFields[6], 0);
                            int tz = stringToInt((String)dataFields[7], 0);
                            int scale = stringToInt((String)dataFields[8], 0);
                            datum = new Datum(dCode, name, ellipsoid, primeMeridian,
                                              tx, ty, tz, scale);
                        }
                    }
                }
            }
        }
        return datum;
    }

}
