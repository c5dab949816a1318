package org.jaltetix.gps;

import java.io.Serializable;
import java.util.Date;

import org.jaltetix.context.ConteXtML;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * This class contains a GPS observation from a GPS receiver.
 * It contains a list of SvObservations describing the raw GPS.
 * measurement data received from a set of GPS satellites.  The
 * GPS observation also describes general information about the 
 * state of the GPS receiver.
 */
public class GPSObservation implements Cloneable, Serializable, ConteXtML {
  /**
   * The maximum number of GPS satellites that may
   * be visible at one time.
   */
  public static final int MAX_VIS_SVS = 12;

  /**
   * The maximum number of GPS satellites that are in the
   * GPS constellation.
   */
  public static final int MAX_SVS = 32;

  protected String source;
  protected String obsMode;
  protected boolean diffMode;
  protected int diffAge;
  protected String diffStatus;
  /**
   * The DOP values and the clock offset and drift use NaN to mean "not reported", and toString and
   * toXML skip NaN fields. epe and diffAge have no such marker and start at 0.
   */
  protected float pdop;
  protected float hdop;
  protected float vdop;
  protected float tdop;
  protected float epe;
  protected GPSTime obsTime;
  protected double clockOffset;
  protected double clockDrift;
  /**
   * These counts are caches. svObs is always allocated, so getNumberOfSVs and getVisibleSVs
   * recount from the slots and overwrite them. A value given to a setter or read from XML
   * therefore lasts only until the next get.
   */
  protected int nSVs;
  protected int nVisSVs;
  /**
   * Fixed array of MAX_VIS_SVS slots, where a null slot is empty. addSV keeps at most one entry
   * per PRN and fills the first free slot, so slot order is insertion order unless an entry is
   * replaced.
   */
  protected SvObservation[] svObs;

  /**
   * Create a GPSObservation with default values.
   */
  public GPSObservation() {
    // The source starts as an empty string, which toString and toXML omit.
    this("");
  }

  /**
   * Create a GPSObservation.
   * @param name The name of the source of the GPS observation
   * (for example: GPS receiver model number)
   */
  public GPSObservation(String name) {

    source = name;
    obsMode = "";
    diffMode = false;

    pdop = Float.NaN;
    hdop = Float.NaN;
    vdop = Float.NaN;
    tdop = Float.NaN;

    // A null time means the time is unknown. setObsTime(double) creates one on demand.
    obsTime = null;

    clockOffset = Double.NaN;
    clockDrift = Double.NaN;

    svObs = new SvObservation[MAX_VIS_SVS];

  }

  /**
   * Do a deep copy of the GPSObservation
   * @param gpsObs The GPSObservation to clone
   */
  public GPSObservation(GPSObservation gpsObs) {

    // Deep copy: the strings are re-created, the time is copied, and each satellite is copied with
    // copy(). Changing either observation afterwards does not affect the other.
    source = new String(gpsObs.source);
    obsMode = new String(gpsObs.obsMode);
    diffMode = gpsObs.diffMode;
    diffAge = gpsObs.diffAge;
    diffStatus = (gpsObs.diffStatus != null) ? new String(gpsObs.diffStatus) : null;
    pdop = gpsObs.pdop;
    hdop = gpsObs.hdop;
    vdop = gpsObs.vdop;
    tdop = gpsObs.tdop;
    epe = gpsObs.epe;

    obsTime = (gpsObs.obsTime != null) ? new GPSTime(gpsObs.obsTime) : null;

    clockOffset = gpsObs.clockOffset;
    clockDrift = gpsObs.clockDrift;

    nSVs = gpsObs.nSVs;
    nVisSVs = gpsObs.nVisSVs;

    svObs = new SvObservation[MAX_VIS_SVS];
    SvObservation svo;
    // Slots are copied position by position, so getSvObs(i) on the copy returns the copy of the
    // source's slot i. Empty slots stay null.
    for (int i=0;i<MAX_VIS_SVS;i++) {
      svo = gpsObs.svObs[i];
      if (svo != null) {
        svObs[i] = svo.copy();
      }
    }

  }

