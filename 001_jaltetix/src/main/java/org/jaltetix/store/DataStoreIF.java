package org.jaltetix.store;

/**
 * A DataStore can be used to load and save some type of data.
 * This interface declares no methods.
 */
public interface DataStoreIF {

}
