/*
 * Adapts a ServerRequest and a ServletOutputStream to the servlet ServletResponse interface.
 * Content type and length are forwarded to the ServerRequest, while the last content type is also
 * kept locally to choose the writer's charset. Output is exclusive: once the stream is taken no
 * writer can be created, and the reverse. Buffer size, commit state and reset are delegated to the
 * stream, which must therefore be a ServletOutputStreamImpl. The package-level close finishes
 * whichever output path was used, or commits the response when none was.
 */
package com.gallavio.server;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Locale;

import javax.servlet.ServletOutputStream;
import javax.servlet.ServletResponse;

public class ServletResponseImpl implements ServletResponse{

   private String currentContentType = null; // Used to make character encoding decisions.

   private ServletOutputStream os;
   private PrintWriter writer;
   protected boolean isStreamUsed = false;
   protected boolean isWriterUsed = false;

   ServletResponseImpl(){
   }

   public ServletResponseImpl(ServerRequest r, ServletOutputStream os){
      this.os = os;
      sreq = r;
   }

   protected ServerRequest sreq;

   /**
    * Same parsing as on the request side, applied to the last value passed to setContentType.
    */
   public String getCharacterEncoding(){

      String value = "ISO-8859-1";

      String charset = currentContentType;
      boolean found = false;

      // Extract the charset

      if(charset != null){
         int i = charset.indexOf(';');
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

               if(value.length() > 0 && value.charAt(0) == '"'){
                  int q = 0;
                  do{
                     q = value.indexOf('"',q+1);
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

   public ServletOutputStream getOutputStream(){
      if(isWriterUsed)
         throw new IllegalStateException("A writer is already used");
      isStreamUsed = true;
      return os;
   }

   public PrintWriter getWriter() throws IOException{

      // Check if a PrintWriter has already been created
      if(writer != null)
         return writer;

      // A writer already created is returned before this check, so repeated getWriter calls
      // succeed.
      if(isStreamUsed){
         throw new IllegalStateException("An output stream is already used");
      }

      // The encoding is taken before the text/html default is applied, so with no content type set
      // it is ISO-8859-1.
      String encoding = getCharacterEncoding();
      if(currentContentType == null){
         currentContentType = "text/html"; // Default when no content type has been set
      }

      // Redefine the content types charset subfield

      int i = currentContentType.indexOf(';');
      // Any parameters after the first ';' are replaced: text/plain; charset=UTF-8; x=y becomes
      // text/plain; charset=UTF-8, and a bare text/html becomes text/html; charset=ISO-8859-1.
      if(i != -1){
         setContentType(currentContentType.substring(0, i) + "; charset=" + encoding);
      }
      else{
         setContentType(currentContentType + "; charset=" + encoding);
      }

      // Create a new PrintWriter

      writer = new PrintWriter(new OutputStreamWriter(os, encoding));

      // Finished
      isWriterUsed = true;

      return writer;
   }

   public void setContentLength(int len){
      sreq.setResponseContentLength(len);
   }

   /**
    * Ignored; getLocale reports the JVM default regardless.
    */
   public void setLocale(Locale loc){
   }

   public Locale getLocale(){
      return Locale.getDefault();
   }

   public void setContentType(String type){
      currentContentType = type;
      sreq.setResponseContentType(type);
   }

   public int getBufferSize(){
      return ((ServletOutputStreamImpl)os).getBufferSize();
   }

   /**
    * Does nothing when neither output has been obtained.
    */
   public void flushBuffer() throws IOException{
      if(isWriterUsed)
         writer.flush();
      else if(isStreamUsed)
         os.flush();
   }

   public boolean isCommitted(){
      return ((ServletOutputStreamImpl)os).isCommitted();
   }

   public void reset(){
      if(isCommitted())
         throw new IllegalStateException("The response is already committed");
      sreq.resetResponse();
      ((ServletOutputStreamImpl)os).reset();
   }

   public void setBufferSize(int size){
      ((ServletOutputStreamImpl)os).setBufferSize(size);
   }

   /**
    * Closing the stream or writer ends the body; with no output taken, the ServerRequest commits
    * the response directly.
    */
   void close(){
      if(isStreamUsed){
         try{os.close();}catch(IOException ioe){}
      }
      else if(isWriterUsed){
          writer.close();
      }
      else{
          sreq.commitResponse();
      }
   }

   boolean isOutputInitiated(){
      return isStreamUsed | isWriterUsed;
   }


}
