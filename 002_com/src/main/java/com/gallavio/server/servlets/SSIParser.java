/*
 * Extracts servlet tags from a page read line by line and copies everything else to the output.
 * init sets the reader and writer. Each nextServlet call copies ordinary text to out, then
 * collects text from <servlet up to </servlet> into one string and returns it, or returns null at
 * end of input. parseServletTag tokenises that string into the servlet name, stored under
 * $ServletName$, and name/value pairs from the inner tags. State persists between calls: text
 * after a closing tag waits in remainder, and startPos carries the token position from
 * getServletName into getServletParams.
 */
package com.gallavio.server.servlets;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Hashtable;

class SSIParser
{
  private BufferedReader in;
  private PrintWriter    out;
  private int            startPos;
  /**
   * Holds the text after </servlet> on the line that closed a tag; it is printed at the start of
   * the next nextServlet call.
   */
  private String         remainder;
  /**
   * Reused for every tag and cleared at the start of each nextServlet call.
   */
  private StringBuffer   servlet = new StringBuffer();
  /**
   * Joins the lines of a tag that spans several input lines.
   */
  private String         lf = System.getProperty( "line.separator" );

  public void init( BufferedReader in, PrintWriter out )
  {
    this.in = in;
    this.out = out;
  }

  public void reset()
  {
    in = null;
    out = null;
    startPos = 0;
  }

  public String nextServlet() throws IOException
  {
    boolean serv = false;
    boolean comment = false;
    boolean servFound = false;
    String line;
    int p;
    int p2;

    // If remainder from previous call?

    if( remainder != null )
    {
      out.println( remainder );

      remainder = null;
    }

    // Find servlet tag '<servlet ...> ... </servlet>'

    servlet.setLength( 0 );

    // Stops after the first complete tag, so later lines are read only by the next call.
    while( (!servFound) && ((line = in.readLine()) != null) )
    {
      // Cancel current comment?

      if( comment )
      {
        // Inside an HTML comment within a tag, whole lines are dropped until one contains -->. The
        // text after it is then processed normally.
        if( (p = line.indexOf( "-->" )) == -1 )
          continue;

        line = line.substring( p + 3 );

        comment = false;
      }

      // Look for tag start
      // The following assumes that only one servlet tag may exist on a line.

      if( (!serv) && ((p = line.toLowerCase().indexOf( "<servlet" )) != -1) )
      {
        // Text before the tag on the same line is printed as a line of its own.
        if( p > 0 )
          out.println( line.substring( 0,p ) );

        if( (p2 = line.indexOf( '>',p)) != -1 )
        {
          servlet.append( line.substring( p,p2 + 1 ) );

          line = line.substring( p2 + 1 );
        }
        else
        {
          // With no > on this line, a > is supplied, and the tag's later lines are collected as
          // its body.
          servlet.append( line.substring( p ) + '>' );
          line = "";
        }

        serv = true;
      }

      // If inside a servlet tag, look for comments and tag end

      if( serv )
      {
        // Check for comment in servlet tag

        if( (p = line.indexOf( "<!--" )) != -1 )
        {
          // Comments inside a servlet tag are cut out of the collected text. One that ends on a
          // later line sets comment, and lines are skipped until -->.
          servlet.append( line.substring( 0,p ) );

          if( (p = line.indexOf( "-->",p )) != -1 )
            line = line.substring( p + 3 );
          else
          {
            comment = true;

            continue;
          }
        }

        // Look for tag end

        if( (p = line.toLowerCase().indexOf( "</servlet>" )) != -1 )
        {
          // p + 10 spans the ten characters of </servlet>, so the closing tag ends the collected
          // text and anything after it becomes remainder.
          servlet.append( line.substring( 0,p + 10 ) );

          remainder = line.substring( p + 10 );
          line = "";

          serv = false;
          servFound = true;
        }
        else
        {
          servlet.append( line + lf );
          line = "";
        }
      }

      // If normal output

      if( line.length() > 0 )
        out.println( line );
    }

    // Return the servlet tag, if found

    if( servFound )
      return servlet.toString();

    return null;
  }