  /**
   * Set the name of the source of this observation.
   * For example this could be the model number of 
   * a GPS receiver.
   * @param name The source name
   */
  public void setSource(String name) {
    source = new String(name);
  }

  /**
   * Set the time of the observation.  The time is
   * stored as a number of weeks, and a number
   * of seconds into the week.
   */
  public void setObsTime(GPSTime time) {
    // Stores a copy, so later changes to the caller's GPSTime do not alter this observation.
    obsTime = new GPSTime(time);
  }

  /**
   * Set the observation mode string returned by
   * the GPS receiver.
   * @param mode The observation mode (e.g. 2D or 3D)
   */
  public void setObsMode(String mode) {
    obsMode = mode;
  }

  /**
   * Set the output differential mode boolean returned by
   * the GPS receiver.
   * @param diffmode Use of the Differential GPS
   */
  public void setDiffMode(boolean diffmode) {
    diffMode = diffmode;
  }

  /**
   * Set the number of seconds since the last 
   * differential GPS (DGPS) corrections were used
   * in calculation of this observation.
   * @param diffage Number of seconds the correction information is old.
   */
  public void setDiffAge(int diffage) {
    diffAge = diffage;
  }

  /**
   * Set the differential status string returned by
   * the GPS receiver.
   * @param diffstatus Status of differential GPS
   */
  public void setDiffStatus(String diffstatus) {
    diffStatus = new String(diffstatus);
  }

  /**
   * Set the position dilution of precision (PDOP).  PDOP is
   * an estimate of the error in the GPS location fix based
   * on the geometry of the GPS satellites 
   * above the GPS receiver's horizon.
   * The less this value, the more accurate the GPS is tracking 
   * the satellites.
   * @param pdop_value The PDOP value
   */
  public void setPDOP(float pdop_value) {
    pdop = pdop_value;
  }

  /**
   * Set the horizontal dilution of precision (HDOP).  HDOP is
   * an estimate of the horizontal error in the GPS location fix based
   * on the geometry of the GPS satellites 
   * above the GPS receiver's horizon.
   * The less this value, the more accurate the GPS is tracking 
   * the satellites.
   * @param hdop_value The HDOP value
   */
  public void setHDOP(float hdop_value) {
    hdop = hdop_value;
  }

  /**
   * Set the vertical dilution of precision (VDOP).  VDOP is
   * an estimate of the vertical error in the GPS location fix based
   * on the geometry of the GPS satellites 
   * above the GPS receiver's horizon.
   * The less this value, the more accurate the GPS is tracking 
   * the satellites.
   * @param vdop_value The VDOP value
   */
  public void setVDOP(float vdop_value) {
    vdop = vdop_value;
  }

  /**
   * Set the time dilution of precision (TDOP).  TDOP is
   * an estimate of the timing error in the GPS fix based
   * on the geometry of the GPS satellites 
   * above the GPS receiver's horizon.
   * The less this value, the more accurate the GPS is tracking 
   * the satellites.
   * @param tdop_value The TDOP value
   */
  public void setTDOP(float tdop_value) {
    tdop = tdop_value;
  }

  /**
   * Set the estimated position error in meters.
   * @param epe_value The EPE value
   */
  public void setEPE(float epe_value) {
    epe = epe_value;
  }

  /**
   * Set the Offset of the GPS receiver's internal clock
   * @param offset The current offset of the receiver's clock
   */
  public void setClockOffset(double offset) {
    clockOffset = offset;
  }

  /**
   * Set the drift of the GPS receiver's internal clock
   * @param drift The current drift of the receiver's clock
   */
  public void setClockDrift(double drift) {
    clockDrift = drift;
  }

