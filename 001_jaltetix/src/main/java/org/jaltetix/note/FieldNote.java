package org.jaltetix.note;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.Vector;

import org.jaltetix.context.ConteXtML;
import org.jaltetix.gps.GPSObservation;
import org.jaltetix.spatial.SpatialObject;
import org.jaltetix.temporal.TemporalObject;
import org.jaltetix.util.DateFormatter;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

/**
 * Class encapsulates a field note using a prefix/number id pair along with
 * a timestamp, created and or updated, and including attribute value tuples,
 * strings. The timestamp is used to create a unique identifier token as well.
 * Notes also include multiple spatial objects in the form of GPS observations
 * or regions, temporal objects in the form of time stamps or time spans along
 * with descriptive text. FieldNotes can support XML-like hierarchical
 * rendering when ConteXtML object mechanism is used.
 *
 */
public class FieldNote implements Serializable, ConteXtML {

  /**
   * Joins prefix and number in external ids such as "MCFE_42". The static parsers split at the
   * first separator, so a prefix containing it does not round-trip.
   */
  public static final char ID_SEP = '_';
  /**
   * Status codes; getStatusString and setStatus(String) map them to and from "rw", "ro" and "del".
   */
  public static final int READ_WRITE = 0;
  public static final int READ_ONLY = 1;
  public static final int DELETED = 2;

  // note identifier
  protected String idPrefix = null;
  /**
   * 0 means no number has been assigned yet. setTimestamp derives one only while it is 0, and
   * idIsValid rejects it.
   */
  protected int idNumber = 0;

  // note type
  protected int type; // used to flag note type or assign note category

  // project
  protected String projectName = NoteConst.DEFAULT_PROJECT;

  // group
  protected String groupName = NoteConst.DEFAULT_GROUP;

  // template
  protected String templateName = null;

  // note status flag
  protected int status = READ_WRITE;

  // creation/update time (default is creation)
  protected Date timestamp = null;
  protected String author = null;
  protected Date updated = null;
  protected String editor = null;

  // spatial data list
  protected Vector gpsObs = null;
  protected Vector spatialCoverage = null;

  // temporal data list
  protected Vector temporalCoverage = null;

  // other data (strings tuples)
  protected Vector dataItems = null;

  // note status
  protected boolean newNote = false;

  // line end string
  public static final String lSep = "\r\n";


  // ----------------------------------------------------------
  // constructors

  /**
   * Constructor.
   */
  public FieldNote() {
    this(NoteConst.DEFAULT_PREFIX);
  }

  /**
   * Constructor.
   * @param projectPfx project prefix
   */
  public FieldNote(String projectPfx) {
    // A null or empty prefix falls back to the default, so idPrefix is never null after
    // construction.
    if ((projectPfx == null) || (projectPfx.length() == 0)) {
      this.idPrefix = NoteConst.DEFAULT_PREFIX;
    }
    else {
      this.idPrefix = projectPfx;
    }
    this.idNumber = 0;
    // The lists are created here so the accessors, toString and toXML never meet a null list.
    gpsObs = new Vector();
    spatialCoverage = new Vector(1, 2);
    temporalCoverage = new Vector(1, 2);
    dataItems = new Vector(4, 4);
    status = READ_WRITE;
  }

  /**
   * Constructor.
   * @param projectPfx project prefix name
   * @param idNum identifier number
   */
  public FieldNote(String projectPfx, int idNum) {
    this(projectPfx);
    idNumber = idNum;
  }


  // ----------------------------------------------------------
  // get class attributes

  /**
   * Get note status.
   * @return note status as integer
   */
  public int getStatus() {
    return status;
  }

  /**
   * Get note unique status string.
   * @return note status as string
   */
  public String getStatusString() {
    String s;

    switch (status) {
      // Any unknown status value is reported as "rw".
      default:
      case READ_WRITE:
        s = "rw";
        break;
      case READ_ONLY:
        s = "ro";
        break;
      case DELETED:
        s = "del";
        break;
    }
    return s;
  }

