package org.jaltetix.spatial;

import java.util.Enumeration;

import org.jaltetix.io.LogWriter;
import org.jaltetix.store.DataStorePrefs;

/**
 * Used to create and return SpatialReferenceSystems.
 * The main entry point for supplying users with the
 * correct SRS from the SRSStore.
 */
public class SRSFactory 
{
  /** Default Spatial Reference System */
  public static final String SRS_NAME_WGS84 = "WGS 84";

  /** Used as the back end for creating SRSs */
  private static SRSStoreIF srsStore = null;

  /** The unique factory for this class */
  private static SRSFactory srsFactory = new SRSFactory();

  /**
   * Constructs the factory and creates the SRS store named in the data store preferences.
   */
  private SRSFactory()
  {
    // During static initialisation srsFactory is still null here, so the store is created once.
    // srsStore must be declared before srsFactory; otherwise its null initialiser would run after
    // this constructor and wipe the store.
    if (srsFactory == null)
    {
      try
      {
        // Preferences must be loaded before srsStoreClass is read.
        DataStorePrefs.getPrefs(); // ensures they are loaded
        srsStore = (SRSStoreIF)Class.forName(DataStorePrefs.srsStoreClass).newInstance();
      }
      catch (Exception e)
      {
        // On failure srsStore stays null, and every getSRS and getSRSNames call returns null.
        LogWriter.write("SRSFactory", "failed to create SRSStore " + e.toString());
      }
    }
  }

  /**
   * Singleton accessor.
   *
   * @return the singleton SRSFactory object
   */
  public static SRSFactory getFactory()
  {
    return srsFactory;
  }

  /**
   * Can be used to enable some other class to act as the storage
   * facility for SRS objects.
   *
   * @param alternateStore the new SRS data store
   */
  public static void setStore(SRSStoreIF alternateStore)
  {
    // Replaces the store for every caller in the process, including lookups by SpatialObject.
    srsStore = alternateStore;
  }

  /**
   * Convenience method that calls the other getSRS() using the default name.
   *
   * @return the default SpatialReferenceSystem
   */
  public static SpatialReferenceSystem getSRS()
  {
    return getSRS(SRS_NAME_WGS84); // default 
  }

  /**
   * This method returns the a SpatialReferenceSystem for the specified name
   * that exists in the store.
   *
   * @param name the name of the desired SRS
   * @return the requested SpatialReferenceSystem
   */
  public static SpatialReferenceSystem getSRS(String name)
  {
    SpatialReferenceSystem srs = null;
    // A null or empty name falls back to WGS 84.
    String srsName = SRS_NAME_WGS84;
    if (name != null && name.length() > 0)
      srsName = name;
    if (srsFactory == null) // paranoia!
      SRSFactory.getFactory();
    // Without a store the result is null, and callers such as SpatialObject will hold a null SRS.
    if (srsStore != null)
      srs = srsStore.getSRS(srsName);
    return srs;
  }

  /**
   * Accessor for the list of names for the supported SRSs.
   *
   * @return an Enumeration containing the list of names
   */
  public static Enumeration getSRSNames()
  {
    Enumeration names = null;
    if (srsFactory == null) // paranoia!
      SRSFactory.getFactory();
    if (srsStore != null)
      names = srsStore.getNames();
    // Null, not an empty enumeration, when there is no store.
    return names;
  }
}
