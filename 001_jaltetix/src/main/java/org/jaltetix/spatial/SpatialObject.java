package org.jaltetix.spatial;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.jaltetix.context.ConteXtML;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Contains the geometry and spatial reference system.
 * bBox() can be employed to derive the bounding box of the geometry.
 */
public class SpatialObject implements ConteXtML, Serializable
{
  /** The spatial reference system for the geometry */
  public SpatialReferenceSystem theSRS; // If a Point3D has no SRS there is no meaning associated with the Z coord.

  /** The geometry that this object holds */
  public Geometry theGeometry;

  /**
   * Constructor - used to create a SpatialObject object with everything the defaults.
   * SRS = default SpatialReferenceSystem.
   * Geometry = null.
   */
  public SpatialObject()
  {
    // A null name selects the default SRS from SRSFactory.
    this(null, null, null);
  }

  /**
   * Constructor - used to create a SpatialObject object with everything the defaults.
   * SRS = default SpatialReferenceSystem.
   * Geometry = theGeometry
   *
   * @param geometry to be included in the SpatialObject
   */
  public SpatialObject(Geometry geometry)
  {
    this(geometry, null, null);
  }

  /**
   * Constructor - used to create a SpatialObject object.
   * SRS = the SRS from the SRSFactory with the name of srs
   * Geometry = theGeometry
   *
   * @param geometry to be included in the SpatialObject
   * @param srs the SRS to be used with this object
   */
  public SpatialObject(Geometry geometry, SpatialReferenceSystem srs)
  {
    // srs must not be null. Only its name is used, and the object kept is whatever SRSFactory
    // returns for that name.
    this(geometry, srs.getName(), null);
  }

  /**
   * Constructor - used to create a SpatialObject object from a geometry and a SpatialReferenceSystem Name.
   * SRS = determined from <theSrsName>
   * Geometry = theGeometry
   *
   * @param geometry to be included in the SpatialObject
   * @param srsName a String representation of the name used to obtain he SRS from the SRSFactory
   */
  public SpatialObject(Geometry geometry, String srsName)
  {
    this(geometry, srsName, null);
  }

  /**
   * Constructor - used to create a SpatialObject object.
   * SRS = determined from <theSrsName>, and the <zone> if applicable.
   * Geometry = theGeometry
   *
   * @param theGeometry to be included in the SpatialObject
   * @param srsName a String representation of the name used to obtain he SRS from the SRSFactory
   * @param zone a String representation of the zone used if the SRS is a ProjectedReferenceSystem
   */
  public SpatialObject(Geometry theGeometry, String srsName, String zone)
  {
    // Only a null name skips the zone. An empty name also resolves to WGS 84 in getSRS. theSRS can
    // be null if the factory has no store.
    if (srsName == null)
      theSRS = SRSFactory.getSRS();
    else
    {
      theSRS = SRSFactory.getSRS(srsName);
      // setZone ignores the zone unless the SRS is projected.
      setZone(zone); // does this cater for default ?
    }
    this.theGeometry = theGeometry;
  }

  /**
   * Copy constructor - used to create a SpatialObject object from another SpatialObject object.
   *
   * @param object the SpatialObject object from which to clone the values
   */
  public SpatialObject(SpatialObject object)
  {
    // The SRS is shared and the geometry is copied. A null geometry stays null.
    theSRS = object.theSRS; // igore immutable
    theGeometry = (object.theGeometry != null) ? object.theGeometry.copy() : null;
  }

  /**
   * Derives the bounding box of the geometry.
   *
   * @return the bounding box of the geometry
   */
  public Box bBox()
  {
    Box box = null;
    if (theGeometry != null)
      box = theGeometry.bBox();
    return box;
  }

  /**
   * Derives than centre of the bounding box
   *
   * @return the Point at the centre of the bounding box
   */
  public Point getCentre()
  {
    // With no geometry, bBox is null and this throws NullPointerException.
    return bBox().getCentre();
  }

  /**
   * Accessor for the Geometry element of this object
   *
   * @return the Geometry
   */
  public Geometry getGeometry()
  {
    return theGeometry;
  }

  /**
   * Accessor for the SpatialReferenceSystem element of this object
   *
   * @return theSRS the spatial reference system
   */
  public SpatialReferenceSystem getSRS()
  {
    // Falls back to the default lazily. The result is still null if the factory has no store.
    if (theSRS == null) // paranoia
      theSRS = SRSFactory.getSRS();
    return theSRS;
  }

  /**
   * Accessor for the name of the SpatialReferenceSystem
   *
   * @return the name of the SRS
   */
  public String getSRSName()
  {
    return getSRS().getName();
  }

  /**
   * Accessor for the zone of the SpatialReferenceSystem (if applicable)
   *
   * @return the zone of the SRS
   */
  public String getZone()
  {
    String zone = "";
    if (theSRS instanceof ProjectedReferenceSystem)
      zone = ((ProjectedReferenceSystem)theSRS).getCurrentZone();
    return zone;
  }

  /**
   * Accessor for the Datim  of the SpatialReferenceSystem
   *
   * @return the Datum of the SRS
   */
  public Datum getDatum()
  {
    // Reads theSRS directly, so getSRS's default fallback is not applied.
    return theSRS.getDatum();
  }