  /**
   * Get note status.
   */
  public boolean isNew() {
    return newNote;
  }

  /**
   * Test to see if a valid id is present. No validation done, no timestamp check.
   * @return true if valid
   */
  public boolean idIsValid() {
    // Numbers from calcId are negative for timestamps before its epoch, so they also fail this
    // test.
    return ((idPrefix != null) && (idNumber > 0));
  }

  /**
   * Test to see if a valid id and a timestamp are present.
   * @return true if valid
   */
  public boolean valid() {
    return (idIsValid() && (timestamp != null));
  }

  /**
   * Get note field id.
   * @return note id
   */
  public String getId() {
    StringBuffer buffer = new StringBuffer();

    buffer.append(idPrefix);
    buffer.append(ID_SEP);
    buffer.append(idNumber);
    return buffer.toString();
  }

  /**
   * Obtain note id from prefix and id number.
   * @param prefix id prefix
   * @param idNum id number
   * @return id as prefix_number
   */
  public static String getId(String prefix, int idNum) {
    String result = null;
    StringBuffer buffer = new StringBuffer();

    buffer.append(prefix);
    buffer.append(ID_SEP);
    buffer.append(idNum);
    result = buffer.toString();
    return result;
  }

  /**
   * Get id prefix.
   * @return prefix id
   */
  public String getIdPrefix() {
    return idPrefix;
  }

  /**
   * Get id number
   * @return number id.
   */
  public int getIdNumber() {
    return idNumber;
  }

  /**
   * Get field note identifier prefix (project or user name), also the base
   * for an XML file name.
   * @param id external note id, @see #getId()
   * @return the project identifier prefix on success or null on failure.
   */
  public static String getIdPrefix(String id) {
    // offset stays 0 both when there is no separator and when it is the first character, so either
    // case returns null. Example: "MCFE_42" gives "MCFE", while "_42" gives null.
    String result = null;
    int offset = 0;

    if (id != null) {
      for (int i = 0; i < id.length(); i++) {
        if (id.charAt(i) == ID_SEP) {
          offset = i;
          break;
        }
      }
      if (offset > 0) {
        result = id.substring(0, offset);
      }
    }
    return result;
  }

  /**
   * Obtain number id from external id.
   * @param id external note id
   * @return number id or 0
   */
  public static int getIdNumber(String id) {
    int result = 0;
    int offset = 0;

    if (id != null) {
      for (int i = 0; i < id.length(); i++) {
        if (id.charAt(i) == ID_SEP) {
          offset = i;
          break;
        }
      }
      if (offset > 0) {
        // Everything after the first separator must parse as a decimal int, or
        // NumberFormatException is thrown. "MCFE_42" gives 42, while "MCFE_" or "A_B_7" throw.
        result = Integer.parseInt(id.substring(offset + 1, id.length()));
      }
    }
    return result;
  }

  /**
   * Get note driver type.
   * @return type, defaults to 0.
   */
  public int getType() {
    return type;
  }

  /**
   * Get times stamp.
   * @return timestamp
   */
  public Date getTimestamp() {
    return timestamp;
  }

  /**
   * Format time stamp.
   * @return formatted time stamp string.
   */
  public String getFormattedTimestamp() {
    String str = "";

    if (timestamp != null) {
      str = DateFormatter.getTimeStamp(timestamp);
    }
    return str;
  }

  /**
   * Get note author.
   * @return author string or null
   */
  public String getAuthor() {
    return author;
  }

  /**
   * Get note editor.
   * @return updated string or null
   */
  public String getEditor() {
    return editor;
  }

  /**
   * Get last update time stamp.
   * @return updated or null
   */
  public Date getUpdateTimestamp() {
    return updated;
  }

  /**
   * Format update time stamp.
   * @return formatted time stamp string.
   */
  public String getFormattedUpdateTimestamp() {
    String str = "";

    if (updated != null) {
      str = DateFormatter.getTimeStamp(updated);
    }
    return str;
  }

  /**
   * Get template name.
   * @return template name or null if not set.
   */
  public String getTemplateName() {
    return templateName;
  }

