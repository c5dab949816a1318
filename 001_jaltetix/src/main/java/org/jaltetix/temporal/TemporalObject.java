package org.jaltetix.temporal;

import java.io.Serializable;

import org.jaltetix.context.ConteXtML;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/** 
 * Temporal value held as a string.
 */
public class TemporalObject 
    implements Serializable, ConteXtML {
  
  /**
   * Holds null until set through the constructor, set() or fromXML().
   */
  private String t = null;
  
  
  public TemporalObject() {}
    
  
  public TemporalObject(String time) {
    t = time;
  }
  
  
  public String toString() {
    return t;
  }
  
  
  public void set(String time) {
    t = time;
  }
  
  
  // ConteXtML ----------------------------------------------------------------
  
  /** 
   * Initializes Object from XML element
   *
   * @param   e   Element to obtain contents from
   *
   * @return  true if successful.
   */
  public boolean fromXML(Element e) {
    boolean retVal = false;
    // Only a "temporal" element is accepted; any other tag leaves t unchanged and returns false.
    if (e.getTagName().equals("temporal")) {
      String time = e.getAttribute("t");
      // Without the attribute, t becomes an empty string and the old value is replaced.
      if (time == null) {
        time = "";
      }
      t = time;
      retVal = true;
    }
    return retVal;
  } /* fromXML */
  
  
  /** Exports object to XML representation.
   *
   * @param   doc   Document context to create XML element in.
   */
  public Element toXML(Document doc) {
    Element e = doc.createElement("temporal");
    e.setAttribute("t", t);
    return e;
  }
  
} /* TemporalObject */
