/*
 * Keeps a cache of field notes for one project and region in front of a NoteStore, and fills it on
 * a background thread. The single instance is built in a static initializer, and its constructor
 * starts a thread that checks once a second whether load() has asked for a region. When it has,
 * loadNotes scans each set of that project and caches, keyed by note id, the notes whose coverage
 * overlaps the region. Lookups by id and by nearness read this cache first, and storeNote writes
 * through to the store. Most public methods synchronize on the loader. getNote by id waits while a
 * save is running, and storeNote waits while a load is pending, using the saving and loading flags
 * with wait and notifyAll.
 */
package org.jaltetix.note;

import java.util.Enumeration;
import java.util.Hashtable;

import org.jaltetix.spatial.Box;
import org.jaltetix.spatial.Geometry;
import org.jaltetix.spatial.Point;
import org.jaltetix.spatial.SpatialObject;
import org.jaltetix.store.file.FieldNoteStore;
import org.jaltetix.store.file.NoteStore;

public class NoteLoader implements Runnable {
  private NoteMatcher noteMatcher;
  /**
   * Holds notes from the last load plus later lookups and saves, keyed by note id. No code here
   * removes entries.
   */
  private Hashtable currentNotes;
  private String currentProject;
  private SpatialObject currentRegion;
  private Thread loadThread;
  /**
   * loading is set by load() and cleared at the end of loadNotes. saving is true while storeNote
   * runs.
   */
  private boolean loading, saving;
  private static NoteLoader noteLoader;
  private static NoteStore noteStore;

  static {
    noteLoader = new NoteLoader();
  }

  private NoteLoader() {
    noteMatcher = new NoteMatcher();
    currentNotes = new Hashtable();
    noteStore = new NoteStore();
    noteLoader = this;
    loading = false;
    saving = false;
    loadThread = new Thread(this, "NoteLoader");
    loadThread.start();
  }

  public static NoteLoader getLoader() {
    return noteLoader;
  }

  public FieldNoteStore getFieldNoteStore(String project,
                                          String set,
                                          boolean readOnly) 
  {
    return noteStore.getFieldNoteStore(project, set, readOnly);
  }

  public synchronized Enumeration getProjectNames() {
    return noteStore.getProjectNames();
  }

  public synchronized Enumeration getSetNames(String project) {
    return noteStore.getSetNames(project);
  }

  // Returns the notes within the last loaded region.

  public synchronized Enumeration getNotes() {
    return currentNotes.elements();
  }

  public synchronized Enumeration getNotes(String project, String set) {
    return noteStore.getNotes(project, set);
  }

  public synchronized FieldNote getNote(String project, String id) {
    FieldNote note = null;
    if ((project != null) && (id != null)) {
      // The cache is searched only when the request is for the project last passed to load(), by a
      // linear scan over its values.
      if (currentProject != null && project.equals(currentProject)) {
        Enumeration enumeration = currentNotes.elements();
        while (enumeration.hasMoreElements() && note == null) {
          FieldNote testNote = (FieldNote)enumeration.nextElement();
          if (id.equals(testNote.getId())) {
            note = testNote;
          }
        }
      }
      if (note == null) {
        if (saving) {
          try {
            // wait() releases the monitor so the running save can finish, and storeNote's
            // notifyAll wakes this call.
            wait();
          } catch (InterruptedException ex) {
          }
        }
        note = noteStore.getNote(project, id);
        if (note != null) {
          // A note found in the store is cached under its id, whatever its project or region.
          currentNotes.put(id, note);  // Cache 
        }
      }
    }
    return note;
  }

  // Returns the closest note within the given distance.
  // Returns null if no note is found.

  public synchronized FieldNote getNote(SpatialObject region, int area) {
    FieldNote note = null;
    Geometry region1 = region.getGeometry();
    Box box = region1.bBox();
    // Grows the region's bounding box by area on each side. For example, a box from 100 to 200 in
    // x with area 10 becomes 90 to 210.
    box.setMinX(box.getMinX() - area);
    box.setMinY(box.getMinY() - area);
    box.setMaxX(box.getMaxX() + area);
    box.setMaxY(box.getMaxY() + area);
    Enumeration enumeration = currentNotes.elements();
    // Starting at area means a coverage centre must lie strictly closer than area to the region
    // centre. With area 10 and cached centres 6 and 8 away, the note at 6 is returned. Only cached
    // notes are searched.
    double dist = (double)area;
    Point locn = region1.getCentre();
    while (enumeration.hasMoreElements()) {
      FieldNote note1 = (FieldNote)enumeration.nextElement();
      Enumeration spatial = note1.getSpatialCoverage();
      while (spatial.hasMoreElements()) {
        SpatialObject obj = (SpatialObject)spatial.nextElement();
        Geometry geometry2 = obj.getGeometry();
        if (box.overlap(geometry2)) {
          double distance = locn.distance(geometry2.getCentre());
          if (distance < dist) {
            note = note1;
            dist = distance;
          }
        }
      }
    }
    return note;
  }

  public synchronized void storeNote(FieldNote note, boolean replace) {
    if (note != null) {
      if (loading) {
        try {
          wait();
        } catch (InterruptedException ex) {
        }
      }
      saving = true;
      // Only notes that overlap the current region join the cache, the same test loadNotes
      // applies.
      if (NoteMatcher.match(note, currentRegion)) {
        currentNotes.put(note.getId(), note); // Cache
      }
      noteStore.storeNote(note, replace);
    }
    // This runs even for a null note, so getNote calls waiting on a save are woken.
    saving = false;
    try {
      notifyAll();
    } catch (Exception ex) { }
  }

  public void run() {
    Thread loadThread1 = Thread.currentThread();
    // The loop continues only while the loadThread field still refers to this thread, which is its
    // one stop condition. The one-second sleep means a load request can wait up to about a second
    // before it starts.
    while (loadThread == loadThread1) {
      if (loading & (!saving)) {
        loadNotes();
        doNotify();
      }
      try {
        Thread.sleep(1000);
      } catch (InterruptedException ex) {
      }
    }
  }

  /**
   * Records the new project and region for the load thread to pick up; a request that the thread
   * has not taken yet is replaced. Notes cached earlier are kept, and new matches are added to
   * them.
   */
  public synchronized void load(String project, SpatialObject region) {
    currentProject = project;
    currentRegion = region;
    loading = true;
  }
  
  private synchronized void loadNotes() {
    if (loading &&  (noteStore != null)) {
      Enumeration sets = noteStore.getSetNames(currentProject);
      while (loading && sets.hasMoreElements()) {
        String set = (String)sets.nextElement();
        // Null set names and null notes are skipped.
        if (set != null) {
          Enumeration notes = noteStore.getNotes(currentProject, set);
          while (loading && notes.hasMoreElements()) {            
            FieldNote note = (FieldNote)notes.nextElement();
            if (note != null) {
              if (noteMatcher.match(note, currentRegion)) {
                currentNotes.put(note.getId(), note);
              }
            }
          }
        }
      }
    }
    // The flag is cleared even when noteStore is null, so each request is consumed by one pass and
    // run does not retry it.
    loading = false;
  }

  /**
   * Wakes storeNote calls that waited for the load. notifyAll needs the monitor, which is why this
   * method is synchronized.
   */
  private synchronized void doNotify() {
    notifyAll();
  }
}