  /**
   * Checks to see if the bounding boxes overlap given the two SpatialObjects
   * are in the same SRS.
   *
   * @param other, the other SpatialOBject to check against
   * @return true if the bounding boxes overlap
   */
  public boolean overlap(SpatialObject other)
  {
    boolean retVal = false;
    // Objects match only when their SRS names are equal. No transformation is done, so objects in
    // different systems never overlap here.
    String name = getSRSName();
    String otherName = other.getSRSName();
    if (name != null && otherName != null && name.equals(otherName))
    {
      Geometry otherGeometry = other.getGeometry();
      if (theGeometry != null && otherGeometry != null)
        retVal = theGeometry.overlap(otherGeometry);
    }
    return retVal;
  }
  /**
   * Mutator for the geometry
   *
   * @param theGeometry the new value of the Geometry of this object
   */
  public void setGeometry(Geometry theGeometry)
  {
    this.theGeometry = theGeometry;
  }

  /**
   * Mutator for the SpatialReferenceSystem
   *
   * @param theSRS the spatial reference system to use
   */
  public void setSRS(SpatialReferenceSystem theSRS)
  {
    // Null is ignored and the previous SRS kept.
    if (theSRS != null) // paranoia
      this.theSRS = theSRS;
  }

  /**
   * Mutator for the SpatialReferenceSystem.
   * It will only be used by ProjectedReferenceSystem and should
   * be ignored otherwise.
   *
   * @param zone the zone of the SRS
   */
  public void setZone(String zone)
  {
    if (theSRS instanceof ProjectedReferenceSystem)
      ((ProjectedReferenceSystem)theSRS).setCurrentZone(zone);
  }

  /**
   * Inherited to implement the <<Object interface.>>
   * called toString() to aid in debugging output etc.
   *
   * @return the spatial data formatted as text.
   */
  public String toString()
  {
    StringBuffer text = new StringBuffer();
    // Uses theSRS directly, not getSRS.
    text.append(theSRS.getName());
    String zone = getZone();
    if (zone.length() > 0)
    {
      text.append(" ");
      text.append(zone);
    }
    if (theGeometry != null)
    {
      text.append(" ");
      text.append(theGeometry.toString());
    }
    return text.toString();
  }

  /**
   * Inherited to implement the <<ConteXtML interface.>>
   * e.g.
   * <br>
   * &nbsp;&nbsp;&nbsp;&nbsp;&lt;spatial srs="WGS 84" zone="30"&gt; (zone optional)<br>
   * &nbsp;&nbsp;&nbsp;&nbsp;&lt;box minX="191156.0000" minY="2131561.0000" maxX="50151551.0000" maxY="6897165.5100"/&gt;<br>
   * &nbsp;&nbsp;&lt;/spatial&gt;
   *
   * @param document the XML Document that will contain the XML version of this object.
   * @return this object as an XML Element
   */
  public Element toXML(Document document)
  {
    Element element = document.createElement("spatial");
    String name = getSRSName();
    if (name != null && name.length() > 0) // SRS 
      element.setAttribute("srs", name);
    String zone = getZone();
    // An empty zone is left out, which is the case for single-zone and non-projected systems.
    if (zone != null && zone.length() > 0) // Zone {grids}
      element.setAttribute("zone", zone);
    if (theGeometry != null) // add child data
      element.appendChild(theGeometry.toXML(document));
    return element;
  }

  /**
   * Inherited to implement the <<ConteXtML interface.>>
   * Sets this object from the XML representation in the specified Element.
   *
   * @param element the XML Element of this object.
   * @return true if the XML version was decoded successfully
   */
  public boolean fromXML(Element element)
  {
    boolean retVal = false;
    if (element != null && element.getTagName().equals("spatial"))
    {
      String name = element.getAttribute("srs");
      String zone = element.getAttribute("zone");
      // DOM returns "" for a missing srs attribute, which getSRS(String) maps to WGS 84.
      if (name == null)
        theSRS = SRSFactory.getSRS();
      else
      {
        theSRS = SRSFactory.getSRS(name);
        setZone(zone); // does this cater for default ?
      }
      // The first element child is the geometry; whitespace text before it is passed over.
      Node child = element.getFirstChild(); // should be geometry
      while (child != null && child.getNodeType() != Node.ELEMENT_NODE)
        child = child.getNextSibling();
      if (child != null && child.getNodeType() == Node.ELEMENT_NODE)
      {
        Geometry geometry = GeometryFactory.getGeometry((Element)child);
        // If decoding fails, the existing geometry is kept, and the method still returns true.
        if (geometry != null)
          setGeometry(geometry);
      }
      retVal = true;
    }
    return retVal;
  }

  /**
   * The SRS is written by name only and looked up again on read, so the SRS object itself is never
   * serialised. The zone is not written and is not restored.
   */
  private void writeObject(ObjectOutputStream stream) throws IOException
  {
    // getSRS applies the default if theSRS is null.
    stream.writeObject(getSRS().getName());
    stream.writeObject(theGeometry);
  }

  private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException
  {
    // Reads must follow the write order: name first, then geometry.
    String name = (String)stream.readObject();
    if (name == null || name.length() == 0) // SRS 
      theSRS = SRSFactory.getSRS();
    else
      theSRS = SRSFactory.getSRS(name);
    theGeometry = (Geometry)stream.readObject();
  }
}
