/*
 * Keeps the active HTTP sessions of one context in a table keyed by session id and removes expired
 * ones on a background thread. The constructor starts that thread only when session tracking is
 * enabled at that moment. run then sleeps for the configured interval, invalidates each session
 * idle past its max inactive interval, and loops until shutdown clears garbThread. Cookie,
 * rewriting and timeout settings are reread from the current Properties on each call, so
 * setSessionProps affects later calls. The HttpSessionContext queries expose sessions only in JSDK
 * 2.0 compatible mode.
 */
package com.gallavio.server;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionContext;

public class SessionManager implements HttpSessionContext, Runnable{

   private Properties sessionProps = null;
   /**
    * Session id to HttpSessionImpl; filled by createSession and emptied by removeSession and the
    * expiry loop.
    */
   private Hashtable sessions = new Hashtable();
   /**
    * Non-null while expiry should continue; shutdown sets it to null.
    */
   private Thread garbThread = null;
   private Server srv;
   private String ctxRoot;

   SessionManager(Properties sessionProps, Server srv, String ctxRoot){
      this.sessionProps = sessionProps;
      this.srv = srv;
      this.ctxRoot = ctxRoot;
      // Decided once here; enabling sessions later through setSessionProps does not start the
      // thread.
      if(isSessionTrackingEnabled()){
         garbThread = new Thread(this);
         garbThread.setPriority(Thread.MIN_PRIORITY);
         garbThread.start();
      }
   }

   // --------------------- INTERFACE javax.servlet.http.HttpSessionContext ---------------------

   public Enumeration getIds(){
      // Outside JSDK 2.0 compatibility an empty enumeration is returned, hiding session ids.
      if(srv.isJSDK20Compatible())
         return sessions.keys();
      else
         return new Vector().elements();
   }

   public HttpSession getSession(String id){
      if(srv.isJSDK20Compatible())
         return (HttpSession) sessions.get(id);
      else
         return null;
   }

   // --------------------------- INTERFACE Runnable ---------------------------

   public void run(){

      // The check runs only between passes, so after shutdown the thread still finishes its
      // current sleep and pass before stopping.
      while(garbThread != null){
         try{
            Thread.sleep(getInvalidationInterval());

            // Iterate through all sessions and remove old

            Enumeration e = sessions.elements();
            long now = System.currentTimeMillis();

            while(e.hasMoreElements()){
               HttpSessionImpl s = (HttpSessionImpl) e.nextElement();
               long lastAccessedTime = s.getLastAccessedTime();
               // A session never accessed reports -1, so its idle time is counted from creation.
               if(lastAccessedTime == -1)
                  lastAccessedTime = s.getCreationTime();
               try{
                  // The max inactive interval is in seconds. 1800 becomes 1,800,000 ms. A negative
                  // interval means the session never expires.
                  if(s.getMaxInactiveInterval() >= 0 &&
                     (now-lastAccessedTime) >= s.getMaxInactiveInterval()*1000L){

                     sessions.remove(s.getId()); // Remove from SessionManager AFTER getMaxInactiveInterval()
                     s.invalidate();
                  }
               }catch(IllegalStateException e2){
                  // The session has already been invalidated
                  sessions.remove(s.getId());
               }
            }
         }catch(InterruptedException e){
         }
      }
   }

   // -------------------------- PACKAGE METHODS -------------------------

   HttpSession createSession(){
      HttpSession s = new HttpSessionImpl(this);
      // Registered under the id the new session reports, so later lookups by that id find it.
      sessions.put(s.getId(), s);
      return s;
   }

   String getCookieName(){
      String value = "sessionid";

      String v = getSessionProps().getProperty("session.cookie.name");
      if(v != null)
         value = v;

      return value;
   }

   String getCookieComment(){
      String value = "Session Tracking Cookie";

      String s = getSessionProps().getProperty("session.cookie.comment");
      if(s != null)
         value = s;

      return value;
   }

   String getCookieDomain(){
      String value = "";

      String s = getSessionProps().getProperty("session.cookie.domain");
      if(s != null)
         value = s;

      return value;
   }

   int getCookieMaxAge(){
      int value = -1;

      String s = getSessionProps().getProperty("session.cookie.maxage");
      if(s != null){
         try{
            // An unparseable max age keeps -1.
            value = new Integer(s).intValue();
         }catch(NumberFormatException nfe){
         }
      }

      return value;
   }

   String getCookiePath(){
      String value = "/";

      String s = getSessionProps().getProperty("session.cookie.path");
      if(s != null)
         value = s;

      // The context root is prefixed: with ctxRoot /app and no property the path is /app/.
      return ctxRoot + value;
   }

   boolean getCookieSecure(){
      boolean value = false;

      String s = "false";
      String v = getSessionProps().getProperty("session.cookie.secure");
      if(v != null)
         s = v;

      // Only a case-insensitive true enables the flag; any other value leaves it false. The other
      // boolean settings below follow the same rule.
      if(s.toLowerCase().equals("true"))
         value = true;

      return value;
   }

   long getDefaultInvalidationTime(){
      // Default 1,800,000 ms; a property value is taken as is, and an unparseable one keeps the
      // default.
      long value = 1000*60*30; // 30 minutes

      String s = getSessionProps().getProperty("session.invalidationtime");
      if(s != null){
         try{
            value = new Long(s).longValue();
         }catch(NumberFormatException nfe){
         }
      }

      return value;
   }

   /**
    * Synchronized with setSessionProps so the expiry thread sees a replaced Properties object.
    */
   synchronized Properties getSessionProps(){
      return sessionProps;
   }

   Hashtable getSessions(){
      return sessions;
   }

   /**
    * Unlike getSession, this lookup ignores the JSDK 2.0 compatibility setting.
    */
   HttpSessionImpl getSessionNoMatterWhat(String id){
      return (HttpSessionImpl) sessions.get(id);
   }

   boolean isCookiesEnabled(){
      boolean value = false;

      String s = "true";
      String v = getSessionProps().getProperty("enable.cookies");
      if(v != null)
         s = v;

      if(s.toLowerCase().equals("true"))
         value = true;

      return value;
   }

   boolean isProtocolSwitchingEnabled(){
      boolean value = false;

      String s = "false";
      String v = getSessionProps().getProperty("enable.protocolswitchrewriting");
      if(v != null)
         s = v;

      if(s.toLowerCase().equals("true"))
         value = true;

      return value;
   }

   boolean isSessionTrackingEnabled(){
      boolean value = false;

      String s = "true";
      String v = getSessionProps().getProperty("enable.sessions");
      if(v != null)
         s = v;

      if(s.toLowerCase().equals("true"))
         value = true;

      return value;
   }

   boolean isUrlRewritingEnabled(){
      boolean value = false;

      String s = "false";
      String v = getSessionProps().getProperty("enable.urlrewriting");
      if(v != null)
         s = v;

      if(s.toLowerCase().equals("true"))
         value = true;

      return value;
   }

   void removeSession(String id){
      sessions.remove(id);
   }

   // --------------------------- ACCESSORS ---------------------------

   public synchronized void setSessionProps(Properties p){
      sessionProps = p;
   }

   void shutdown(){
      garbThread = null;
   }

   // ---------------------------- PRIVATE METHODS ----------------------------

   private long getInvalidationInterval(){
      // Sleep length in milliseconds between expiry passes; 10000 by default or when the property
      // is not a number.
      long value = 10000;
      String s = getSessionProps().getProperty("session.invalidationinterval");
      if(s != null){
         try{
            value = new Long(s).longValue();
         }catch(NumberFormatException nfe){
         }
      }
      return value;
   }
   

}
