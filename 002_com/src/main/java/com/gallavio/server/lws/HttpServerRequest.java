/*
 * Parses one HTTP request from a socket and builds the matching response, serving as the
 * per-connection request object handed to the server. The constructor reads the request line and
 * headers at once through parseRequest, storing header names lowercased in parallel name/value
 * vectors; response headers use the same parallel-vector layout. Callers set status, content type,
 * length and headers, then commitResponse writes the status line and headers once, after which
 * writeClient streams the body. A malformed request gets an HTML error page sent right away and
 * the constructor throws.
 */
package com.gallavio.server.lws;

import com.gallavio.server.Server;
import com.gallavio.server.ServerRequest;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * This is a simple Http request driver.
 */
public class HttpServerRequest implements ServerRequest {

  private final static String enc = "UTF8"; // default http "encoding"

  private BufferedInputStream in;
  private OutputStream out;
  private InetAddress inetAddress;
  private Server server;
  private int statusCode;
  private String statusMsg;
  private int contentLength;
  private int reqLength;
  private String reqProtocol;
  private String reqMethod;
  private String reqUriPath;
  private String reqQuery;
  private boolean reqMime;
  private boolean responseSent;
  private Vector reqHeaderNames;
  private Vector reqHeaderValues;
  private Vector resHeaderNames;
  private Vector resHeaderValues;

  /**
   * If the socket streams cannot be obtained the constructor returns before parsing, leaving the
   * request fields unset.
   */
  public HttpServerRequest(Socket socket, Server server) throws Exception {
    statusCode = 200;
    statusMsg = "OK";
    contentLength = -1;
    responseSent = false;
    reqHeaderNames = new Vector();
    reqHeaderValues = new Vector();
    resHeaderNames = new Vector();
    resHeaderValues = new Vector();
    
    try { 
      in = new BufferedInputStream(socket.getInputStream()); 
      out = socket.getOutputStream();
    } catch (IOException ioe) { return; }

    inetAddress = socket.getInetAddress();
    this.server = server;
    // Any parse failure throws out of the constructor after an error page has already been written
    // to the client.
    parseRequest(in);
  }
  
  public void addResponseHeader(String header, String value) {
    if (header == null || value == null) return;
    resHeaderNames.addElement(header.trim().toLowerCase());
    resHeaderValues.addElement(value);
  }

  /**
   * Idempotent: only the first call writes headers, and the response counts as sent even when
   * writing fails, so later header changes are never emitted.
   */
  public void commitResponse() {
    if (responseSent) return;
    addResponseHeader("Connection", "close");
    try { writeHeaders(); } catch (IOException ie) {}
    responseSent = true;
  }

  /**
   * Loops until no match remains, so every duplicate of the header is removed, not just the first.
   */
  public void delResponseHeader(String header) {
    if (header == null) return;
    int i;
    while ((i = resHeaderNames.indexOf(header.trim().toLowerCase())) != -1) {
      resHeaderNames.removeElementAt(i);
      resHeaderValues.removeElementAt(i);
    }
  }

  public String getCookie() {
    return getRequestHeader("cookie");
  }

  public String getRemoteAddr() {
    return inetAddress.getHostAddress();
  }

  public String getRemoteHost() {
    return inetAddress.getHostName();
  }

  public String getRequestAuthType() {
    return null;
  }

  /**
   * With repeated headers only the first value read is returned; use getRequestHeaders to see all
   * of them.
   */
  public String getRequestHeader(String header) {
    if (header == null) return null;
    int i = 
      reqHeaderNames.indexOf(header.toLowerCase().trim());
    if (i == -1) return null;
    return (String) reqHeaderValues.elementAt(i);
  }

  public Enumeration getRequestHeaders(String header) {
    Vector values = new Vector();
    if (header != null) {
      header = header.toLowerCase().trim();
      for (int i = 0; i < reqHeaderNames.size(); i++) { 
        if (reqHeaderNames.elementAt(i).equals(header)) {
          values.addElement(reqHeaderValues.elementAt(i));
        }
      }
    }
    return values.elements();
  }

