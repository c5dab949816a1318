/*
 * Drives FieldMap end to end: a one-time setup writes a map catalog with a raster and a vector
 * layer, the vector records and a red base image into the test base folder, then starts the
 * program and waits for its first draw. The tests then run in name order against the shared panel
 * and controller, each leaving the map as the next one expects. They check results by reading
 * pixels of the map window's buffer or the files the program writes. World coordinates are
 * hundredths of a metre, so easting 400300.0 m is 40030000. NoteJobsTest reuses openFieldMap and
 * waitForMap.
 */
package org.jaltetix.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.List;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.jaltetix.TestBase;
import org.jaltetix.context.ContextService;
import org.jaltetix.spatial.Line;
import org.jaltetix.spatial.SpatialObject;
import org.jaltetix.ui.ContextAppBase;
import org.jaltetix.util.DateFormatter;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The map jobs, through FieldMap as its start command joins it, on a map in the British National Grid. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MapJobsTest {
  /**
   * Spelled as SRSFactory names it, since the catalog lines and the recorded spatial carry this
   * exact text.
   */
  static final String BNG = "OSGB 1936 / British National Grid";
  /**
   * Set by openFieldMap from the running app and shared by every test here and by NoteJobsTest.
   */
  static FieldMapBase panel;
  static MapController mc;

  @BeforeClass
  public static void startFieldMap() throws Exception {
    TestBase.make(); // at the default window size, which the preferences dialog does not cover
    // Each catalog line holds map, layer, kind (R raster, V vector), system, a dash, the box minX
    // minY maxX maxY in hundredths of a metre, four further numbers and a name matching the
    // layer's file; the Roads box is a flat strip at northing 20050000.
    TestBase.write("FieldMap/mcfeMapStore.map",
        "Test\tBase\tR\t" + BNG + "\t-\t40000000\t20000000\t40100000\t20100000\t100\t100\t0\t0\tBase\n"
        + "Test\tRoads\tV\t" + BNG + "\t-\t40020000\t20050000\t40080000\t20050000\t255\t0\t0\t0\tRoads\n");
    // Two records: a plain line (type 2) along the road strip, and a labelled line (type 7, symbol
    // 4, label Fence) 20000 units (200 m) further south, which test a expects in the layer colour.
    TestBase.write("FieldMap/Test/Roads.vec", "1\t2\t0\t\t40020000 20050000 40080000 20050000\n"
        + "2\t7\t4\tFence\t40020000 20030000 40080000 20030000\n");
    // The raster is solid red, so any map pixel reading 0xff0000 comes from the Base layer; test b
    // expects white there once Base is dropped.
    BufferedImage red = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
    Graphics g = red.getGraphics();
    g.setColor(Color.red);
    g.fillRect(0, 0, 100, 100);
    ImageIO.write(red, "gif", new File(TestBase.baseDir, "FieldMap/Test/Base.gif"));
    TestBase.write("FieldMap.properties", "currentMapName=Test\ntrackInterval=0\nfollowTracker=false\nshowNoteLabels=true\n");
    mc = openFieldMap();
  }

  /** Starts FieldMap as its start command does, presses OK in its preferences and waits for the map. */
  static MapController openFieldMap() throws Exception {
    TestBase.startMain("FieldMap");
    TestBase.pressOk();
    // Both checks are needed because the panel can be found before its mapController is set.
    TestBase.waitFor("the map window", () -> {
      panel = TestBase.find(ContextAppBase.getApp(), FieldMapBase.class);
      return panel != null && panel.mapController != null;
    });
    waitForMap();
    return panel.mapController;
  }

  /**
   * The pause comes first because the label may still read Map ready from the previous draw when a
   * new draw has just been asked for.
   */
  static void waitForMap() throws Exception {
    Thread.sleep(300);
    TestBase.waitFor("the map to be drawn", () -> "Map ready".equals(panel.msgLabel.getText()));
  }

  /**
   * The mask drops the alpha byte so colours compare as plain 0xRRGGBB.
   */
  static int pixel(int x, int y) {
    return ((BufferedImage) panel.mapWindow.bufImg).getRGB(x, y) & 0xffffff;
  }

  /**
   * Named a0 so it sorts before a_: in name order '0' comes before '_'.
   */
  @Test
  public void a0_startOpensTheFrameWithTheMapAndGpsPanels() {
    assertTrue(ContextAppBase.getApp().isShowing());
    assertTrue(TestBase.find(ContextAppBase.getApp(), org.jaltetix.app.gps.GPSPanel.class) != null);
    assertTrue(mc.getMapWindow().isShowing());
  }

  @Test
  public void a_drawsRasterAndVectorLayersOfTheChosenMap() throws Exception {
    assertTrue(TestBase.read("Test.properties").contains("Test.layers=Base,Roads"));
    int w = mc.getMapWindow().getSize().width;
    int h = mc.getMapWindow().getSize().height;
    // The road runs along northing 20050000, so its screen row shows the vector colour at mid
    // width, while 20 pixels below only the red raster shows.
    int lineY = mc.worldToScreenY(20050000);
    assertEquals(0x0000ff, pixel(w / 2, lineY));
    assertEquals(0xff0000, pixel(w / 2, lineY + 20));
    // a labelled line keeps the layer colour
    assertEquals(0x0000ff, pixel(mc.worldToScreenX(40025000), mc.worldToScreenY(20030000)));
  }

  @Test
  public void b_choosingLayersInTheMapTabChangesWhatIsDrawn() throws Exception {
    // showPrefs runs on its own thread so this one stays free to find the tab and press OK; the
    // join waits for it to return.
    Thread prefs = new Thread(() -> panel.showPrefs());
    prefs.start();
    TestBase.waitFor("the Map tab", () -> {
      MapPrefPanel tab = TestBase.find(ContextAppBase.getApp().getOwnedWindows()[0], MapPrefPanel.class);
      return tab != null && tab.isShowing();
    });
    MapPrefPanel tab = TestBase.find(ContextAppBase.getApp().getOwnedWindows()[0], MapPrefPanel.class);
    List layers = TestBase.find(tab, List.class);
    // Index 0 is Base, as in Test.layers=Base,Roads checked by test a; deselecting it leaves Roads
    // only.
    layers.deselect(0);
    // the tab is drawn again, as when the window is covered, before OK
    EventQueue.invokeAndWait(() -> tab.paint(new BufferedImage(tab.getWidth(), tab.getHeight(),
        BufferedImage.TYPE_INT_RGB).getGraphics()));
    TestBase.press(TestBase.button(ContextAppBase.getApp().getOwnedWindows()[0], "OK"));
    prefs.join();
    TestBase.waitFor("the map to be set again", () -> panel.prefsClosed == false);
    waitForMap();
    int w = mc.getMapWindow().getSize().width;
    int lineY = mc.worldToScreenY(20050000);
    assertEquals(0x0000ff, pixel(w / 2, lineY));
    // With Base off, the row below the road shows the white background instead of red.
    assertEquals(0xffffff, pixel(w / 2, lineY + 20));
    assertTrue(TestBase.read("Test.properties").contains("Test.layers=Roads"));
  }

  @Test
  public void c_zoomAndPan() throws Exception {
    int w = mc.getMapWindow().getSize().width;
    // The view's world width in hundredths of a metre.
    int width = mc.screenToWorldX(w) - mc.screenToWorldX(0);
    int centreY = mc.screenToWorldY(mc.getMapWindow().getSize().height / 2);
    mc.zoomIn(1);
    waitForMap();
    // zoomIn(1) halves the visible width: 100000 becomes 50000.
    assertEquals(width / 2, mc.screenToWorldX(w) - mc.screenToWorldX(0));
    int left = mc.screenToWorldX(0);
    mc.scrollMap(2); // east
    waitForMap();
    // The scroll moves a quarter of the zoomed view, (width / 2) / 4 = width / 8, and leaves the
    // centre's northing alone; 2 << 10 is 2048 units, about 20 m, for rounding between screen and
    // world.
    assertEquals(left + width / 8, mc.screenToWorldX(0), 2 << 10);
    assertEquals(centreY, mc.screenToWorldY(mc.getMapWindow().getSize().height / 2), 2 << 10);
  }

  /**
   * Counts the non-white pixels of the overlay alone, drawn on a fresh white image the size of the
   * window with all four overlay prefs set to on; these are static prefs, so the last call's value
   * stays for later tests.
   */
  static int inked(boolean on) {
    FieldMapPrefs.gridTicks = on;
    FieldMapPrefs.gridLabels = on;
    FieldMapPrefs.showScale = on;
    FieldMapPrefs.scrollBorder = on;
    java.awt.Dimension d = mc.getMapWindow().getSize();
    BufferedImage img = new BufferedImage(d.width, d.height, BufferedImage.TYPE_INT_RGB);
    Graphics g = img.getGraphics();
    g.setColor(Color.white);
    g.fillRect(0, 0, d.width, d.height);
    mc.drawOverlay(g);
    int n = 0;
    for (int x = 0; x < d.width; x++)
      for (int y = 0; y < d.height; y++)
        if ((img.getRGB(x, y) & 0xffffff) != 0xffffff) n++;
    return n;
  }

  @Test
  public void d_gridScaleBarAndScrollBorderAreDrawnWhenOn() throws Exception {
    // The left call runs first, so the overlay prefs are left off for the tests after this one.
    assertTrue(inked(true) > inked(false) + 100);
  }

  @Test
  public void e_trackIsRecordedToTheDatedLayerWithABoxThatFits() throws Exception {
    // savePos names the layer with the day's stamp, so the expected file and catalog entry use the
    // same stamp.
    String layer = "Track_" + DateFormatter.getDateStamp();
    mc.showPos(new org.jaltetix.spatial.Point(400300.0, 200400.0));
    mc.showPos(new org.jaltetix.spatial.Point(400500.0, 200450.0));
    mc.showPos(new org.jaltetix.spatial.Point(400700.0, 200600.0));
    // The three fixes become one record of id 0 and type 2, each metre value times 100 (400300.0
    // becomes 40030000), and the catalog gets a V line whose box is their min and max: 40030000
    // 20040000 to 40070000 20060000.
    mc.savePos();
    assertEquals("0\t2\t0\t\t40030000 20040000 40050000 20045000 40070000 20060000\n",
        TestBase.read("FieldMap/Test/" + layer + ".vec"));
    assertTrue(TestBase.read("FieldMap/mcfeMapStore.map"),
        TestBase.read("FieldMap/mcfeMapStore.map").contains("Test\t" + layer + "\tV\t" + BNG
            + "\t-\t40030000\t20040000\t40070000\t20060000\t"));
    // The new layer is drawn only after the map is updated; its middle vertex is expected to be
    // green.
    mc.updateMap(true);
    waitForMap();
    assertEquals(0x00ff00, pixel(mc.worldToScreenX(40050000), mc.worldToScreenY(20045000)));
  }

  @Test
  public void f_manualLineRecordingPublishesFieldNoteSpatial() throws Exception {
    // recorded on the event thread, as the menu and the pen taps do
    EventQueue.invokeAndWait(() -> {
      panel.startGeometryRecorder(GeometryRecorder.LINE, true);
      mc.handlePenTap(100, 100, 0, false);
      mc.handlePenTap(150, 120, 0, false);
      panel.stopGeometryRecorder(true);
    });
    // The recorder puts the line in the context service with points in metres, so the
    // screen-to-world value in hundredths is divided by 100; for example 40050000 gives 400500.0.
    SpatialObject so = (SpatialObject) ContextService.getService().get("FieldNote.spatial").getObject();
    Line line = (Line) so.getGeometry();
    assertEquals(BNG, so.getSRSName());
    assertEquals(2, line.numPoints());
    assertEquals(mc.screenToWorldX(150) / 100.0, line.getPoint(1).getX(), 0.01);
    assertEquals(mc.screenToWorldY(120) / 100.0, line.getPoint(1).getY(), 0.01);
  }

  /**
   * Sorts before f_ because '2' comes before '_', so it runs right after e.
   */
  @Test
  public void f2_theNextSurveyUnitKeepsItsNumberThroughThePreferences() throws Exception {
    FieldMapPrefs.nextUnitNumber++; // a survey unit taken on the survey grid page, in this process
    int next = FieldMapPrefs.nextUnitNumber;
    Thread prefs = new Thread(() -> panel.showPrefs());
    prefs.start();
    // pressOk closes the dialog the new thread opened, and the join waits for showPrefs to return.
    TestBase.pressOk();
    prefs.join();
    assertEquals(next, FieldMapPrefs.nextUnitNumber);
  }

  @Test
  public void g_exitSavesTheView() throws Exception {
    // on the event thread, as the Exit button does, after the repaint that the preferences queued
    int[] view = new int[2];
    EventQueue.invokeAndWait(() -> {
      panel.onExit();
      view[0] = mc.screenToWorldX(0);
      // Screen y at the window height is the bottom edge, which is the smallest northing, so these
      // two values are the view's minX and minY.
      view[1] = mc.screenToWorldY(mc.getMapWindow().getSize().height);
    });
    // Reloading Test's settings from disk shows what onExit stored.
    MapSetPrefs saved = new MapSetPrefs("Test");
    assertEquals(view[0], saved.minX);
    assertEquals(view[1], saved.minY);
  }
}
