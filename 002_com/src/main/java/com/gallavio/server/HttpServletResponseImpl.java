package com.gallavio.server;

import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpUtils;

/**
 * HTTP layer over ServletResponseImpl. Headers, cookies and status are not kept here but handed
 * straight to the ServerRequest.
 */
public final class HttpServletResponseImpl extends ServletResponseImpl
                                     implements HttpServletResponse {

  // Date formats
  private static SimpleDateFormat     cookieDF =
     new SimpleDateFormat("EEE, dd-MMM-yyyy HH:mm:ss 'GMT'", Locale.ENGLISH);
  static {
    // GMT zone so the literal 'GMT' in the pattern is true. Date(0) formats as "Thu, 01-Jan-1970
    // 00:00:00 GMT". Cookie expiry dates use dashes between day, month and year.
    cookieDF.setTimeZone(TimeZone.getTimeZone("GMT"));
  }

  /**
   * Same instant as the cookie format but with spaces, e.g. "Thu, 01 Jan 1970 00:00:00 GMT", as
   * used in HTTP date headers.
   */
  private static SimpleDateFormat     httpDF   =
     new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.ENGLISH);
  static {
    httpDF.setTimeZone(TimeZone.getTimeZone("GMT"));
  }

  // Reference to HttpServletRequest this response will be paired with
  private HttpServletRequest          req;

  // Url rewriting
  private boolean                     isUrlRewritingEnabled = false;

  /**
   * Used by main; leaves the ServerRequest, request and rewriting flag unset, so only
   * isSameHostAndPort can be called on it.
   */
  private HttpServletResponseImpl() {
  }
  public HttpServletResponseImpl(ServerRequest    sreq,
                                 ServletOutputStream os,
                                 SessionManager   manager) {
    super(sreq, os);
    // The rewriting flag is read once here, so a later change on the manager does not affect this
    // response.
    isUrlRewritingEnabled = manager.isUrlRewritingEnabled();
  }

  /**
   * Prints false: no port is given, so https defaults to 443 and http to 80. Then waits for a key.
   */
  public static void main(String[] args) throws IOException {
    HttpServletResponseImpl sres = new HttpServletResponseImpl();
    System.out.println(sres.isSameHostAndPort("https://foo.bar/xxx", "http://foo.bar/xxx"));
    System.in.read();
  }

  public void addCookie(Cookie cookie) {
    String name    = cookie.getName();
    String value   = cookie.getValue();
    String expires = toCookieDate(cookie.getMaxAge());
    String domain  = cookie.getDomain();
    String path    = cookie.getPath();
    // Null fields become empty strings, so setCookie never receives null. Expires is empty for a
    // negative max age.
    sreq.setCookie((name == null) ? "" : name, 
                   (value == null) ? "" : value,
                   (expires == null) ? "" : expires,
                   (domain == null) ? "" : domain,
                   (path == null) ? "" : path,
                   cookie.getSecure());
  }

  public void addDateHeader(String name, long date) {
    addHeader(name, toHttpDate(date));
  }

  public void addHeader(String name, String value) {
    sreq.addResponseHeader(name, value);
  }

  public void addIntHeader(String name, int value) {
    addHeader(name, String.valueOf(value));
  }

  public boolean containsHeader(String name) {
    return (sreq.getResponseHeader(name) != null);
  }

  public String encodeRedirectURL(String url) {
    return encodeUrlIfRequired(url);
  }

  public String encodeURL(String url) {
    return encodeUrlIfRequired(url);
  }

  public void sendError(int sc) throws IOException {
    // Default message is the code and its reason phrase, e.g. 404 gives "404 Not Found".
    sendError(sc, sc + " " + reason(sc));
  }

  public void sendError(int sc, String msg) throws IOException {
    setStatus(sc);
    setContentType("text/html");
    StringBuffer buf = new StringBuffer();
    buf.append("<html>\n");
    buf.append("<title>").append(sc).append(" ").append(reason(sc)).append("</title>\n");
    buf.append("<body>");
    buf.append("\n");
    buf.append(com.gallavio.util.HTMLEncode.htmlFormat(msg));
    buf.append("\n"); 
    buf.append("</body>\n");
    buf.append("</html>");

    // The page goes through whichever of stream or writer the response already uses, so the body
    // follows what the servlet has written so far.
    if (isStreamUsed) {
      ServletOutputStream os = getOutputStream();
      os.print(buf.toString());
      os.flush();
    } else {
      PrintWriter pw = getWriter();
      pw.write(buf.toString());
      pw.flush();
    }

  }

  public void sendRedirect(String location) throws IOException {
    // 302 plus a Location header. The HTML body is only a fallback link for clients that do not
    // follow the header.
    setStatus(SC_MOVED_TEMPORARILY);
    setHeader("Location", location);
    setContentType("text/html");
    StringBuffer buf = new StringBuffer();
    buf.append("<html>\n");
    buf.append("<title>").append(SC_MOVED_TEMPORARILY).append(" ").append(reason(SC_MOVED_TEMPORARILY)).append("</title>\n");
    buf.append("<body>\n" + "The page has temporarily been moved to ");
    // The location appears both inside an attribute and as link text, so it is escaped once and
    // used twice.
    String escapedLocation = escapeHtml(location);
    buf.append("<A HREF=\"").append(escapedLocation).append("\">").append(escapedLocation).append("</A>\n");
    buf.append("</body>\n");
    buf.append("</html>");

    if (isStreamUsed) {
      ServletOutputStream os = getOutputStream();
      os.print(buf.toString());
      os.flush();
    } else {
      PrintWriter pw = getWriter();
      pw.write(buf.toString());
      pw.flush();
    }
  }

  public void setDateHeader(String name, long date) {
    setHeader(name, toHttpDate(date));
  }

  public void setHeader(String name, String value) {
    // Content-type and content-length go to their own setters,
    // set-cookie headers are added, any other header replaces
    // what was previously set
    if (name.toLowerCase().equals("content-type")) {
      setContentType(value);
    } else if (name.toLowerCase().equals("content-length")) {
      // A non-numeric value throws NumberFormatException.
      setContentLength((new Integer(value)).intValue());
    } else if (name.toLowerCase().equals("set-cookie")) {
      // Appended, not replaced, so several cookies can be set in one response.
      sreq.addResponseHeader(name, value);
    } else {
      // Delete first so every earlier value of this header is replaced by the single new one.
      sreq.delResponseHeader(name);
      sreq.addResponseHeader(name, value);
    }
  }

  public void setIntHeader(String name, int value) {
    setHeader(name, String.valueOf(value));
  }

  public void setStatus(int sc) {
    // Passes no reason phrase of its own.
    setStatus(sc, null);
  }

  // Deprecated methods
  public void setStatus(int sc, String sm) {
    sreq.setResponseStatus(sc, sm);
  }

  public String encodeRedirectUrl(String url) {
    return encodeUrlIfRequired(url);
  }

  public String encodeUrl(String url) {
    return encodeUrlIfRequired(url);
  }

  /**
   * Must be called before encodeURL or encodeRedirectURL when rewriting is enabled, because
   * encodeUrlIfRequired reads the session from req.
   */
  void setRequest(HttpServletRequest req) {
    this.req = req;
  }
 
  // Check if we need to - and if so encode the URL
  private String encodeUrlIfRequired(String url) {
    // If URL Rewriting is not enabled - we cannot encode anything
    if (!isUrlRewritingEnabled) return url;

    // Retrieve this request's HttpSession - if there is no session
    // around for this request - the URL cannot be rewritten either
    HttpSession session = req.getSession(false);
    if (session == null) {
      return url;
    }

    // Ok - we have to try and rewrite the URL
    // Even when url rewriting is enabled - we only want to rewrite URLs
    // when the URL has to be rewritten - i.e. when the session is new or
    // we didn't get it from a cookie
    if (session.isNew() || !req.isRequestedSessionIdFromCookie()) {
      // Let's check if the URL is for this server - we assume relative
      // URLs are and we let others through unprocessed (because we assume
      // they kow what they're doing)
      boolean isSame = true;
      // The test ignores case, so both http and https URLs are treated as absolute. Everything
      // else counts as relative to this server.
      if (url.toLowerCase().startsWith("http")) {
        StringBuffer localUrl = HttpUtils.getRequestURL(req);
        isSame = isSameHostAndPort(localUrl.toString(), url);
      } else isSame = true;

      if (isSame) {
        // Put the session id in front of any query string
        StringBuffer buf = new StringBuffer();
        // The id goes before the last "?", e.g. "/a/b?x=1" with id "abc" becomes
        // "/a/b;$sessionid$abc?x=1".
        int i = url.lastIndexOf("?");
        if (i != -1) {
          buf.append(url.substring(0, i)).append(";$sessionid$").append(session.getId()).append(url.substring(i));
        } else {
          // No query string: "/a/b" becomes "/a/b;$sessionid$abc".
          buf.append(url).append(";$sessionid$").append(session.getId());
        }
        url = buf.toString();
      }
    }
    return url;
  }

  // Check to see if the URLs point to the same server/port
  private boolean isSameHostAndPort(String local, String other) { 
    // Simple test to see we have host/port/uri
    int i = local.indexOf("://");
    if (i == -1) return false;
    // At least one character has to follow "://".
    if (i+3 > (local.length()-1)) return false;
    int j = -1;

    int k = -1;
    String lport = null;
    String oport = null;

    // Find our hostname and port
    j = local.indexOf(":", i+3);
    if (j == -1) {
      if (local.startsWith("http:")) lport = "80"; else lport = "443";
      j = local.indexOf("/", i+3);
      if (j == -1) return false;
    }
    String lhost = local.substring(i+3, j);

    if (lport == null) {
      k = local.indexOf("/", j+1);
      if (k == -1) return false;
      lport = local.substring(j+1, k);
    }

    // Find the other host and port
    i = other.indexOf("://");
    if (i == -1) return false;
    if (i+3 > (local.length()-1)) return false;

    j = other.indexOf(":", i+3);
    if (j == -1) {
      if (other.startsWith("http:")) oport = "80"; else oport = "443";
      j = other.indexOf("/", i+3);
      if (j == -1) return false;
    }
    String ohost = other.substring(i+3, j);

    if (oport == null) {
      k = other.indexOf("/", j+1);
      if (k == -1) return false;
      oport = other.substring(j+1, k);
    }

    // Host names and ports compare as exact, case-sensitive strings.
    return (lhost.equals(ohost)) && (lport.equals(oport));
  }

  /**
   * Reason phrases for a fixed set of codes only. Any other code gives "Unknown".
   */
  private String reason(int sc) {
    switch (sc) {
      case SC_OK:
        return "OK";
      case SC_CREATED:
        return "Created";
      case SC_ACCEPTED:
        return "Accepted";
      case SC_NO_CONTENT:
        return "No Content";
      case SC_MOVED_PERMANENTLY:
        return "Moved Permanently";
      case SC_MOVED_TEMPORARILY:
        return "Moved Temporarily";
      case SC_NOT_MODIFIED:
        return "Not Modified";
      case SC_BAD_REQUEST:
        return "Bad Request";
      case SC_UNAUTHORIZED:
        return "Unauthorized";
      case SC_FORBIDDEN:
        return "Forbidden";
      case SC_NOT_FOUND:
        return "Not Found";
      case SC_INTERNAL_SERVER_ERROR:
        return "Internal Server Error";
      case SC_NOT_IMPLEMENTED:
        return "Not Implemented";
      case SC_BAD_GATEWAY:
        return "Bad Gateway";
      case SC_SERVICE_UNAVAILABLE:
        return "Service Unavailable";
      default:
        return "Unknown";
    }
  }

  private String toCookieDate(int age) {
    // A negative max age gives no expiry date.
    if (age < 0) return null;

    Date date = null;
    // Zero maps to the epoch, so the date lies in the past and the client drops the cookie.
    // Otherwise seconds become milliseconds in long arithmetic, e.g. 3600 gives now + 3,600,000 ms
    // without int overflow.
    if (age == 0) date = new Date(0);
    else date = new Date(System.currentTimeMillis()+(age * 1000L));

    // the format is shared by every request thread
    synchronized (cookieDF) {
      return cookieDF.format(date);
    }
  }

  private String toHttpDate(long date) {
    // Takes milliseconds since the epoch, e.g. 0 gives "Thu, 01 Jan 1970 00:00:00 GMT".
    Date d = new Date(date);
    synchronized (httpDF) {
      return httpDF.format(d);
    }
  }

  // Encode text for inclusion in HTML content and attribute values
  private static String escapeHtml(String s) {
    // Null passes through as null. Only the five characters below are replaced; everything else is
    // copied as is.
    if (s == null) return null;
    StringBuffer out = new StringBuffer(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      switch (c) {
        case '<':  out.append("&lt;"); break;
        case '>':  out.append("&gt;"); break;
        case '&':  out.append("&amp;"); break;
        case '"':  out.append("&quot;"); break;
        case '\'': out.append("&#39;"); break;
        default:   out.append(c);
      }
    }
    return out.toString();
  }
}
