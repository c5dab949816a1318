package org.jaltetix.util;

import java.util.Properties;

import org.jaltetix.store.PropertiesStore;
import org.jaltetix.store.file.PropertiesFile;

/**
 * Parameter management class
 *
 */
public abstract class Parameters {

    /**
     * System parameters
     */
    protected Properties theProps = null;

    /**
     * Properties storage
     */
    private PropertiesStore propStore;
    
    /**
     * Parameter properties file name
     */
    protected String propName;
    
    /**
     * Constructor
     */
    protected Parameters(String propFile) {
        
        // intitialize properties
        propName = propFile;
        propStore = new PropertiesFile(propName);
        Properties defs = new Properties();
        // setDefaults must run before setProperties(defs) so the default values are written into
        // defs. Both run before subclass field initializers, which would overwrite anything set
        // here.
        this.setDefaults();
        this.setProperties(defs);
        theProps = propStore.loadProperties(defs);

        // load system parameters
        getProperties();
    }

    /**
     * Save parameters
     */
    public void saveParameters() {
        // Copies current field values into theProps first, so the file gets the fields, not the
        // values loaded at startup.
        this.setProperties(theProps);
        propStore.saveProperties(theProps);
    }

    /**
     * Set default parameter values
     */
    public void setDefaults() {
    }

    /**
     * Save parameters to properties
     */
    protected abstract void setProperties(Properties props);
    
    /**
     * Load parameters from properties
     */
    protected abstract void getProperties();

}
