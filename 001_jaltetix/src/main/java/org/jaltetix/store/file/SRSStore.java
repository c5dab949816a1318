package org.jaltetix.store.file;

import java.util.Enumeration;

import org.jaltetix.spatial.Datum;
import org.jaltetix.spatial.Geometry;
import org.jaltetix.spatial.GeographicReferenceSystem;
import org.jaltetix.spatial.SRSStoreIF;
import org.jaltetix.spatial.SpatialReferenceSystem;
import org.jaltetix.spatial.TransverseMercatorProjection;

/**
 * Loads spatial reference systems from the SRS file. Each record starts with the name, the EPSG
 * code, the kind and the datum code:
 * <br>G (geographic): name, code, G, datum code, angular unit (r or d);
 * <br>TM (transverse mercator): name, code, TM, datum code, linear unit, origin latitude and
 * longitude in degrees, number of zones, zone interval, false easting, false northing, false
 * northing in the southern hemisphere, scale factor, authority.
 */
public class SRSStore extends GeodeticStore implements SRSStoreIF {

    /**
     * Relative name, resolved like the datum and ellipsoid files.
     */
    public static final String SRS_FILE = "srs.txt";

    // used to look up the datum of each system
    private DatumStore datumStore;


    public SRSStore() {
        super(SRS_FILE);
        datumStore = new DatumStore();
    }

    public synchronized Enumeration getNames() {
        return getRecordNames();
    }

    /**
     * Returns a new SpatialReferenceSystem on every call, since callers change its zone.
     *
     * @return the system or null if no record has this name or its datum is unknown.
     */
    public synchronized SpatialReferenceSystem getSRS(String name) {
        SpatialReferenceSystem srs = null;
        Object[] f = null;
        if (name != null) {
            rewind();
            while (srs == null && (f = getRecord()) != null) {
                if (f.length < 5 || !name.equals(f[0])) {
                    continue;
                }
                Datum datum = datumStore.getDatum((String)f[3]);
                if (datum == null) {
                    break;
                }
                if (f[2].equals("G")) {
                    srs = new GeographicReferenceSystem((String)f[1], name, null, (String)f[4], datum);
                }
                else if (f[2].equals("TM") && f.length == 14) {
                    srs = new TransverseMercatorProjection(name, (String)f[13], (String)f[1], (String)f[4],
                                  Geometry.toRadians(stringToDouble((String)f[5], 0.0)),
                                  Geometry.toRadians(stringToDouble((String)f[6], 0.0)),
                                  stringToInt((String)f[7], 1), stringToDouble((String)f[8], 0.0),
                                  stringToInt((String)f[9], 0), stringToInt((String)f[10], 0),
                                  stringToInt((String)f[11], 0), stringToDouble((String)f[12], 1.0),
                                  datum);
                }
            }
        }
        return srs;
    }
}
