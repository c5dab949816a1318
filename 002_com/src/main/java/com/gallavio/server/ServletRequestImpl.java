/*
 * Adapts a ServerRequest to the servlet ServletRequest interface. Header, address and protocol
 * queries are forwarded to the ServerRequest, path lookups go to the ServletContext, and
 * attributes live in a local table. Body access is exclusive: getInputStream and getReader each
 * refuse to run once the other has been called. Parameters are parsed on first use by merging the
 * query string set through setQueryString with an urlencoded form body, and the result is cached
 * until setParameters replaces it. Relative dispatch paths are resolved against the request URI by
 * expandPath.
 */
package com.gallavio.server;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletInputStream;
import javax.servlet.ServletRequest;
import javax.servlet.http.HttpUtils;

public class ServletRequestImpl implements ServletRequest{

   protected ServerRequest sreq;
   private ServletInputStream is;
   private boolean isReaderUsed = false;
   private boolean isStreamUsed = false;
   /**
    * Maps each parameter name to its String[] values; null means the parameters have not been
    * parsed yet.
    */
   private Hashtable parameters = null;
   /**
    * Request attributes; as a Hashtable it rejects null names and values with
    * NullPointerException, so setAttribute(name, null) throws instead of removing the entry.
    */
   private Hashtable attributes = new Hashtable();
   protected ServletContext context;
   protected String queryString;

   /**
    * Demo that resolves a sample relative path with expandPath, printing /foo/fez.jsp, then waits
    * for a key; the no-argument constructor leaves sreq and the context null, so only expandPath
    * works on this instance.
    */
   public static void main(String []args) throws IOException{

      ServletRequestImpl i = new ServletRequestImpl();

      String reqURI = "/foo/bar/fee/xxx.jsp";
      String relURI = "../../fez.jsp";
      System.out.println("reqURI: " + reqURI);
      System.out.println("relURI: " + relURI);

      System.out.println(i.expandPath(relURI,reqURI));
      System.in.read();

   }

   public ServletRequestImpl(){
   }

   public ServletRequestImpl(ServerRequest r, ServletInputStream is, ServletContext context){
           sreq = r;
           this.is = is;
           this.context = context;
   }

   public Object getAttribute(String name){
      return attributes.get(name);
   }

   public Enumeration getAttributeNames(){
      return attributes.keys();
   }

   /**
    * Returns the charset parameter of Content-Type, or ISO-8859-1 when the header or the parameter
    * is absent.
    */
   public String getCharacterEncoding(){

      String value = "ISO-8859-1";

      String charset = getContentType();
      boolean found = false;

      // Extract the charset

      if(charset != null){
         int i = charset.indexOf(';');
         // Each pass drops everything up to the current ';' and checks the next parameter; for
         // text/html; charset="UTF-8" the first pass sees charset="UTF-8", and found then stops
         // the loop.
         while((i != -1) && !found){
            charset = charset.substring(i+1);

            int eq = charset.indexOf('=');

            if(eq != -1 && charset.substring(0,eq).trim().equalsIgnoreCase("charset")){
               found = true;

               int end = charset.indexOf(';');
               if(end != -1)
                  value = charset.substring(eq+1, end);
               else
                  value = charset.substring(eq+1);
               value = value.trim();

               // A quoted value is cut at the first quote not preceded by a backslash, so "UTF-8"
               // becomes UTF-8; an unclosed quote falls back to ISO-8859-1.
               if(value.length() > 0 && value.charAt(0) == '"'){
                  int q = 0;
                  do{
                     q = value.indexOf('"', q+1);
                  }while((q != -1 && value.charAt(q-1) == '\\'));
                  if(q != -1)
                     value = value.substring(1,q);
                  else
                     value = "ISO-8859-1";
               }
            }
            i = charset.indexOf(';');
         }
      }
      return value;
   }

