/*
 * Keeps the class names of the spatial-reference and map stores in static fields, shared through
 * one instance under the property set named DataStore; setProperties writes both fields out under
 * their own names and getProperties reads them back.
 */
package org.jaltetix.store;

import java.util.Properties;

import org.jaltetix.util.Parameters;

public class DataStorePrefs extends Parameters {

    static public String srsStoreClass = 
                            "org.jaltetix.store.file.SRSStore";
    static public String mapStoreClass = 
                            "org.jaltetix.store.file.MapStore";
    
    private static DataStorePrefs thePrefs = new DataStorePrefs();
    
    private DataStorePrefs() {
        super("DataStore");
    }

    static public DataStorePrefs getPrefs() {
        return thePrefs;
    }
    
    protected void setProperties(Properties props) {
        props.put("srsStoreClass", srsStoreClass);
        props.put("mapStoreClass", mapStoreClass);
    }
    
    /**
     * Overwrites both static fields, so any code reading these names afterwards sees the values
     * taken from theProps.
     */
    protected void getProperties() {
        srsStoreClass = theProps.getProperty("srsStoreClass");
        mapStoreClass = theProps.getProperty("mapStoreClass");
    }
}
