import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.List;

import org.jaltetix.context.ContextElement;
import org.jaltetix.context.ContextService;
import org.jaltetix.map.FieldMapPrefs;
import org.jaltetix.note.FieldNote;
import org.jaltetix.note.NoteLoader;
import org.jaltetix.spatial.Point3D;
import org.jaltetix.spatial.SpatialObject;
import org.junit.BeforeClass;
import org.junit.Test;

import com.gallavio.server.lws.LiteWebServer;

/** The stand-in servers, hosted by the project's own web server as FieldMap hosts them. */
public class StandInServletsTest {
  static int port;
  static File base;

  static int freePort() throws Exception {
    try (ServerSocket s = new ServerSocket(0)) {
      return s.getLocalPort();
    }
  }

  static void write(File dir, String name, String text) throws Exception {
    Files.write(new File(dir, name).toPath(), text.getBytes(StandardCharsets.UTF_8));
  }

  @BeforeClass
  public static void serve() throws Exception {
    base = Files.createTempDirectory("base").toFile();
    new File(base, "Geo").mkdirs();
    for (File f : new File("../../001_jaltetix/data/Geo").listFiles()) {
      Files.copy(f.toPath(), new File(base, "Geo/" + f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
    }
    File conf = Files.createTempDirectory("conf").toFile();
    new File(conf, "work").mkdirs();
    port = freePort();
    write(base, "Context.properties", "service.ip.port=" + freePort() + "\nservice.http.interval=1\n"
        + "service.http.url=http://127.0.0.1:" + port + "/servlet/ConteXtMLServer\n");
    write(conf, "server.properties", "server.port=" + port + "\nserver.host=127.0.0.1\nserver.docroot="
        + conf.getPath() + "\nserver.workdir=" + new File(conf, "work").getPath() + "\n");
    write(conf, "rules.properties", "/servlet/*=invoker\n");
    write(conf, "servlets.properties", "servlet.invoker.code=com.gallavio.server.servlets.InvokerServlet\n");
    System.setProperty("baseDir", base.getPath());
    System.setProperty("confDir", conf.getPath());
    LiteWebServer server = new LiteWebServer();
    new Thread(server::serve).start();
    for (int i = 0; i < 100; i++) {
      try (Socket probe = new Socket("127.0.0.1", port)) {
        break;
      } catch (java.io.IOException notYet) {
        Thread.sleep(100);
      }
    }
  }

  static String http(String path, String post) throws Exception {
    HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
    if (post != null) {
      c.setDoOutput(true);
      c.setRequestMethod("POST");
      try (OutputStream out = c.getOutputStream()) {
        out.write(post.getBytes(StandardCharsets.UTF_8));
      }
    }
    try (InputStream in = c.getInputStream()) {
      return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }
  }

  @Test
  public void notePageCreatesStoresAndShowsANote() throws Exception {
    ContextService service = ContextService.getService();
    service.put(new ContextElement("FieldNote.spatial",
        new SpatialObject(new Point3D(651409.9, 313177.3, 0), "OSGB 1936 / British National Grid"), false));
    String page = http("/servlet/FieldNoteServlet?project=Dig&cmd=new&group=Trench&prefix=X&user=ann", null);
    FieldNote update = (FieldNote) service.get("FieldNote.update").getObject();
    assertTrue(update.getId().startsWith("X_"));
    assertTrue(page, page.contains(update.getId()));
    List stored = Collections.list(NoteLoader.getLoader().getNotes("Dig", "Trench"));
    assertEquals(1, stored.size());
    FieldNote note = (FieldNote) stored.get(0);
    assertEquals("ann", note.getAuthor());
    assertEquals(651409.9, ((SpatialObject) note.getSpatialCoverage().nextElement()).getGeometry().getCentre().getX(), 0.01);
    assertTrue(http("/servlet/FieldNoteServlet?project=Dig&id=" + update.getId(), null).contains("Trench"));
  }

  @Test
  public void surveyGridNamesTheNextUnitAndAdvancesIt() throws Exception {
    FieldMapPrefs.getPrefs();
    int unit = FieldMapPrefs.nextUnitNumber;
    assertTrue(http("/servlet/SurveyGridServlet?project=Dig&user=ann&cmd=New", null)
        .contains("Survey unit " + unit + " of Dig for ann"));
    assertEquals(unit + 1, FieldMapPrefs.nextUnitNumber);
    assertTrue(new String(Files.readAllBytes(new File(base, "FieldMap.properties").toPath()))
        .contains("nextUnitNumber=" + (unit + 1)));
  }

  static String post(String device, String name, String text) {
    return "<context><contextElement dev=\"" + device + "\" name=\"" + name + "\" t=\""
        + System.currentTimeMillis() + "\">" + text + "</contextElement></context>";
  }

  @Test
  public void remoteExchangeBetweenTwoDevices() throws Exception {
    assertEquals("<context/>", http("/servlet/ConteXtMLServer", post("other", "weather", "rain &amp; wind"))
        .replaceAll("<\\?xml[^>]*>", ""));
    ContextService service = ContextService.getService();
    service.put(new ContextElement("status", "surveying", true));
    assertTrue(ContextService.startRemote());
    try {
      for (int i = 0; i < 100 && service.get("other", "weather") == null; i++) Thread.sleep(100);
      assertEquals("rain & wind", service.get("other", "weather").getObject());
      String answer = http("/servlet/ConteXtMLServer", post("other", "weather", "sun"));
      assertTrue(answer, answer.contains("name=\"status\"") && answer.contains("surveying"));
      assertTrue(answer, !answer.contains("rain"));
    } finally {
      ContextService.stopRemote();
    }
  }
}