   public int getContentLength(){
      // Stays -1 when the header is missing or not an integer, which readPostData treats as an
      // empty body.
      int len = -1;

      String s = sreq.getRequestHeader("Content-Length");
      if(s != null){
         try{
            len = new Integer(s.trim()).intValue();
         }catch(NumberFormatException nfe){
            len = -1;
         }
      }

      return len;
   }

   public String getContentType(){
      return sreq.getRequestHeader("Content-Type");
   }

   public ServletInputStream getInputStream() throws IOException{
      if(isReaderUsed)
         throw new IllegalStateException("A reader is already used");
      // Marks the body as taken by the stream; parseParameters also comes through here when it
      // reads a form body.
      isStreamUsed = true;
      return is;
   }

   public Locale getLocale(){
      return Locale.getDefault();
   }

   public Enumeration getLocales(){
      Vector locales = new Vector();
      locales.addElement(Locale.getDefault());
      return locales.elements();
   }

   public String getParameter(String name){
      String[] values = getParameterValues(name);
      // Only the first of several values is returned; null when the name is absent.
      return (values!=null) ? values[0] : null;
   }

   public Enumeration getParameterNames(){
      parseParameters();
      return parameters.keys();
   }

   public String[] getParameterValues(String name){
      parseParameters();
      return (String[])parameters.get(name);
   }

   public String getProtocol(){
      return sreq.getRequestProtocol();
   }

   public BufferedReader getReader() throws IOException{
      if(isStreamUsed)
         throw new IllegalStateException("An input stream is already used");
      isReaderUsed = true;

      BufferedReader reader = null;

      // Determine the character encoding and create a reader

      String encoding = getCharacterEncoding();
      if(encoding != null)
         reader = new BufferedReader(new InputStreamReader(is, encoding));
      else
         reader = new BufferedReader(new InputStreamReader(is));

      return reader;
   }

   public String getRealPath(String path){
      return context.getRealPath(path);
   }

   public String getRemoteAddr(){
      return sreq.getRemoteAddr();
   }

   public String getRemoteHost(){
      return sreq.getRemoteHost();
   }

   /**
    * Absolute paths go to the context unchanged; relative ones are resolved by expandPath against
    * the current request URI, which yields null when the path climbs above the root.
    */
   public RequestDispatcher getRequestDispatcher(String relURI){
      RequestDispatcher rd = null;
      String fullURI = null;

      if(relURI == null)
         return null;

      // Translate the relative path to an absolute path

      if(relURI.startsWith("/"))
         fullURI = relURI;
      else
         fullURI = expandPath(relURI,sreq.getRequestURI());

      rd = context.getRequestDispatcher(fullURI);

      return rd;
   }

   public String getScheme(){
      return sreq.getScheme();
   }

   public String getServerName(){
      return sreq.getServerName();
   }

   public int getServerPort(){
      return sreq.getServerPort();
   }

   public void setAttribute(String name, Object o){
       attributes.put(name, o);
   }

   public boolean isSecure(){
       // True only for schemes that start with https.
       return getScheme().startsWith("https");
   }

   public void removeAttribute(String name){
      attributes.remove(name);
   }

   /**
    * Returns the cached table itself, so changes made by the caller show up in later parameter
    * lookups.
    */
   public Hashtable getParameters(){
      parseParameters();
      return parameters;
   }

   /**
    * A non-null table stops parseParameters from reading the query string or body, while null
    * makes the next lookup parse again.
    */
   public void setParameters(Hashtable h){
      parameters = h;
   }

   public void setQueryString(String s){
      queryString = s;
   }

   // ------------------------- PRIVATE METHODS -------------------------

