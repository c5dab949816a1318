package com.gallavio.server;

/**
 * Details of the information which will be used to map and execute
 * the correct servlet for a given request.
 */
public class ServletMapping {

  // The servlet name for this mapping
  private String                  name;

  // The path that mapped to this servlet
  // this is given to the servlet (using HttpServletRequest) as
  // part of their getServletPath()
  private String                  servletPath;

  // The "path info" for this request
  // this is given to the servlet (using HttpServletRequest) as
  // part of their getPathInfo()
  private String                  pathInfo;

  // Any query string that was in the request URI - this needs
  // to be passed to the servlet as part of their getParameters call
  private String                  queryString;

  /**
   * Empty strings are stored as given. The getters below turn them into null.
   */
  public ServletMapping(String name, String servletPath,
                        String pathInfo, String queryString) {
    this.name        = name;
    this.servletPath = servletPath;
    this.pathInfo    = pathInfo;
    this.queryString = queryString;
  }

  /**
   * Empty and null both give null, so callers test only for null.
   */
  public String getPathInfo() {
    if (pathInfo == null) return null;
    if (pathInfo.length() == 0) return null;
    return pathInfo;
  }

  public String getServletName() {
    return name;
  }

  public String getServletPath() {
    if (servletPath == null) return null;
    if (servletPath.length() == 0) return null;
    return servletPath;
  }

  public String getQueryString() {
    if (queryString == null) return null;
    if (queryString.length() == 0) return null;
    return queryString; 
  }

  /**
   * Shows the raw fields, so empty strings appear as empty rather than null.
   */
  public String toString() {
    return "ServletMapping: Name=" + name + " Servlet Path=" + servletPath +
           " Path Info=" + pathInfo + " Query String=" + queryString;
  }
}