  /**
   * Set the number of GPS satellites being used
   * to calculate the GPS measurement of location.
   * This is typically a subset of the number of visible
   * satellites.
   * @param nsvs Number of satellites being used.
   */
  public void setNumberOfSVs(int nsvs) {
    nSVs = nsvs;
  }

  /**
   * Set the number of GPS satellites visible to the receiver
   * @param nsvs Number of visible satellites.
   */
  public void setVisibleSVs(int nsvs) {
    nVisSVs = nsvs;
  }

  /**
   * Get the name of the source of this observation.
   * For example this could be the model number of 
   * a GPS receiver.
   * @returns The source name
   */
  public String getSource() {
    return source;
  }

  /**
   * Get the time of the observation.  The time is
   * a number of weeks, and a number
   * of seconds into the week.
   * The time is typically in the UTC time system, but
   * may not be depending upon the GPS receiver.
   * @returns The time of this measurement, or
   * null if time is not known for the measurement
   */
  public GPSTime getObsTime() {
    return obsTime;
  }

  /**
   * Get the observation mode string returned by
   * the GPS receiver.
   * @returns The observation mode
   */
  public String getObsMode() {
    return obsMode;
  }

  /**
   * Get differential mode boolean returned by
   * the GPS receiver, true if differential GPS (DGPS)
   * is being used in the location calculation GPS fix.
   * @returns Use of the Differential GPS
   */
  public boolean getDiffMode() {
    return diffMode;
  }

  /**
   * Get the time in which the corrections that were
   * supplied by DGPS are old.
   * @returns The differential correction age in seconds.
   */
  public int getDiffAge() {
    return diffAge;
  }

  /**
   * Get the differential status string returned by
   * the GPS receiver.
   * @returns The status of the differential GPS
   */
  public String getDiffStatus() {
    return diffStatus;
  }

  /**
   * Get the position dilution of precision.
   * This is a unitless value that indicates how
   * accurately the GPS receiver is tracking the GPS
   * satellites with the receiver at the center
   * and the satellites positioned according to 
   * the locations of the satellites visible to
   * the receiver at the time of measurement.
   * The less this value, the more accurate the GPS is tracking 
   * the satellites.
   * @returns The PDOP value
   */
  public float getPDOP() {
    return pdop;
  }

  /**
   * Get the horizontal dilution of precision (HDOP).
   * This is a unitless value that indicates how
   * accurately the GPS receiver is tracking the GPS
   * satellites with the receiver at the center
   * and the satellites positioned according to 
   * the locations of the satellites visible to
   * the receiver at the time of measurement.
   * The less this value, the more accurate the GPS is tracking 
   * the satellites.
   * @returns The HDOP value
   */
  public float getHDOP() {
    return hdop;
  }

  /**
   * Get the vertical dilution of precision (VDOP).
   * This is a unitless value that indicates how
   * accurately the GPS receiver is tracking the GPS
   * satellites with the receiver at the center
   * and the satellites positioned according to 
   * the locations of the satellites visible to
   * the receiver at the time of measurement.
   * The less this value, the more accurate the GPS is tracking 
   * the satellites.
   * @returns The VDOP value
   */
  public float getVDOP() {
    return vdop;
  }

  /**
   * Get the time dilution of precision (TDOP).
   * This is a unitless value that indicates how
   * accurately the GPS receiver is tracking the GPS
   * satellites with the receiver at the center
   * and the satellites positioned according to 
   * the locations of the satellites visible to
   * the receiver at the time of measurement.
   * The less this value, the more accurate the GPS is tracking 
   * the satellites.
   * @returns The TDOP value
   */
  public float getTDOP() {
    return tdop;
  }

  /**
   * Get the estimated position error in meters.
   * @returns The EPE value
   */
  public float getEPE() {
    return epe;
  }

  /**
   * Get the Offset of the GPS receiver's internal clock
   * @returns The current offset of the receiver's clock
   */
  public double getClockOffset() {
    return clockOffset;
  }

  /**
   * Get the drift of the GPS receiver's internal clock
   * @returns The current drift of the receiver's clock
   */
  public double getClockDrift() {
    return clockDrift;
  }

