/*
 * Runs as a second JVM for the context tests. start launches java with this process's class path
 * and baseDir, and main takes a mode. The client mode uses the service hosted by the test process;
 * host puts an element and holds the service; exit opens and closes the app window while listening
 * for removals. The test reads the peer's merged output with await, and each mode ends in
 * System.exit so that no leftover service or window thread keeps the JVM alive.
 */
package org.jaltetix.context;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Collections;

import org.jaltetix.app.gps.GPSPanelButtons;
import org.jaltetix.ui.ContextApp;
import org.jaltetix.ui.ContextAppBase;

/** A second process of the machine for the context tests: java ContextPeer MODE, with -DbaseDir. */
public class ContextPeer {

  /**
   * Tests wait on it or destroy it, as the takeover test does to end the host.
   */
  final Process process;
  private final BufferedReader output;

  private ContextPeer(Process process) {
    this.process = process;
    output = new BufferedReader(new InputStreamReader(process.getInputStream()));
  }

  /** Starts a peer with this process's class path and base folder; its output is read line by line. */
  public static ContextPeer start(String mode) throws Exception {
    ProcessBuilder pb = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
        "-cp", System.getProperty("java.class.path"), "-DbaseDir=" + System.getProperty("baseDir"),
        ContextPeer.class.getName(), mode);
    // Merges stderr into the output, so a stack trace turns up in what await returns.
    pb.redirectErrorStream(true);
    return new ContextPeer(pb.start());
  }

  /** Reads the peer's output until a line starts with the prefix; else all that it wrote. */
  public String await(String prefix) throws Exception {
    // Lines are consumed as they are read, so a later await continues after the matching line.
    // When the peer ends without that prefix, every line comes back, and a failed assertion then
    // shows them.
    BufferedReader in = output;
    StringBuilder all = new StringBuilder();
    String line;
    while ((line = in.readLine()) != null) {
      if (line.startsWith(prefix)) return line;
      all.append(line).append('\n');
    }
    return all.toString();
  }

  public static void main(String[] args) throws Exception {
    ContextService service = ContextService.getService();
    if (args[0].equals("client")) {
      // "hosted" was put by the test before the peer started.
      System.out.println("got " + service.get("hosted").getObject());
      service.put(new ContextElement("shared", "from the client", true));
      System.out.println("all " + Collections.list(service.getAll("twice")).size());
      service.put(new ContextElement("temporary", "for a moment", true));
      service.remove("temporary");
      java.util.Vector<String> list = new java.util.Vector<>();
      list.add("one");
      // The same element is put twice with the list grown between; the host expects two items, so
      // the second put carries the whole list.
      ContextElement changing = new ContextElement("list", list, true);
      service.put(changing);
      list.add("two");
      service.put(changing);
      // The host checks that both the single remove and removeAll took effect.
      service.remove("hosted");
      service.removeAll("gone");
      System.out.println("removed");
    }
    else if (args[0].equals("host")) {
      service.put(new ContextElement("kept", "by the host", true));
      System.out.println("hosting");
      // Holds the service for 60 seconds unless the takeover test destroys the process sooner.
      Thread.sleep(60000);
    }
    else if (args[0].equals("exit")) {
      service.addListener(e -> {
        // Only events of type 1 are printed, as "removed" plus the element name; the test waits
        // for "removed ContextApp".
        if (e.getEventType() == 1) System.out.println("removed " + e.getElementName());
      });
      ContextAppBase app = ContextApp.getApp();
      app.addPanel(new GPSPanelButtons());
      // Reports whether opening the app registered a ContextApp entry in the context.
      System.out.println("running " + (service.get("ContextApp") != null));
      app.closeWindow();
    }
    // Flushes before exit so the last line reaches the test.
    System.out.flush();
    System.exit(0);
  }
}
