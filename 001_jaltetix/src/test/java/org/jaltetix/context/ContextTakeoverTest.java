/*
 * A peer hosts the context service first, so this process joins it as a client and canRemote is
 * false. When the host is destroyed, this process takes over hosting and keeps the element it put
 * earlier.
 */
package org.jaltetix.context;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.jaltetix.TestBase;
import org.junit.Test;

/** Another process hosts the context service; this one takes over when it ends. */
public class ContextTakeoverTest {

  @Test
  public void theClientTakesOverKeepingTheContext() throws Exception {
    TestBase.make();
    ContextPeer host = ContextPeer.start("host");
    assertEquals("hosting", host.await("hosting"));
    ContextService service = ContextService.getService();
    assertFalse(ContextService.canRemote());
    service.put(new ContextElement("mine", "kept over the takeover", true));
    host.process.destroy();
    host.process.waitFor();
    // canRemote is checked only after this put, made once the host is gone.
    service.put(new ContextElement("after", "the host ended", true));
    assertTrue(ContextService.canRemote());
    assertEquals("kept over the takeover", service.get("mine").getObject());
    assertEquals("the host ended", service.get("after").getObject());
  }
}
