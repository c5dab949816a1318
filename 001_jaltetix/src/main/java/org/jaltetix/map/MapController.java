/*
 * Keeps the map view's state: a centre point and a power-of-two scale, both in integer internal
 * units, plus the visible box derived from them. It converts points between world, internal and
 * screen coordinates. Each view change (setMap, zoom, reCentre, scrollMap) ends in updateMap,
 * which recomputes the box, publishes the visible region to the context service and sets the
 * painting flag. A background "mappaint" thread then draws raster, vector and note layers and the
 * track into the buffer graphics, checking that flag between steps so that a newer updateMap can
 * cut a pass short. Context events only raise flags; the same thread later handles location fixes
 * and field-note updates, and reports when no fix has arrived for maxFixAge milliseconds.
 */
package org.jaltetix.map;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.util.Enumeration;
import java.util.Vector;

import org.jaltetix.context.ContextElement;
import org.jaltetix.context.ContextEvent;
import org.jaltetix.context.ContextListener;
import org.jaltetix.context.ContextService;
import org.jaltetix.io.LogWriter;
import org.jaltetix.note.FieldNote;
import org.jaltetix.spatial.Box;
import org.jaltetix.spatial.GeographicReferenceSystem;
import org.jaltetix.spatial.Geometry;
import org.jaltetix.spatial.IBox;
import org.jaltetix.spatial.ILine;
import org.jaltetix.spatial.IPoint;
import org.jaltetix.spatial.Line;
import org.jaltetix.spatial.Point;
import org.jaltetix.spatial.Point3D;
import org.jaltetix.spatial.ProjectedReferenceSystem;
import org.jaltetix.spatial.SRSFactory;
import org.jaltetix.spatial.SpatialObject;
import org.jaltetix.spatial.SpatialReferenceSystem;
import org.jaltetix.ui.ContextAppBase;

