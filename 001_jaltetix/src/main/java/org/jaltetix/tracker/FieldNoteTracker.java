package org.jaltetix.tracker;

import java.awt.Toolkit;
import org.jaltetix.context.ContextElement;
import org.jaltetix.context.ContextEvent;
import org.jaltetix.context.ContextListener;
import org.jaltetix.context.ContextService;
import org.jaltetix.io.LogWriter;
import org.jaltetix.note.FieldNote;
import org.jaltetix.note.NoteLoader;
import org.jaltetix.note.NotePrefs;
import org.jaltetix.note.NoteViewer;
import org.jaltetix.spatial.Box;
import org.jaltetix.spatial.Geometry;
import org.jaltetix.spatial.Point;
import org.jaltetix.spatial.Point3D;
import org.jaltetix.spatial.SRSFactory;
import org.jaltetix.spatial.SpatialObject;
import org.jaltetix.spatial.SpatialReferenceSystem;
import org.jaltetix.tracker.gps.GPSPrefs;

/** 
 * Tracks project location, group, and notes.
 * Loads notes for the current project and area.
 * Displays appropriate note when at location or on request.
 * Starts note creation when a new note event arrives.
 */
public class FieldNoteTracker
  extends Tracker
  implements Runnable, ContextListener {
  
  private NotePrefs thePrefs;
  private NoteLoader noteLoader;
  private boolean newProject = false;
  private boolean newGroup = false;
  private boolean newLocation = false;
  private boolean newNote = false;
  private boolean newRegion = false;
  private boolean noteRequest = false;
  
  private SpatialReferenceSystem currentSRS;
  private String currentProject;
  private String currentGroup;
  private SpatialObject currentLocation;
  private SpatialObject currentRegion;
  private SpatialObject defaultRegion;
  private FieldNote currentNote;
  
  private Thread noteThread;
  private long checkInterval;
  private long lastFix;
  private long maxFixAge;
  

  public FieldNoteTracker() {
    thePrefs = NotePrefs.getPrefs();
    GPSPrefs ePrefs = GPSPrefs.getPrefs();
    currentSRS = SRSFactory.getSRS(ePrefs.srsName);
    currentProject = thePrefs.currentProject;
    currentGroup = thePrefs.currentGroup;
    currentLocation = null;
    currentRegion = null;
    defaultRegion = null;
    currentNote = null;
    noteLoader = NoteLoader.getLoader();
    
    /* add listener events */
    try {
      contextService = ContextService.getService();
      contextService.addListener(this);
    }
    catch (Exception e) {
      LogWriter.write("FieldNoteTracker", 
        "failed to get contextService " + e.toString());
    }
    
    // Flags raised by contextEvent are acted on by the polling thread, so an event is handled up
    // to about this many milliseconds later.
    checkInterval = 1000; /* check every 1000 ms */
    maxFixAge = 30000;
    noteThread = new Thread(this, "noteCheck");
    noteThread.start();
  } /* FieldNoteTracker */
  
  
  /* clean up */
  public void close() {
    // Clearing the reference ends the loop in run() after its current sleep. The listener stays
    // registered.
    noteThread = null;
  }
  
  
  /* ContextListener Interface ------------------------------------------- */
    
  public synchronized void contextEvent(ContextEvent ce) {
    /* flag movement, region, project, group, new note, or note request */
    if (ce.getEventType() == ContextEvent.PUT) {
      String elem = ce.getElementName();
      if ("location.point".equals(elem))
        newLocation = true;
      else if ("FieldNote.spatial".equals(elem))
        newNote = true;
      else if ("FieldNote.request".equals(elem))
        noteRequest = true;
      else if ("location.region".equals(elem))
        newRegion = true;
      else if ("project".equals(elem))
        newProject = true;
      else if ("FieldNote.group".equals(elem))
        newGroup = true;
    }
  } /* contextEvent */
    
    /* Runnable Interface ------------------------------------------------*/
  
  public void run() {
    Thread thisThread = Thread.currentThread();
    while (noteThread == thisThread) {
      try {
        // Project and group are read first, so notes loaded later in the same pass use the new
        // project.
        if (newProject)
          checkProject();
        if (newGroup)
          checkGroup();          
        if (noteRequest) 
          displayNote();        
        if (newNote)
          createNote();
        if (newLocation)
          checkLocation();
        if (newRegion)
          checkRegion();
        checkLastFix();
        // An interrupt only cuts the sleep short; the loop keeps running until noteThread changes.
        Thread.sleep(checkInterval);
      }
      catch (InterruptedException e) {
      }
    }
  } /* run */
  
  
  /* Read field-note project from context and store it in the prefs */
  private synchronized void checkProject() {
    try {
      ContextElement ce = contextService.get("project");
      String project = (String)ce.getObject();
      // A null or non-String value throws here and is logged, leaving the current project and
      // prefs unchanged.
      currentProject = new String(project);
      thePrefs.currentProject = new String(currentProject);
    }      
    catch (Exception e) {
      LogWriter.write("error", 
        "FieldNoteTracker.checkProject " + e.toString());
    }
    // Cleared even after a failure, so a failed read is not retried until the next event.
    newProject = false;
  } /* checkProject */
  
  
  /* Read field-note group from context and store it in the prefs */
  private synchronized void checkGroup() {
    try {
      ContextElement ce = contextService.get("FieldNote.group");
      String group = (String)ce.getObject();
      currentGroup = new String(group);
      thePrefs.currentGroup = new String(currentGroup);
    }      
    catch (Exception e) {
      LogWriter.write("error", 
        "FieldNoteTracker.checkGroup " + e.toString());
    }
    newGroup = false;
  } /* checkGroup */
  
  
  /* Load notes for a newly entered region */
  private synchronized void checkRegion() {
    try {
      ContextElement ce = contextService.get("location.region");
      SpatialObject region = (SpatialObject) ce.getObject();
      Geometry geom = region.getGeometry();
      // Only Box regions load notes. Other geometries are ignored, but the flag is still cleared.
      if ((geom != null) && (geom instanceof Box)) {
        Box box = new Box((Box)geom);
        // Later location fixes are transformed into this region's SRS.
        currentSRS = region.getSRS();
        currentRegion = new SpatialObject(box, currentSRS);
        noteLoader.load(currentProject, currentRegion);
      }
    }
    catch (Exception e) {
      LogWriter.write("error",
        "FieldNoteTracker.checkRegion " + e.toString());
    }
    newRegion = false;
  } /* checkRegion */
    
    
  /* Update location and check for notes once moved beyond check distance */
  private synchronized void checkLocation() {
    try {
      ContextElement ce = contextService.get("location.point");
      SpatialObject location = (SpatialObject) ce.getObject();
      SpatialReferenceSystem locSRS = location.getSRS();
      Geometry geom = location.getGeometry();
      
      if ((geom != null) && (geom instanceof Point)) {
        Point point = (Point)geom;
        /* transform location into current SRS */
        if (!currentSRS.equals(locSRS)) {
          point = (Point) currentSRS.transform((Point3D)point, locSRS);
        }
        else 
          point =  new Point3D((Point3D)point);
        /* check distance from last location */
        if (currentLocation == null ||
          (point.distance((Point)currentLocation.getGeometry()) > 
          thePrefs.checkDistance)) {
          /* record current location */
          currentLocation = new SpatialObject(point, currentSRS);
          /* load notes for default region when no region is set */
          if (currentRegion == null)
            setDefaultRegion();
          /* get note within trigger distance of current position */
          FieldNote note = noteLoader.getNote(currentLocation, 
                                              thePrefs.triggerDistance);
          // The same note is not shown again while it stays the one within trigger distance.
          if ((note != null) && (!note.equals(currentNote))) {
            currentNote = note;
            String id = currentNote.getId();
            // With triggerNote off, currentNote is still recorded but nothing is shown. Automatic
            // hits pass show=false; explicit requests pass true.
            if (thePrefs.triggerNote)
              showNote(id, false);
            // chime, as ProximityTracker does
            if (thePrefs.triggerSound)
              for (int i = 0; i < 4; i++)
                Toolkit.getDefaultToolkit().beep();				
          }
        }
      }
      /* note when we last received a location fix */
      lastFix = System.currentTimeMillis();
    }
    catch (Exception e) {
      LogWriter.write("error", 
        "FieldNoteTracker.checkLocation " + e.toString());
    }
    newLocation = false;
  } /* checkLocation */
  
  
  /* Display requested note */
  private synchronized void displayNote() {
    try {
      ContextElement ce = contextService.get("FieldNote.request");
      String noteId = (String)ce.getObject();
      /* display note */
      if (noteId != null)
        showNote(noteId, true);
    }
    catch (Exception e) {
      LogWriter.write("error",
        "FieldNoteTracker.displayNote " + e.toString());
    }
    noteRequest = false;
  } /* displayNote */
  
  
  /* Write and display note */
  private synchronized void showNote(String noteId, boolean show) {
    try {
      // The note id is published to context before the viewer is asked to show it.
      ContextElement ne = new ContextElement("FieldNotes", noteId, false);
      /* write notice to context */
      contextService.put(ne);
      /* display note viewer */
      NoteViewer noteViewer = NoteViewer.getViewer();
      noteViewer.showNote(noteId, show);
    }
    catch (Exception e) {
      LogWriter.write("error",
        "FieldNoteTracker.showNote " + e.toString());
    }
  } /* showNote */
  
  
  /* Create note */
  private synchronized void createNote() {
    // Cleared first, so the flag is not retried if the viewer call throws.
    newNote = false;
    /* get note viewer and send note edit command */
    NoteViewer noteViewer = NoteViewer.getViewer();
    noteViewer.createNote();
  } /* createNote */
  
  
  /* Create and load default region on startup or in
   * response to movement beyond existing region
   */
  private synchronized void setDefaultRegion() {
    // Nothing happens until a project and a first location exist.
    if (currentProject != null && currentLocation != null) {
      boolean update = false;
      Point location = (Point)currentLocation.getGeometry();
      double x = location.getX();
      double y = location.getY();
      double gap = thePrefs.defaultRegionSize;
      /* set default region */
      if (defaultRegion == null) {
        update = true;
      }
      else {
        // The box reaches defaultRegionSize from the fix on each side, and it is rebuilt when the
        // fix comes within half that of an edge. Example: size 1000 at (5000,2000) gives
        // 4000..6000 by 1000..3000. It reloads once x passes 5500 or falls below 4500.
        double border = thePrefs.defaultRegionSize / 2;
        Box region = (Box)defaultRegion.getGeometry();
        if (((x - region.getMinX()) < border) ||
          ((region.getMaxX() - x) < border) ||
          ((y - region.getMinY()) < border) ||
          ((region.getMaxY() - y) < border)) {
          update = true;
        }
      }
      /* load default region notes */
      if (update) {
        Box box = new Box(x-gap, y-gap, x+gap, y+gap);
        defaultRegion = new SpatialObject(box, currentSRS);
        noteLoader.load(currentProject, defaultRegion);
      }
    }
  } /*setDefaultRegion */
  
  
  /* Reset lastFix if too long since last update */
  private synchronized void checkLastFix() {
    long now = System.currentTimeMillis();
    // The threshold is maxFixAge*1000 milliseconds. Only lastFix is moved forward; nothing else
    // reacts.
    if ((now - lastFix) > (maxFixAge*1000)) {
      lastFix = now;
    }
  } /* checkLastFix */
  
  
} /* FieldNoteTracker */
