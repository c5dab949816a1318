/*
 * Runs a servlet chosen by name in a ServletContextImpl, passing the request on with its paths,
 * parameters and attributes unchanged.
 */
package com.gallavio.server;

import java.io.IOException;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

public final class NamedDispatcherImpl implements RequestDispatcher {
  private ServletContextImpl          context;
  private String                      servletName;

  public NamedDispatcherImpl(ServletContextImpl context,
                             String servletName) {
    this.context     = context;
    this.servletName = servletName;
  }

  public void forward(ServletRequest req, ServletResponse res)
         throws ServletException, IOException {
    // The response must be a ServletResponseImpl; forward refuses once output has been obtained,
    // while include does no such check.
    if (((ServletResponseImpl)res).isOutputInitiated()) {
      throw new IllegalStateException("ServletOutputStream or PrintWriter has already been obtained");
    }

    context.executeServlet(servletName, req, res);
  }

  public void include(ServletRequest req, ServletResponse res)
         throws ServletException, IOException {
    context.executeServlet(servletName, req, res);
  }
}
