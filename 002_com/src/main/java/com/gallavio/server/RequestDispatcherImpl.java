package com.gallavio.server;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpUtils;

/**
 * Implements the interface pertaining to RequestDispatchers.
 * 
 * This class basically executes servlets within a context and then has to
 * fake the parameters of the request... this is a pretty dirty implementation
 * but the spec. basically dictates how this has to be done.
 */
public final class RequestDispatcherImpl implements RequestDispatcher {

  // This is basically ref to a ServletContextImpl
  private ServletContextImpl      context;

  // The servlet mapping
  private ServletMapping          servletMapping;

  /**
   * Becomes the request URI on forward.
   */
  private String                  uriPath;

  public RequestDispatcherImpl(ServletContextImpl context,
                               ServletMapping servletMapping,
                               String uriPath) {
    this.context        = context;
    this.servletMapping = servletMapping;
    this.uriPath        = uriPath;
  }

  /**
   * Sets the include attributes, which are not removed afterwards. Parameters are restored only if
   * executeServlet returns normally; if it throws, the merged set stays on the request.
   */
  public void include(ServletRequest req, ServletResponse res)
         throws ServletException, IOException {
    // put request attributes
    req.setAttribute("javax.servlet.include.servlet_path", servletMapping.getServletPath());

    String pathInfo = servletMapping.getPathInfo();
    if (pathInfo != null) {
      req.setAttribute("javax.servlet.include.path_info", pathInfo);
    }
    // the context path, servlet path and path info, as forward sets the request URI
    req.setAttribute("javax.servlet.include.request_uri", uriPath);

    String qs = servletMapping.getQueryString();
    if (qs != null) req.setAttribute("javax.servlet.include.query_string", qs);

    // Fake parameters
    Hashtable originalParams = ((HttpServletRequestImpl)req).getParameters();
    // Both casts require an HttpServletRequestImpl.
    if (qs != null) {
      // Convert the QueryString to parameters 
      Hashtable qsParams = HttpUtils.parseQueryString(qs);

      // Now we have to change all "original" parameters (if there were any)
      // to be union of the two
      mergeParams((HttpServletRequest)req, qsParams, originalParams);
    }

    // Execute the servlet
    context.executeServlet(servletMapping.getServletName(), req, res);

    // Set original params back
    ((HttpServletRequestImpl)req).setParameters(originalParams);
  }

  /**
   * Forward changes URI, servlet path, path info and query string for good. Only parameters are
   * restored, then the response is flushed and closed.
   */
  public void forward(ServletRequest req, ServletResponse res)
         throws ServletException, IOException {
    // Check to see if the response already has output initiated
    if (((ServletResponseImpl)res).isOutputInitiated()) {
      throw new IllegalStateException("ServletOutputStream or PrintWriter has already been obtained");
    }

    // Reset the appropriate characteristics of the request
    ((HttpServletRequestImpl)req).setRequestURI(uriPath);
    ((HttpServletRequestImpl)req).setServletPath(servletMapping.getServletPath());
    ((HttpServletRequestImpl)req).setPathInfo(servletMapping.getPathInfo());

    // Saved before merging so the original table can be put back after the target servlet runs.
    Hashtable originalParams = ((HttpServletRequestImpl)req).getParameters();
    String qs = servletMapping.getQueryString();
    if (qs != null) {
      // Convert the QueryString to parameters 
      Hashtable qsParams = HttpUtils.parseQueryString(qs);

      // Now we have to change all parameters to be union of the two
      mergeParams((HttpServletRequest)req, qsParams, originalParams);
    }

    ((HttpServletRequestImpl)req).setQueryString(servletMapping.getQueryString());

    // Execute the servlet
    context.executeServlet(servletMapping.getServletName(), req, res);

    // Reset the request to the original 
    ((HttpServletRequestImpl)req).setParameters(originalParams);
    
    // Flush the output of the response
    res.flushBuffer();
    ((ServletResponseImpl)res).close();
  }

  // Merges the query string parameters and request parameters
  private void mergeParams(HttpServletRequest req,
                           Hashtable qs,
                           Hashtable r) {
    // Clone the query string params
    Hashtable merged = (Hashtable)qs.clone();

    // Now iterate over the request parameters
    // and merge them into the query string
    Enumeration keys = r.keys();
    // Query string values come first, then the request's own, e.g. qs a=1 and request a=2 give a =
    // {"1", "2"}.
    while (keys.hasMoreElements()) {
      String key  = (String)keys.nextElement();
      // Request values must be String[]. Keys found only in the request are copied as is.
      String[] vs = (String[])r.get(key);

      String[] cs = (String[])merged.get(key);
      if (cs == null) {
        merged.put(key, vs);
      } else {
        String[] ns = new String[vs.length + cs.length];
        System.arraycopy(cs, 0, ns, 0, cs.length);
        System.arraycopy(vs, 0, ns, cs.length, vs.length);
        merged.put(key, ns);
      }
    }

    ((HttpServletRequestImpl)req).setParameters(merged);
  }
}
