/*
 * Wraps a response so that a servlet's character output is captured in a shared CharArrayWriter
 * instead of going to the client. Header, status, cookie, error, redirect, URL-encoding, buffer
 * and locale calls pass straight to the wrapped response and take effect there. getWriter returns
 * a new auto-flushing PrintWriter over the same buffer on each call. getOutputStream always throws
 * IllegalStateException, so wrapped code must write through the writer.
 */
package com.gallavio.server.servlets;

import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Locale;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletResponse;

class ResponseWrapper implements HttpServletResponse
{
  HttpServletResponse res;
  /**
   * Supplied by the creator and shared by every writer handed out; its content is everything the
   * wrapped code printed.
   */
  CharArrayWriter     buff;

  public ResponseWrapper( HttpServletResponse res, CharArrayWriter buff )
  {
    this.res = res;
    this.buff = buff;
  }

  public ServletOutputStream getOutputStream()
  {
    // Byte output has no place in the character buffer, so a request for a stream fails with the
    // standard writer-already-used exception.
    throw( new IllegalStateException( "Writer is already used" ) );
  }

  public PrintWriter getWriter() throws IOException
  {
    // Autoflush is on, so println output reaches buff immediately even if the wrapped code never
    // flushes or closes the writer.
    return( new PrintWriter( buff,true ) );
  }

  public void addCookie(Cookie cookie)
  {
    res.addCookie(cookie);
  }

  public boolean containsHeader(String name)
  {
    return( res.containsHeader(name) );
  }

  public String encodeURL(String url)
  {
    return( res.encodeURL(url) );
  }

  public String encodeRedirectURL(String url)
  {
    return( res.encodeRedirectURL(url) );
  }

  public String encodeUrl(String url)
  {
    return( res.encodeUrl(url) );
  }

  public String encodeRedirectUrl(String url)
  {
    return( res.encodeRedirectUrl(url) );
  }

  public void sendError(int sc, String msg) throws IOException
  {
    res.sendError(sc,msg);
  }

  public void sendError(int sc) throws IOException
  {
    res.sendError(sc);
  }

  public void sendRedirect(String location) throws IOException
  {
    res.sendRedirect(location);
  }

  public void setDateHeader(String name, long date)
  {
    res.setDateHeader(name,date);
  }

  public void setHeader(String name, String value)
  {
    res.setHeader(name,value);
  }

  public void setIntHeader(String name, int value)
  {
    res.setIntHeader(name,value);
  }

  public void setStatus(int sc)
  {
    res.setStatus(sc);
  }

  public void setStatus(int sc, String sm)
  {
    res.setStatus(sc,sm);
  }

  public String getCharacterEncoding()
  {
    return( res.getCharacterEncoding() );
  }

  public void setContentLength(int len)
  {
    res.setContentLength(len);
  }

  public void setContentType(String type)
  {
    res.setContentType(type);
  }

  public void addDateHeader(String name, long date)
  {
    res.addDateHeader(name,date);
  }

  public void addHeader(String name, String value)
  {
    res.addHeader(name,value);
  }

  public void addIntHeader(String name, int value)
  {
    res.addIntHeader(name,value);
  }

  /**
   * Flushes the real response, not buff; captured text stays in buff.
   */
  public void flushBuffer() throws IOException
  {
    res.flushBuffer();
  }

  public int getBufferSize()
  {
    return( res.getBufferSize() );
  }

  public Locale getLocale()
  {
    return( res.getLocale() );
  }

  public boolean isCommitted()
  {
    return( res.isCommitted() );
  }

  /**
   * Clears the wrapped response only; text already in buff is kept.
   */
  public void reset()
  {
    res.reset();
  }

  public void setBufferSize( int size )
  {
    res.setBufferSize( size );
  }

  public void setLocale( Locale loc )
  {
    res.setLocale( loc );
  }
}