  /**
   * Get project name.
   * @return project name or null if not set.
   */
  public String getProjectName() {
    return projectName;
  }

  /**
   * Get group name.
   * @return group name or null if not set.
   */
  public String getGroupName() {
    return groupName;
  }

  /**
   * Get enumeration of geographic objects within the notes spatial coverage.
   * @return enumeration of spatial objects
   */
  public Enumeration getSpatialCoverage() {
    return spatialCoverage.elements();
  }

  /**
   * Get enumeration of GPS observation elements.
   * @return enumeration of GPS observations
   */
  public Enumeration getGPSObservations() {
    return gpsObs.elements();
  }

  /**
   * Get enumeartion of temporal objects describing the note temporal duration
   * or a descriptive text string. These are included in the notes temporal
   * coverage vector.
   * @return enumeration of temporal objects
   */
  public Enumeration getTemporalCoverage() {
    return temporalCoverage.elements();
  }

  /**
   * Get enumeration of data items for this note.
   * @return enumeration of data items
   */
  public Enumeration getDataItems() {
    return dataItems.elements();
  }

  /**
   * Get data item for a given name.
   * @param name data item name
   * @return data item or null
   */
  public DataItem getDataItem(String name) {
    DataItem result = null;
    DataItem item;

    for (int i = 0; i < dataItems.size(); i++) {
      item = (DataItem)dataItems.elementAt(i);
      // name must not be null. The first match in insertion order wins, which setDataItem and
      // setText rely on.
      if ((item != null) && name.equals(item.getName())) {
        result = item;
        break;
      }
    }
    return result;
  }

  /**
   * Get strinng value of data item.
   * @param name data item name
   * @return string value of an object named name or null
   */
  public String getValue(String name) {
    String result = null;
    DataItem item;

    item = getDataItem(name);
    if (item != null) {
      // Throws NullPointerException if the matching item holds a null value. The String adders in
      // this class never store one.
      result = item.getValue().toString();
    }
    return result;
  }

  /**
   * Get note descriptive text
   * @return text
   */
  public String getText() {
    return getValue("text");
  }


  // ----------------------------------------------------------
  // set class attributes

  /**
   * Set note status.
   * @param stat status id
   */
  public void setStatus(int stat) {
    if ((stat >= READ_WRITE) && (stat <= DELETED)) {
      status = stat;
    }
  }

  /**
   * Set note status.
   * @param name status name
   */
  public void setStatus(String name) {
    // Unknown names leave the status unchanged.
    if (name != null) {
      if (name.equals("rw")) {
        status = READ_WRITE;
      }
      else if (name.equals("ro")) {
        status = READ_ONLY;
      }
      else if (name.equals("del")) {
        status = DELETED;
      }
    }
  }

  /**
   * Set note status.
   * @param flag status flag
   */
  public void setNew(boolean flag) {
    newNote = flag;
  }

  /**
   * Set note and project ids.
   * @param prefix project id
   * @param idNum numeric note id
   */
  public void setId(String prefix, int idNum) {
    // The call is ignored unless prefix is non-null and the number is positive. So fromXML keeps
    // the constructor id when idnumber is absent or 0.
    if ((prefix != null) && (idNum > 0)) {
      idPrefix = prefix;
      idNumber = idNum;
    }
  }

  /**
   * Set numeric note id from a time stamp.
   * @param timestamp timestamp for calculated numeric id
   */
  public void setIdNumber(Date timestamp) {
    idNumber = calcId(timestamp);
  }

