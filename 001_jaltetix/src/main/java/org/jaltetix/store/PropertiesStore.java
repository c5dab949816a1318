package org.jaltetix.store;

import java.util.Properties;

/**
 * A PropertiesStore loads and saves a set of Properties.
 */
public abstract class PropertiesStore {

     // Stores a single set of properties for some type of object.
     protected String propName;


     /**
      * propName identifies which property set a subclass loads and saves.
      */
     protected PropertiesStore(String propName) {
          this.propName = propName;
     }


     /**
      * Loads the Properties from the store.
      *
      * @param defaultProps  default values for the property set.
      *
      * @return the loaded properties.
      */
     public abstract Properties loadProperties(Properties defaultProps);


     /**
      * Saves the Properties to the store.
      */
     public abstract void saveProperties(Properties props);

}