  /**
   * Set the time of the observation.  The time is
   * a number of seconds into the week.
   * The time is typically in the UTC time system, but
   * may not be depending upon the GPS receiver.
   * @param seconds Seconds into week
   */
  public void setObsTime(double seconds) {
    // With no time set yet, the week comes from the current system clock and only the seconds come
    // from the argument. An existing time keeps its week.
    if (obsTime == null) {
      obsTime = new GPSTime(new Date());
    }
    obsTime.setTime(seconds);
  }

  /**
   * Get the number of GPS satellites that are being 
   * used to obtain this GPS fix.
   * @returns The number of satellites being used.
   */
  public int getNumberOfSVs() {
    // Counts only the slots marked as used in the fix, and stores the result in nSVs.
    if (svObs != null) {
      nSVs = 0;
      for (int i=0;i<MAX_VIS_SVS;i++) {
        if (svObs[i] != null) {
          if (svObs[i].isUsed()) {
            nSVs++;
          }
        }
      }
    }
    return nSVs;
  }

  /**
   * Get the number of GPS satellites that are visible
   * to this GPS observation.
   * @returns The number of GPS satellites visible in this observation.
   */
  public int getVisibleSVs() {
    // Counts every non-null slot, used in the fix or not.
    if (svObs != null) {
      nVisSVs = 0;
      for (int i=0;i<MAX_VIS_SVS;i++) {
        if (svObs[i] != null) {
          nVisSVs++;
        }
      }
    }
    return nVisSVs;
  }

  /**
   * Obtain the satellite observation data for the satellite
   * who's PRN number matches the given PRN number.
   * @returns The SvObservation for this observation.  Returns
   * null if PRN number is not in this observation.
   */
  public SvObservation getSV(int prnNumber) {
    // The loop does not stop at a match. addSV keeps PRNs unique, so normally at most one slot
    // matches; if several did, the last one would be returned.
    SvObservation sv = null;
    if (svObs != null) {
      for (int i=0;i<MAX_VIS_SVS;i++) {
        if ((svObs[i] != null) && (svObs[i].getPRN()==prnNumber)) {
          sv = svObs[i];
        }
      }
    }
    return sv;
  }

  /**
   * Obtain the satellite observation data for the index
   * into this observation.
   * @returns The SvObservation for this observation at the index
   */
  public SvObservation getSvObs(int index) {
    // index must be 0 to MAX_VIS_SVS - 1, or the array access throws
    // ArrayIndexOutOfBoundsException. An empty slot gives null.
    SvObservation sv = null;
    if (svObs != null) {
      sv = svObs[index];
    }
    return sv;
  }

  /**
   * Remove all SVs from this observation.
   */
  public void clearSvs() {
    // A fresh array is installed. SvObservation objects handed out earlier stay usable but are no
    // longer part of this observation.
    svObs = new SvObservation[MAX_VIS_SVS];
  }

  /**
   * Add satellite observation data for the satellite
   * who's PRN number matches the given PRN number.
   * Note this data is empty other than the PRN number, and
   * must be updated to have any real data.
   * TODO There is currently no pointer to where this 
   * SV Observation is in the observation sentence.
   * Should just where the SV is relative to the beginning
   * of the observation data be noted (first, second, third)?
   */
  public SvObservation addSV(int prnNumber) {
    // The returned object is the stored one, so setting its fields updates this observation. The
    // exception is when all slots already hold other PRNs, in which case it was not stored.
    SvObservation sv = new SvObservation(prnNumber);
    addSV(sv);
    return sv;
  }

