/*
 * Drives the GPS program end to end inside this JVM. startGps builds a base folder, maps port GPS1
 * to an empty NMEA file through the javax.comm.ports property, runs GPS's main and waits for the
 * GPSPanel to show. The tests run in name order and share the static panel and the receiver it
 * controls. a0 checks the window, and a saves preferences that switch to GPS1. b presses Go and
 * appends one NMEA cycle with send; c draws the satellite views from the fix that b produced. d
 * shortens the watchdog timings so the receiver restarts, and e stops the receiver and expects a
 * start with protocol TSIP to fail.
 */
package org.jaltetix.app.gps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.TextField;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

import org.jaltetix.TestBase;
import org.jaltetix.context.ContextService;
import org.jaltetix.gps.GPSObservation;
import org.jaltetix.ui.ContextAppBase;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The GPS jobs, through the GPS program, fed from a file of NMEA through the javax.comm stand-in. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GPSJobsTest {
  /**
   * Set by the wait in startGps and used by every test, so the tests depend on startGps having
   * found a showing panel.
   */
  static GPSPanel panel;

  /**
   * Builds one NMEA sentence whose checksum is the XOR of every character of the body, printed as
   * two upper-case hex digits and followed by CR LF; for body "AB", 0x41 ^ 0x42 = 0x03 gives
   * "$AB*03\r\n".
   */
  static String nmea(String body) {
    int sum = 0;
    for (char c : body.toCharArray()) sum ^= c;
    return String.format("$%s*%02X\r\n", body, sum);
  }

  @BeforeClass
  public static void startGps() throws Exception {
    TestBase.make();
    // Created empty so the file behind GPS1 exists from the start; send appends to it later.
    TestBase.write("gps.nmea", "");
    // COM9 is not the configured port, so test a expects the GPS tab to replace it with GPS1.
    TestBase.write("GPS.properties", "recordTrack=true\nupdateClock=false\nserialPort=COM9\n");
    System.setProperty("javax.comm.ports", "GPS1=" + new File(TestBase.baseDir, "gps.nmea").getPath());
    TestBase.startMain("GPS");
    TestBase.waitFor("the GPS window", () -> {
      // getApp can still be null while main is building the window, so the panel is searched for
      // only once the app exists.
      panel = ContextAppBase.getApp() == null ? null : TestBase.find(ContextAppBase.getApp(), GPSPanel.class);
      return panel != null && panel.isShowing();
    });
  }

  /** One NMEA cycle, appended to the port's file as a receiver keeps sending. */
  static void send() throws Exception {
    // GSA lists PRNs 7, 10 and 12 as in use; the three GSV sentences describe ten satellites; GGA
    // gives 52°39.454'N 1°43.075'E at 545.4 m and 12:35:19.5; VTG and RMC give 5.5 knots or 10.2
    // km/h.
    Files.write(new File(TestBase.baseDir, "gps.nmea").toPath(), (nmea("GPGSA,A,3,07,10,12,,,,,,,,,,2.5,1.3,2.1")
        + nmea("GPGSV,3,1,10,07,90,000,45,10,45,090,40,12,30,180,35,15,10,270,20")
        + nmea("GPGSV,3,2,10,17,20,045,30,19,60,135,38,21,15,225,25,23,05,315,15")
        + nmea("GPGSV,3,3,10,25,50,100,33,27,40,200,31")
        + nmea("GPGGA,123519.5,5239.454,N,00143.075,E,1,08,0.9,545.4,M,46.9,M,,")
        + nmea("GPVTG,054.7,T,034.4,M,005.5,N,010.2,K")
        + nmea("GPRMC,123519.5,A,5239.454,N,00143.075,E,005.5,054.7,171226,003.1,W")).getBytes(),
        StandardOpenOption.APPEND);
  }

  @Test
  public void a0_startOpensTheGpsWindowAlone() {
    assertTrue(ContextAppBase.getApp().isShowing());
    // The GPS program opens its own panel and no map panel.
    assertTrue(ContextAppBase.getApp().getTitle().startsWith(GPSPanel.PANEL_NAME));
    assertTrue(TestBase.find(ContextAppBase.getApp(), org.jaltetix.map.FieldMapBase.class) == null);
  }

  @Test
  public void a_gpsTabPicksTheOnlyPortInPlaceOfAStaleOneAndSavesGpsProperties() throws Exception {
    // showPrefs runs on another thread so this thread stays free to wait for the dialog and press
    // its OK.
    new Thread(() -> panel.showPrefs()).start();
    // The preferences dialog is taken to be the first window the app owns.
    Component owner = ContextAppBase.getApp().getOwnedWindows()[0];
    TestBase.waitFor("the GPS tab", () -> {
      GPSPrefPanel tab = TestBase.find((java.awt.Container) owner, GPSPrefPanel.class);
      return tab != null && tab.isShowing() && "GPS1".equals(tab.portChoice.getSelectedItem());
    });
    GPSPrefPanel tab = TestBase.find((java.awt.Container) owner, GPSPrefPanel.class);
    tab.utcOffset.setText("2");
    TestBase.press(TestBase.button((java.awt.Container) owner, "OK"));
    // press returns only after the OK action has run on the event thread, so GPS.properties can be
    // read at once.
    String saved = TestBase.read("GPS.properties");
    assertTrue(saved, saved.contains("serialPort=GPS1"));
    assertTrue(saved, saved.contains("utcOffset=2"));
  }

  @Test
  public void b_goReadsNmeaAndTheDataViewShowsTheFix() throws Exception {
    // Go starts the receiver, and send then feeds it one cycle.
    TestBase.press(TestBase.button(panel, "Go"));
    send();
    GPSDataPanel view = panel.dataPanel;
    // Waits until both the altitude and the speed fields are filled, so that the whole cycle has
    // been shown.
    TestBase.waitFor("a fix", () -> view.posZ.getText().length() > 0 && view.vel.getText().length() > 0);
    // 545.4 m from GGA is shown rounded as "545m"; 5239.454 is 52 degrees 39.454 minutes, hence
    // "52:39.45", and 00143.075 gives "1:43.07".
    assertEquals("545m", view.posZ.getText());
    assertTrue(view.posX.getText(), view.posX.getText().startsWith("52:39.45"));
    assertTrue(view.posY.getText(), view.posY.getText().startsWith("1:43.07"));
    // 10.2 km/h is about 2.83 m/s, so the speed shown starts with 2.
    assertTrue(view.vel.getText().startsWith("2"));
    assertTrue(view.mode.getText().length() > 0);
    GPSObservation gps = (GPSObservation) ContextService.getService().get("gps").getObject();
    // Every PRN from the three GSV sentences must be known, not only the three in use.
    for (int prn : new int[] {7, 10, 12, 15, 17, 19, 21, 23, 25, 27}) assertNotNull("PRN " + prn, gps.getSV(prn));
    // The fraction of 123519.5 survives: the seconds end in .5 and the date's milliseconds in 500.
    assertEquals(0.5, gps.getObsTime().getSeconds() % 1, 1e-6);
    assertEquals(500, gps.getObsTime().getDate().getTime() % 1000);
    // With recordTrack=true the first file under logs must gain a pos element; a read error, for
    // example while no log file exists yet, counts as not yet.
    TestBase.waitFor("the track log", () -> {
      try {
        return TestBase.read("logs/" + new File(TestBase.baseDir, "logs").list()[0]).contains("<pos");
      } catch (Exception e) {
        return false;
      }
    });
  }

  /**
   * Paints the component into an RGB image through update and counts the pixels whose colour,
   * alpha masked off, equals rgb exactly.
   */
  static int count(Component c, int rgb) {
    Dimension d = c.getSize();
    BufferedImage img = new BufferedImage(d.width, d.height, BufferedImage.TYPE_INT_RGB);
    Graphics g = img.getGraphics();
    c.update(g);
    int n = 0;
    for (int x = 0; x < d.width; x++)
      for (int y = 0; y < d.height; y++)
        if ((img.getRGB(x, y) & 0xffffff) == rgb) n++;
    return n;
  }

  @Test
  public void c_satellitesViewShowsSkyMapAndSignalBars() throws Exception {
    TestBase.press(TestBase.button(panel, GPSPanel.SV_PANEL));
    GPSSkyMap sky = TestBase.find(panel.svPanel, GPSSkyMap.class);
    GPSSignalPanel bars = TestBase.find(panel.svPanel, GPSSignalPanel.class);
    TestBase.waitFor("the satellites view", () -> sky.isShowing() && sky.getHeight() > 40);
    GPSObservation fix = (GPSObservation) ContextService.getService().get("gps").getObject();
    int[] seen = new int[3];
    // The drawing and counting run on the event thread; the results leave it through seen.
    EventQueue.invokeAndWait(() -> {
      panel.svPanel.showFix(fix);
      Dimension d = sky.getSize();
      // The dial radius is half the smaller side less 10; for 200 by 150 that is (150 - 10) / 2 =
      // 70, and the pixel sampled lies rad + 5 + 6 pixels from the right edge on the middle row.
      int rad = (d.width < d.height) ? ((d.width - 10) / 2) : ((d.height - 10) / 2);
      BufferedImage img = new BufferedImage(d.width, d.height, BufferedImage.TYPE_INT_RGB);
      sky.update(img.getGraphics());
      seen[0] = img.getRGB(d.width - (rad + 5) - 6, d.height / 2) & 0xffffff;
      seen[1] = count(bars, 0x00ff00);
      // The bars are counted again after noFix, and the assertion below expects the count with a
      // fix to be more than three times that number.
      bars.noFix();
      seen[2] = count(bars, 0x00ff00);
    });
    // PRN 7 stands overhead (elevation 90) and is in use: a green mark at the centre of the dial
    assertEquals(0x00ff00, seen[0]);
    // bars of the satellites in use are filled green while there is a fix
    assertTrue(seen[1] > 3 * seen[2]);
  }

  @Test
  public void d_lostFixWatchdogRestartsTheReceiver() throws Exception {
    // Back to the position view before the watchdog is shortened.
    TestBase.press(TestBase.button(panel, GPSPanel.POS_PANEL));
    Object before = panel.gpsTracker;
    // Small intervals make the watchdog act within the 20-second limit of waitFor; no further NMEA
    // is sent, so the fix lapses.
    panel.checkInterval = 100;
    panel.restartInterval = 150;
    TestBase.waitFor("the receiver to stop", () -> panel.gpsTracker == null);
    TestBase.waitFor("the receiver to restart", () -> panel.gpsTracker != null && panel.gpsTracker.isOpen());
    // The restart must create a new tracker, not reopen the one the test saw before.
    assertNotSame(before, panel.gpsTracker);
  }

  @Test
  public void e_aProtocolWithNoTrackerFailsToStart() throws Exception {
    // Stops the running receiver first so that startGPS starts from nothing; as the last test by
    // name, the changed static protocol touches no other test in this class.
    panel.stopGPS();
    org.jaltetix.tracker.gps.GPSPrefs.protocol = "TSIP";
    assertFalse(panel.startGPS());
  }
}
