/*
 * Runs FieldMap with a notes layer and a GPS port that reads NMEA from a file, then checks the
 * note jobs in name order a, b, c, d. Setup stores one note at the spot the NMEA fix converts to,
 * catalogs a note layer around it, and points the browser setting at TestBase's script. The tests
 * see a note being opened through opened, which counts the URLs that script logged. Starting and
 * waiting reuse MapJobsTest, whose static panel this class shares.
 */
package org.jaltetix.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.jaltetix.TestBase;
import org.jaltetix.app.gps.GPSPanel;
import org.jaltetix.context.ContextService;
import org.jaltetix.note.FieldNote;
import org.jaltetix.note.NoteLoader;
import org.jaltetix.spatial.Geometry;
import org.jaltetix.spatial.IPoint;
import org.jaltetix.spatial.Point3D;
import org.jaltetix.spatial.SRSFactory;
import org.jaltetix.spatial.SpatialObject;
import org.jaltetix.ui.ContextAppBase;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The note jobs on the map, through FieldMap with its GPS panel fed from a file of NMEA. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NoteJobsTest {
  static final String BNG = "OSGB 1936 / British National Grid";
  static FieldMapBase panel;
  static MapController mc;
  static IPoint noteAt;

  @BeforeClass
  public static void startFieldMap() throws Exception {
    TestBase.make();
    // The window size is set before the app starts.
    System.setProperty("width", "240");
    System.setProperty("height", "320");
    String browser = TestBase.browser();
    // the note stands where the GPS fix will be
    Point3D gpsFix = new Point3D(Geometry.toRadians(1 + 43.075 / 60), Geometry.toRadians(52 + 39.454 / 60), 0);
    Point3D en = SRSFactory.getSRS(BNG).transform(gpsFix, SRSFactory.getSRS("WGS 84"));
    // Map units are hundredths of a metre, and the cast truncates toward zero.
    noteAt = new IPoint((int) (en.getX() * 100), (int) (en.getY() * 100));
    FieldNote note = new FieldNote("A", 1);
    note.setProjectName("Site");
    note.setGroupName("Finds");
    note.setTimestamp();
    note.addSpatial(new SpatialObject(en, BNG));
    NoteLoader.getLoader().storeNote(note, true);
    // A note layer (kind N) whose box reaches 30000 units (300 m) each way from the note.
    TestBase.write("FieldMap/mcfeMapStore.map", "Site\tFinds\tN\t" + BNG + "\t-\t" + (noteAt.X - 30000) + "\t"
        + (noteAt.Y - 30000) + "\t" + (noteAt.X + 30000) + "\t" + (noteAt.Y + 30000) + "\t0\t0\t0\t0\tFinds\n");
    TestBase.write("FieldMap.properties", "currentMapName=Site\n");
    // triggerOnce with triggerDistance=10 lets the fix open the note once; test b waits 2.5 s
    // after the first open to confirm no second one follows.
    TestBase.write("FieldNoter.properties", "webBrowser=" + browser + "\ncurrentProject=Site\ncurrentGroup=Finds\n"
        + "idPrefix=A\ntriggerNote=true\ntriggerOnce=true\ntriggerSound=true\ntriggerDistance=10\n");
    String gga = "$GPGGA,123519,5239.454,N,00143.075,E,1,08,0.9,545.4,M,46.9,M,,*49\r\n";
    // Two identical fixes at one place, so a second trigger would show up if triggerOnce did not
    // hold.
    TestBase.write("gps.nmea", gga + gga);
    TestBase.write("GPS.properties", "serialPort=GPS1\n");
    // Maps port GPS1, named in GPS.properties, to the NMEA file.
    System.setProperty("javax.comm.ports", "GPS1=" + new File(TestBase.baseDir, "gps.nmea").getPath());
    mc = MapJobsTest.openFieldMap();
    panel = MapJobsTest.panel;
  }

  /**
   * Counts the log lines that contain the text; read failures become unchecked exceptions so this
   * can run inside waitFor's lambda.
   */
  static int opened(String what) {
    int n = 0;
    try {
      for (String line : TestBase.read("browser.log").split("\n")) if (line.contains(what)) n++;
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
    return n;
  }

  static void waitForBrowser(String what, int times) throws Exception {
    TestBase.waitFor("the browser to open " + what, () -> opened(what) == times);
  }

  @Test
  public void a_notesOfTheVisibleRegionLoadAndAreDrawnOnTheirLayer() throws Exception {
    TestBase.waitFor("the region's notes", () -> NoteLoader.getLoader().getNotes().hasMoreElements());
    mc.updateMap(true);
    MapJobsTest.waitForMap();
    assertTrue(mc.getSymbolHandler().exists("A_1"));
  }

  @Test
  public void c_tappingANoteOpensItInTheBrowser() throws Exception {
    mc.handlePenTap(mc.worldToScreenX(noteAt.X), mc.worldToScreenY(noteAt.Y), 0, false);
    // The count is two because b's trigger already opened this note once before the tap.
    waitForBrowser("FieldNoteServlet?project=Site&id=A_1", 2);
  }

  @Test
  public void d_aRecordedPointAsksForANewNote() throws Exception {
    // In POINT recording, a tap opens the new-note page with the current project, group and id
    // prefix from FieldNoter.properties.
    panel.startGeometryRecorder(GeometryRecorder.POINT, true);
    mc.handlePenTap(60, 60, 0, false);
    waitForBrowser("project=Site&cmd=new&group=Finds&prefix=A", 1);
  }

  /**
   * Runs second by name. Four scrolls east move the centre more than 20000 units (200 m) from the
   * note, so following the fix shows as a move back to within 2000.
   */
  @Test
  public void b_gpsFixIsPublishedFollowedByTheMapAndTriggersTheNoteOnce() throws Exception {
    for (int i = 0; i < 4; i++) mc.scrollMap(2);
    MapJobsTest.waitForMap();
    int w = mc.getMapWindow().getSize().width;
    assertTrue(Math.abs(mc.screenToWorldX(w / 2) - noteAt.X) > 20000);
    GPSPanel gps = TestBase.find(ContextAppBase.getApp(), GPSPanel.class);
    TestBase.press(TestBase.button(gps, "Go"));
    TestBase.waitFor("location.point", () -> {
      try {
        return ContextService.getService().get("location.point") != null;
      } catch (Exception e) {
        return false;
      }
    });
    TestBase.waitFor("the map to follow the fix", () -> Math.abs(mc.screenToWorldX(w / 2) - noteAt.X) < 2000);
    waitForBrowser("id=A_1", 1);
    // This gives the second fix time to be handled; the count must still be one.
    Thread.sleep(2500);
    assertEquals(1, opened("id=A_1"));
  }
}