  /**
   * Add satellite observation data.
   * TODO There is currently no pointer to where this 
   * SV Observation is in the observation sentence.
   * Should just where the SV is relative to the beginning
   * of the observation data be noted (first, second, third)?
   */
  public SvObservation addSV(SvObservation sv) {
    // A null argument is ignored and null is returned. If an entry has the same PRN, it is
    // replaced in its slot; otherwise the first empty slot is used. When all 12 slots hold other
    // PRNs the argument is dropped yet still returned, so the return value does not show whether
    // it was stored.
    if (sv != null) {
      boolean found = false;
      for (int i=0;i<MAX_VIS_SVS;i++) {
        if ((svObs[i] != null) && (svObs[i].getPRN() == sv.getPRN())) {
          found = true;
          svObs[i] = sv;
          break;
        }
      }
      if (!found) {
        for (int i=0;i<MAX_VIS_SVS;i++) {
          if (svObs[i] == null) {
            svObs[i] = sv;
            return sv;
          }
        }
      }
    }
    return sv;
  }

  /**
   * Determine if this observation is a observation that
   * contains data, it should not be empty observation.
   * TODO Not sure if this should be implemented as
   * such: determining if data is GOOD, it specifies
   * a valid GPS fix from a GPS receiver.
   */
  public boolean rawDataIsValid() {
    // True as soon as any slot holds a satellite. DOP, time and mode are not examined, and the
    // satellite need not be used in the fix.
    boolean result = false;

    if (svObs != null) {
      for (int i=0;i<MAX_VIS_SVS;i++) {
        if (svObs[i] != null) {
          result = true;
        }
      }
    } 

    return result;

  }

  /**
   * Obtain a String representation of this observation.
   * @returns The String rep of this observation.
   */
  public String toString() {

    SvObservation svo;
    // Output is a summary line, then a line with week, seconds and clock offset, then one line per
    // satellite. Empty, zero and NaN fields are omitted.
    StringBuffer sb = new StringBuffer(512);

    if ((source != null) && (source.length() > 0)) {
      sb.append(source);
      sb.append(", ");
    }

    if ((obsMode != null) && (obsMode.length() > 0)) {
      sb.append(obsMode);
      sb.append(", ");
    }

    if (diffMode) {
      sb.append("diff, ");
    }

    // These calls also refresh the cached nSVs and nVisSVs.
    int nsvs = getNumberOfSVs();
    if (nsvs > 0) {
      sb.append(String.valueOf(nsvs));
      sb.append("svs, ");
    }

    nsvs = getVisibleSVs();
    if (nsvs > 0) {
      sb.append(String.valueOf(nsvs));
      sb.append("visible, ");
    }


    if (!Float.isNaN(pdop)) {
      sb.append("P:");
      // The int cast truncates toward zero to two decimals rather than rounding, so 2.349 prints
      // as 2.34 and -1.239 as -1.23. The other DOP values, the seconds and the clock offset are
      // handled the same way.
      sb.append(String.valueOf(((int)(pdop * 100f)) / 100f));
      sb.append(", ");
    }
    
    if (!Float.isNaN(hdop)) {
      sb.append("H:");
      sb.append(String.valueOf(((int)(hdop * 100f)) / 100f));
      sb.append(", ");
    }

    if (!Float.isNaN(vdop)) {
      sb.append("V:");
      sb.append(String.valueOf(((int)(vdop * 100f)) / 100f));
      sb.append(", ");
    }

    if (!Float.isNaN(tdop)) {
      sb.append("T:");
      sb.append(String.valueOf(((int)(tdop * 100f)) / 100f));
      sb.append(", ");
    }
    sb.append('\n');

    if (obsTime != null) {
      int wk = obsTime.getWeek();
      // A negative week is treated as unset and skipped.
      if (wk >= 0) {
        sb.append("wk: ");
        sb.append(String.valueOf(wk));
        sb.append(", ");
      }

      double t = obsTime.getSeconds();
      if (!Double.isNaN(t)) {
        sb.append("t: ");
        sb.append(String.valueOf(((int)(t * 100.0)) / 100.0));
        sb.append(", ");
      }
    }

    if (!Double.isNaN(clockOffset)) {
      sb.append("clk: ");
      sb.append(String.valueOf(((int)(clockOffset * 100.0)) / 100.0));
      sb.append(", ");
    }

    if (svObs != null) {
      sb.append('\n');
      int count=0;
      // Satellites follow slot order, and count puts a newline only between entries.
      for (int i=0;i<MAX_VIS_SVS;i++) {
        svo = getSvObs(i);
        if (svo != null) {
          if (count>0)
            sb.append('\n');
          sb.append(svo.toString());
	  count++;
        }
      }
    }
  
    return sb.toString();

  }

