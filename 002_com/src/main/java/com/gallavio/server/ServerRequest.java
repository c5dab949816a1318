/*
 * The connection-level view of one exchange that the servlet classes build on: request headers and
 * client details coming in, response status, headers and cookies going out, and raw body bytes
 * both ways.
 */
package com.gallavio.server;

import java.io.IOException;
import java.util.Enumeration;

public interface ServerRequest {
  String getRequestHeader(String name);
  Enumeration getRequestHeaders(String name);
  Enumeration getRequestHeaderNames();

  String getRequestMethod();
  String getRequestProtocol();
  String getRequestRemoteUser();
  String getRequestAuthType();

  String getRequestURI();
  String getCookie();

  String getServerName();
  int getServerPort();
  String getRemoteAddr();
  String getRemoteHost();
  String getScheme();

  void setResponseContentType(String ct);

  void setResponseContentLength(int cl);
  void setResponseStatus(int sc, String reason);
  /**
   * HttpServletResponseImpl passes empty strings rather than null for absent fields, with expires
   * already formatted as a GMT date.
   */
  void setCookie(String name,
                 String value,
                 String expires,
                 String domain,
                 String path,
                 boolean secure);
  String getResponseHeader(String name);
  void addResponseHeader(String name, String value);
  void delResponseHeader(String name);

  void resetResponse();
  void commitResponse();
  void writeClient(byte[] b) throws IOException;

  void closeInputStream() throws IOException;
  /**
   * ServletInputStreamImpl caps len at the remaining Content-Length and treats a return of 0 as
   * end of data.
   */
  int read(byte[] b, int off, int len) throws IOException;

}
