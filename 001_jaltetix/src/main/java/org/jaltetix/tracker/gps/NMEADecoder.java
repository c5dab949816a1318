package org.jaltetix.tracker.gps;

import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.jaltetix.gps.GPSObservation;
import org.jaltetix.gps.GPSTime;
import org.jaltetix.gps.SvObservation;
import org.jaltetix.spatial.Geometry;
import org.jaltetix.spatial.Point3D;
import org.jaltetix.spatial.Velocity;
import org.jaltetix.tracker.SerialTracker;
import org.jaltetix.tracker.TrackerSerialDriver;

public class NMEADecoder
    extends GPSTracker implements SerialTracker
{
  protected static final int NMEA_MAX_FIELDS = 34;

  /**
   * An NMEA sentence is at most 82 characters. The buffer has one extra slot for the '\0' that
   * parseSentence stops on.
   */
  protected static final int NMEA_MAX_BUF = 82;

  // this string gives meaning to the NMEA fix mode field
  protected static final String FIXMODE[] = { "No Fix", "2D", "3D" };

  private boolean DEBUG = false;

  protected char sentenceBuf[] = new char[NMEA_MAX_BUF + 1];

  protected int pktLen;

  /**
   * Fields of the current sentence. thePacket[0] holds the "$" and the address, for example
   * "$GPGGA".
   */
  protected String thePacket[] = new String[NMEA_MAX_FIELDS];

  private int count = 0;

  private boolean inSentence = false;

  private int activeSVs = 0;

  /**
   * haveGGA and haveVTG tell the next RMC that position or velocity already came from another
   * sentence in the same cycle. This keeps them from being published twice.
   */
  private boolean haveGGA = false,
      haveRMC = false,
      haveVTG = false;

  // used to cache altitude
  private double Z = 0.0;

  // used to hold gregorian calendar locale info for calculating time
  private GregorianCalendar calendar = null;

  // temporary GPS observation
  private GPSObservation gObs = new GPSObservation(GPSPrefs.NMEA);
  /**
   * Indexed by satellite number minus one, so only numbers 1 to 32 fit.
   */
  private SvObservation svObs[] = new SvObservation[GPSObservation.MAX_SVS];
  private boolean inUse[] = new boolean[GPSObservation.MAX_SVS];


  public NMEADecoder(TrackerSerialDriver theDriver)
  {
    super(theDriver);

    // debugging is enabled from System property named "sioDebug"
    try
    {
      DEBUG = new Boolean(System.getProperty("sioDebug")).booleanValue();
    }
    catch (Exception e)
    {
      ;
    }

  }


  /**
   * Handles any GPS specific reads. In this case assembles NMEA sentence
   * fragments into complete sentences and then calls the parseSentence
   * method to process.
   *
   * @param is
   */
  public void handleData(InputStream is)
      throws IOException
  {
    // assemble input data into complete NMEA sentences and then decode
    char ch;
    // Reads only the bytes available now. inSentence and count carry a partial sentence over to
    // the next call.
    int r = is.available();
    for (int k = 0; k < r; k++)
    {
      ch = (char) is.read();
      if (DEBUG)
      {
        System.out.print(ch);
      }
      if (inSentence)
      {
        // A sentence longer than 82 characters is dropped entirely, and the character that
        // overflowed it is lost.
        if (count >= NMEA_MAX_BUF)
        {
          // abort sentence
          inSentence = false;
          count = 0;
          continue;
        }

        // A '$' inside a sentence discards the partial text and starts a new sentence from here.
        if (ch == '$')
        {
          // abort bad sentence and start new one
          count = 0;
          sentenceBuf[count++] = ch;
          continue;
        }

        // The '\n' after '\r' arrives with inSentence false and is ignored.
        if (ch == '\r' || ch == '\n')
        {
          // end of sentence
          inSentence = false;
          sentenceBuf[count] = '\0';
          parseSentence();
          continue;
        }

        // add char to packet
        sentenceBuf[count++] = ch;
        continue;

      }

      if (ch == '$')
      {
        // start of sentence
        inSentence = true;
        count = 0;
        sentenceBuf[count++] = ch;
        continue;
      }

    }

  }


  protected void decode()
  {
    super.decode();

    // decode sentence
    try
    {
      if (DEBUG)
      {
        System.out.println("decode: " + thePacket[0]);
      }
      // For "$GPRMC", characters 1 to 2 are "GP" and characters 3 to 5 are "RMC". Any exception in
      // a handler drops the sentence silently.
      if (thePacket[0].substring(1, 3).equals("GP"))
      {
        String type = thePacket[0].substring(3, 6);

        if (type.equals("RMC"))
        {
          GPRMC();
        }
        else if (type.equals("GGA"))
        {
          GPGGA();
        }
        else if (type.equals("GSA"))
        {
          GPGSA();
        }
        else if (type.equals("GSV"))
        {
          GPGSV();
        }
        else if (type.equals("VTG"))
        {
          GPVTG();
        }
      }
    }
    catch (Exception e)
    {
      ;
    }

  }


  /**
   * The ParseSentence method parses a NMEA sentence and separates the sentence
   * portions that are separated by ',' or '*'. The fields are separated into a
   * string pointer array and then the packet length is updated to reflect the
   * new packet. This packet length can later be used to verify that a packet has
   * the correct number of fields.
   */
  protected void parseSentence()
  {
    // Only text ending in ',' or '*' becomes a field, so the checksum after '*' is never stored.
    // "$GPVTG,a,b*3C" yields "$GPVTG", "a", "b" and pktLen 3. The handlers check pktLen against
    // this count.
    int start, i;
    char ch;

    i = start = 0;
    pktLen = 0;
    ch = sentenceBuf[i];
    while (ch != '\0')
    {
      // split based on comma or checksum
      if (ch == ',' || ch == '*')
      {
        thePacket[pktLen] = new String(sentenceBuf, start, i - start);
        start = i + 1;
        pktLen++;
      }
      i++;
      ch = sentenceBuf[i];
    }

    // decode if we have a valid sentence
    if (pktLen > 0)
    {
      decode();
    }

  }


  private void decodeLatLon(String lat, String latHem,
      String lon, String lonHem)
  {
    try
    {
      // The value is ddmm.mmmm for latitude and dddmm.mmmm for longitude. For example, "4807.038"
      // gives 48 + 7.038/60 = 48.1173 degrees before conversion to radians.
      double latitude = Geometry.toRadians(Double.valueOf(lat.substring(0, 2)).
          doubleValue() + Double.valueOf(lat.substring(2, lat.length())).
          doubleValue() / 60.0);
      if (latHem.charAt(0) == 'S')
      {
        latitude *= -1;
      }

      double longitude = Geometry.toRadians(Double.valueOf(lon.substring(0, 3)).
          doubleValue() + Double.valueOf(lon.substring(3, lon.length())).
          doubleValue() / 60.0);
      if (lonHem.charAt(0) == 'W')
      {
        longitude *= -1;
      }

      // The point is ordered (longitude, latitude, altitude).
      setLocation(new Point3D(longitude, latitude, Z));

    }
    catch (Exception e)
    {
      ;
    }

  }


  private void decodeTime(String time)
  {
    // The time is hhmmss followed by an optional fraction. The date is kept from the last RMC, or
    // from the current time when no RMC has been seen.
    if (time.length() >= 6)
    {
      if (calendar == null)
      {
        initCalendar();
      }

      try
      {
        calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time.substring(0, 2)));
        calendar.set(Calendar.MINUTE, Integer.parseInt(time.substring(2, 4)));
        calendar.set(Calendar.SECOND, Integer.parseInt(time.substring(4, 6)));
        if (time.length() > 7)
        {
          calendar.set(Calendar.MILLISECOND,
              (int)Math.round(Double.parseDouble(time.substring(6)) * 1000));
        }
        else
        {
          calendar.set(Calendar.MILLISECOND, 0);
        }

        gObs.setObsTime(new GPSTime(calendar.getTime()));

      }
      catch (Exception e)
      {
        ;
      }
    }

  }


  private void decodeDate(String date)
  {
    if (date.length() >= 6)
    {
      if (calendar == null)
      {
        initCalendar();
      }

      try
      {
        calendar.set(Calendar.DATE, Integer.parseInt(date.substring(0, 2)));
        // Calendar months start at 0, and NMEA months start at 1.
        calendar.set(Calendar.MONTH, Integer.parseInt(date.substring(2, 4)) - 1);
        int year = Integer.parseInt(date.substring(4));
        // The date is ddmmyy, so a two-digit year gets 2000 added.
        if (year < 100)
        {
          year += 2000;
        }
        calendar.set(Calendar.YEAR, year);

      }
      catch (Exception e)
      {
        ;
      }

    }
  }


  /**
   * Starts from the current time in UTC, so the date fields are set before the first RMC supplies
   * a date.
   */
  private void initCalendar()
  {
    TimeZone timeZone = TimeZone.getTimeZone("UTC");
    if (timeZone == null)
    {
      timeZone = TimeZone.getDefault();
    }
    calendar = new GregorianCalendar(timeZone);
    Date date = new Date();
    calendar.setTime(date);

  }


  /*--------------------------------------------------------------*/
  /* GPRMC - Recommended Minimum Navigation Information */
  /*--------------------------------------------------------------*/
  private void GPRMC()
  {
    // Only accepts sentences with 12 fields and status "A". Any other RMC is ignored entirely,
    // including its date.
    if (pktLen != 12 || !thePacket[2].equals("A"))
    {
      return;
    }

    haveRMC = true;

    // update the date information
    if (thePacket[9].length() > 0)
    {
      decodeDate(thePacket[9]);
    }

    // we didn't have a GGA, process position
    if (!haveGGA)
    {
      // decode and update time information
      decodeTime(thePacket[1]);

      // decode and update location
      decodeLatLon(thePacket[3], thePacket[4], thePacket[5], thePacket[6]);

      // set the observation information
      for (int i = 0; i < GPSObservation.MAX_SVS; i++)
      {
        if (svObs[i] != null)
        {
          gObs.addSV(svObs[i]);
        }

      }

      // set the entire observation
      setGPS(gObs);

      // create a new (empty) observation
      gObs = new GPSObservation(GPSPrefs.NMEA);

    }
    else
    {
      // the position was already processed from the GGA sentence
      haveGGA = false;
    }

    // we didn't have a VTG, process velocity
    if (haveVTG)
    {
      haveVTG = false;
    }
    else
    {
      // update estimated current velocity information.
      Velocity velocity = new Velocity();
      velocity.mode = 0;

      // knots to meter per second
      try
      {
        // Speed is converted from knots. For example, 10 knots gives about 5.15 m/s. If parsing
        // fails, the field keeps its default.
        velocity.vel = 0.5147733f * Float.valueOf(thePacket[7]).floatValue();
      }
      catch (Exception e)
      {
        ;
      }

      try
      {
        velocity.dir = Float.valueOf(thePacket[8]).floatValue();
      }
      catch (Exception e)
      {
        ;
      }
      setVelocity(velocity);
    }

  }


  /*--------------------------------------------------------------*/
  /* GPGGA - Essential fix data that provide 3D location v time */
  /*--------------------------------------------------------------*/
  private void GPGGA()
  {
    if (pktLen != 15)
    {
      return;
    }

    haveGGA = true;

    // make sure that we have a fix
    int quality = 0;
    try
    {
      quality = Integer.parseInt(thePacket[6]);
    }
    catch (Exception e)
    {
      ;
    }

    // Without a fix, the time, location and altitude stay unchanged, but the observation is still
    // published below.
    if (quality == 0)
    {
      gObs.setObsMode("No Signal");
    }
    else
    {
      // decode and update time information
      decodeTime(thePacket[1]);

      // the altitude goes out with the location
      try
      {
        Z = Double.valueOf(thePacket[9]).doubleValue();
      }
      catch (Exception e)
      {
        Z = 0.0;
      }

      // decode and update location
      decodeLatLon(thePacket[2], thePacket[3], thePacket[4], thePacket[5]);
    }

    if (quality == 2)
    {
      gObs.setDiffMode(true);
      try
      {
        // A fractional age is truncated to whole units.
        gObs.setDiffAge((int) Float.valueOf(thePacket[13]).floatValue());
      }
      catch (Exception e)
      {
        gObs.setDiffAge(0);
      }
      if (thePacket[14].length() > 0)
      {
        gObs.setDiffStatus(new String(thePacket[14]));
      }
    }
    else
    {
      gObs.setDiffMode(false);
      gObs.setDiffAge(0);
      gObs.setDiffStatus("");
    }

    // set number of active satellites
    try
    {
      gObs.setNumberOfSVs(Integer.parseInt(thePacket[7]));
    }
    catch (Exception e)
    {
      ;
    }

    // set hdop
    try
    {
      gObs.setHDOP(Float.valueOf(thePacket[8]).floatValue());
    }
    catch (Exception e)
    {
      gObs.setHDOP(0.0f);
    }

    // set the observation information
    for (int i = 0; i < GPSObservation.MAX_SVS; i++)
    {
      if (svObs[i] != null)
      {
        gObs.addSV(svObs[i]);
      }

    }

    // set the entire observation
    setGPS(gObs);

    // create a new (empty) observation
    gObs = new GPSObservation(GPSPrefs.NMEA);

  }


  /*--------------------------------------------------------------*/
  /* GPGSA - Satellite status - Astronomic fix status data. */
  /*--------------------------------------------------------------*/
  private void GPGSA()
  {
    // Fields 3 to 14 hold up to 12 satellite numbers in use. Empty fields, or numbers above 32,
    // throw and are skipped one by one.
    if (pktLen != 18)
    {
      return;
    }

    // mark all satellites as not in use since we have a new set.
    for (int i = 0; i < GPSObservation.MAX_SVS; i++)
    {
      inUse[i] = false;
    }

    int nSVs = 0, sv;
    for (int i = 3; i <= 14; i++)
    {
      try
      {
        sv = Integer.parseInt(thePacket[i]);
        if (sv > 0)
        {
          inUse[sv - 1] = true;
          nSVs++;
        }
      }
      catch (Exception e)
      {
        ;
      }
    }

    if (nSVs > 0)
    {
      // grab the mode field from the sentence as well
      int mode = 0;
      StringBuffer obsMode = new StringBuffer(thePacket[1]);
      try
      {
        mode = Integer.parseInt(thePacket[2]);
        mode--;
        obsMode.append(" ");
        // Modes 1 to 3 map to FIXMODE indexes 0 to 2.
        obsMode.append(FIXMODE[mode]);
      }
      catch (Exception e)
      {
        ;
      }

      gObs.setObsMode(obsMode.toString());
    }

    try
    {
      gObs.setPDOP(Float.valueOf(thePacket[15]).floatValue());
    }
    catch (Exception e)
    {
      gObs.setPDOP(0.0f);
    }

    try
    {
      gObs.setHDOP(Float.valueOf(thePacket[16]).floatValue());
    }
    catch (Exception e)
    {
      gObs.setHDOP(0.0f);
    }

    try
    {
      gObs.setVDOP(Float.valueOf(thePacket[17]).floatValue());
    }
    catch (Exception e)
    {
      gObs.setVDOP(0.0f);
    }

  }


  /*--------------------------------------------------------------*/
  /* GPGSV - Satellites in view. */
  /*--------------------------------------------------------------*/
  private void GPGSV()
  {
    int index, sv, c = 1;
    // A header of four fields plus one to four satellites of four fields each; the last sentence
    // of a cycle may carry fewer than four.
    if (pktLen < 8 || pktLen > 20 || pktLen % 4 != 0)
    {
      return;
    }

    // get the total sentences
    try
    {
      // The value is read only to check that it is numeric, and it is overwritten next.
      c = Integer.parseInt(thePacket[1]);

      // get the sentence number
      c = Integer.parseInt(thePacket[2]);
      if (c <= 0 || c >= 4)
      {
        return;
      }

      // new set
      if (c == 1)
      {
        for (int i = 0; i < GPSObservation.MAX_SVS; i++)
        {
          svObs[i] = null;
        }

      }
      // get the number of satellites in view
      c = Integer.parseInt(thePacket[3]);
    }
    catch (Exception e)
    {
      return;
    }

    // get info and decode satellites
    for (int i = 0; i < pktLen / 4 - 1; i++)
    {
      // The satellite numbers are fields 4, 8, 12 and 16. Elevation, azimuth and signal strength
      // follow each one.
      index = (i + 1) * 4;
      try
      {
        sv = Integer.parseInt(thePacket[index]);
        if (sv > 0)
        {
          sv--;
          if (svObs[sv] == null)
          {
            svObs[sv] = new SvObservation(sv + 1);
          }

          // decode elevation, azimuth and signal strength
          svObs[sv].setElevation(Integer.parseInt(thePacket[++index]));
          svObs[sv].setAzimuth(Integer.parseInt(thePacket[++index]));
          // An empty signal field throws here, so the satellite keeps the elevation and azimuth
          // already set.
          svObs[sv].setSignalStrength(Integer.parseInt(thePacket[++index]));
          // in use as reported by the last GSA sentence
          svObs[sv].setUsed(inUse[sv]);
        }
      }
      catch (Exception e)
      {
        continue;
      }
    }

  }


  /*--------------------------------------------------------------*/
  /* GPVTG - Vector track, speed over ground. */
  /*--------------------------------------------------------------*/
  private void GPVTG()
  {
    if (pktLen != 9)
    {
      return;
    }

    // Tells the next RMC to skip its own velocity.
    haveVTG = true;

    // update estimated current velocity information.
    Velocity velocity = new Velocity();
    velocity.mode = 0;

    try
    {
      velocity.dir = Float.valueOf(thePacket[1]).floatValue();
    }
    catch (Exception e)
    {
      ;
    }

    // kmh to meter per second
    try
    {
      // Speed is converted from km/h. For example, 36 km/h gives 10 m/s.
      velocity.vel = Float.valueOf(thePacket[7]).floatValue() / 3.6f;
    }
    catch (Exception e)
    {
      ;
    }
    setVelocity(velocity);

  }

}