  /**
   * Take XML representation of a GPSObservation and populate
   * the data members of this class.
   * @param root The root XML element that will be used
   * to populate this instance
   */
  public boolean fromXML(Element root) {

    boolean result = false;

    // Returns false only for a null root or a tag other than "gps". Otherwise it returns true,
    // even when attributes fail to parse. Values are merged into the current state: an absent or
    // unparsable attribute leaves its field as it was.
    if ( (root != null) && (root.getTagName().equals("gps")) ) {
      result = true;

      String val = root.getAttribute("source");
      // DOM returns an empty string for an absent attribute. The null check covers implementations
      // that return null instead.
      if (val == null) val = "";
      if (val.length() > 0) {
        setSource( val );  
      }

      val = root.getAttribute("mode");
      if (val == null) val = "";
      if (val.length() > 0) {
        setObsMode( val );  
      }

      val = root.getAttribute("diff");
      if (val == null) val = "";
      // Only "on" changes the mode. Any other value, including "off", leaves diffMode as it was
      // rather than clearing it.
      if (val.equals("on")) {
        setDiffMode( true );  
      }

      val = root.getAttribute("nsvs");
      if (val == null) val = "";
      if (val.length() > 0) {
        try {
          // A parse failure is swallowed and the field keeps its old value. nsvs and vis are
          // replaced again by the counting getters, so these two attributes last only until the
          // next count.
          setNumberOfSVs ( Integer.parseInt(val) );  
        } catch (Exception e) {
          // TODO log parsing error.
        }
      }

      val = root.getAttribute("vis");
      if (val == null) val = "";
      if (val.length() > 0) {
        try {
          setVisibleSVs ( Integer.parseInt(val) );  
        } catch (Exception e) {
          // TODO log parsing error.
        }
      }

      val = root.getAttribute("pdop");
      if (val == null) val = "";
      if (val.length() > 0) {
        try {
          setPDOP ( Float.valueOf(val).floatValue() );  
        } catch (Exception e) {
          // TODO log parsing error.
        }
      }

      val = root.getAttribute("hdop");
      if (val == null) val = "";
      if (val.length() > 0) {
        try {
          setHDOP ( Float.valueOf(val).floatValue() );  
        } catch (Exception e) {
          // TODO log parsing error.
        }
      }

      val = root.getAttribute("vdop");
      if (val == null) val = "";
      if (val.length() > 0) {
        try {
          setVDOP ( Float.valueOf(val).floatValue() );  
        } catch (Exception e) {
          // TODO log parsing error.
        }
      }

      val = root.getAttribute("tdop");
      if (val == null) val = "";
      if (val.length() > 0) {
        try {
          setTDOP ( Float.valueOf(val).floatValue() );  
        } catch (Exception e) {
          // TODO log parsing error.
        }
      }

      // These start values make the time apply only when both attributes parse, the week is above
      // 0 and the seconds are not negative. For example, wk="0" or a missing t leaves obsTime
      // unchanged.
      int wk = 0;
      double t = -1;
      val = root.getAttribute("wk");
      if (val == null) val = "";
      if (val.length() > 0) {
        try {
          wk = Integer.parseInt(val);  
        } catch (Exception e) {
          // TODO log parsing error.
        }
      }

      val = root.getAttribute("t");
      if (val == null) val = "";
      if (val.length() > 0) {
        try {
          t = Double.valueOf(val).doubleValue();  
        } catch (Exception e) {
          // TODO log parsing error.
        }
      }

      if ((wk > 0) && (t >= 0)) {
        setObsTime( new GPSTime( wk, t) );
      } 

      // Only the clock offset is read. clockDrift has no XML attribute, here or in toXML.
      val = root.getAttribute("clk");
      if (val == null) val = "";
      if (val.length() > 0) {
        try {
          setClockOffset ( Double.valueOf(val).doubleValue() );  
        } catch (Exception e) {
          // TODO log parsing error.
        }
      }

      // Only "sv" element children are read; text and other
      // child nodes are skipped.
      Node root_child = root.getFirstChild();
      while (root_child != null) {
        if (root_child.getNodeType() == Node.ELEMENT_NODE) {
          if (root_child.getNodeName().equals("sv")) {
            // PRN -1 stands until the element's prn attribute is read, so an sv without prn is
            // added with PRN -1. Each sv goes through addSV: a repeated PRN replaces the earlier
            // one, and satellites beyond the twelfth distinct PRN are dropped.
            SvObservation sv = new SvObservation(-1);
            if (sv.fromXML( (Element)root_child )) {
              addSV( sv );
            }
          } else {
            // TODO log unknown element name.
          }
        } else {
          // TODO log unknown sub element.
        }
        root_child = root_child.getNextSibling();
      }

    } else {
      // TODO log error
    }

    return result;

  }

