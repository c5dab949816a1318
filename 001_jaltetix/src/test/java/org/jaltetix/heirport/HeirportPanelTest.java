/*
 * The form builds a query URL from heirportURL, the target checkbox and the who, what and when
 * fields, and opens it with NotePrefs.webBrowser. Here that browser is a script that appends each
 * URL as a line to browser.log. The first search runs with no location; the second runs after a
 * location.point is put into the context, which adds a location parameter.
 */
package org.jaltetix.heirport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.EventQueue;

import org.jaltetix.TestBase;
import org.jaltetix.context.ContextElement;
import org.jaltetix.context.ContextService;
import org.jaltetix.note.NotePrefs;
import org.jaltetix.spatial.Point3D;
import org.jaltetix.spatial.SpatialObject;
import org.jaltetix.ui.ContextApp;
import org.junit.Test;

/** The Heirport search opens its query in the web browser. */
public class HeirportPanelTest {

  @Test
  public void searchOpensTheQueryWithAndWithoutALocation() throws Exception {
    TestBase.make();
    // Nothing connects to this address, because the browser script only writes the URL to
    // browser.log.
    System.setProperty("heirportURL", "http://127.0.0.1:9/search");
    NotePrefs.webBrowser = TestBase.browser();
    HeirportPanel form = new HeirportPanel();
    ContextApp.getApp().addPrefPanel("Heirport", form);
    form.pasTarget.setState(true);
    form.who.setText("Roman potter");
    form.what.setText("kiln");
    form.when.setText("AD 100");
    TestBase.press(TestBase.button(form, "Search"));
    // Requires exactly one non-empty line, so the log holds a single search.
    TestBase.waitFor("the first search", () -> read().split("\n").length == 1 && read().length() > 0);
    // Spaces become +, and PAS is among the targets because pasTarget is checked.
    assertEquals("http://127.0.0.1:9/search?targets=ADS,PAS&who=Roman+potter&what=kiln&when=AD+100", read().trim());
    assertEquals("Location: ", form.posLabel.getText());
    EventQueue.invokeAndWait(form::validate); // the tab is laid out again, as when it is shown
    ContextService.getService().put(new ContextElement("location.point",
        new SpatialObject(new Point3D(614941.2, 157791.7, 0), "OSGB 1936 / British National Grid"), true));
    TestBase.press(TestBase.button(form, "Search"));
    TestBase.waitFor("the second search", () -> read().split("\n").length == 2);
    assertEquals("http://127.0.0.1:9/search?targets=ADS,PAS&who=Roman+potter&what=kiln&when=AD+100"
        + "&location=OSGB+1936+%2F+British+National+Grid+614941E+157791N", read().split("\n")[1]);
    assertEquals("Location: 614941E 157791N", form.posLabel.getText());
    // After the relayout the label must be wide enough for its longer text.
    EventQueue.invokeAndWait(() -> assertTrue(form.posLabel.getWidth() >= form.posLabel.getPreferredSize().width));
  }

  /**
   * Returns an empty string on a read error, so the waitFor conditions just report not yet.
   */
  static String read() {
    try {
      return TestBase.read("browser.log");
    } catch (Exception e) {
      return "";
    }
  }
}
