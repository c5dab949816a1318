/*
 * Checks the map storage and settings code without a map window; each test builds its stores on
 * the base folder from TestBase.make and checks what they return or write. The vector store reads
 * records back as int arrays that begin with a record type followed by that type's fields, and the
 * expected values spell these arrays out in full. The catalog and settings tests read the written
 * files back as text.
 */
package org.jaltetix.map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.EventQueue;
import java.awt.event.ItemEvent;

import org.jaltetix.TestBase;
import org.jaltetix.spatial.IBox;
import org.jaltetix.spatial.ILine;
import org.jaltetix.spatial.ILineSymbol;
import org.jaltetix.spatial.IPoint;
import org.jaltetix.spatial.IPointSymbol;
import org.jaltetix.store.file.MapStore;
import org.junit.BeforeClass;
import org.junit.Test;

/** The vector layer store, the map catalog's stores and the saved map settings. */
public class MapRulesTest {

  @BeforeClass
  public static void base() throws Exception {
    TestBase.make();
  }

  /**
   * Builds an ILine from flat x, y pairs: line(100, 100, 200, 150) has two points.
   */
  static ILine line(int... xy) {
    ILine l = new ILine();
    for (int i = 0; i < xy.length; i += 2) l.addPoint(new IPoint(xy[i], xy[i + 1]));
    return l;
  }

  @Test
  public void vectorStoreReadsInFileOrderWithinTheClipAndStartsAgainAfterTheEnd() {
    VectorMapStoreIF store = new MapStore().getVectorMapStore(new VectorMapLayer("M", "V"));
    assertNull(store.getGeometryAsIntArray(null)); // no file yet: an empty layer
    assertTrue(store.append(new IPointSymbol(10, 20, 3, "AB")));
    assertTrue(store.append(line(100, 100, 200, 150)));
    ILineSymbol labelled = new ILineSymbol(4, "C");
    labelled.addPoint(new IPoint(0, 0));
    labelled.addPoint(new IPoint(40, 20));
    assertTrue(store.append(labelled));
    // A point symbol reads as type 0, x, y, symbol 3, label length 2 and the label's chars; a line
    // reads as type 2, point count and coordinates; a labelled line reads as type 7, then 20, 10
    // (halfway between its two points), symbol 4, label length 1, 'C', its point count and its
    // points.
    assertArrayEquals(new int[] {0, 10, 20, 3, 2, 'A', 'B'}, store.getGeometryAsIntArray(null));
    assertArrayEquals(new int[] {2, 2, 100, 100, 200, 150}, store.getGeometryAsIntArray(null));
    assertArrayEquals(new int[] {7, 20, 10, 4, 1, 'C', 2, 0, 0, 40, 20}, store.getGeometryAsIntArray(null));
    // Null marks the end of a pass, and the next call starts again at the first record.
    assertNull(store.getGeometryAsIntArray(null));
    // the clip keeps what overlaps it, and the read starts again from the first record
    IBox clip = new IBox(90, 90, 300, 300);
    // Only the line, spanning 100..200 by 100..150, overlaps 90..300; the point at 10, 20 and the
    // labelled line up to 40, 20 fall outside.
    assertEquals(2, store.getGeometryAsIntArray(clip)[0]);
    assertNull(store.getGeometryAsIntArray(clip));
    // an append resets a read that is under way
    assertEquals(0, store.getGeometryAsIntArray(null)[0]);
    store.append(new IPoint(5, 5));
    // The read after the append starts over at the point (x 10) instead of going on to the line.
    assertEquals(10, store.getGeometryAsIntArray(null)[1]);
  }

  @Test
  public void vectorStoreReplacesTheRecordWithTheSameId() throws Exception {
    VectorMapStoreIF store = new MapStore().getVectorMapStore(new VectorMapLayer("M", "S"));
    IPoint a = new IPoint(1, 1);
    a.setId(7);
    IPoint b = new IPoint(2, 2);
    b.setId(8);
    store.store(a);
    store.store(b);
    IPoint moved = new IPoint(3, 3);
    moved.setId(7);
    store.store(moved);
    // Storing id 7 again rewrites that record in place, so 7 still comes before 8 and now holds 3
    // 3; each record is id, type 0, 0, an empty label and the coordinates.
    assertEquals("7\t0\t0\t\t3 3\n8\t0\t0\t\t2 2\n", TestBase.read("FieldMap/M/S.vec"));
  }