  /**
   * Create an XML representation of this GPSObservation.
   * @param xmlDocument This is the XML DOM document that will
   * be used to create the XML representation.
   * @return This returns the XML element of the representation
   */
  public Element toXML(Document xmlDocument) {

    SvObservation svo;

    // Attributes mirror fromXML. nsvs and vis are always written and are recounted from the slots.
    // DOP values, seconds and clock offset are truncated to two decimals, as in toString.
    Element root = xmlDocument.createElement("gps");

    if ((source != null) && (source.length() > 0)) {
      root.setAttribute("source", source);
    }

    if ((obsMode != null) && (obsMode.length() > 0)) {
      root.setAttribute("mode", obsMode);
    }

    if (diffMode) {
      root.setAttribute("diff", "on");
    }

    root.setAttribute(
      "nsvs", 
      String.valueOf(getNumberOfSVs())
    );
    root.setAttribute(
      "vis", 
      String.valueOf(getVisibleSVs())
    );


    if (!Float.isNaN(pdop)) {
      root.setAttribute(
        "pdop", 
        String.valueOf(((int)(pdop * 100f)) / 100f)
      );
    }
    
    if (!Float.isNaN(hdop)) {
      root.setAttribute(
        "hdop",
        String.valueOf(((int)(hdop * 100f)) / 100f)
      );
    }

    if (!Float.isNaN(vdop)) {
      root.setAttribute(
        "vdop", 
        String.valueOf(((int)(vdop * 100f)) / 100f)
      );
    }

    if (!Float.isNaN(tdop)) {
      root.setAttribute(
        "tdop", 
        String.valueOf(((int)(tdop * 100f)) / 100f)
      );
    }

    if (obsTime != null) {
      int wk = obsTime.getWeek();
      // A negative week is not written.
      if (wk >= 0) {
        root.setAttribute(
          "wk",
          String.valueOf(wk)
        );
      }

      double t = obsTime.getSeconds();
      if (!Double.isNaN(t)) {
        root.setAttribute(
          "t",
          String.valueOf(((int)(t * 100.0)) / 100.0)
        );
      }
    }

    if (!Double.isNaN(clockOffset)) {
        root.setAttribute(
          "clk",
          String.valueOf(((int)(clockOffset * 100.0)) / 100.0)
        );
    }

    // One sv child is written per non-null slot, in slot order.
    if (svObs != null) {
      for (int i=0;i<MAX_VIS_SVS;i++) {
        svo = getSvObs(i);
        if (svo != null) {
          root.appendChild( 
            svo.toXML(xmlDocument)
          );
        }
      }
    }

    return root;

  }

}
