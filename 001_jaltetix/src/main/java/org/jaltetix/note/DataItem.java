package org.jaltetix.note;

import java.io.Serializable;

/**
 * A field note data item, named attribute value.
 *
 */
public class DataItem implements Serializable {

  /**
   * Stays 0 unless setId is called; nothing in this class assigns ids.
   */
  private int itemId = 0;
  private String itemName = null;
  private Object itemValue = null;


  // ----------------------------------------------------------
  // constructors

  /**
   * Constructor.
   */
  public DataItem() {
  }

  /**
   * Constructor.
   * @param name name
   * @param value value
   */
  public DataItem(String name, Object value) {
    itemName = name;
    itemValue = value;
  }


  // ----------------------------------------------------------
  // set class attributes

  /**
   * Set an item id.
   * @param id identifier
   */
  public void setId(int id) {
    itemId = id;
  }

  /**
   * Set item name.
   * @param name name
   */
  public void setName(String name) {
    itemName = name;
  }

  /**
   * Set item value.
   * @param value value
   */
  public void setValue(Object value) {
    itemValue = value;
  }


  // ----------------------------------------------------------
  // get class attributes

  /**
   * Get data item id.
   * @return id
   */
  public int getId() {
    return itemId;
  }

  /**
   * Get item name.
   * @return name or null
   */
  public String getName() {
    return itemName;
  }

  /**
   * Get item value.
   * @return value or null;
   */
  public Object getValue() {
    return itemValue;
  }

  /**
   * Get item type.
   * @return class name of the value or null if there is no value
   */
  public String getType() {
    if (itemValue == null) {
      return null;
    }
    // For a String value this gives "java.lang.String".
    return itemValue.getClass().getName();
  }


  // ----------------------------------------------------------
  // Object

  /**
   * Construct string representation of data item.
   * @return string "name: value"
   */
  public String toString() {
    // A null name or value prints as the word null, e.g. "depth: null".
    String result = itemName + ": ";
    if (itemValue != null) {
      result += itemValue.toString();
    }
    else {
      result += "null";
    }
    return result;
  }

}
