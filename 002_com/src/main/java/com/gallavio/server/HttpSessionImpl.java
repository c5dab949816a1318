/*
 * Holds one client session's attributes and timing, identified by an ID built from the object's
 * hash code, the creation time and a random long, all in hex. Once invalidate has run, every
 * public method that reads or changes state throws IllegalStateException; the deprecated value
 * methods reach that check by delegating to the attribute methods. Values implementing
 * HttpSessionBindingListener are told when they are bound and unbound. The context must be a
 * SessionManager: the constructor reads its default timeout from it, and invalidate removes the
 * session from it.
 */
package com.gallavio.server;

import java.security.SecureRandom;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;
import javax.servlet.http.HttpSessionContext;

public class HttpSessionImpl implements HttpSession {

  // Source of the random part of session IDs
  private static final SecureRandom RANDOM = new SecureRandom();

  private String                  id;
  private long                    creationTime = System.currentTimeMillis();
  private long                    previousAccessTime = System.currentTimeMillis();
  /**
   * Stays -1 until the first resetLastAccessedTime; after that it holds the access before the
   * current one, not the current one.
   */
  private long                    lastAccessedTime = -1;
  private boolean                 isValid = true;
  private boolean                 isNew = true;

  private HttpSessionContext      context;
  private Hashtable               values = new Hashtable();
  private int                     maxInactiveInterval;

  public HttpSessionImpl(HttpSessionContext context) {
    this.context = context;

    // The cast to int applies to the call result before dividing, turning milliseconds into
    // seconds, e.g. 1800000 becomes 1800.
    this.maxInactiveInterval = (int)((SessionManager)context).getDefaultInvalidationTime() / 1000;

    // Generate unique ID for this Session
    String r = Long.toHexString(RANDOM.nextLong());
    String t = Long.toHexString(System.currentTimeMillis());
    String h = Integer.toHexString(this.hashCode());

    // Parts are joined with no separator, and toHexString drops leading zeros, so ID length
    // varies.
    this.id  = h + t + r;
  }

  public Object getAttribute(String name) {
    if (!isValid) throw new IllegalStateException();

    return values.get(name);
  }

  public Enumeration getAttributeNames() {
    if (!isValid) throw new IllegalStateException();

    return values.keys();
  }

  public long getCreationTime() {
    if (!isValid) throw new IllegalStateException();

    return creationTime;
  }

  public String getId() {
    if (!isValid) throw new IllegalStateException();

    return id;
  }

  public synchronized long getLastAccessedTime() {
    if (!isValid) throw new IllegalStateException();

    return lastAccessedTime;
  }

  public int getMaxInactiveInterval() {
    if (!isValid) throw new IllegalStateException();

    return maxInactiveInterval;
  }

  // Deprecated in servlet spec.
  public Object getValue(String name) {
    return getAttribute(name);
  }

  public synchronized String[] getValueNames() {
    if (!isValid) throw new IllegalStateException();

    int size = values.size();
    String[] sarr = new String[size];
    Enumeration e = values.keys();
    for (int i=0; i < size; i++) {
      sarr[i] = (String)e.nextElement();
    }

    return sarr;
  }

  public synchronized void invalidate() {
    if (!isValid) throw new IllegalStateException();

    // Keys are copied first so the table is not changed while being enumerated, and removal goes
    // through removeValue so listeners get valueUnbound. This must happen before isValid is
    // cleared, because removeAttribute throws on an invalid session.
    String[] keys = getValueNames();
    for (int i=0; i < keys.length; i++) {
      removeValue(keys[i]);
    }

    ((SessionManager)context).removeSession(id);
    isValid = false;
  }

  public boolean isNew() {
    if (!isValid) throw new IllegalStateException();

    return isNew;
  }

  public void putValue(String name, Object val) {
    setAttribute(name, val);
  }

  public synchronized void removeAttribute(String name) {
    if (!isValid) throw new IllegalStateException();

    Object val = values.get(name);
    values.remove(name);

    // The listener is called after the entry has gone, and a name with no value is a no-op, since
    // instanceof is false for null.
    if (val instanceof HttpSessionBindingListener) {
      HttpSessionBindingListener sbl = (HttpSessionBindingListener)val;
      HttpSessionBindingEvent sbe = new HttpSessionBindingEvent(this, name);
      sbl.valueUnbound(sbe);
    }
  }

  public void removeValue(String name) {
    removeAttribute(name);
  }

  public void setAttribute(String name, Object val) {
    if (!isValid) throw new IllegalStateException();


    // valueBound fires before the value is stored, and an old value replaced under the same name
    // gets no valueUnbound. Hashtable.put throws NullPointerException for a null name or value.
    if (val instanceof HttpSessionBindingListener) {
      HttpSessionBindingListener sbl = (HttpSessionBindingListener)val;
      HttpSessionBindingEvent sbe = new HttpSessionBindingEvent(this, name);
      sbl.valueBound(sbe);
    }
    values.put(name, val);
  }

  public void setMaxInactiveInterval(int interval) {
    if (!isValid) throw new IllegalStateException();

    this.maxInactiveInterval = interval;
  }

  /**
   * @deprecated
   */
  public HttpSessionContext getSessionContext() {
    if (!isValid) throw new IllegalStateException();

    return context;
  }

  // Is session valid?
  boolean isValid() {
    // Does no validity check, so package code can test an invalidated session without an
    // exception.
    return isValid;
  }

  synchronized void resetLastAccessedTime() {
    // Trace: after construction previousAccessTime is the creation time; the first call sets
    // lastAccessedTime to that time, moves previousAccessTime to now and clears isNew.
    if (!isValid) return;

    lastAccessedTime = previousAccessTime;
    previousAccessTime = System.currentTimeMillis();
    isNew = false;
  }

}
