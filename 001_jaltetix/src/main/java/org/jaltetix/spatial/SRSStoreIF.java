package org.jaltetix.spatial;

import java.util.Enumeration;

import org.jaltetix.store.DataStoreIF;

/**
 * Describes the functionality expected from a spatial reference system store.
 */
public interface SRSStoreIF extends DataStoreIF
{
  /**
   * Accessor for the list of names for the supported SRSs.
   *
   * @return an Enumeration containing the list of names
   */
  public Enumeration getNames();

  /**
   * This method returns the a SpatialReferenceSystem for the specified name
   * that exists in the store.
   *
   * @param name the name of the desired SRS
   * @return the requested SpatialReferenceSystem
   */
  public SpatialReferenceSystem getSRS(String name);
}
