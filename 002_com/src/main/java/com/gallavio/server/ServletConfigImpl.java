/*
 * Hands a servlet its configuration exactly as it was given at construction. Parameter lookups and
 * name listings read the Hashtable passed in directly, so later changes to that table show
 * through.
 */
package com.gallavio.server;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;

/**
 * The configuration handed to a servlet's init(): its name, its init arguments and
 * the context that loaded it.
 */
public final class ServletConfigImpl implements ServletConfig {
  private ServletContextImpl          context;
  private String                      servletName;
  private Hashtable                   initArgs;

  public ServletConfigImpl(ServletContextImpl context,
                           String servletName,
                           Hashtable initArgs) {
    this.context     = context;
    this.servletName = servletName;
    this.initArgs    = initArgs;
  }

  /**
   * A name that is absent gives null. A value that is not a String makes the cast throw
   * ClassCastException.
   */
  public String getInitParameter(String name) {
    return (String) initArgs.get(name);
  }

  public Enumeration getInitParameterNames() {
    return initArgs.keys();
  }

  public ServletContext getServletContext() {
    return context;
  }

  public String getServletName() {
    return servletName;
  }
}
