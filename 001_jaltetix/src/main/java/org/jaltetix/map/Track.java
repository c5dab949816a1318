package org.jaltetix.map;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.util.Enumeration;

import org.jaltetix.io.LogWriter;
import org.jaltetix.spatial.IBox;
import org.jaltetix.spatial.ILine;
import org.jaltetix.spatial.IPoint;
import org.jaltetix.spatial.Point;
import org.jaltetix.util.DateFormatter;

/**
 * Module to store and display a GPS track.
 */

public class Track  {

  private FieldMapPrefs thePrefs;
  private MapController theController;
  private Color theColour;
  private Font theFont;
  private boolean startTracking;
  private ILine theTrack;
  private Point lastPoint;
  private int lastTime;




  /**
   * Track Constructor
   * @param mapController
   */

  public Track(MapController mapController)
  {
    theController = mapController;
    thePrefs = FieldMapPrefs.getPrefs();

    theFont = new Font("Arial",Font.PLAIN,12);
    theColour = new Color(0,128,0);
    startTracking = true;
    theTrack = new ILine();
    lastPoint = new Point();
    lastTime = 0;
  }



  public Point getLastPoint()
  {
    return lastPoint;
  }


  /**
   * Append a point onto the current track
   * @param g
   * @param newX
   * @param newY
   */

  public void append(final Graphics g, final int newX, final int newY)
  {
    int dist = 0;
    int elapsed = 0;
    int sx0 = 0, sy0 = 0;

    int sx1 = theController.worldToScreenX(newX);
    int sy1 = theController.worldToScreenY(newY);

    // Whole seconds, compared directly with trackInterval.
    int thisTime = (int)(System.currentTimeMillis()/1000);


    if (!startTracking && lastPoint != null) {
      sx0 = theController.worldToScreenX((int)lastPoint.getX());
      sy0 = theController.worldToScreenY((int)lastPoint.getY());

      int dx = Math.abs(newX - (int)lastPoint.getX());
      int dy = Math.abs(newY - (int)lastPoint.getY());
      // Distance is the larger of the two axis differences, not the straight-line length: dx 300
      // and dy 400 give 400.
      dist = (dx > dy ? dx : dy);

      elapsed = thisTime - lastTime;
    }

    // skip points too close in distance or time to the last one

    if (!startTracking) {
      if (dist < (thePrefs.trackDistance*100)) {
        return;
      }

      if (elapsed < thePrefs.trackInterval) {
        return;
      }
    }

    // append point to the track

    IPoint point = new IPoint(newX,newY);
    theTrack.addPoint(point);

    // reset the lastPoint system variable

    lastPoint.setX(newX);
    // lastPoint is updated in place, so callers holding the object from getLastPoint see the new
    // position.
    lastPoint.setY(newY);
    lastTime = thisTime;

    // switch to track colour

    g.setColor(theColour);

    // now draw the line if required

    if (thePrefs.showTrack && !startTracking) {
      g.drawLine(sx0,sy0,sx1,sy1);
    }

    // now draw the marker if required

    if (thePrefs.showTrackMarks) {
      g.fillRect(sx1-2,sy1-2,5,5);
    }

    // This is cleared only after drawing, so the first point of a track gets a marker but no line
    // from the unset sx0, sy0.
    startTracking = false;

    // now check if we write existing track to map and start again

    if (thePrefs.recordTrack && theTrack.numPoints() >= 20) {
      flush();
    }
  }



  /* -- Flush ---------------------------------------------------------
  *  func: Write current track to map if required and clear down ready
  *
  */

  public void flush()
  {
    // now commit track to database?

    if (thePrefs.recordTrack && theTrack.numPoints() > 0) {
      // A failure inside recordTrack is only logged, and clear below still runs, so those points
      // leave memory either way.
      recordTrack(theTrack);
    }

    // and clear down

    clear();
  }



  /* -- Draw ---------------------------------------------------------
  *  func: Draw the sequence of lines from the current track stored
  *        in memory
  */

