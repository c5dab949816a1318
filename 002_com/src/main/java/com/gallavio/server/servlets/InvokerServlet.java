/*
 * Runs a servlet named by the first segment of the path info, as in /servlet/Foo/extra. service
 * reads the request URI, servlet path, path info and query string, taking them from the include
 * attributes when the request arrived by include. It then splits the path info into a servlet name
 * and trailing info. The context's named dispatcher either includes the target with rewritten
 * include attributes or forwards after rewriting the request's own servlet path and path info.
 */
package com.gallavio.server.servlets;

import com.gallavio.server.HttpServletRequestImpl;
import com.gallavio.server.ServletContextImpl;

import java.io.IOException;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class InvokerServlet extends HttpServlet
{
  public void service( HttpServletRequest req, HttpServletResponse res )
               throws ServletException, IOException
  {
    String requestUri = req.getRequestURI();
    String servletPath = req.getServletPath();
    String pathInfo = req.getPathInfo();
    String queryString = req.getQueryString();

    // Was the servlet included?

    boolean forward = false;

    // The include path_info attribute marks an include. The include attributes then hold the paths
    // the dispatch targeted, not the outer request's paths.
    if( req.getAttribute( "javax.servlet.include.path_info" ) != null )
    {
      forward = true;
      requestUri = (String)req.getAttribute( "javax.servlet.include.request_uri" );
      servletPath = (String)req.getAttribute( "javax.servlet.include.servlet_path" );
      pathInfo = (String)req.getAttribute( "javax.servlet.include.path_info" );
      queryString = (String)req.getAttribute( "javax.servlet.include.query_string" );
    }

    // Null or empty path info, as for /servlet alone, names no servlet.
    if( (pathInfo == null) || (pathInfo.length() == 0) )
    {
      res.sendError( HttpServletResponse.SC_NOT_FOUND,"No servlet name specified" );

      return;
    }

    // Parse the servlet name and trailing path info

    String servletName = pathInfo.substring( 1 );
    int p;
    String trailingInfo = null;

    String newServletPath = servletPath + pathInfo;

    // Example: servlet path /servlet and path info /Foo/a/b give name Foo, new servlet path
    // /servlet/Foo and trailing info /a/b. With /Foo alone, trailing info stays null.
    if( (p = servletName.indexOf( '/' )) != -1 )
    {
      newServletPath = servletPath + '/' + servletName.substring( 0,p );
      trailingInfo = servletName.substring( p );
      servletName = servletName.substring( 0,p );
    }

    if( (pathInfo != null) && (pathInfo.length() != 0) )
    {
      ServletContextImpl context = (ServletContextImpl)getServletContext();
      RequestDispatcher dispatch = null;

      // A null dispatcher means no servlet of that name is known, which becomes a 404.
      dispatch = context.getNamedDispatcher( servletName );

      if( dispatch == null )
      {
        res.sendError( HttpServletResponse.SC_NOT_FOUND,
                       "Servlet " + servletName + " not found " +
                       "or could not be loaded" );

        return;
      }
      else
      {
        // The include branch rewrites the include attributes so the target sees its own paths. The
        // forward branch casts the request to HttpServletRequestImpl to set the paths, so the
        // request must be of that class.
        if( forward )
        {
          req.setAttribute( "javax.servlet.include.servlet_path",newServletPath );
          req.setAttribute( "javax.servlet.include.path_info",trailingInfo );

          dispatch.include( req,res );
        }
        else
        {
          ((HttpServletRequestImpl)req).setServletPath( newServletPath );
          ((HttpServletRequestImpl)req).setPathInfo( trailingInfo );

          dispatch.forward( req,res );
        }

        return;
      }
    }

    res.sendError( HttpServletResponse.SC_NOT_FOUND,"No servlet name specified" );
  }
}