  /**
   * Assign a numeric token based on a time stamp.
   * @param timestamp timestamp for calculated numeric id
   * @return numeric id token
   */
  public int calcId(Date timestamp) {
    // Returns whole seconds since the fixed UTC epoch set below, truncated to int. Example: a
    // timestamp exactly one day after the epoch yields 86400, and earlier timestamps yield
    // negative numbers. timestamp must not be null.
    TimeZone tz;
    Calendar now, then;

    // calculates time delta (UTC)
    tz = TimeZone.getTimeZone("UTC");
    if (tz == null) {
      tz = TimeZone.getDefault();
    }

    // the idea is to calculate the number of seconds after some past date
    now = new GregorianCalendar(tz);
    now.setTime(timestamp);
    then = new GregorianCalendar(tz);
    // clear() zeroes the milliseconds carried over from the current time. Without it the epoch
    // would shift by up to a second between calls, and the same timestamp could get different ids.
    then.clear();
    then.set(1993, Calendar.JANUARY, 1, 0, 0, 0);
    // Integer division drops the sub-second part, so two notes stamped within the same second get
    // the same number.
    return (int)((now.getTime().getTime() - then.getTime().getTime()) / 1000);
  }

  /**
   * Set type mask for use by derived classes to include extensible types.
   * @param stype type
   */
  public void setType(int stype) {
    type = stype;
  }

  /**
   * Set note time stamp. If no id number is set yet, it is derived from the time stamp.
   * @param timestamp timestamp
   */
  public void setTimestamp(Date timestamp) {
    // Null is ignored. The id number is derived only while it is still 0, so an explicit setId or
    // an earlier timestamp keeps precedence.
    if (timestamp != null) {
      this.timestamp = timestamp;
      if (idNumber == 0) {
        setIdNumber(this.timestamp);
      }
    }
  }

  /**
   * Set note time stamp to now.
   */
  public void setTimestamp() {
    setTimestamp(new Date());
  }

  /**
   * Set date time.
   * @param timestamp date in FieldNote format
   */
  public void setTimestamp(String timestamp) {
    // Unlike the Date overload, this never derives an id number; it stores the parsed result as
    // is.
    this.timestamp = DateFormatter.getDate(timestamp);
  }

  /**
   * Set note creating author name.
   * @param name user name
   */
  public void setAuthor(String name) {
    author = name;
  }

  /**
   * Set last editor. This automatically set change in date to now
   * @param editor name of last editor
   */
  public void setUpdate(String editor) {
    // if the newNote flag is set, the update is ignored and the flag is reset
    if (newNote) {
      newNote = false;
    }
    else {
      this.editor = editor;
      updated = new Date();
    }
  }

  /**
   * Set note template name
   * @param name template name
   */
  public void setTemplateName(String name) {
    templateName = name;
  }

  /**
   * Set note project name
   * @param name project name
   */
  public void setProjectName(String name) {
    projectName = name;
  }

  /**
   * Set note group name
   * @param name group name
   */
  public void setGroupName(String name) {
    groupName = name;
  }

  /**
   * Add an arbitrary region to notes list of spatial coverage areas.
   * The method does nothing if the spatial parameter is null.
   * @param spatial spatial region
   */
  public void addSpatial(SpatialObject spatial) {
    if (spatial != null) {
      spatialCoverage.addElement(spatial);
    }
  }

  /**
   * Add a GPS observation element.
   * @param gps object
   */
  public void addGPS(GPSObservation gps) {
    if (gps != null) {
      gpsObs.addElement(gps);
    }
  }

  /**
   * Add an arbitrary temporal temporal object to notes list of temporal
   * coverage. The method does nothing if the temporal parameter is null.
   * @param temporal temporal region
   */
  public void addTemporal(TemporalObject temporal) {
    if (temporal != null) {
      temporalCoverage.addElement(temporal);
    }
  }

  /**
   * Adds a data item object.
   * @param item data item
   */
  public void addDataItem(DataItem item) {
    if (item != null) {
      dataItems.addElement(item);
    }
  }

  /**
   * Adds a named value type item to the note keyword list. Duplicate names
   * are allowed. Use setDataItem or removeDataItem for changing or removing
   * data items in the list.
   * @param name data item name
   * @param value data item value
   */
  public void addDataItem(String name, String value) {
    if ((name != null) && (value != null)) {
      dataItems.addElement(new DataItem(name, value));
    }
  }