   private String expandPath(String relURI, String requestURI){

      String fullURI = null;
      String requestPath = requestURI;
      int qmi = requestURI.indexOf("?");
      int spi = requestURI.indexOf(";");

      // If session tracking info is present, strip that from the request path
      if(spi != -1){
         // A ';' takes precedence over '?', so /a/b.jsp;sid=1?x=2 becomes /a/b.jsp.
         requestPath = requestURI.substring(0,spi);
      }
      else{
         // The request path may contain query bytes for ex if URL rewriting is used
         if(qmi != -1)
            requestPath = requestURI.substring(0,qmi);
      }

      // Strip everything after the last slash '/', inclusive
      requestPath = requestPath.substring(0, requestPath.lastIndexOf("/"));

      // Each leading ../ removes one trailing segment: with /foo/bar/fee/xxx.jsp and ../../fez.jsp
      // the directory /foo/bar/fee becomes /foo/bar, then /foo, giving /foo/fez.jsp; running out
      // of '/' returns null.
      while(relURI.startsWith("../")){
         int i = requestPath.lastIndexOf("/");
         if(i != -1){
            requestPath = requestPath.substring(0,i);
            relURI = relURI.substring("../".length());
         }
         else
            return null; // Unable to resolve path
      }
      fullURI = requestPath + "/" + relURI;

      return fullURI;
   }

   private void parseParameters(){
      Hashtable h1 = null;
      Hashtable h2 = null;

      if(parameters == null){
         try{
            if(queryString != null){
               h1 = HttpUtils.parseQueryString(queryString);
            }

            // Determine the content type
            String type = getContentType();
            // Only urlencoded bodies are parsed. Reading goes through getInputStream, so a later
            // getReader throws, and if a reader was taken first the IllegalStateException
            // propagates out of this method.
            if((type != null) && type.startsWith("application/x-www-form-urlencoded")){
               try{
                  h2 = readPostData(getContentLength(), getInputStream());
               }catch(IOException ioe){
               }
            }
         }catch(IllegalArgumentException e){
            // An error occurred when parsing the query/post data, just ignore it
         }
         // If the query string is malformed the body is never read and both tables stay null,
         // giving an empty result; if only the body fails, the query parameters are kept.
         parameters = mergeParams(h1,h2);
      }
   }

   private Hashtable readPostData(int len, ServletInputStream in) throws IOException{
      if(len <= 0)
         return new Hashtable();
      if(in == null)
         throw new IllegalArgumentException();

      // Read the body as it arrives instead of allocating the announced length up front
      ByteArrayOutputStream buf = new ByteArrayOutputStream();
      // Example: a length of 10000 is read as 4096, 4096 and 1808 bytes, or in smaller pieces when
      // read returns fewer bytes.
      byte[] chunk = new byte[Math.min(len, 4096)];
      int remaining = len;
      while(remaining > 0){
         int n = in.read(chunk, 0, Math.min(chunk.length, remaining));
         if(n == -1)
            throw new IllegalArgumentException("Short read");
         buf.write(chunk, 0, n);
         remaining -= n;
      }
      // The bytes are decoded as ISO-8859-1, one char per byte, before HttpUtils splits and
      // unescapes the pairs.
      return HttpUtils.parseQueryString(new String(buf.toByteArray(), "ISO-8859-1"));
   }

   /**
    * Query values come first: query a=1 with body a=2 gives a = {"1", "2"}. When only one side
    * exists, that table is returned as is.
    */
   private Hashtable mergeParams(Hashtable h1, Hashtable h2){

      if(h2 == null && h1 == null)
         return new Hashtable();
      else if(h2 == null)
         return h1;
      else if(h1 == null)
         return h2;

      // Puts go into the clone, so h1 keeps its own entries; the value arrays are shared, not
      // copied.
      Hashtable h = (Hashtable)h1.clone();
      Enumeration e = h2.keys();

      while(e.hasMoreElements()){
         String s = (String)e.nextElement();
         String[] ss = (String[])h2.get(s);

         // Check if values are present for this key in the first Hashtable

         String[] duplicates = (String[])h.get(s);
         if(duplicates != null){
            // Concatenate duplicates[] and ss[]
            String[] values = new String[duplicates.length+ss.length];
            System.arraycopy(duplicates, 0, values, 0, duplicates.length);
            System.arraycopy(ss, 0, values, duplicates.length, ss.length);
            h.put(s, values);
         }
         else
            h.put(s, ss);
      }
      return h;
   }
}
