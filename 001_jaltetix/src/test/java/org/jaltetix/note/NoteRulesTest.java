/*
 * Checks note storage, the Notes tab and proximity alerts without the map window, on the base
 * folder TestBase.make leaves, in name order a to d. Tests b and c share notes through the
 * NoteLoader singleton: b stores two notes in group G of project Proj, and c loads them back by
 * region. NotePrefs fields are static, so values set in one test carry over to later ones.
 */
package org.jaltetix.note;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Dialog;
import java.awt.Window;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import org.jaltetix.TestBase;
import org.jaltetix.context.ContextElement;
import org.jaltetix.context.ContextService;
import org.jaltetix.spatial.Box;
import org.jaltetix.spatial.Point;
import org.jaltetix.spatial.Point3D;
import org.jaltetix.spatial.SpatialObject;
import org.jaltetix.tracker.ProximityTracker;
import org.jaltetix.ui.ContextApp;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The Notes tab, export and import, the note loader and ProximityTracker, on a fresh base folder. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NoteRulesTest {
  static final String BNG = "OSGB 1936 / British National Grid";

  @BeforeClass
  public static void base() throws Exception {
    TestBase.make();
  }

  /**
   * Makes note n of project Proj with prefix P, text "note n" and a BNG point at easting e and
   * northing north, in metres.
   */
  static FieldNote note(String group, int n, double e, double north) {
    FieldNote note = new FieldNote("P", n);
    note.setProjectName("Proj");
    note.setGroupName(group);
    note.setTimestamp();
    note.setText("note " + n);
    note.addSpatial(new SpatialObject(new Point3D(e, north, 0), BNG));
    return note;
  }

  @Test
  public void a_notesTabOnAFreshBaseFolderSavesEverySetting() throws Exception {
    NotePrefPanel tab = new NotePrefPanel();
    tab.triggerDistance.select("50");
    tab.defaultRegionSize.select("1000");
    tab.idEdit.setText("ABC");
    tab.updatePrefs();
    String saved = TestBase.read("FieldNoter.properties");
    // currentProject is written though the test never set it, so a fresh folder saves the default
    // as well.
    assertTrue(saved, saved.contains("currentProject=FieldNote"));
    assertTrue(saved, saved.contains("idPrefix=ABC"));
    assertTrue(saved, saved.contains("triggerDistance=50"));
    assertTrue(saved, saved.contains("defaultRegionSize=1000"));
    tab.getPrefs(); // the next repaint
  }

  @Test
  public void b_newGroupsAreStoredOnDiskAndExportThenImportGivesTheSameNotes() throws Exception {
    NoteLoader loader = NoteLoader.getLoader();
    // Storing with true creates group G, which adds a Proj G line to the note catalog and writes
    // G.obj.
    loader.storeNote(note("G", 1, 651409.9, 313177.3), true);
    loader.storeNote(note("G", 2, 651500.0, 313200.0), true);
    assertTrue(TestBase.read("FieldNote/mcfeNoteStore.note").contains("Proj\tG"));
    assertTrue(TestBase.read("FieldNote/Proj/G.obj").length() > 0);
    NotePrefs.currentProject = "Proj";
    NotePrefs.currentGroup = "G";
    NotePrefPanel tab = new NotePrefPanel();
    // exportNotes writes the current project and group, set just above, to G.xml.
    tab.exportNotes();
    String xml = TestBase.read("FieldNote/Proj/G.xml");
    assertTrue(xml, xml.contains("idnumber=\"2\" idprefix=\"P\""));
    // Creates group H so the import has a store to write into.
    loader.getFieldNoteStore("Proj", "H", true);
    // the same notes, laid out with line breaks and indents
    TestBase.write("FieldNote/Proj/H.xml", xml.replace("<point", "\n      <point"));
    NotePrefs.currentGroup = "H";
    // Reloads the tab from NotePrefs so it imports into group H.
    tab.getPrefs();
    tab.importNotes();
    List imported = Collections.list(loader.getNotes("Proj", "H"));
    assertEquals(2, imported.size());
    for (Object o : imported) {
      FieldNote copy = (FieldNote) o;
      // Matched by id, since the copies keep the originals' ids in the other group.
      FieldNote original = loader.getNote("Proj", copy.getId());
      assertEquals("H", copy.getGroupName());
      assertEquals(original.getText(), copy.getText());
      SpatialObject a = (SpatialObject) original.getSpatialCoverage().nextElement();
      SpatialObject b = (SpatialObject) copy.getSpatialCoverage().nextElement();
      assertEquals(((Point) a.getGeometry()).getX(), ((Point) b.getGeometry()).getX(), 0.01);
      assertEquals(BNG, b.getSRSName());
    }
  }

  @Test
  public void c_aNewerLoadReplacesOneNotYetTaken() throws Exception {
    NoteLoader loader = NoteLoader.getLoader();
    SpatialObject nowhere = new SpatialObject(new Box(0, 0, 10, 10), BNG);
    SpatialObject around = new SpatialObject(new Box(651400, 313100, 651600, 313300), BNG);
    // Loads nowhere, then the region around both notes, back to back on one thread; the thread
    // must end within 3 s, so load does not wait for a region to be read, and the notes of the
    // second region must still arrive.
    Thread twice = new Thread(() -> {
      loader.load("Proj", nowhere);
      loader.load("Proj", around);
    });
    twice.start();
    twice.join(3000);
    assertTrue(!twice.isAlive());
    TestBase.waitFor("the notes of the newer region", () -> Collections.list(loader.getNotes()).size() >= 2);
  }

  @Test
  public void d_proximityTrackerAlertsWhenLocationComesWithinRange() throws Exception {
    ContextApp.getApp();
    // Watches the gate point with a range of 50 m.
    new ProximityTracker(new Point(651409.9, 313177.3), "Gate", 50, true);
    // 651700 is 290.1 m east of the gate and out of range, so after 500 ms no alert may be
    // showing.
    ContextService.getService().put(new ContextElement("location.point",
        new SpatialObject(new Point3D(651700.0, 313177.3, 0), BNG), true));
    Thread.sleep(500);
    assertTrue(alert() == null);
    // 651430 is 20.1 m east, inside 50, so the dialog must appear.
    ContextService.getService().put(new ContextElement("location.point",
        new SpatialObject(new Point3D(651430.0, 313177.3, 0), BNG), true));
    TestBase.waitFor("the alert", () -> alert() != null);
  }

  /**
   * Finds a showing dialog titled ProximityTracker among all the process's windows, or returns
   * null.
   */
  static Dialog alert() {
    for (Window w : Window.getWindows())
      if (w instanceof Dialog && w.isShowing() && "ProximityTracker".equals(((Dialog) w).getTitle())) return (Dialog) w;
    return null;
  }
}