  /**
   * Collapses repeated header names, keeping the order in which each name first appeared.
   */
  public Enumeration getRequestHeaderNames() {
    Vector uniqueNames = new Vector ();
    for (int i = 0; i < reqHeaderNames.size(); i++) {
      if (uniqueNames.indexOf(reqHeaderNames.elementAt(i)) == -1) {
        uniqueNames.addElement(reqHeaderNames.elementAt(i));
      }
    }
    return uniqueNames.elements();
  }

  public String getRequestMethod() {
    return reqMethod;
  }

  public String getRequestProtocol() {
    return reqProtocol;
  }

  public String getRequestRemoteUser() {
    return null;
  }

  public String getRequestURI() {
    // Puts the query split off by parseRequest back on, e.g. path "/a" and query "x=1" give
    // "/a?x=1".
    return reqUriPath + (reqQuery!=null ? "?"+reqQuery : "");
  }

  public String getResponseHeader(String name) {
    if (name == null) return null;
    int i = 
      resHeaderNames.indexOf(name.toLowerCase().trim());
    if (i == -1) return null;
    return (String) resHeaderValues.elementAt(i);
  }

  public String getScheme() {
    String scheme = "http";
    // Case-sensitive match on the request-line protocol token, e.g. "HTTPS/1.1" gives "https".
    if (reqProtocol.startsWith("HTTPS")) scheme = "https";
    return scheme;
  }

  public String getServerName() {
    return server.getServerName();
  }

  public int getServerPort() {
    return server.getServerPort();
  }

  public int read(byte [] bufferbuffer, int offset, int length) throws IOException {
    return in.read(bufferbuffer, offset, length);
  }

  /**
   * Clears status and headers but keeps contentLength; allowed only before commitResponse.
   */
  public void resetResponse() {
    if (responseSent) {
      throw new IllegalStateException("The response is already committed");
    }
    statusCode = 200;
    statusMsg = "OK";
    resHeaderNames.removeAllElements();
    resHeaderValues.removeAllElements();
  }

  public void setCookie(String name, String value, String expires, String domain, String path, boolean secure) {
    // Empty or null parts are dropped; e.g. ("id","7",null,null,"/",true) yields "id=7; path=/;
    // secure".
    addResponseHeader("Set-Cookie", name + "=" + value
      + ((expires == null) || (expires.length() == 0) ? "" : "; expires=" + expires)
      + ((path == null) || (path.length()==0) ? "" : "; path=" + path)
      + ((domain == null) || (domain.length()==0) ? "" : "; domain=" +  domain)
      + (secure ? "; secure" : ""));
  }

  public void setResponseContentLength(int len) {
    contentLength = len;
  }

  public void setResponseContentType(String contentType) {
    // Deleting first makes this a replace, so only one Content-Type header is written.
    delResponseHeader("Content-Type");
    addResponseHeader("Content-Type", contentType);
  }

  public void setResponseStatus(int code, String msg) {
    statusCode = code;
    statusMsg = msg;
  }

  public void writeClient(byte[] bytes) throws IOException {
    out.write(bytes);
  }

    // ---- internals ----

  private int readLine(InputStream is, byte[] b, int off, int len) throws IOException {
    // Copies bytes one at a time until a newline (kept in the buffer), len bytes, or end of
    // stream; returns -1 when nothing was read.
    if (len <= 0) { return 0; }
    int i = 0; int c1;
    byte[] nlc = "\n".getBytes(enc);
    while ((c1 = is.read()) != -1 && (i < len)) { b[off++] = (byte)c1; i++; if (c1 == nlc[0]) break; }
    return i > 0 ? i : -1;
  }

