/*
 * Holds GPS receiver settings as public static fields with defaults, under the "GPS" group passed
 * to the base Parameters constructor. setProperties writes each field into a Properties as text,
 * and getProperties reads the same keys back from the inherited theProps, parsing numbers and
 * booleans. One instance is created eagerly and shared through getPrefs, so every caller sees the
 * same static values.
 */
package org.jaltetix.tracker.gps;

import java.util.Properties;

import org.jaltetix.util.Parameters;

/**
 * {@link Parameters} for enabling and controlling GPS receivers.
 */
public class GPSPrefs extends Parameters
{

  // supported GPS protocols
  public static final String NMEA = "NMEA";
  public static final String GRMN = "GRMN";
  public static final String TSIP = "TSIP";
  public static final String CMC = "CMC";
  public static final String ROCK = "ROCK";
  public static final String SIRF = "SiRF";
  public static final String TEST = "TEST";

  // default values
  public static boolean enableRawData = true;
  public static boolean enableSvData = false;
  public static boolean recordTrack = false;
  public static String srsName = "WGS 84";
  public static int velMode = 0;
  public static int serialBaud = 4800;
  public static String serialPort = "";
  public static String protocol = NMEA;
  public static int tsipRawDataRate = 5;
  public static boolean tsipDoublePrec = true;
  public static boolean tsipStaticFilter = true;
  public static boolean altMSL = false;
  public static int maskAngle = 5;
  public static boolean updateClock = true;
  public static int utcOffset = 13;
  public static int maxFixAge = 30;


  /**
   * Created when the class loads, so the base constructor runs with "GPS" before any caller uses
   * getPrefs.
   */
  private static GPSPrefs thePrefs = new GPSPrefs();


  /**
   * Private so that getPrefs is the only way to reach the instance.
   */
  private GPSPrefs()
  {
    super("GPS");
  }


  public static GPSPrefs getPrefs()
  {
    return thePrefs;
  }


  protected void setProperties(Properties p)
  {
    p.put("protocol", protocol);
    p.put("serialPort", serialPort);
    p.put("srsName", srsName);

    // Integers and booleans are stored as decimal or "true"/"false" text so getProperties can
    // parse them back with the same keys.
    p.put("velMode", (new Integer(velMode)).toString());
    p.put("serialBaud", (new Integer(serialBaud)).toString());
    p.put("tsipRawDataRate", (new Integer(tsipRawDataRate)).toString());
    p.put("maskAngle", (new Integer(maskAngle)).toString());
    p.put("utcOffset", (new Integer(utcOffset)).toString());
    p.put("updateClock", (new Boolean(updateClock)).toString());
    p.put("enableRawData", (new Boolean(enableRawData)).toString());
    p.put("enableSvData", (new Boolean(enableSvData)).toString());
    p.put("recordTrack", (new Boolean(recordTrack)).toString());
    p.put("tsipDoublePrec", (new Boolean(tsipDoublePrec)).toString());
    p.put("tsipStaticFilter", (new Boolean(tsipStaticFilter)).toString());
    p.put("altMSL", (new Boolean(altMSL)).toString());
    p.put("maxFixAge", (new Integer(maxFixAge)).toString());
  }


  protected void getProperties()
  {
    protocol = theProps.getProperty("protocol");
    serialPort = theProps.getProperty("serialPort");
    srsName = theProps.getProperty("srsName");

    // All numeric and boolean reads share one try block, so the first malformed number stops the
    // rest; for example, a bad velMode leaves serialBaud through maxFixAge at their previous
    // values.
    try
    {
      velMode = Integer.parseInt(theProps.getProperty("velMode"));
      serialBaud = Integer.parseInt(theProps.getProperty("serialBaud"));
      tsipRawDataRate = Integer.parseInt(theProps.getProperty("tsipRawDataRate"));
      maskAngle = Integer.parseInt(theProps.getProperty("maskAngle"));
      utcOffset = Integer.parseInt(theProps.getProperty("utcOffset"));

      String s = theProps.getProperty("updateClock");
      // Boolean(String) yields true only for "true" in any case, so any other text, or null, sets
      // the field to false rather than keeping its default.
      updateClock = (new Boolean(s)).booleanValue();
      s = theProps.getProperty("enableRawData");
      enableRawData = (new Boolean(s)).booleanValue();
      s = theProps.getProperty("enableSvData");
      enableSvData = (new Boolean(s)).booleanValue();
      s = theProps.getProperty("recordTrack");
      recordTrack = (new Boolean(s)).booleanValue();
      s = theProps.getProperty("tsipDoublePrec");
      tsipDoublePrec = (new Boolean(s)).booleanValue();
      s = theProps.getProperty("tsipStaticFilter");
      tsipStaticFilter = (new Boolean(s)).booleanValue();
      s = theProps.getProperty("altMSL");
      altMSL = (new Boolean(s)).booleanValue();

      // Parsed last, so a malformed value here leaves only maxFixAge unchanged.
      maxFixAge = Integer.parseInt(theProps.getProperty("maxFixAge"));
    }
    catch (NumberFormatException nfe)
    {
      // ignore
    }
  }

}
