/*
 * Provides static tests on a FieldNote: whether any of its spatial coverage objects overlaps a
 * region, and whether any data item has a given name and, when value is non-null, an equal value.
 */
package org.jaltetix.note;

import java.util.Enumeration;

import org.jaltetix.spatial.SpatialObject;

public class NoteMatcher {

  public NoteMatcher() {
  }

  public static boolean match(FieldNote note, SpatialObject region) {
    boolean matches = false;
    Enumeration spatial = note.getSpatialCoverage();
    while (spatial.hasMoreElements()) {
      // An exception from one element skips only that element, and the loop goes on to the next.
      try {
        SpatialObject obj = (SpatialObject)spatial.nextElement();
        if (obj.overlap(region)) {
          matches = true;
          break;
        }
      } catch (Exception ex) { }
    }
    return matches;
  }

  public static boolean match(FieldNote note, String key, Object value) {
    boolean matches = false;
    Enumeration data = note.getDataItems();
    while (data.hasMoreElements()) {
      try {
        DataItem item = (DataItem)data.nextElement();
        String itemKey = item.getName();
        if (key.equals(itemKey)) {
          // A null value matches any item with the key.
          if (value == null 
            || value.equals(item.getValue())) {
              matches = true;
              break;
          }
        } 
      } catch (Exception ex) { }
    }
    return matches;
  }
}