  public void draw(Graphics g)
  {
    int npts = theTrack.numPoints();

    // A single-point track draws nothing, not even its marker.
    if (npts <= 1) {
      return; // nothing to do here
    }

    // display start point

    IPoint point = theTrack.getPoint(0);
    int cx = theController.worldToScreenX(point.getX());
    int cy = theController.worldToScreenY(point.getY());
    g.setColor(theColour);

    // draw a track mark?

    if (thePrefs.showTrackMarks) {
      g.fillRect(cx-2,cy-2,4,4);
    }

    // compute and plot rest in the loop

    int nx,ny;

    for (int i=1; i<npts; i++) {
      point = theTrack.getPoint(i);
      nx = theController.worldToScreenX(point.getX());
      ny = theController.worldToScreenY(point.getY());

      // draw a track mark?

      if (thePrefs.showTrackMarks) {
        g.fillRect(nx-2,ny-2,4,4);
      }

      if (thePrefs.showTrack) {
        g.drawLine(cx,cy,nx,ny);
      }

      cx = nx;
      cy = ny;
    }
  }




  /**
   * Clear current track from memory
   */

  public void clear()
  {
    startTracking = true;
    // A fresh ILine is assigned instead of emptying the old one, so the instance just passed to
    // recordTrack is not changed here.
    theTrack = new ILine();
  }



  /**
  *  Get specified map layer
  *
  */

  private VectorMapLayer getMapLayer(final MapStoreIF mapStore,
      final String mapName, final String layerName)
  {
    VectorMapLayer vml = null;
    MapLayer ml;

    // get map layers for this map

    Enumeration en = mapStore.getMapLayers(mapName);

    while (en.hasMoreElements()) {
      ml = (MapLayer)en.nextElement();
      // The first layer that matches by name and is a vector layer wins. A same-named layer of
      // another type is skipped, and null is returned when none matches. layerName must not be
      // null.
      if (layerName.equals(ml.getLayerName())) {
        if (ml instanceof VectorMapLayer) {
          vml = (VectorMapLayer)ml;
          break;
        }
      }
    }

    return vml;
  }





  /**
   * Save the given track to the dated track layer of the current map,
   * creating the layer if it does not exist yet.
   * @param track
   */

  public void recordTrack(final ILine track)
  {
    String mapName = theController.getMap();

    StringBuffer sb = new StringBuffer(16);
    sb.append("Track_");
    sb.append(DateFormatter.getDateStamp());
    // The layer name carries the current date stamp, so every batch with the same stamp goes into
    // one layer.
    String layerName = sb.toString();

    VectorMapLayer mapLayer = null;
    IBox defBox = null;

    try {
      MapStoreIF mapStore = theController.getMapStore();

      // is the layer there?

      mapLayer = getMapLayer(mapStore,mapName,layerName);

      if (mapLayer == null) {
        // create new layer

        mapLayer = new VectorMapLayer(mapName,layerName);

        String desc = "FieldMap track record";

        mapLayer.setDescription(desc);
        mapLayer.setColour(Color.green);
        mapLayer.setSRS(theController.getSRS());

        // Create the default box from the track's own

        defBox = new IBox(track.ibBox());

        // add to controller

        theController.addMapLayer(mapLayer);
      }
      else {
        // existing layer, get the current default box

        defBox = mapLayer.ibBox();
      }

      // add it to the map layer in vector store and put to datastore

      VectorMapStoreIF vMapStore = mapStore.getVectorMapStore(mapLayer);
      vMapStore.append(track);

      // The layer box grows with each appended track so it covers every batch stored in it.
      defBox.grow(track.ibBox());
      mapLayer.setBox(defBox);

      mapStore.store(mapLayer);
    }

    catch (Exception e) {
      // Exceptions are logged and swallowed, and the caller gets no signal that the track was not
      // stored.
      LogWriter.write("error", "Track.recordTrack: "+e.toString());
    }
  }



}
