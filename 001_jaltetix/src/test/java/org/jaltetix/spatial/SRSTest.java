/*
 * Checks the coordinate systems from SRSFactory. A transform is asked of the target system, with
 * the source system as its argument. Geographic values are radians, x for longitude and y for
 * latitude; projected values are metres.
 */
package org.jaltetix.spatial;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import org.jaltetix.TestBase;
import org.jaltetix.app.gps.GPSPrefPanel;
import org.junit.BeforeClass;
import org.junit.Test;

/** The spatial reference systems of the shipped Geo data, through SRSFactory. */
public class SRSTest {
  static final String BNG = "OSGB 1936 / British National Grid";

  @BeforeClass
  public static void base() throws Exception {
    TestBase.make();
  }

  /**
   * Converts degrees, minutes and seconds to radians; for example 1, 43, 4.5177 is 1.71792
   * degrees.
   */
  static double radians(int d, int m, double s) {
    return Geometry.toRadians(d + m / 60.0 + s / 3600.0);
  }

  @Test
  public void knownPointBothWaysOnAiry1830() {
    SpatialReferenceSystem bng = SRSFactory.getSRS(BNG);
    SpatialReferenceSystem osgb = SRSFactory.getSRS("OSGB 1936");
    assertEquals(BNG, bng.getName());
    // Geographic OSGB 1936 to the grid, within 0.01 m; on the way back, 1e-8 radians is about 6 cm
    // on the ground.
    Point3D en = bng.transform(new Point3D(radians(1, 43, 4.5177), radians(52, 39, 27.2531), 0), osgb);
    assertEquals(651409.903, en.getX(), 0.01);
    assertEquals(313177.270, en.getY(), 0.01);
    Point3D ll = osgb.transform(new Point3D(651409.903, 313177.270, 0), bng);
    assertEquals(radians(1, 43, 4.5177), ll.getX(), 1e-8);
    assertEquals(radians(52, 39, 27.2531), ll.getY(), 1e-8);
  }

  @Test
  public void projectedToWgs84ShiftsTheDatum() {
    SpatialReferenceSystem wgs84 = SRSFactory.getSRS();
    Point3D ll = wgs84.transform(new Point3D(651409.903, 313177.270, 0), SRSFactory.getSRS(BNG));
    // OSGB 1936 lies about 130 m off WGS 84 here: 6.5 seconds west and 1.3 seconds north
    assertEquals(radians(1, 42, 58.0), ll.getX(), Geometry.toRadians(0.5 / 3600));
    assertEquals(radians(52, 39, 28.6), ll.getY(), Geometry.toRadians(0.5 / 3600));
  }

  @Test
  public void eachLookupIsANewSystemAndUnknownNamesGiveNull() {
    // Each call gives a new object, yet two lookups of one name are equal.
    assertNotSame(SRSFactory.getSRS(BNG), SRSFactory.getSRS(BNG));
    assertTrue(SRSFactory.getSRS(BNG).equals(SRSFactory.getSRS(BNG)));
    assertTrue(SRSFactory.getSRS() instanceof GeographicReferenceSystem);
    assertEquals(SpatialReferenceSystem.ANGULAR_RADIAN, ((GeographicReferenceSystem) SRSFactory.getSRS()).getAngularUnit());
    assertNull(SRSFactory.getSRS("No such system"));
  }

  @Test
  public void conversionsHoldWestOfGreenwichFarApartAndForTinyValues() {
    // UTM zoning puts 3 degrees west in zone 30: (180 - 3) / 6 = 29.5, which lies in the 30th
    // six-degree band.
    assertEquals(30, SpatialConverter.calcZoneUTM(new Point(Geometry.toRadians(-3), 0)));
    // 50000 squared is 2.5e9, beyond int range, so the distance must be worked in a wider type to
    // come out as 50000.
    assertEquals(50000, new IPoint(0, 0).distance(new IPoint(50000, 0)));
    // A value smaller than the last shown digit prints as 0.000, not in exponent form.
    assertEquals("0.000", SpatialConverter.formatFloat(1.0E-4, 3));
  }

  @Test
  public void theGpsTabListsTheShippedSystems() {
    GPSPrefPanel tab = new GPSPrefPanel();
    // The shipped names in order; the tab must show them in a three-item Choice with BNG third and
    // WGS 84 selected.
    assertArrayEquals(new String[] {"WGS 84", "OSGB 1936", BNG}, Collections.list(SRSFactory.getSRSNames()).toArray());
    boolean listed = false;
    for (java.awt.Component c : tab.getComponents())
      if (c instanceof java.awt.Choice && ((java.awt.Choice) c).getItemCount() == 3)
        listed |= BNG.equals(((java.awt.Choice) c).getItem(2)) && "WGS 84".equals(((java.awt.Choice) c).getSelectedItem());
    assertTrue(listed);
  }
}