  /**
   * Sets the value of the first item with the given name, or adds a new
   * item if none is present. Use addDataItem to allow duplicate values.
   * @param name data item name
   * @param value data item value
   */
  public void setDataItem(String name, String value) {
    DataItem item;

    if ((name != null) && (value != null)) {
      item = getDataItem(name);
      if (item != null) {
        item.setValue(value);
      }
      else {
        dataItems.addElement(new DataItem(name, value));
      }
    }
  }

  /**
   * Removes all items with the given name from the note keyword list.
   * @param name data item name
   */
  public void removeDataItem(String name) {
    DataItem dataItem;

    if (name != null) {
      int extent;

      extent = dataItems.size();
      // walk backwards so removals do not shift unvisited entries
      for (int i = extent - 1; i >= 0; i--) {
        dataItem = (DataItem)dataItems.elementAt(i);
        if (name.equals(dataItem.getName())) {
          dataItems.removeElementAt(i);
        }
      }
    }
  }

  /**
   * Set strinng value of data item. This replaces the value of the first
   * text item, or adds one if none is present.
   * @param value string value of body text or null
   */
  public void setText(String value) {
    DataItem item;

    if (value != null) {
      item = getDataItem("text");
      if (item == null) {
        addDataItem("text", value);
      }
      else {
        item.setValue(value);
      }
    }
  }

  /**
   * Add string to text value of data item.
   * @param value string value of body text or null
   */
  public void addText(String value) {
    DataItem item;

    if (value != null) {
      item = getDataItem("text");
      if (item == null) {
        addDataItem("text", value);
      }
      else {
        // Appends with a single space, e.g. "rock" then "wall" gives "rock wall". The existing
        // value must be a String.
        item.setValue(((String)item.getValue()) + " " + value);
      }
    }
  }


  // ----------------------------------------------------------
  // Object

  /**
   * Object comparison for FieldNotes is done by comparing ID values.
   * @param obj object to compare against
   * @return true if equal
   */
  public boolean equals(Object obj) {
    boolean result = false;
    FieldNote note;

    // Notes lacking a valid id are unequal to everything, including themselves.
    if ((obj != null) && (obj instanceof FieldNote)) {
      note = (FieldNote)obj;
      if (idIsValid() && note.idIsValid()) {
        if (getId().equals(note.getId())) {
          result = true;
        }
      }
    }
    return result;
  }

  /**
   * Object to string, conversion for debugging purposes.
   * @return formatted string
   */
  public String toString() {
    SpatialObject region;
    GPSObservation obs;
    DataItem item;
    StringBuffer buffer = new StringBuffer("");

    if ((idPrefix != null) && (idNumber != -1)) {
      buffer.append("identifier: " + getId() + ",\n");
    }
    else {
      buffer.append("identifier: null,\n");
    }
    if (templateName != null) {
      buffer.append("template: ");
      buffer.append(templateName);
      buffer.append(",\n");
    }
    if (projectName != null) {
      buffer.append("project: ");
      buffer.append(projectName);
      buffer.append(",\n");
    }
    if (groupName != null) {
      buffer.append("group: ");
      buffer.append(groupName);
      buffer.append(",\n");
    }
    buffer.append("timestamp: ");
    if (timestamp == null) {
      buffer.append("(null)");
    }
    else {
      buffer.append(getFormattedTimestamp());
    }
    buffer.append(",\n");
    if (editor != null) {
      buffer.append("updated: ");
      buffer.append(getFormattedUpdateTimestamp());
      buffer.append(", by: ");
      buffer.append(editor);
      buffer.append(",\n");
    }
    for (int i = 0; i < spatialCoverage.size(); i++) {
      region = (SpatialObject)spatialCoverage.elementAt(i);
      if (region != null) {
        buffer.append("spatial: ");
        buffer.append(region.toString());
        buffer.append(",\n");
      }
    }
    for (int i = 0; i < gpsObs.size(); i++) {
      obs = (GPSObservation)gpsObs.elementAt(i);
      if (obs != null) {
        buffer.append("gps: ");
        buffer.append(obs.toString());
        buffer.append(",\n");
      }
    }
    for (int i = 0; i < dataItems.size(); i++) {
      item = (DataItem)dataItems.elementAt(i);
      if (item != null) {
        buffer.append(item.toString());
        buffer.append(",\n");
      }
    }
    return buffer.toString();
  }