  private void parseRequest(InputStream in) throws Exception {
    byte[] b = new byte[4096]; int len;
    
    // read in first line (request line)
    if ((len=readLine(in, b, 0, b.length)) == -1 || len == 0) {
      sendError(400, "Empty request");
      throw new Exception();
    }
    // StringTokenizer splits on whitespace including CR and LF, so the line terminator never
    // counts as a token.
    StringTokenizer st = new StringTokenizer(new String(b, 0, len, enc));
    boolean checkHostHeader;
    switch (st.countTokens()) {
      // Two tokens means HTTP/0.9: no headers are read and writeHeaders later emits no status line
      // or headers.
      case 2: // HTTP/0.9
        reqMethod = st.nextToken();
        reqUriPath = st.nextToken();
        reqProtocol = "HTTP/0.9";
        checkHostHeader = false;
        reqMime = false;
        break;
      case 3: // HTTP/1.0 or later
        reqMethod = st.nextToken();
        reqUriPath = st.nextToken();
        reqProtocol = st.nextToken();
        // Only HTTP/1.1 (or HTTPS/1.1) requires a Host header; HTTP/1.0 requests pass without one.
        checkHostHeader = (reqProtocol.toUpperCase().equals("HTTP/1.1") || reqProtocol.toUpperCase().equals("HTTPS/1.1"));
        reqMime = true;
        
        // read header fields
        while ((len=readLine(in, b, 0, b.length)) != -1 && len != 0) {
          String field = new String(b, 0, len);
          // Lines keep their CRLF, so a line that is exactly "\r\n" is the blank line ending the
          // headers.
          if (field.equals("\r\n")) break;
          // The separator must be colon plus space; "Host:x" without the space is skipped, and
          // trim on the value strips the trailing CRLF.
          int colon = field.indexOf(": ");
          if (colon != -1) {
            String name = field.substring(0, colon);
            String value = field.substring(colon+2).trim();
            reqHeaderNames.addElement(name.trim().toLowerCase());
            reqHeaderValues.addElement(value);
          } // ignore lines without a colon (bad format)
        }
        break;
      default:
        sendError(400, "Malformed request line");
        throw new Exception();
    }
    
    // HTTP/1.1 must send a Host header
    if (checkHostHeader && getRequestHeader("host") == null) {
      sendError(400, "Host header missing");
      throw new Exception();
    }
    
    // server-level request
    if (reqUriPath.startsWith("*")) {
      sendError(501, "Server level requests are not supported");
      throw new Exception();
    } else if (reqUriPath.startsWith("http")) {
      // full URI
      int slash = reqUriPath.indexOf("//");
      int slash2 = reqUriPath.indexOf("/", slash+2);
      // an absolute URI without a path refers to the root
      reqUriPath = slash2 != -1 ? reqUriPath.substring(slash2) : "/";
    }
    // separate path and query components
    int question = reqUriPath.indexOf('?');
    if (question != -1) {
      reqQuery = reqUriPath.substring(question+1);
      reqUriPath = reqUriPath.substring(0, question);
    }

    if (getRequestHeader("content-length") != null) {
      String lenS = getRequestHeader("content-length");
      // A non-numeric Content-Length throws NumberFormatException out of the constructor without
      // any error page.
      reqLength = (new Integer(lenS)).intValue();
    }
  }
  
  private void reportError(String error, int code) {
    server.log(error);
    try { sendError(code); } catch (IOException ioe) {}
  }

  private void sendError(int code) throws IOException {
    // The status text doubles as the page message, e.g. 404 gives "404 Unknown".
    sendError(code, code + " Unknown");
  }
  
  /**
   * Before reqMime is set (e.g. an empty request line) commitResponse writes no headers, so only
   * the HTML body reaches the client.
   */
  private void sendError(int code, String message) throws IOException {
    setResponseStatus(code, message);
    setResponseContentType("text/html");
    String errorPage =
      "<html>\n" +
      "<title>" + message + "</title>\n" +
      "<body>\n" +
      message + "\n" +
      "</body>\n" +
      "</html>";
    commitResponse();
    writeClient(errorPage.getBytes());
  }

  private void writeHeaders() throws IOException {
    ByteArrayOutputStream baos = new ByteArrayOutputStream(1024);
    // Headers are buffered fully and written in one call; names appear lowercased because
    // addResponseHeader stores them that way.
    OutputStreamWriter osw = new OutputStreamWriter(baos, "US-ASCII");
    PrintWriter pw = new PrintWriter(osw);

    if (reqMime) {
      pw.print(reqProtocol + " " + statusCode + " " + statusMsg + "\r\n");
      if (contentLength != -1)
    	pw.print("content-length: " + contentLength + "\r\n");
      for (int i = 0; i < resHeaderNames.size(); i++) {
        String name = (String) resHeaderNames.elementAt(i);
        String value = (String) resHeaderValues.elementAt(i);
        if (value != null) {
          pw.print(name + ": " + value + "\r\n");
        }
      }
      pw.print("\r\n");
      pw.flush();
  	  out.write(baos.toByteArray());
      out.flush();
    }
  }

  public void closeInputStream() throws IOException {
    in.close();
  }
}
