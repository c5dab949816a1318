/*
 * Checks the PocketPC device layer chosen through the device.class setting. Setup adds that
 * setting and a remote service URL to Context.properties, and each test reaches SystemPPC or
 * ConnManager through the context service and its device. The clock test runs ClockPeer in a
 * separate JVM because that program ends with System.exit.
 */
package org.jaltetix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Collections;

import org.jaltetix.TestBase;
import org.jaltetix.context.ContextService;
import org.jaltetix.context.Device;
import org.jaltetix.note.NotePrefs;
import org.jaltetix.note.NoteViewer;
import org.junit.BeforeClass;
import org.junit.Test;

/** The PocketPC device layer, chosen by device.class, on the stand-in of its native library. */
public class DevicePPCTest {

  @BeforeClass
  public static void base() throws Exception {
    TestBase.make();
    // device.class makes ContextService load DevicePPC, and the URL gives startRemote a target.
    TestBase.write("Context.properties", TestBase.read("Context.properties")
        + "device.class=org.jaltetix.util.DevicePPC\nservice.http.url=http://localhost:9/none\n");
  }

  @Test
  public void theDeviceDescribesThisMachine() throws Exception {
    ContextService.getService();
    assertTrue(DeviceDependencies.getDeviceDependencies() instanceof DevicePPC);
    Device device = ContextService.getDevice();
    assertTrue(device.getType(), device.getType().startsWith(System.getProperty("os.name")));
    assertEquals(SystemPPC.getSystemPPC().getOEMInfo(), device.getDesc());
    // lo, the loopback interface, must be among the listed networks.
    assertTrue(Collections.list(ConnManager.getConnManager().enumNetworks()).contains("lo"));
  }

  @Test
  public void theRemoteConnectionGoesThroughConnManager() throws Exception {
    // Starting the remote service connects through ConnManager, and stopping it disconnects.
    assertTrue(ContextService.startRemote());
    assertTrue(ConnManager.getConnManager().isConnected());
    ContextService.stopRemote();
    assertFalse(ConnManager.getConnManager().isConnected());
  }

  @Test
  public void theNoteBrowserStartsThroughSystemPPC() throws Exception {
    ContextService.getService();
    NotePrefs.webBrowser = TestBase.browser();
    TestBase.write("browser.sh", TestBase.read("browser.sh") + "sleep 5\n"); // a browser that runs on
    NotePrefs.currentProject = "Site";
    long start = System.currentTimeMillis();
    NoteViewer.showNote("A_7", true);
    // showNote must start the browser without waiting on it, so it returns well before the
    // script's 5 s sleep ends.
    assertTrue(System.currentTimeMillis() - start < 3000);
    TestBase.waitFor("the browser", () -> {
      try {
        return TestBase.read("browser.log").contains("FieldNoteServlet?project=Site&id=A_7");
      } catch (Exception e) {
        return false;
      }
    });
  }

  @Test
  public void setClockReachesTheNativeClockWithTheGpsTime() throws Exception {
    // Uses this test's JVM, classpath and native library path, with a time zone other than UTC;
    // ClockPeer shows one fix timed at the given millis with Set clock on.
    ProcessBuilder pb = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
        "-cp", System.getProperty("java.class.path"), "-Djava.library.path=" + System.getProperty("java.library.path"),
        "-Duser.timezone=Europe/Paris",
        "-DbaseDir=" + TestBase.baseDir, ClockPeer.class.getName(), "1797510919500");
    pb.redirectErrorStream(true);
    Process clock = pb.start();
    // Reads all merged output until the child exits; the expected line gives the time in UTC as
    // the native call received it.
    String out = new String(clock.getInputStream().readAllBytes());
    clock.waitFor();
    assertTrue(out, out.contains("nativeSetTime 2026-12-17 12:35:19.500 UTC"));
  }
}