  // ----------------------------------------------------------
  // ConteXtML

  /**
   * Converts XML source to a field note object.
   *
   * @param element XML DOM node
   * @return true on success
   */
  public boolean fromXML(Element element) {
    boolean result = false;
    Node child;
    SpatialObject spatial;
    TemporalObject temporal;
    GPSObservation gps;
    String text;

    // Only an element named FieldNote is accepted. Anything else returns false and leaves this
    // note untouched.
    if ((element == null) || !(element.getTagName().equals("FieldNote"))) {
      return result;
    }
    result = true;

    // get attributes (assume can get attributes if element is present)
    String value;
    int number = 0;

    // DOM getAttribute returns an empty string for a missing attribute; the null checks also cover
    // a null return.
    value = element.getAttribute("idprefix");
    if (value == null) {
      value = "";
    }
    text = element.getAttribute("idnumber");
    if (text == null) {
      text = "";
    }
    if (text.length() > 0) {
      // A non-numeric idnumber or type attribute throws NumberFormatException out of this method,
      // leaving the note partly filled.
      number = Integer.parseInt(text);
    }
    setId(value, number);

    text = element.getAttribute("timestamp");
    if (text == null) {
      text = "";
    }
    if (text.length() > 0) {
      // The string overload is used, so a parsed timestamp never overwrites the id number read
      // just above.
      setTimestamp(text);
    }

    text = element.getAttribute("status");
    if (text == null) {
      text = "";
    }
    if (text.length() > 0) {
      setStatus(text);
    }

    text = element.getAttribute("type");
    if (text == null) {
      text = "";
    }
    if (text.length() > 0) {
      setType(Integer.parseInt(text));
    }

    text = element.getAttribute("template");
    if (text == null) {
      text = "";
    }
    if (text.length() > 0) {
      setTemplateName(text);
    }

    // get sub elements
    String nodeName;

    // Children may appear in any order. Unrecognized element names become data items.
    for (child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child.getNodeType() == Node.ELEMENT_NODE) {
        nodeName = child.getNodeName();
        if ("spatial".equals(nodeName)) {
          spatial = new SpatialObject();
          // A sub-object that fails its own parse is dropped without failing the note.
          if (spatial.fromXML((Element)child)) {
            addSpatial(spatial);
          }
        }
        else if ("temporal".equals(nodeName)) {
          temporal = new TemporalObject();
          if (temporal.fromXML((Element)child)) {
            addTemporal(temporal);
          }
        }
        else if ("gps".equals(nodeName)) {
          gps = new GPSObservation();
          if (gps.fromXML((Element)child)) {
            addGPS(gps);
          }
        }
        else if ("author".equals(nodeName)) {
          Node valueNode;

          valueNode = child.getFirstChild();
          // Only a text node as the first child is read; any other leading node leaves the value
          // unset.
          if ((valueNode != null) && (valueNode.getNodeType() == Node.TEXT_NODE)) {
            author = new String(valueNode.getNodeValue());
          }
        }
        else if ("project".equals(nodeName)) {
          Node valueNode;

          valueNode = child.getFirstChild();
          if ((valueNode != null) && (valueNode.getNodeType() == Node.TEXT_NODE)) {
            setProjectName(valueNode.getNodeValue());
          }
        }
        else if ("group".equals(nodeName)) {
          Node valueNode;

          valueNode = child.getFirstChild();
          if ((valueNode != null) && (valueNode.getNodeType() == Node.TEXT_NODE)) {
            setGroupName(valueNode.getNodeValue());
          }
        }
        else if ("updated".equals(nodeName)) {
          String editorName;

          editorName = ((Element)child).getAttribute("editor");
          text = ((Element)child).getAttribute("timestamp");
          // Both attributes must be non-empty, otherwise the whole update record is skipped.
          if ((editorName != null) && (text != null) && (editorName.length() > 0) && (text.length() > 0)) {
            editor = new String(editorName);
            updated = DateFormatter.getDate(text);
          }
        }
        else {
          Node valueNode;

          // One data item is added per text child, so text split by comments or other nodes yields
          // several items with the same name.
          for (valueNode = child.getFirstChild(); valueNode != null; valueNode = valueNode.getNextSibling()) {
            if (valueNode.getNodeType() == Node.TEXT_NODE) {
              addDataItem(new DataItem(nodeName, valueNode.getNodeValue()));
            }
          }
        }
      }
      else if (child.getNodeType() == Node.TEXT_NODE) {
        // Text directly inside FieldNote, including whitespace between elements, is collected into
        // the "text" item through addText.
        addText(child.getNodeValue());
      }
    }
    return result;
  }

  /**
   * Converts field note object to XML DOM Element
   * @param doc the parent XML document context
   * @return the XML Element representation of this field note
   */
  public Element toXML(Document doc) {
    Element element = doc.createElement("FieldNote");

    // add attributes
    element.setAttribute("idprefix", getIdPrefix());
    // An idnumber of 0 and an empty timestamp are written as is; fromXML treats both as absent.
    element.setAttribute("idnumber", String.valueOf(getIdNumber()));
    element.setAttribute("timestamp", getFormattedTimestamp());
    element.setAttribute("status", getStatusString());
    // Type is always written, even the default 0.
    element.setAttribute("type", String.valueOf(getType()));
    if (templateName != null) {
      element.setAttribute("template", getTemplateName());
    }

    // add sub elements
    if (author != null) {
      Node node = doc.createElement("author");
      Text value = doc.createTextNode(author);

      if ((node != null) && (value != null)) {
        node.appendChild(value);
        element.appendChild(node);
      }
    }

    if (editor != null) {
      Element el = doc.createElement("updated");

      el.setAttribute("editor", editor);
      el.setAttribute("timestamp", getFormattedUpdateTimestamp());
      element.appendChild(el);
    }

    if (projectName != null) {
      Node node = doc.createElement("project");
      Text value = doc.createTextNode(projectName);

      if ((node != null) && (value != null)) {
        node.appendChild(value);
        element.appendChild(node);
      }
    }

    if (groupName != null) {
      Node node = doc.createElement("group");
      Text value = doc.createTextNode(groupName);

      if ((node != null) && (value != null)) {
        node.appendChild(value);
        element.appendChild(node);
      }
    }

    Enumeration enum1;
    SpatialObject spatial;

    enum1 = getSpatialCoverage();
    while (enum1.hasMoreElements()) {
      spatial = (SpatialObject)enum1.nextElement();
      if (spatial != null) {
        element.appendChild(spatial.toXML(doc));
      }
    }

    TemporalObject temporal;

    enum1 = getTemporalCoverage();
    while (enum1.hasMoreElements()) {
      temporal = (TemporalObject)enum1.nextElement();
      if (temporal != null) {
        element.appendChild(temporal.toXML(doc));
      }
    }

    GPSObservation gps;

    enum1 = getGPSObservations();
    while (enum1.hasMoreElements()) {
      gps = (GPSObservation)enum1.nextElement();
      if (gps != null) {
        element.appendChild(gps.toXML(doc));
      }
    }

    DataItem dataItem;
    String name;
    String value;

    // Each data item becomes a child element named after the item, including "text". On reading
    // back, such elements go through the generic branch of fromXML, not addText.
    enum1 = getDataItems();
    while (enum1.hasMoreElements()) {
      dataItem = (DataItem)enum1.nextElement();
      if (dataItem != null) {
        name = dataItem.getName();
        // Only String values can be written here, otherwise ClassCastException. Item names become
        // element names, so they must be valid XML names.
        value = (String)dataItem.getValue();
        if ((name != null) && (value != null)) {
          Node node = doc.createElement(name);
          Text textNode = doc.createTextNode(value);

          if ((node != null) && (textNode != null)) {
            node.appendChild(textNode);
            element.appendChild(node);
          }
        }
      }
    }
    return element;
  }

}
