package org.jaltetix.tracker;

import org.jaltetix.spatial.Point3D;
import org.jaltetix.spatial.SRSFactory;
import org.jaltetix.spatial.SpatialObject;
import org.jaltetix.spatial.SpatialReferenceSystem;

/**
 * Base class for trackers that publish location.point context values.
 */
public abstract class LocationCoordinateTracker extends Tracker {

  protected SpatialObject currentLocation;
  protected SpatialReferenceSystem currentSRS;
  private SpatialReferenceSystem defaultSRS;

	
  protected LocationCoordinateTracker() {
    currentLocation = null;
    // Both SRS start as the factory default, so no transform happens unless a subclass changes
    // currentSRS.
    currentSRS = SRSFactory.getSRS();
    defaultSRS = SRSFactory.getSRS();
  }
	
	
  /* Update location value */
  protected synchronized void setLocation(Point3D point) {
    Point3D p = point;
    /* the point comes in the default SRS and is put in the current SRS */
    if (!currentSRS.equals(defaultSRS)) {
      // transform(p, from) takes p from the default SRS into the current SRS before it is stored
      // and published.
      p = currentSRS.transform(p, defaultSRS);
    }
    currentLocation = new SpatialObject(p, currentSRS);
    // The value is published with sync set to true.
    putContext("location.point", currentLocation, true);		
  } /* setLocation */
  
  
  /* Get current location */
  public synchronized SpatialObject getLocation() {
    return currentLocation;
  }
	
} /* LocationCoordinateTracker */