public class MapController
    implements Runnable, ContextListener {

    /**
     * Each of the fields below is set in the constructor; the painters, track and grid receive
     * this controller so they can call its coordinate conversions.
     */
    private ContextAppBase theApp;
    /**
     * Read for followTracker, showTrack, showTrackMarks, scrollBorder and showScale decisions made
     * in showPos and drawOverlay.
     */
    public FieldMapPrefs thePrefs;
    private MapWindow mapWindow;
    private FieldMapBase theParent;
    private MapStoreIF mapStore;
    private ContextService contextService;
    private Grid theGrid;
    private Track theTrack;
    private ScaleBar theScaleBar;
    private ScrollBorder theScrollBorder;
    private RasterMapPainter rmPainter;
    private VectorMapPainter vmPainter;

    private SymbolHandler symbolHandler;
    // internal representation of map and screen - IBox uses int, not float
    // internal (x,y) in 1/100 m or 1/600000 degree
    private IBox mapSize; // internal size of map and screen
    /**
     * Boxes in internal units that the next paint pass must redraw; reCentre sets them to the
     * strips exposed by a shift, and updateMap(true) sets the first to the whole view. The paint
     * thread draws layers only while at least one is non-null.
     */
    private IBox updateRegion1;
    private IBox updateRegion2;
    /**
     * Shifting by scale converts pixels to internal units; at the default 10, one pixel is 1024
     * units, which is 10.24 m in a projected system. The zoom methods keep it within 0..20.
     */
    private int scale; // internal units per pixel = 2^scale
    /**
     * Set by calcSizes from the centre latitude, with a floor of 0.1; used only for non-projected
     * systems to compress x on screen.
     */
    private float cosLat;
    /**
     * Centre of the view in internal units; calcSizes may wrap or clamp it for geographic systems.
     */
    private IPoint centre;
    private Point usrPoint;

    private String mapName;
    /**
     * Layers in drawing order; each draw method walks this vector front to back, so later layers
     * paint over earlier ones of the same kind.
     */
    private Vector mapLayers;
    /**
     * Every layer whose SRS differs from this one is skipped by the draw methods.
     */
    private SpatialReferenceSystem currentSRS;

    private Dimension screenSize;
    private Color bgColour;
    private boolean visible;

    /**
     * Set true by updateMap once a region has been published, and cleared by the paint thread when
     * a pass completes or by updateMap to abandon one; every drawing step rechecks it.
     */
    private boolean painting;
    /**
     * The run loop keeps going only while this field refers to the thread running it.
     */
    private Thread paintThread;

    //temporaries
    private boolean newLocation = false;
    /**
     * Raised by contextEvent and cleared by checkNote on the paint thread, like newLocation is
     * cleared by setLocation.
     */
    private boolean noteChange = false;
    /**
     * Time in milliseconds of the last handled fix; 73's 30000 ms means a timeout is reported
     * after 30 s without one.
     */
    private long lastFix = 0;
    private long maxFixAge = 30000;

    public MapController(FieldMapBase parent, MapWindow mw) {
        theParent = parent;
        mapWindow = mw;
        theApp = ContextAppBase.getApp();
        thePrefs = FieldMapPrefs.getPrefs();
        mapWindow.setController(this);
        mapStore = theParent.getMapStore();
        // explicitly create each of these objects so they can reference the
        // MapController instance
        symbolHandler = new SymbolHandler(this);
        rmPainter = new RasterMapPainter(this);
        vmPainter = new VectorMapPainter(this);
        theTrack = new Track(this);
        theGrid = new Grid(this);
        theScaleBar = new ScaleBar();
        theScrollBorder = new ScrollBorder();

        // Screen size is re-read in setMap and calcSizes, because the window may have been resized
        // since construction.
        screenSize = mapWindow.getSize();
        mapName = null;
        mapLayers = new Vector();
        visible = false;
        mapSize = new IBox();
        updateRegion1 = null;
        updateRegion2 = null;
        currentSRS = SRSFactory.getSRS();
        centre = new IPoint();
        scale = 10; // default zoom level
        cosLat = 1.0f;
        bgColour = Color.white;
        usrPoint = null;

        // If the service cannot be obtained, the failure is only logged and construction
        // continues.
        try {
            contextService = ContextService.getService();
            contextService.addListener(this);
        } catch(Exception e) {
            LogWriter.write("MapController",
                            "failed to get contextService " + e.toString());
        }
        // The thread is started last, so every field run reads is already initialised when it
        // starts.
        painting = false;
        paintThread = new Thread(this, "mappaint");
        paintThread.start();
    }

    /**
     * Loads the map named in the preferences and sets centre, scale, SRS and layer order from its
     * stored extent; it does not itself trigger a redraw.
     */
    public void setMap() {
        screenSize = mapWindow.getSize();
        mapName = FieldMapPrefs.currentMapName;
        theParent.showMessage("Map: " + mapName);
        // A null or empty name resets the view to the defaults and empties the layers and track.
        if(mapName == null || mapName.length() == 0) {
            //clear the map
            currentSRS = SRSFactory.getSRS();
            centre.X = 0;
            centre.Y = 0;
            scale = 10;
            mapLayers.removeAllElements();
            theTrack.clear();
            return;
        }
        // set the context
        try {
            // Publishes the map name as the current project; a failure here is ignored.
            contextService.put(new ContextElement("project", mapName, true));
        } catch(Exception e) {}
        
        MapSetPrefs mapPrefs = new MapSetPrefs(mapName);
        if(mapPrefs != null) {
            // The stored extent is in internal units, as savePos writes mapSize into it.
            int extenX = mapPrefs.maxX - mapPrefs.minX;
            int extenY = mapPrefs.maxY - mapPrefs.minY;
            // calculate scale
            centre.X = mapPrefs.minX + (extenX / 2);
            centre.Y = mapPrefs.minY + (extenY / 2);
            // sc is internal units per pixel needed to fit the height; the loop counts its bits,
            // so s - 1 is floor(log2(sc)). Example: extent 1,000,000 over 200 px gives sc 5000,
            // which has 13 bits, so scale is 12 (4096 units per pixel). The loop stops at s 21, so
            // the result is at most 20.
            int sc = extenY / screenSize.height;
            int s = 0;
            while(sc != 0 && s <= 20) {
                sc = sc >> 1;
                s++;
            }
            scale = s - 1; //round down
            currentSRS = SRSFactory.getSRS(mapPrefs.srsName);
            //now sort layers
            int numLayers = mapPrefs.layers.size();
            mapLayers.removeAllElements();
            // setSize fills the vector with nulls so each store layer can be dropped into the slot
            // its name holds in the preferences.
            mapLayers.setSize(numLayers);
            Enumeration e = mapStore.getMapLayers(mapName);
            while(e.hasMoreElements()) {
                MapLayer mapLayer = (MapLayer)e.nextElement();
                for(int j = 0; j < numLayers; j++) {
                    String lName = (String)mapPrefs.layers.elementAt(j);
                    // A store layer takes the place of its name in mapPrefs.layers.
                    if(lName.equals(mapLayer.getLayerName())) {
                        mapLayers.setElementAt(mapLayer, j);
                    }
                }
            }
            // Names that no store layer matched leave no gap.
            while(mapLayers.removeElement(null));
        }
    }

    /**
     * Matches by layer name with a linear scan; a new layer is appended, so it draws after the
     * existing layers. An exception during the scan is logged and the layer is not added.
     */
    public void addMapLayer(MapLayer mapLayer) {
        // will do nothing if the layer is already in use
        try {
            // avoid duplicates
            boolean isDup = false;
            Enumeration e = mapLayers.elements();
            while(e.hasMoreElements()) {
                MapLayer layer = (MapLayer)e.nextElement();
                if(layer.getLayerName().equals(mapLayer.getLayerName())) {
                    isDup = true;
                    break;
                }
            }
            if(!isDup) mapLayers.addElement(mapLayer);
        } catch(Exception e) {
            LogWriter.write("MapController",
                            "addLayer failed " + e.toString());
        }
    }

    public String getMap() {
        return mapName;
    }

    /**
     * Enabling forces a full redraw; disabling only stops showPos and refreshDisplay from drawing
     * to the window, which both test visible.
     */
    public void setEnabled(boolean b) {
        visible = b;
        mapWindow.setEnabled(b);
        if(visible) {
            updateMap(true);
        }
    }

    public boolean isEnabled() {
        return visible;
    }

    public MapWindow getMapWindow() {
        return mapWindow;
    }

    public SymbolHandler getSymbolHandler() {
        return symbolHandler;
    }

    public MapStoreIF getMapStore() {
        return mapStore;
    }

    /**
     * Stores the currently visible box as the map's extent, so the next setMap centres on it and
     * chooses a scale from its height.
     */
    public void savePos() {
        //records current map positon
        if(mapName != null && mapName.length() > 0) {
            MapSetPrefs mapPrefs = new MapSetPrefs(mapName);
            if(mapPrefs != null) {
                mapPrefs.minX = mapSize.minX;
                mapPrefs.minY = mapSize.minY;
                mapPrefs.maxX = mapSize.maxX;
                mapPrefs.maxY = mapSize.maxY;
                mapPrefs.saveParameters();
            }
        }
        if(FieldMapPrefs.recordTrack) {
            theTrack.flush();
        }
    }

    public SpatialReferenceSystem getSRS() {
        return currentSRS;
    }

    /**
     * Lowers scale by mult, clamped at 0, and redraws fully; it returns whether a further zoom-in
     * is possible. Example: scale 2 and mult 3 give scale 0 and return false. zoomOut mirrors this
     * with an upper bound of 20.
     */
    public boolean zoomIn(int mult) {
        if(scale > 0) {
            scale -= mult;
            if(scale < 0) {
                scale = 0;
            }
            updateMap(true);
        }
        return(scale > 0);
    }

    public boolean zoomOut(int mult) {
        if(scale < 20) {
            scale += mult;
            if(scale > 20) {
                scale = 20;
            }
            updateMap(true);
        }
        return(scale < 20);
    }
    // convert world coordinates to map coordinates
    // need to ignore z coord here
    public IPoint worldToInternal(Point p, SpatialReferenceSystem srs) {
        // Projected metres become hundredths, so 1234.567 m becomes 123456 after truncation;
        // degrees become 1/600000 units. For radians, toDegrees of x*600000 equals
        // toDegrees(x)*600000, because the conversion is linear. Any other SRS type or angular
        // unit returns null.
        IPoint pt = null;
        if(srs instanceof ProjectedReferenceSystem) {
            // convert metres to 1/100 m
            pt = new IPoint((int)(p.getX() * 100),
                            (int)(p.getY() * 100));
        } else if(srs instanceof GeographicReferenceSystem) {
            int angUnit = ((GeographicReferenceSystem)srs).getAngularUnit();
            if(angUnit == SpatialReferenceSystem.ANGULAR_RADIAN) {
                pt = new IPoint((int)Geometry.toDegrees((p.getX() * 600000.0)),
                                (int)Geometry.toDegrees((p.getY() * 600000.0)));
            } else if(angUnit == SpatialReferenceSystem.ANGULAR_DEGREE) {
                pt = new IPoint((int)(p.getX() * 600000.0),
                                (int)(p.getY() * 600000.0));
            }
        }
        return pt;
    }

    // convert map coordinates to world coordinates, the inverse of worldToInternal
    public Point internalToWorld(int x, int y, SpatialReferenceSystem srs) {
        // A non-projected SRS is cast to GeographicReferenceSystem; every unit other than degrees
        // yields radians.
        if(srs instanceof ProjectedReferenceSystem) {
            return new Point(x / 100.0, y / 100.0);
        } else if(((GeographicReferenceSystem)srs).getAngularUnit() == SpatialReferenceSystem.ANGULAR_DEGREE) {
            return new Point(x / 600000.0, y / 600000.0);
        }
        return new Point(Geometry.toRadians(x / 600000.0), Geometry.toRadians(y / 600000.0));
    }

    public IPoint worldToScreen(IPoint wp) {
        // Converts the given point in place and returns the same object; null passes straight
        // through.
        if(wp != null) {
            wp.setX(worldToScreenX(wp.getX()));
            wp.setY(worldToScreenY(wp.getY()));
        }
        return wp;
    }

    public int screenToWorldX(int x) {
        int res = 0;
        if(currentSRS instanceof ProjectedReferenceSystem) {
            // x << scale turns pixels into internal units; in a geographic system, dividing by
            // cosLat undoes worldToScreenX's compression. Example: x 100 at scale 10 gives 102400,
            // or 204800 when cosLat is 0.5.
            res = mapSize.minX + (x << scale);
        } else {
            res = (int)((float)(x << scale) / cosLat) + mapSize.minX;
        }
        return res;
    }

    public int screenToWorldY(int y) {
        // Screen y grows downward while internal y grows north, so the distance is measured from
        // the bottom edge.
        return mapSize.minY + ((screenSize.height - y) << scale);
    }

    public int worldToScreenX(int x) {
        int xs;
        if(currentSRS instanceof ProjectedReferenceSystem) {
            // The arithmetic shift floors, so 5000 units past minX at scale 10 gives pixel 4, and
            // negative offsets round toward minus infinity.
            xs = (x - mapSize.minX) >> scale;
        } else {
            xs = (int)(cosLat * ((x - mapSize.minX) >> scale));
        }
        return xs;
    }

    public int worldToScreenY(int y) {
        return(screenSize.height - ((y - mapSize.minY) >> scale));
    }

    public void showPos(Point pt) {
        // display current position on map
        // translate to internal coords (1 degree == 600000)
        if(pt != null) {
            int x, y;
            // The geographic branch treats the incoming point as radians.
            if(currentSRS instanceof ProjectedReferenceSystem) {
                x = (int)(pt.getX()*100);
                y = (int)(pt.getY()*100);
            } else {
                x = (int)(Geometry.toDegrees(pt.getX()) * 600000.0);
                y = (int)(Geometry.toDegrees(pt.getY()) * 600000.0);
            }
            int xs = worldToScreenX(x);
            int ys = worldToScreenY(y);

            // When following the tracker, a fix outside the view recentres it and one over a
            // scroll border scrolls it; both return before the track is appended, and the redraw
            // they start replaces the cursor.
            if(thePrefs.followTracker) {
                // check if position within map
                if((x < mapSize.minX) || (x > mapSize.maxX) ||
                    (y < mapSize.minY) || (y > mapSize.maxY)) {
                    reCentre(x, y);
                    return;
                }
                // over a scroll border?
                int sd = theScrollBorder.getScrollDirection(xs, ys);
                if(sd != 0) {
                    scrollMap(sd);
                    return;
                }
            }

            if(thePrefs.showTrack) {
                // The track receives internal coordinates, which drawOverlay later converts
                // straight to screen.
                theTrack.append(mapWindow.getScreenGraphics(), x, y);
            } else if(thePrefs.showTrackMarks) {
                theTrack.append(mapWindow.getScreenGraphics(), x, y);
            }
            if(visible) {
                mapWindow.drawCursor(MapWindow.TRK_CURSOR, xs, ys);
            }
        }
    }

    /**
     * Bits of dir: 1 moves west, 2 east (ignored if 1 is set), 8 south, 4 north (ignored if 8 is
     * set); each step is a quarter of the view. Example: a view 400000 units wide moves 100000
     * units.
     */
    public void scrollMap(int dir) {
        // use centre point this time so a tap on scrolling areas repeats behaviour
        int dx = mapSize.getWidth() / 4;
        int dy = mapSize.getHeight() / 4;
        int xw = centre.X;
        int yw = centre.Y;
        if((dir & 1) != 0) {
            xw -= dx;
        } else if((dir & 2) != 0) {
            xw += dx;
        }
        if((dir & 8) != 0) {
            yw -= dy;
        } else if((dir & 4) != 0) {
            yw += dy;
        }
        reCentre(xw, yw);
    }

    /**
     * Shifts the existing buffer image by the whole-pixel movement, blanks the exposed strips, and
     * records their world boxes so that updateMap(false) repaints only those strips. mapSize still
     * holds the old view here, and calcSizes replaces it afterwards.
     */
    public void reCentre(int xcen, int ycen) {
        // called when map auto-scrolls or user moves centre
        int dx = xcen - centre.X;
        int dy = ycen - centre.Y;
        centre.X = xcen;
        centre.Y = ycen;

        // Pixel shift, floored by the shift; at scale 10 a dx of 3072 gives xs 3, and
        // mapWindow.shiftMap moves the image 3 px left.
        int xs = dx >> scale;
        int ys = dy >> scale;
        int sx1 = 0;
        int sx2 = 0;
        int sy1 = 0;
        int sy2 = 0;
        int ex1 = 0;
        int ex2 = 0;
        int ey1 = 0;
        int ey2 = 0;

        Graphics g = mapWindow.getBufferGraphics();
        mapWindow.shiftMap(-xs, ys);
        g.setColor(Color.white);
        updateRegion1 = null;
        updateRegion2 = null;

        if(xs > 0) {
            // scroll to right
            sx1 = mapSize.maxX;
            // The right strip spans from the old right edge to the new one, in world and screen
            // terms alike.
            sx2 = sx1 + dx;
            ex1 = screenSize.width - xs;
            ex2 = xs;
        } else if(xs < 0) {
            // scroll to left
            sx2 = mapSize.minX;
            // For a left move dx is negative, so sx1 is the new left edge and the box still runs
            // from the smaller x to the larger.
            sx1 = sx2 + dx;
            ex1 = 0;
            ex2 = -xs;
        }
        if(ex2 != 0) {
            // fill area left behind
            g.fillRect(ex1, 0, ex2, screenSize.height);
            updateRegion1 = new IBox(sx1, mapSize.minY, sx2, mapSize.maxY);
        }
        if(ys < 0) {
            // scroll down
            sy1 = mapSize.minY;
            sy2 = sy1 + dy;
            ey1 = screenSize.height + ys;
            ey2 = -ys;
        } else if(ys > 0) {
            // scroll up
            sy2 = mapSize.maxY;
            sy1 = sy2 + dy;
            ey1 = 0;
            ey2 = ys;
        }
        if(ey2 != 0) {
            //fill area left behind
            g.fillRect((xs > 0) ? 0 : ex2, ey1, screenSize.width - ex2, ey2);
            // The horizontal strip's world x range is the whole new view, which is the old edges
            // moved by dx; sy2 and sy1 are ordered so the box minimum comes first in both
            // directions.
            if(xs == 0) {
                sx1 = mapSize.minX;
                sx2 = mapSize.maxX;
            } else if(xs < 0) {
                sx2 = mapSize.maxX + dx;
            } else if(xs > 0) {
                sx1 = mapSize.minX + dx;
            }

            updateRegion2 = new IBox(sx1, sy2, sx2, sy1);
        }

        // When neither axis moved a whole pixel, no strip exists, so the whole view is marked for
        // redraw.
        if(updateRegion1 == null && updateRegion2 == null) {
            updateRegion1 = mapSize;
        }

        mapWindow.repaint();
        updateMap(false);
    }

    /**
     * The scroll border takes priority, then user objects known to the parent, then note symbols
     * within 10 px of the tap.
     */
    public void handlePenTap(int x, int y, int sw, boolean dblTap) {
        // is position on a scrolling border?
        int sd = theScrollBorder.getScrollDirection(x, y);
        if(sd != 0) {
            scrollMap(sd);
            return;
        }

        // display any symbols found at this point
        Graphics g = mapWindow.getScreenGraphics();
        // check user objects first
        Point p = internalToWorld(screenToWorldX(x), screenToWorldY(y), currentSRS);
        if(theParent.handlePoint(new SpatialObject(p, currentSRS), true) > 0) {
            // a user object was hit
            drawUserObject(g);
        } else {
            String desc = symbolHandler.testSymbolHit(x, y, 10);
            if(desc != null) {
                // pass on to higher level
                g.setColor(Color.magenta);
                g.drawOval(x - 10, y - 10, 19, 19);
                theParent.showMessage(desc);
                try {
                    contextService.put(new ContextElement("FieldNote.request",
                                                          desc, false));
                } catch(Exception e) {}
            }
        }
    }

    private void calcSizes() {
        screenSize = mapWindow.getSize();
        int sx, sy;
        // sy and sx are half the view's height and width in internal units.
        sy = (screenSize.height << scale) / 2;
        if(currentSRS instanceof ProjectedReferenceSystem) {
            sx = (screenSize.width << scale) / 2;
        } else {
            // In 1/600000-degree units, 108000000 is 180°, so the centre wraps across the date
            // line; 50400000 clamps it to ±84°.
            if(centre.X > 108000000) {
                centre.X -= 216000000;
            } else if(centre.X < -108000000) {
                centre.X += 216000000;
            }
            if(centre.Y > 50400000) {
                centre.Y = 50400000;
            } else if(centre.Y < -50400000) {
                centre.Y = -50400000;
            }
            int top = centre.Y + sy;
            int bottom = centre.Y - sy;
            // 54000000 is 90°, so the view's top and bottom are pulled back inside the poles.
            if(top >= 54000000) {
                centre.Y = 54000000 - sy;
            }
            if(bottom <= -54000000) {
                centre.Y = -54000000 + sy;
            }
            // Dividing the internal latitude by 600000 gives degrees before cos; for example,
            // 36000000 (60°) gives 0.5, which doubles the view's x extent.
            cosLat = (float)Math.cos((Geometry.toRadians((float)centre.Y) / 600000.0));
            if(cosLat < 0.1f) cosLat = 0.1f; // prevent too extreme distortion
            sx = (int)(((screenSize.width << scale) / (2.0f * cosLat)));
        }
        mapSize = new IBox(centre.X - sx, centre.Y - sy,
            centre.X + sx, centre.Y + sy);
    }

    /**
     * Synchronized so it can wait: if a pass is running, it clears painting and waits until the
     * paint thread's notifyAll (from doNotify or refreshDisplay) hands back the monitor.
     */
    public synchronized void updateMap(boolean doClear) {
        if(painting) {
            painting = false;
            try {
                wait();
            } catch(InterruptedException e) {}
        }
        theParent.showMessage("Updating");
        calcSizes();
        // A full redraw blanks the window and marks the whole new view; otherwise the strips set
        // by reCentre stay as the regions to draw.
        if(doClear) {
            mapWindow.clear();
            updateRegion1 = mapSize;
            updateRegion2 = null;
        }

        try {
            // request display of new map region
            // need to create a spatial region first
            Box sb = null;
            // The published region is in metres, or in radians for non-projected systems, matching
            // internalToWorld's conversions.
            if(currentSRS instanceof ProjectedReferenceSystem) {
                sb = new Box(mapSize.minX / 100.0,
                             mapSize.minY / 100.0,
                             mapSize.maxX / 100.0,
                             mapSize.maxY / 100.0);
            } else {
                sb = new Box(Geometry.toRadians(mapSize.minX / 600000.0f),
                             Geometry.toRadians(mapSize.minY / 600000.0f),
                             Geometry.toRadians(mapSize.maxX / 600000.0f),
                             Geometry.toRadians(mapSize.maxY / 600000.0f));
            }
            SpatialObject sr = new SpatialObject(sb, currentSRS);
            theParent.showMessage("Updating...");
            contextService.put(new ContextElement("location.region", sr, true));
            theParent.showMessage("Updating map");
            // Set only after a successful publish; an exception leaves painting false, so no pass
            // starts.
            painting = true;
        } catch(Exception e) {
            LogWriter.write("MapController",
                            "updateMap " + e.toString());
        }
    }

    // ContextListener method
    public synchronized void contextEvent(ContextEvent event) {
        // just set flags here - the paint thread does the work
        if(event.getEventType() == ContextEvent.PUT) {
            String contextName = event.getElementName();
            // Only PUT events for these two names matter; the work is deferred so the listener
            // returns quickly.
            if("location.point".equals(contextName)) {
                newLocation = true;
            } else if("FieldNote.update".equals(contextName)) {
                noteChange = true;
            }
        }
    }
    // Runnable methods
    public void run() {
        Thread thisThread = Thread.currentThread();
        // Each iteration is either a paint pass or, when idle, handling of pending location and
        // note flags plus the fix timeout.
        while(paintThread == thisThread) {
            Thread.yield();
            if(painting) {
                Graphics g = mapWindow.getBufferGraphics();
                // Layers are drawn only for a named map with a pending region, in the order
                // raster, vector, note symbols, so each kind paints over the one before; the track
                // goes on top even without a map.
                if(mapName != null && (updateRegion1 != null || updateRegion2 != null)) {
                    theParent.showMessage("Loading Raster Layers");
                    drawRasterMap(g);
                    if(painting) {
                        theParent.showMessage("Loading Vector Layers");
                        drawVectorMap(g);
                    }
                    if(painting) {
                        theParent.showMessage("Loading Symbol Layers");
                        drawNoteSymbols(g);
                    }
                }
                if(painting) {
                    if(FieldMapPrefs.showTrackMarks || FieldMapPrefs.showTrack) {
                        theTrack.draw(g);
                    }
                }
                if(painting) {
                    refreshDisplay();
                    theParent.showMessage("Map ready");
                    // painting is cleared only when the pass was not interrupted; an interrupted
                    // pass leaves the restart to updateMap.
                    painting = false;
                }
            } else {

                if(newLocation) {
                    setLocation();
                }

                // check if fieldNotes on this map changed
                if(noteChange) {
                    checkNote();
                }
                checkLastFix();

            }
            // Wakes any updateMap waiting for the pass to stop.
            doNotify();

            try {
                // slight delay to let other threads have a chance
                Thread.sleep(200);
            } catch(InterruptedException e) {}

        }
    }

    private synchronized void doNotify() {
        notifyAll();
    }

    /**
     * Copies the buffer to the window when visible; during a pass it also notifies and yields, so
     * a waiting updateMap can take over between layers.
     */
    private synchronized void refreshDisplay() {
        if(visible) {
            mapWindow.refresh();
        }
        if(painting) {
            notifyAll();
            Thread.yield();
        }
    }

    private synchronized void setLocation() {
        try {
            // get position in current srs from context
            SpatialObject so = (SpatialObject)(contextService.get("location.point").getObject());
            SpatialReferenceSystem srs = so.getSRS();
            Geometry g = so.getGeometry();

            if(g != null && g instanceof Point) {
                Point3D p = (Point3D)g;
                // A fix in another SRS is transformed into the map's SRS before it is drawn or
                // hit-tested.
                if(!currentSRS.equals(srs)) {
                    // transform to map SRS
                    Point3D p2 = currentSRS.transform((Point3D)g, srs);
                    so = new SpatialObject(p2, currentSRS);
                    p = p2;
                }
                showPos(p);
                theParent.toggleIndicator();
                if(theParent.handlePoint(so, false) > 0) {
                    // a user object was hit
                    drawUserObject(mapWindow.getScreenGraphics());
                }
            }
            // Updated whenever no exception occurred, even if the geometry was not a point.
            lastFix = System.currentTimeMillis();
        } catch(Exception e) {
            LogWriter.write("MapController",
                            "setLocation " + e.toString());
        }
        // Cleared even after a failure, so a bad fix is not retried.
        newLocation = false;
    }

    private synchronized void checkNote() {
        try {
            // get FieldNote from context
            FieldNote note = (FieldNote)(contextService.get("FieldNote.update").getObject());
            String noteProject = note.getProjectName();
            // Notes for other projects are ignored; otherwise the note's group name selects the
            // NoteMapLayer to update.
            if(mapName.equals(noteProject)) {
                String noteLayer = note.getGroupName();
                MapLayer mapLayer = null;
                Enumeration e = mapStore.getMapLayers(noteProject);
                while(e.hasMoreElements()) {
                    MapLayer ml = (MapLayer)e.nextElement();
                    if(noteLayer.equals(ml.getLayerName()) &&
                       (ml instanceof NoteMapLayer)) {
                        mapLayer = (NoteMapLayer)ml;
                        break;
                    }
                }
                IBox bounds = null;
                // With no matching note layer, a virtual one is created in the current SRS and
                // added to mapLayers.
                if(mapLayer == null) {
                    mapLayer = new NoteMapLayer(noteProject, noteLayer);
                    mapLayer.setDescription("FieldNote virtual layer");
                    mapLayer.setSRS(currentSRS);
                    addMapLayer(mapLayer); //adds to end of list
                } else {
                    bounds = mapLayer.ibBox();
                }

                // update layer bounds and display
                Enumeration locations = note.getSpatialCoverage();
                while(locations.hasMoreElements()) {
                    SpatialObject so = (SpatialObject)locations.nextElement();
                    SpatialReferenceSystem srs = so.getSRS();
                    Geometry g = so.getGeometry();
                    IBox gBox = null;
                    // Only Point and Line geometries contribute; each is converted to internal
                    // units and its box merged into the layer bounds.
                    if(g instanceof Point) {
                        gBox = worldToInternal((Point)g, srs).ibBox();
                    } else if(g instanceof Line) {
                        Line line = (Line)g;
                        int nParts = line.numPoints();
                        ILine iLine = new ILine();
                        for(int nP = 0; nP < nParts; nP++) {
                            iLine.addPoint(worldToInternal(line.getPoint(nP), srs));
                        }
                        gBox = iLine.ibBox();
                    }
                    // a new layer's box starts from its first geometry
                    if(bounds == null) {
                        bounds = gBox;
                    } else {
                        bounds.grow(gBox);
                    }
                }
                if(bounds != null) {
                    mapLayer.setBox(bounds);
                }
                // The layer is stored with its new bounds, and the note is drawn to both buffer
                // and screen so it shows at once and survives the next refresh.
                mapStore.store(mapLayer);
                symbolHandler.drawNote(mapWindow.getBufferGraphics(), note);
                symbolHandler.drawNote(mapWindow.getScreenGraphics(), note);
            }
        } catch(Exception e) {
            LogWriter.write("MapController",
                            "checkNote " + e.toString());
        }
        noteChange = false;
    }

    private synchronized void checkLastFix() {
        long now = System.currentTimeMillis();
        // lastFix is reset, so locationTimeout fires at most once per maxFixAge while fixes are
        // absent.
        if(now - lastFix > maxFixAge) {
            lastFix = now;
            theParent.locationTimeout();
        }
    }

    public void drawRasterMap(Graphics g) {
        // draw each layer
        Enumeration e = mapLayers.elements();
        // Only raster layers in the current SRS are drawn, once per pending region they overlap,
        // with the window refreshed after each draw so progress shows.
        while(painting && e.hasMoreElements()) {
            MapLayer ml = (MapLayer)e.nextElement();
            if(painting && ml instanceof RasterMapLayer) {
                RasterMapLayer rasterLayer = (RasterMapLayer)ml;
                SpatialReferenceSystem layerSRS = rasterLayer.getSRS();
                if(layerSRS.equals(currentSRS)) {
                    IBox layerBox = ml.ibBox();
                    if(painting && updateRegion1 != null &&
                       updateRegion1.overlap(layerBox)) {
                        theParent.showMessage("Loading " + ml.getLayerName());
                        rmPainter.draw(g, rasterLayer, updateRegion1);
                        refreshDisplay();
                    }
                    if(painting && updateRegion2 != null &&
                       updateRegion2.overlap(layerBox)) {
                        theParent.showMessage("Loading " + ml.getLayerName());
                        rmPainter.draw(g, rasterLayer, updateRegion2);
                        refreshDisplay();
                    }
                }
            }
        }
    }

    public void drawVectorMap(Graphics g) {
        // draw each layer
        Enumeration e = mapLayers.elements();
        // Same pattern as drawRasterMap, for vector layers.
        while(painting && e.hasMoreElements()) {
            MapLayer ml = (MapLayer)e.nextElement();
            if(painting && ml instanceof VectorMapLayer) {
                VectorMapLayer vectorLayer = (VectorMapLayer)ml;
                IBox layerBox = ml.ibBox();
                SpatialReferenceSystem layerSRS = vectorLayer.getSRS();
                if(layerSRS.equals(currentSRS)) {
                    if(painting && updateRegion1 != null &&
                       updateRegion1.overlap(layerBox)) {
                        theParent.showMessage("Loading " + vectorLayer.getLayerName());
                        vmPainter.draw(g, vectorLayer, updateRegion1);
                        refreshDisplay();
                    }
                    if(painting && updateRegion2 != null &&
                       updateRegion2.overlap(layerBox)) {
                        theParent.showMessage("Loading " + vectorLayer.getLayerName());
                        vmPainter.draw(g, vectorLayer, updateRegion2);
                        refreshDisplay();
                    }
                }
            }
        }
    }

    public void drawNoteSymbols(Graphics g) {
        // The handler's state is cleared before redrawing; note layers are drawn by name, with no
        // region overlap test.
        symbolHandler.clear();
        Enumeration e = mapLayers.elements();
        while(painting && e.hasMoreElements()) {
            MapLayer ml = (MapLayer)e.nextElement();
            if(painting && ml instanceof NoteMapLayer) {
                NoteMapLayer noteLayer = (NoteMapLayer)ml;
                String layerName = noteLayer.getLayerName();
                SpatialReferenceSystem layerSRS = noteLayer.getSRS();
                if(layerSRS.equals(currentSRS)) {
                    if(painting) {
                        theParent.showMessage("Loading " + layerName);
                        symbolHandler.draw(g, layerName);
                        refreshDisplay();
                    }
                }
            }
        }
    }
    /**
     * Point coordinates are converted into internal units before conversion to screen pixels.
     */
    private void drawUserObject(Graphics g) {
        // The parent's recorded object is drawn in magenta as 6 px dots, with a Line's consecutive
        // vertices joined.
        SpatialObject so = theParent.getRecordedObject();
        if(so != null) {
            g.setColor(Color.magenta);
            Geometry geom = so.getGeometry();
            int xs, ys;
            if(geom instanceof Point) {
                IPoint ip = worldToInternal((Point)geom, so.getSRS());
                xs = worldToScreenX(ip.getX());
                ys = worldToScreenY(ip.getY());
                g.fillOval(xs - 3, ys - 3, 6, 6);
            } else if(geom instanceof Line) {
                Line line = (Line)geom;
                int np = line.numPoints();
                int xs0 = 0;
                int ys0 = 0;
                for(int i = 0; i < np; i++) {
                    IPoint ip = worldToInternal(line.getPoint(i), so.getSRS());
                    xs = worldToScreenX(ip.getX());
                    ys = worldToScreenY(ip.getY());
                    g.fillOval(xs - 3, ys - 3, 6, 6);
                    if(i > 0) {
                        g.drawLine(xs0, ys0, xs, ys);
                    }
                    xs0 = xs;
                    ys0 = ys;
                }
            }
        }
    }

    public void drawOverlay(Graphics g) {
        // The scroll border's draw call returns the margin used for placing the scale bar; without
        // a border it is 30 px.
        int gridLeft = 30;
        if(thePrefs.scrollBorder) {
            gridLeft = theScrollBorder.draw(g, screenSize);
        }
        boolean isProjected = true;
        if(!(currentSRS instanceof ProjectedReferenceSystem)) {
            isProjected = false;
        }
        // The grid's return value is passed to the scale bar with the view width and scale.
        int dh = theGrid.draw(g, mapSize, screenSize, isProjected);
        if(thePrefs.showScale) {
            int xs = screenSize.width - gridLeft - 5;
            int ys = screenSize.height - (gridLeft + 5) - 5;
            theScaleBar.draw(g, xs, ys, mapSize.getWidth(), dh, scale, isProjected);
        }
        drawUserObject(g);
        // Track points are already in internal units, so they go straight to screen conversion.
        Point p = theTrack.getLastPoint();
        if(p != null) {
            int xs = worldToScreenX((int)p.getX());
            int ys = worldToScreenY((int)p.getY());
            mapWindow.drawCursor(MapWindow.TRK_CURSOR, xs, ys, true);
        }
    }
}
