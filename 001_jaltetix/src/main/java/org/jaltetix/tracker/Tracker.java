/*
 * Base for trackers: looks up the context service once at construction and offers putContext to
 * publish named values, logging rather than throwing when either step fails.
 */
package org.jaltetix.tracker;

import org.jaltetix.context.ContextElement;
import org.jaltetix.context.ContextService;
import org.jaltetix.io.LogWriter;

public abstract class Tracker {

  protected ContextService contextService;
	
  public Tracker() {
    /* load context service */
    try {
      contextService = ContextService.getService();
    }
    catch(Exception e) {
      LogWriter.write("Tracker", 
        "Failed to load contextService " + e.toString());
    }
  }
	
  /**
   * If the service lookup failed, contextService is null and put throws; the catch logs that, so
   * callers never see an exception.
   */
  protected void putContext(String name, Object object, boolean sync) {
    try {
      ContextElement ce = new ContextElement(name, object, sync);
      contextService.put(ce);
    }
    catch (Exception e) {
      LogWriter.write("error", 
        "Tracker: Failed to PUT context " + name + " " + e.toString());
    }
  } /* putContext */
	
} /* Tracker */
