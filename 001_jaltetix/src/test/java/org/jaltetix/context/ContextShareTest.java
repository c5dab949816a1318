/*
 * Makes this process the host of the context service: make writes Context.properties with a free
 * port, and getService then starts the service here, so canRemote is true. The tests run in name
 * order. a checks puts, gets and removes made by a client peer; b checks that an exiting app
 * removes its entry; b2 starts two LocalService instances on their own ports and stops them; c
 * saves the Context tab.
 */
package org.jaltetix.context;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Choice;

import org.jaltetix.TestBase;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
/** This process hosts the context service; other processes of the machine use it. */
public class ContextShareTest {
  /**
   * Shared by the tests; it is the hosting service for the whole class.
   */
  static ContextService service;

  @BeforeClass
  public static void host() throws Exception {
    TestBase.make();
    service = ContextService.getService();
    // True here, where this process hosts; the takeover test sees false while a peer hosts.
    assertTrue(ContextService.canRemote());
  }

  @Test
  public void a_twoProcessesShareContextOverTheLocalSocket() throws Exception {
    // Both elements are put before the client starts; the client reads "hosted", then removes it
    // and removes all "gone".
    service.put(new ContextElement("hosted", "by the host", true));
    service.put(new ContextElement("gone", "soon", true));
    ContextPeer client = ContextPeer.start("client");
    assertEquals("got by the host", client.await("got"));
    // Put only after the client has printed "got", and the client then reports a count of 1 for
    // it.
    service.put(new ContextElement("twice", "once more", true));
    assertEquals("all 1", client.await("all"));
    assertEquals("removed", client.await("removed"));
    // Waiting for the client to exit means its puts and removes have all been made before they are
    // checked here.
    client.process.waitFor();
    assertEquals("from the client", service.get("shared").getObject());
    assertNull(service.get("hosted"));
    assertNull(service.get("gone"));
    // what the client removed after putting it is gone here too; a changed element comes whole
    assertNull(service.get("temporary"));
    assertEquals(2, ((java.util.List) service.get("list").getObject()).size());
    // removeAll hands back what it removed
    service.put(new ContextElement("batch", "one", true));
    // removeAll hands back one element, the one just put.
    assertEquals(1, java.util.Collections.list(service.removeAll("batch")).size());
  }

  @Test
  public void b_exitRemovesTheContextAppEntry() throws Exception {
    ContextPeer app = ContextPeer.start("exit");
    assertEquals("running true", app.await("running"));
    // Closing the app window removes the ContextApp entry, and the listener in the peer sees the
    // removal.
    assertEquals("removed ContextApp", app.await("removed"));
  }

  @Test
  public void b2_servicesListenOnTheirOwnPortsAndAStoppedOneFreesItsPort() throws Exception {
    // freePort closes its socket before returning, so each port can be bound again by a
    // LocalService.
    int first = TestBase.freePort(), second = TestBase.freePort();
    LocalService one = new LocalService(first);
    LocalService two = new LocalService(second);
    for (int port : new int[] {first, second}) {
      // A connection that succeeds shows that the service is listening on that port.
      TestBase.waitFor("the service on " + port, () -> {
        try (java.net.Socket s = new java.net.Socket("127.0.0.1", port)) {
          return true;
        } catch (java.io.IOException notYet) {
          return false;
        }
      });
    }
    one.stop();
    two.stop();
    // Binding the first port again succeeds only after the stopped service has released it; the
    // try block closes the socket at once.
    TestBase.waitFor("the port to be free", () -> {
      try (java.net.ServerSocket s = new java.net.ServerSocket(first)) {
        return true;
      } catch (java.io.IOException stillBound) {
        return false;
      }
    });
  }

  @Test
  public void c_contextTabSavesContextProperties() throws Exception {
    // The tab is built without a dialog; updatePrefs writes Context.properties in the base folder,
    // and device.type must match whatever the Choice shows.
    ContextPrefPanel tab = new ContextPrefPanel();
    tab.servicePort.setText("6123");
    tab.userName.setText("surveyor");
    tab.deviceClass.setText("org.jaltetix.util.DevicePPC");
    tab.updatePrefs();
    String saved = TestBase.read("Context.properties");
    assertTrue(saved, saved.contains("service.ip.port=6123"));
    assertTrue(saved, saved.contains("user.name=surveyor"));
    assertTrue(saved, saved.contains("device.class=org.jaltetix.util.DevicePPC"));
    assertTrue(saved, saved.contains("device.type=" + TestBase.find(tab, Choice.class).getSelectedItem()));
  }
}
