/*
 * Checks two helpers from com.gallavio.util against exact expectations. First, the request line
 * and CRLF-terminated headers that SimpleHttpURLConnection sends to a one-shot loopback peer.
 * Second, that StringUtils.toString with a zone argument leaves later calls in the default zone
 * after its pattern is rejected.
 */
package com.gallavio.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Date;

import org.junit.Test;

public class UtilRulesTest {
  @Test
  public void hostOnlyUrlAsksForTheRootInCrLfLinesAndAnAnswerWithoutHeadersReads() throws Exception {
    try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
      StringBuilder request = new StringBuilder();
      Thread peer = new Thread(() -> {
        try (Socket s = server.accept()) {
          InputStream in = s.getInputStream();
          int c;
          // Reads one character at a time until a blank line ends the headers, accepting CRLF or a
          // bare LF. The captured request is then matched strictly against CRLF lines.
          while (request.indexOf("\n\r\n") < 0 && request.indexOf("\n\n") < 0 && (c = in.read()) != -1) {
            request.append((char) c);
          }
          // The answer is a status line with no headers, so getResponseHeader must give null.
          s.getOutputStream().write("HTTP/1.0 200 OK\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
        } catch (IOException e) {
        }
      });
      peer.start();
      SimpleHttpURLConnection c = new SimpleHttpURLConnection("http://127.0.0.1:" + server.getLocalPort());
      assertEquals(200, c.getResponseCode());
      assertNull(c.getResponseHeader("Server"));
      peer.join(5000);
      assertTrue(request.toString(), request.toString().matches("GET / HTTP/1\\.\\d\r\n(.*\r\n)*\r\n"));
    }
  }

  @Test
  public void aFailedFormatInAnotherZoneLeavesTheZoneOfLaterCalls() {
    Date epoch = new Date(0);
    String before = StringUtils.toString(epoch, "HH:mm", null);
    try {
      StringUtils.toString(epoch, "qq", null, "GMT+05:30");
      fail("qq is no pattern");
    } catch (IllegalArgumentException expected) {
    }
    assertEquals(before, StringUtils.toString(epoch, "HH:mm", null));
  }
}
