/*
 * Callback through which a serial driver hands received port data to a tracker.
 */
package org.jaltetix.tracker;

import java.io.IOException;
import java.io.InputStream;

public interface SerialTracker {
  
  
  public void handleData(InputStream inputStream) throws IOException;
  
  
}