  @Test
  public void layersOfTheSameNameInTwoMapsHaveStoresOfTheirOwn() {
    MapStore catalog = new MapStore();
    // A layer named Track in map One and one in map Two must not share a store, or one map's
    // records would show in the other.
    VectorMapStoreIF one = catalog.getVectorMapStore(new VectorMapLayer("One", "Track"));
    VectorMapStoreIF two = catalog.getVectorMapStore(new VectorMapLayer("Two", "Track"));
    assertNotSame(one, two);
    assertNotSame(catalog.getRasterMapStore(new RasterMapLayer("One", "Base", 1, 1)),
        catalog.getRasterMapStore(new RasterMapLayer("Two", "Base", 1, 1)));
  }

  @Test
  public void aBlankLineInTheCatalogLosesNoLayerWhenAnotherIsStored() throws Exception {
    String bng = "OSGB 1936 / British National Grid";
    // The empty line between the two layers is the point of this test: storing Track rewrites the
    // catalog, and Roads after the blank must survive.
    TestBase.write("FieldMap/mcfeMapStore.map", "Blank\tBase\tR\t" + bng + "\t-\t0\t0\t100\t100\t1\t1\t0\t0\tBase\n\n"
        + "Blank\tRoads\tV\t" + bng + "\t-\t0\t0\t100\t100\t255\t0\t0\t0\tRoads\n");
    VectorMapLayer track = new VectorMapLayer("Blank", "Track");
    track.setBox(new IBox(0, 0, 10, 10));
    new MapStore().store(track);
    String catalog = TestBase.read("FieldMap/mcfeMapStore.map");
    assertTrue(catalog, catalog.contains("Roads") && catalog.contains("Track"));
  }

  @Test
  public void gridTicksAndLinesExcludeEachOtherAndAnEmptyExtentKeepsAGridSize() throws Exception {
    GridPrefPanel tab = new GridPrefPanel();
    EventQueue.invokeAndWait(() -> {
      // Both boxes are set, then a selection event is sent to gridLines as a click would send it,
      // and its handler must clear gridTicks.
      tab.gridTicks.setState(true);
      tab.gridLines.setState(true);
      tab.gridLines.dispatchEvent(new ItemEvent(tab.gridLines, ItemEvent.ITEM_STATE_CHANGED, tab.gridLines, ItemEvent.SELECTED));
    });
    assertFalse(tab.gridTicks.getState());
    Grid grid = new Grid(null);
    // A zero extent must still give a positive grid size, and a 500000-unit square must give
    // 100000.
    assertTrue(grid.init(new IBox(0, 0, 0, 0), true) > 0);
    assertEquals(100000, grid.init(new IBox(0, 0, 500000, 500000), true));
  }

  @Test
  public void mapSettingsSaveNoLayersAndTheDefaultSystemForAnEmptyMap() throws Exception {
    MapSetPrefs empty = new MapSetPrefs("Empty");
    // A map with no settings file gets WGS 84.
    assertEquals("WGS 84", empty.srsName);
    empty.layers = new java.util.Vector();
    empty.saveParameters();
    // An empty layer list still writes the key with nothing after the equals sign, and reading it
    // back gives zero layers.
    assertTrue(TestBase.read("Empty.properties").contains("Empty.layers="));
    assertEquals(0, new MapSetPrefs("Empty").layers.size());
    // "No map" in the Map tab keeps a map name that saves
    MapPrefPanel tab = new MapPrefPanel(new MapStore());
    tab.buildMapList();
    tab.updatePrefs();
    FieldMapPrefs.getPrefs().saveParameters();
    // nextUnitNumber in the saved file shows the whole set of prefs was written after the Map tab
    // took no map.
    assertTrue(TestBase.read("FieldMap.properties").contains("nextUnitNumber="));
  }
}