  /**
   * getServletName must run first: it resets startPos to 0 and consumes the opening tag that
   * getServletParams then reads past.
   */
  public Hashtable parseServletTag( String buff )
    throws ParseException
  {
    Hashtable params = new Hashtable();

    getServletName( buff,params );
    getServletParams( buff,params );

    return( params );
  }

  private void getServletName( String servlet, Hashtable params )
    throws ParseException
  {
    // Get servlet name

    startPos = 0;

    String line = getNextToken( servlet );
    int p;
    int p2;

    // name= is preferred and code= is the fallback. With neither, the table gets no $ServletName$
    // entry.
    if( (p = line.toLowerCase().indexOf( "name=" )) == -1 )
    {
      if( (p = line.toLowerCase().indexOf( "code=" )) == -1 )
        return;  // Not found
    }

    p += 5;

    if( line.charAt( p ) == '"' )
      p2 = line.indexOf( '"',++p );
    else
      if( line.charAt( p ) == '\'' )
        p2 = line.indexOf( '\'',++p );
      else
        p2 = line.indexOf( ' ',p );

    // Example: <servlet code=Foo> has no quote or space after the name, so p2 becomes the index of
    // the final > and the name is Foo. With <servlet name="Foo">, the name ends at the second
    // quote.
    if( p2 == -1 )
      p2 = line.length() - 1;

    params.put( "$ServletName$",line.substring( p,p2 ) );
  }

  private void getServletParams( String servlet, Hashtable params )
    throws ParseException
  {
    // Get servlet parameters

    String line;
    String name;
    String value;
    String lower;
    String s[];
    int p;
    int p2;

    line = getNextToken( servlet );

    // Loops until a token equals </servlet>, ignoring case. If the tokens run out first,
    // getNextToken throws ParseException.
    while( !(lower = line.toLowerCase()).equals( "</servlet>" ) )
    {
      // Get name

      name = null;

      if( (p = lower.indexOf( "name=" )) != -1 )
      {
        p += 5;

        if( line.charAt( p ) == '"' )
          p2 = line.indexOf( '"',++p );
        else
          if( line.charAt( p ) == '\'' )
            p2 = line.indexOf( '\'',++p );
          else
            p2 = line.indexOf( ' ',p );

        // An unquoted name ends at a space and an unquoted value ends at >, so <param name=x
        // value=y> gives x and y.
        if( p2 != -1 )
          name = line.substring( p,p2 );
      }

      // Get value

      value = null;

      if( (p = lower.indexOf( "value=" )) != -1 )
      {
        p += 6;

        if( line.charAt( p ) == '"' )
          p2 = line.indexOf( '"',++p );
        else
          if( line.charAt( p ) == '\'' )
            p2 = line.indexOf( '\'',++p );
          else
            p2 = line.indexOf( '>',p );

        if( p2 != -1 )
          value = line.substring( p,p2 );
      }

      // Add to servlet parameters

      if( (name != null) && (value != null) )
      {
        // Each value is stored as a one-element String array, and a repeated name keeps only its
        // last value.
        s = new String[ 1 ];
        s[ 0 ] = value;

        params.put( name,s );
      }

      // Get next line

      line = getNextToken( servlet );
    }
  }

  /**
   * Scans from startPos and returns the text from the last < up to the first > outside quotes,
   * moving startPos past it.
   */
  private String getNextToken( String buff ) throws ParseException
  {
    int p;
    int start = startPos;
    int end = 0;
    char c;
    boolean dbl = false;
    boolean sgl = false;

    for( p = startPos;p < buff.length();p++ )
    {
      c = buff.charAt( p );

      if( (!dbl) && (!sgl) )
      {
        if( c == '<' )
          start = p;

        if( c == '>' )
        {
          end = p;

          break;
        }
      }

      // A quote of one kind inside the other kind is ordinary text, so <param value="it's"> still
      // ends at the final >.
      if( (!sgl) && (c == '"') )
      {
        if( !dbl )
          dbl = true;
        else
          dbl = false;
      }

      if( (!dbl) && (c == '\'') )
      {
        if( !sgl )
          sgl = true;
        else
          sgl = false;
      }
    }

    // end stays 0 when no > is found outside quotes. The exception message is then the unparsed
    // text from start.
    if( end == 0 )
      throw( new ParseException( buff.substring( start ) ) );

    startPos = end + 1;

    return buff.substring( start,end + 1 );
  }
}
