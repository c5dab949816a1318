/*
 * Starts one LiteWebServer on a background thread for the whole class. It is configured through
 * property files written into a temporary directory and driven over real HTTP connections. The
 * tests share static state: the port, the serving thread and a cookie that open() sends while it
 * is set. NAME_ASCENDING runs the tests in the order of their letter prefixes. e has to run last
 * because it shuts the server down. c clears its cookie again, so that later requests start new
 * sessions.
 */
package com.gallavio.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.gallavio.server.lws.LiteWebServer;

/** LiteWebServer from a temporary confDir on a free loopback port. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LiteWebServerTest {
  static File conf;
  static int port;
  static Thread serving;
  static String cookie;

  @BeforeClass
  public static void start() throws Exception {
    conf = Files.createTempDirectory("conf").toFile();
    File docroot = new File(conf, "docroot");
    new File(docroot, "sub").mkdirs();
    new File(conf, "work").mkdirs();
    // Port 0 lets the system pick a free port. The port number is read and the socket released, so
    // the server can bind that port itself.
    try (ServerSocket s = new ServerSocket(0)) {
      port = s.getLocalPort();
    }
    write("server.properties", "server.port=" + port + "\nserver.host=127.0.0.1\nserver.docroot="
        + docroot.getPath() + "\nserver.workdir=" + new File(conf, "work").getPath() + "\n");
    write("rules.properties", "/=file\n*.shtml=ssi\n/servlet/*=invoker\n/admin=admin\n");
    write("servlets.properties", "servlet.file.code=com.gallavio.server.servlets.FileServlet\n"
        + "servlet.ssi.code=com.gallavio.server.servlets.SSIServlet\n"
        + "servlet.invoker.code=com.gallavio.server.servlets.InvokerServlet\n"
        + "servlet.admin.code=com.gallavio.server.servlets.AdminServlet\n"
        + "servlet.echo.code=com.gallavio.server.EchoServlet\nservlet.echo.initArgs=greeting=hello\n");
    write("mime.properties", "*=application/octet-stream\ntxt=text/plain\nhtml=text/html\nshtml=text/html; charset=UTF-8\n");
    write("session.properties", "enable.sessions=true\nenable.cookies=true\n");
    // Non-ASCII text stored as UTF-8 lets test a check that the file comes back byte for byte.
    write("docroot/sub/notes.txt", "Gr\u00fc\u00dfe aus Sk\u00e5ne, 5\u00b0C\n");
    write("docroot/sub/field notes.txt", "x");
    write("docroot/page.shtml", "<p>before</p>\n<servlet name=echo></servlet>\n<p>Gr\u00fc\u00dfe</p><p>after</p>\n");
    // Points the server at the files written above, and is set before the server is constructed.
    System.setProperty("confDir", conf.getPath());
    final LiteWebServer server = new LiteWebServer();
    serving = new Thread(server::serve);
    serving.start();
    // Tries to connect up to 100 times, 100 ms apart, which is about 10 s, so that the tests do
    // not start before the server listens.
    for (int i = 0; i < 100; i++) {
      try (java.net.Socket probe = new java.net.Socket("127.0.0.1", port)) {
        break;
      } catch (java.io.IOException notYet) {
        Thread.sleep(100);
      }
    }
  }

  @AfterClass
  public static void stop() throws Exception {
    // Sends the shutdown form only if test e has not already stopped the server.
    if (serving.isAlive()) post("/admin", "$stop$=shutdown");
  }

  static void write(String name, String text) throws Exception {
    Files.write(new File(conf, name).toPath(), text.getBytes(StandardCharsets.UTF_8));
  }

  static HttpURLConnection open(String path) throws Exception {
    HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
    // Redirects are not followed, so the tests see the server's own status codes.
    c.setInstanceFollowRedirects(false);
    if (cookie != null) c.setRequestProperty("Cookie", cookie);
    return c;
  }

  static byte[] body(HttpURLConnection c) throws Exception {
    try (InputStream in = c.getInputStream()) {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      in.transferTo(out);
      return out.toByteArray();
    }
  }

  static String get(String path) throws Exception {
    return new String(body(open(path)), StandardCharsets.UTF_8);
  }

  static String post(String path, String form) throws Exception {
    HttpURLConnection c = open(path);
    // Bounds the wait for an answer to 10 s, so a post such as the shutdown form cannot block the
    // test indefinitely.
    c.setReadTimeout(10000);
    c.setDoOutput(true);
    c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
    return new String(body(c), StandardCharsets.UTF_8);
  }

  static String error(HttpURLConnection c) throws Exception {
    // For a 4xx or 5xx answer, HttpURLConnection gives the body through getErrorStream;
    // getInputStream would throw instead.
    return new String(c.getErrorStream().readAllBytes(), StandardCharsets.UTF_8);
  }

  @Test
  public void a_staticTextFileComesBackWholeAndFoldersAreListed() throws Exception {
    HttpURLConnection c = open("/sub/notes.txt");
    byte[] expected = Files.readAllBytes(new File(conf, "docroot/sub/notes.txt").toPath());
    assertArrayEquals(expected, body(c));
    assertEquals(expected.length, c.getContentLength());
    String listing = get("/sub/");
    assertTrue(listing.contains("notes.txt"));
    // The listing must carry the link with its space percent-encoded, and that encoded path must
    // then resolve to the file.
    assertTrue(listing, listing.contains("\"field%20notes.txt\""));
    assertEquals(200, open("/sub/field%20notes.txt").getResponseCode());
  }

  @Test
  public void b_invokerRunsServletWithItsInitArguments() throws Exception {
    assertTrue(get("/servlet/echo").startsWith("hello echo visit"));
    assertEquals(404, open("/servlet/NoSuchServlet").getResponseCode());
    // a failing servlet answers 500 without its stack trace, and can be reset afterwards
    HttpURLConnection failed = open("/servlet/echo?fail=1");
    assertEquals(500, failed.getResponseCode());
    String page = error(failed);
    // The error page must name the failing servlet but must not contain the frame from its stack
    // trace.
    assertTrue(page, page.contains("Exception in invoker") && !page.contains("EchoServlet.doGet"));
    post("/admin", "$servlet$=update&$reset$=echo");
    assertTrue(get("/servlet/echo").startsWith("hello echo"));
  }

  @Test
  public void c_sessionIsKeptByItsCookie() throws Exception {
    HttpURLConnection first = open("/servlet/echo");
    assertTrue(new String(body(first), StandardCharsets.UTF_8).endsWith("visit 1"));
    String setCookie = first.getHeaderField("Set-Cookie");
    // Keeps only name=value, the part before the first semicolon, and drops attributes such as
    // Path that a Cookie request header does not repeat.
    cookie = setCookie.split(";")[0];
    try {
      assertTrue(get("/servlet/echo").endsWith("visit 2"));
    } finally {
      cookie = null;
    }
    // With the cookie cleared, the request starts a new session, so the count starts again at 1.
    assertTrue(get("/servlet/echo").endsWith("visit 1"));
  }

  @Test
  public void d_ssiPageIncludesServletOutput() throws Exception {
    String page = get("/page.shtml");
    // (?s) lets . match newlines. The servlet output must appear between before and the UTF-8
    // text.
    assertTrue(page, page.matches("(?s).*before.*hello echo visit 1.*Gr\u00fc\u00dfe.*after.*"));
    HttpURLConnection missing = open("/R&D.shtml");
    assertEquals(404, missing.getResponseCode());
    // The missing path is echoed with & escaped as &amp;.
    assertTrue(error(missing).contains("/R&amp;D.shtml not found"));
  }

  @Test
  public void e_adminDefinitionsTakeEffectAtOnceAndShutdownStops() throws Exception {
    // The $newargs$ value is form-encoded, %3D being =, so the new servlet receives
    // greeting=howdy.
    post("/admin", "$servlet$=update&$newname$=greeter&$newclass$=com.gallavio.server.EchoServlet&$newargs$=greeting%3Dhowdy");
    post("/admin", "$rule$=update&$newpattern$=/greet&$newservlet$=greeter");
    assertTrue(get("/greet").startsWith("howdy greeter"));
    assertTrue(new String(Files.readAllBytes(new File(conf, "rules.properties").toPath())).contains("greeter"));
    // a link changes nothing: only the posted form stops the server
    get("/admin?$stop$=shutdown");
    assertTrue(get("/greet").startsWith("howdy greeter"));
    post("/admin", "$stop$=shutdown");
    // Waits at most 15 s for the serving thread to end after the posted shutdown.
    serving.join(15000);
    assertFalse(serving.isAlive());
  }
}
