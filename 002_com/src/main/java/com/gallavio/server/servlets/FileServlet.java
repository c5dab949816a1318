/*
 * Serves static files and directory listings from the web application's real paths. doGet, which
 * doPost also uses, takes the servlet path. For an include it takes that path from the include
 * attribute instead, and it refuses any path holding "..". findFile then maps the path to a File
 * through the servlet context. sendFileOrDirectory streams a file, redirects a directory URI that
 * lacks a trailing slash, serves a directory's index.html, or renders an HTML listing sorted by
 * name. getLastModified lets the container answer conditional GETs from the file's timestamp.
 */
package com.gallavio.server.servlets;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.Date;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FileServlet extends HttpServlet
{
  // -------------------------------------------------------- HttpServlet Methods

  public void doPost( HttpServletRequest req, HttpServletResponse res )
    throws IOException
  {
    // POST is answered exactly as GET, so a post to a static path gets the same file.
    doGet( req, res );
  }

  public void doGet( HttpServletRequest req, HttpServletResponse res )
    throws IOException
  {
    // Under RequestDispatcher.include, getServletPath still reports the outer request, and the
    // included path is in this attribute, so the attribute wins when it is set.
    String servletPath = (String)req.getAttribute( "javax.servlet.include.servlet_path" );

    if( servletPath == null )
      servletPath = req.getServletPath();

    // Any two consecutive dots, even inside a name such as a..b.txt, answer 403 before the path
    // reaches the file system.
    if( servletPath.indexOf( ".." ) != -1 )
      res.sendError( res.SC_FORBIDDEN, "Illegal characters found in path " + servletPath );
    else
      sendFileOrDirectory( req, res );
  }

  /**
   * Returning -1 for an unmapped path, a missing file or a directory tells HttpServlet that no
   * timestamp is known, so no 304 is produced for those.
   */
  public long getLastModified( HttpServletRequest req )
  {
    File file = findFile( req );

    if( (file != null) && (file.exists()) && (!file.isDirectory()) )
      return file.lastModified();
    else
      return -1;
  }

  // -------------------------------------------------------- Private Methods

  private void copyStream( InputStream in, OutputStream out )
    throws IOException
  {
    byte[] buff = new byte[ 4096 ];
    int count;

    // read returns -1 only at end of stream, and each pass copies at most 4096 bytes. Flushing
    // each chunk pushes data to the client as it is read.
    while( (count = in.read( buff,0,buff.length )) != -1 )
    {
      out.write( buff,0,count );
      out.flush();
    }
  }

  /**
   * Returns null when the context cannot map the path or when the extension check fails. The
   * returned File may not exist, so callers still check exists().
   */
  private File findFile( HttpServletRequest req )
  {
    String servletPath = (String)req.getAttribute( "javax.servlet.include.servlet_path" );

    if( servletPath == null )
      servletPath = req.getServletPath();

    String realPath = getServletContext().getRealPath( servletPath );

    if( realPath == null )
      return null;
    else
    {
      File file = new File( realPath );

      if( !file.isDirectory() )
      {
        // Reject files whose canonical extension differs from the requested one
        String ext = realPath;
        int p = realPath.lastIndexOf( '.' );

        // A dot as the last character counts as no extension. Then ext stays the whole path, so
        // the canonical path must equal the real path exactly.
        if( (p != -1) && (p < (realPath.length() - 1)) )
          ext = realPath.substring( p + 1 );

        String absPath = null;

        try
        {
          absPath = file.getCanonicalPath();
        }
        catch( IOException exc )
        {
          // A path that cannot be canonicalised is treated as not found.
          return null;
        }

        String absExt = absPath;

        p = absPath.lastIndexOf( '.' );

        if( (p != -1) && (p < (absPath.length() - 1)) )
          absExt = absPath.substring( p + 1 );

        // Example: /web/a.html canonicalising to /web/a.html keeps html on both sides and returns
        // the file. If it resolved to /web/a.jsp, the html/jsp mismatch returns null, which
        // becomes a 404.
        if( !absExt.equals( ext ) )
          return null;
     }

      return file;
    }
  }

  private void sendFileOrDirectory( HttpServletRequest req, HttpServletResponse res )
    throws IOException
  {
    File file = findFile( req );

    if( (file == null) || (!file.exists()) )
      res.sendError( res.SC_NOT_FOUND );
    else
    {
      if( !file.isDirectory() )
      {
        // Send a file
        sendFile( req,res,file );
      }
      else
      {
        // Send directory
        String requestUri = req.getRequestURI();

        // Example: /docs?x=1 has request URI /docs, so it is redirected to /docs/?x=1 with the
        // query string kept.
        if( (requestUri.length() == 0) || (requestUri.charAt( requestUri.length() - 1 ) != '/') )
        {
          // Redirect to the URI with a trailing slash, keeping the query string
          String queryString = req.getQueryString();

          if( queryString != null )
          {
            requestUri +=  "/?" + queryString;
          }
          else
            requestUri += '/';

          res.sendRedirect( requestUri );

          return;
        }

        // Check for index file
        File indexFile = new File( file,"index.html" );

        // An index.html in the directory is served in place of the generated listing.
        if( indexFile.exists() )
          sendFile( req,res,indexFile );
        else
         sendDirectory( req,res,file );
      }
    }
  }

  /**
   * Left-pads with spaces to len characters; pad("42",8) gives six spaces then 42. A string
   * already len or longer is returned unchanged and never cut.
   */
  private String pad( String num, int len )
  {
    if( num.length() >= len )
      return( num );

    StringBuffer buff = new StringBuffer( len );
    int c;

    for( c = 0;c < (len - num.length());c++ )
      buff.append( " " );

    buff.append( num );

    return( buff.toString() );
  }

  private void sendDirectory( HttpServletRequest req, HttpServletResponse res, File dir )
    throws IOException
  {
    if( !dir.canRead() )
    {
      res.sendError( res.SC_FORBIDDEN,"No read access to " + dir.getAbsolutePath() );

      return;
    }

    String baseUri = req.getServletPath();

    // -----
    // Render an HTML page with a directory listing

    res.setStatus( res.SC_OK );
    res.setContentType( "text/html" );

    ServletOutputStream out = res.getOutputStream();

    out.println( "<HTML><HEAD>" );
    out.println( "<TITLE>Index of " + escapeHtml( baseUri ) + "</TITLE>" );

    out.println( "</HEAD><BODY>" );
    out.println( "<H2>Index of " + escapeHtml( baseUri ) + "</H2>" );
    out.println( "<PRE>" );

    // pad("Name",22) puts 18 spaces before Name so the heading sits roughly over the link column.
    out.println( "Mode     Bytes  Last Changed" + pad( "Name",22 ) );

    out.println( "<HR>" );

    String[] files = dir.list();
    int c;

    // sort reads a[p] before any bounds check, so it is called only when at least one entry
    // exists.
    if( files.length > 0 )
      sort( 0,files.length - 1,files );

    for( c = 0;c < files.length;c++ )
    {
      File currFile = new File( dir,files[c] );

      // -----
      // Create a file/dir entry structure

      String mode;
      String size = null;
      // The mode column is four characters. It holds the type (d, - or ?), then r and w as seen by
      // the server process, then a fixed -; a writable directory shows drw-.
      String date = null;

      // File or directory?

      if( currFile.isDirectory() )
        mode = "d";
      else
        if( currFile.isFile() )
          mode = "-";
      else
        mode = "?";

      // Readable?

      if( currFile.canRead() )
        mode = mode + "r";
      else
        mode = mode + "-";

      // Writeable?

      if( currFile.canWrite() )
        mode = mode + "w";
      else
        mode = mode + "-";

      // Executable flag is not determined

      mode = mode + "-";

      // Size

      size = pad( String.valueOf( currFile.length() ),8 );

      // Date Modified

      date = ( new Date( currFile.lastModified() ) ).toString();

      // Directories get a trailing slash in both link and label, so following the link avoids the
      // slash redirect in sendFileOrDirectory.
      String tail = "";

      if( currFile.isDirectory() )
        tail = "/";  // dir's set with a trailing slash.

      String prefix =  "";

      // baseUri is the servlet path, so the links are absolute, and a path already ending in /
      // needs no extra slash.
      if( !baseUri.endsWith( "/" ) )
        prefix = baseUri + "/";

      // URLEncoder turns a space into + and a literal + into %2B, so the replace rewrites only
      // spaces: my file.txt becomes my%20file.txt. The visible name is HTML-escaped separately.
      out.println( mode + "  " + size + "  " + date + "  " +
                   "<A HREF=\"" + escapeHtml( prefix ) + URLEncoder.encode(files[c]).replace( "+", "%20" ) + tail + "\">" +
                   escapeHtml( files[c] ) + tail + "</A>" );
    }

    out.println( "</PRE>" );
    out.println( "</BODY></HTML>" );
    out.close();
  }

  /**
   * Replaces the five HTML-significant characters with entities. Names and paths therefore print
   * as text in the page body and inside the quoted HREF.
   */
  private String escapeHtml( String s )
  {
    StringBuffer buff = new StringBuffer( s.length() );

    for( int i = 0;i < s.length();i++ )
    {
      char ch = s.charAt( i );

      switch( ch )
      {
        case '<': buff.append( "&lt;" ); break;
        case '>': buff.append( "&gt;" ); break;
        case '&': buff.append( "&amp;" ); break;
        case '"': buff.append( "&quot;" ); break;
        case '\'': buff.append( "&#39;" ); break;
        default: buff.append( ch );
      }
    }

    return( buff.toString() );
  }

  private void sendFile( HttpServletRequest req,
                         HttpServletResponse res,
                         File file )
    throws IOException
  {
    // Send a file
    if( !file.canRead() )
    {
      res.sendError( res.SC_FORBIDDEN, "No read access to " + file.getAbsolutePath() );
      return;
    }

    res.setStatus( res.SC_OK );

    // Determine the MIME type
    String mimeType = getServletContext().getMimeType( file.getName() );

    // The container maps the file name to a MIME type, and names it does not know fall back to
    // text/plain.
    res.setContentType( mimeType == null ? "text/plain" : mimeType );
    res.setContentLength( (int)file.length() );

    // Set the last modified header?
    long lastModified = file.lastModified();

    // File.lastModified returns 0 when the time is unknown, and then no Last-modified header is
    // sent.
    if( lastModified != 0 )
      res.setDateHeader( "Last-modified", lastModified );

    // Text is sent as bytes too, so that the body matches the Content-Length.
    OutputStream out = res.getOutputStream();
    InputStream in = new FileInputStream( file );

    copyStream( in,out );

    in.close();
    out.close();
  }

  // Quicksort of a[p..r] in ascending order
  private void sort( int p, int r, String[] a )
  {
    // Hole-filling quicksort with a[p] as pivot. key is lifted out, then j moves left past
    // elements >= key and i moves right past elements < key. Each fills the hole the other left,
    // until they meet where the pivot is dropped.
    int i = p;
    int j = r;
    String key = a[i];

    while( i < j )
    {
      while( (i < j) && (a[j].compareTo( key ) >= 0) )
        j--;

      if( i < j )
        a[i] = a[j];

      while( (i < j) && (a[i].compareTo( key ) < 0) )
        i++;

      if( i < j )
        a[j] = a[i];
    }

    // Trace for [b,a,c]: key is b, j stops at a and a[0]=a. i then reaches 1 = j, and a[1]=b gives
    // [a,b,c] with q=1. compareTo orders by UTF-16 code units, so uppercase names sort before
    // lowercase.
    a[j] = key;

    int q = j;

    // Subranges of one element are not recursed into, so recursion only happens for two or more
    // elements.
    if( p < (q - 1) )
      sort( p,q - 1,a );

    if( r > (q + 1) )
      sort( q + 1,r,a );
  }
}
