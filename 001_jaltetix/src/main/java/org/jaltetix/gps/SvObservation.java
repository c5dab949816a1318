package org.jaltetix.gps;

import java.io.Serializable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This holds observed data from a single GPS satellite.
 */
public class SvObservation implements Serializable, Cloneable {

  /**
   * PRN is the key GPSObservation uses to look up or replace a satellite. GPSObservation.fromXML
   * uses PRN -1 as a placeholder until the prn attribute is read.
   */
  protected int prn;
  protected int signalStrength;
  protected int elevation;
  protected int azimuth;
  protected boolean usedInFix;

  /**
   * Create a default SV Observation
   */
  public SvObservation() {
    // The default PRN is 0.
    this(0);
  }

  /**
   * Create a SV Observation with the given parameters
   * @param prnNumber Identifies which GPS Satellite
   * this observation is for.
   */
  public SvObservation(int prnNumber) {
    prn = prnNumber;
    signalStrength = 0;
    elevation = 0;
    azimuth = 0;
    usedInFix = false;
  }

  /**
   * Create a SV Observation which is a deep copy
   * of the given SV Observation
   * @param din Is the SV Observation to clone.
   */
  public SvObservation(SvObservation din) {
    prn = din.prn;
    signalStrength = din.signalStrength;
    elevation = din.elevation;
    azimuth = din.azimuth;
    usedInFix = din.usedInFix;
  }

  /** 
   * Clone this SV Observation
   * @return A clone of this SV Observation
   */
  public SvObservation copy() {
    // The class implements Cloneable, so Object.clone does not throw here. It copies fields
    // directly, which for these primitive fields yields an independent copy. Null would be
    // returned only if the exception occurred.
    SvObservation sv = null;
    try {
      sv = (SvObservation)clone();
    } catch (CloneNotSupportedException e) { }
    return sv;
  }

  /**
   * Set the PRN which identifies the GPS Satellite
   * that this observation is for.
   * @param prnNumber The PRN.
   */
  public void setPRN(int prnNumber) {
    prn = prnNumber;
  }

  /**
   * Set Signal Strength of GPS satellite.
   * @param ss The Signal strength
   */
  public void setSignalStrength(int ss) {
    signalStrength = ss;
  }

  /**
   * Set Elevation of GPS satellite in degrees above
   * horizon:  [0,90]. 0=horizon
   * @param deg The elevation
   */
  public void setElevation(int deg) {
    // The documented range [0,90] is not checked, so any int is stored.
    elevation = deg;
  }

  /**
   * Set Azimuth of GPS satellite in degrees: [0,360]
   * @param deg The azimuth
   */
  public void setAzimuth(int deg) {
    // The documented range [0,360] is not checked, so any int is stored.
    azimuth = deg;
  }

  /**
   * Set True if this SV Observation was used to calculate GPS 
   * Fix in GPSFix
   * @param bValue Indicate if this SV was in use in calculating GPS fix location
   */
  public void setUsed(boolean bValue) {
    usedInFix = bValue;
  }

  /** Get the PRN which identifies the GPS Satellite
   * that this observation is for.
   * @return The PRN which identifies the SV
   */
  public int getPRN() {
    return prn;
  }

  /** Get Signal Strength of GPS satellite.
   * @return The signal strength of the SV
   */
  public int getSignalStrength() {
    return signalStrength;
  }

  /** Get elevation of GPS satellite in degree angle above
   * horizon:  [0 - 90]
   * @return The elevation in degrees of the SV
   */
  public int getElevation() {
    return elevation;
  }

  /** Get azimuth of GPS satellite in degrees: [0 - 360]
   * @return The azimuth in degrees of the SV
   */
  public int getAzimuth() {
    return azimuth;
  }

  /** True if this SV was used to calculate GPS Fix in GPSFix
   * @return Flag to indicate if this SV was in use in calculating GPS fix location
   */
  public boolean isUsed() {
    return usedInFix;
  }

  /**
   * Create a String that represents this SV Observation
   * @return The String representation of this SV Observation
   */ 
  public String toString() {
    StringBuffer result = new StringBuffer(48);
    result.append("prn: ");
    result.append(String.valueOf(prn));
    result.append(", ");

    result.append("ss: ");
    result.append(String.valueOf(signalStrength));
    result.append(", ");

    result.append("el: ");
    result.append(String.valueOf(elevation));
    result.append(", ");

    result.append("az: ");
    result.append(String.valueOf(azimuth));
    result.append(", ");

    result.append(String.valueOf(usedInFix));

    return result.toString();
  }

  /**
   * Take XML representation of a SvObservation and populate
   * the data members of this class.
   * @param root The root XML element that will be used
   * to populate this instance
   */
  public boolean fromXML(Element root) {

    boolean result = false;

    // Returns false only for a null root or a tag other than "sv". Absent or unparsable attributes
    // leave the current values in place.
    if ( (root != null) && (root.getTagName().equals("sv")) ) {
      result = true;

      String val = root.getAttribute("prn");
      if (val == null) val = "";
      if (val.length() > 0) {
        try {
          setPRN( Integer.parseInt(val) );  
        } catch (Exception e) {
          // TODO log parsing error.
        }
      }

      val = root.getAttribute("ss");
      if (val == null) val = "";
      if (val.length() > 0) {
        try {
          setSignalStrength( Integer.parseInt(val) );  
        } catch (Exception e) {
          // TODO log parsing error.
        }
      }

      val = root.getAttribute("el");
      if (val == null) val = "";
      if (val.length() > 0) {
        try {
          setElevation( Integer.parseInt(val) );  
        } catch (Exception e) {
          // TODO log parsing error.
        }
      }

      val = root.getAttribute("az");
      if (val == null) val = "";
      if (val.length() > 0) {
        try {
          setAzimuth( Integer.parseInt(val) );  
        } catch (Exception e) {
          // TODO log parsing error.
        }
      }

      val = root.getAttribute("used");
      if (val == null) val = "";
      if (val.length() > 0) {
        try {
          // new Boolean(String) gives true only for "true" in any letter case. Any other text,
          // such as "yes" or "1", sets false instead of failing.
          setUsed( new Boolean(val).booleanValue() );  
        } catch (Exception e) {
          // TODO log parsing error.
        }
      }

    } else {
      // TODO log error.
    }

    return result;

  }

  /**
   * Create an XML representation of this SvObservation.
   * @param xmlDocument This is the XML DOM document that will
   * be used to create the XML representation.
   * @return This returns the XML element of the representation
   */
  public Element toXML(Document xmlDocument) {

    // All five attributes are always written, with "used" as "true" or "false", so fromXML reads
    // back the same values.
    Element svElement = xmlDocument.createElement("sv");
    svElement.setAttribute("prn", String.valueOf(prn));
    svElement.setAttribute("ss", String.valueOf(signalStrength));
    svElement.setAttribute("el", String.valueOf(elevation));
    svElement.setAttribute("az", String.valueOf(azimuth));
    svElement.setAttribute("used", String.valueOf(usedInFix));
    return svElement;

  }

}
