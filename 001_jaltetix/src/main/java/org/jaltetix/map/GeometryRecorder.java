package org.jaltetix.map;

import org.jaltetix.context.ContextElement;
import org.jaltetix.context.ContextService;
import org.jaltetix.spatial.Geometry;
import org.jaltetix.spatial.Line;
import org.jaltetix.spatial.Point;
import org.jaltetix.spatial.Point3D;
import org.jaltetix.spatial.SpatialObject;
import org.jaltetix.spatial.SpatialReferenceSystem;

/**
 *  GeometryRecorder records Point, Line and Area (Polygon) features
 *  and generates a SpatialObject FieldNote event.
 */


public class GeometryRecorder {
    public static final int NONE = 0;
    public static final int POINT = 1;
    public static final int LINE = 2;
    public static final int POLY = 3;
    /**
     * waiting means the next sample passed to recordPoint will be captured. running means a
     * session is open.
     */
    int mode = POINT;
    int count = 0;
    boolean running = false, waiting = false;
    SpatialObject recordSO = null;
    SpatialReferenceSystem srs;

    public int getMode() {
	return mode;
    }

    /**
     * start recording geometry
     * @param mode mode POINT, LINE, POLY ....
     */
    public void start(int mode) {
	// Ignored while a session is open. Setting waiting captures the first sample at once.
	if (!running) {
	    this.mode = mode;
	    count = 0;
	    running = true;
	    waiting = true;
	    recordSO = null;
	}
    }

    /**
     * clears current geometry recording
     */
    public void cancel() {
	running = false;
	waiting = false;
	recordSO = null;
    }

    /**
     * returns true if recorder is active
     */
    public boolean isRunning() {
	return running;
    }

    /**
     * returns true if recorder is active and recording point
     */
    public boolean isWaiting() {
	return waiting;
    }

    /**
     * adds a trigger to capture coordinates for a point or line vertex
     * 	otherwise does nothing
     */
    public void addPoint() {
	if (running) {
	    waiting = true;
	}
    }

    public SpatialObject getRecordedObject() {
	return recordSO;
    }

    /**
     * records a spatial point
     * @param so spatial object containing Point3D or Point geometry
     */
    public int recordPoint(SpatialObject so) {
	Point3D p = null;
	// Samples are ignored unless armed by start or addPoint. Each accepted sample disarms until
	// the next addPoint.
	if (waiting) {
	    if (so != null) {
		srs = so.getSRS();
		Geometry geom = so.getGeometry();
		// create a 3D coordinate
		if (geom instanceof Point3D) p = new Point3D((Point3D) geom);
		else if (geom instanceof Point) p = new Point3D((Point) geom);
	    }
	    if (p != null) {
		count++;
		waiting = false;
		// A POINT session ends after its single sample.
		if (mode == POINT) {
		    recordSO = new SpatialObject(p, srs);
		    stop();
		}
		else // line .. poly
		    if (mode == LINE || mode == POLY) {
			Line poly = null;
			if (recordSO == null) {
			    poly = new Line();
			    recordSO = new SpatialObject(poly, srs);
			}
			else poly = (Line) recordSO.getGeometry();
			poly.addPoint(p);
		    }
	    }
	}
	// The count of accepted samples, returned whether or not this call recorded one.
	return count;
    }

    /**
     * stops the session. SpatialObject is posted as a ContextElement
     */
    public void stop() {
	if (running) {
	    running = false;
	    waiting = false;
	    if (recordSO != null) {
		// close polygon by adding start point to end
		if (mode == POLY) {
		    Line polygon = (Line) recordSO.getGeometry();
		    polygon.addPoint(polygon.getPoint(0));
		}
		// post new ref point event
		try {
		    // Posts a copy, so recordSO stays readable through getRecordedObject. A failure to
		    // post is silently dropped.
		    ContextService.getService().put(
			new ContextElement("FieldNote.spatial", new SpatialObject(recordSO), false));
		}
		catch (Exception ex) {
		}
	    }
	}
    }
}
