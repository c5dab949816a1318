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
  static ContextService service;

  @BeforeClass
  public static void host() throws Exception {
    TestBase.make();
    service = ContextService.getService();
    assertTrue(ContextService.canRemote());
  }

  @Test
  public void a_twoProcessesShareContextOverTheLocalSocket() throws Exception {
    service.put(new ContextElement("hosted", "by the host", true));
    service.put(new ContextElement("gone", "soon", true));
    ContextPeer client = ContextPeer.start("client");
    assertEquals("got by the host", client.await("got"));
    service.put(new ContextElement("twice", "once more", true));
    assertEquals("all 1", client.await("all"));
    assertEquals("removed", client.await("removed"));
    client.process.waitFor();
    assertEquals("from the client", service.get("shared").getObject());
    assertNull(service.get("hosted"));
    assertNull(service.get("gone"));
  }

  @Test
  public void b_exitRemovesTheContextAppEntry() throws Exception {
    ContextPeer app = ContextPeer.start("exit");
    assertEquals("running true", app.await("running"));
    assertEquals("removed ContextApp", app.await("removed"));
  }

  @Test
  public void c_contextTabSavesContextProperties() throws Exception {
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
