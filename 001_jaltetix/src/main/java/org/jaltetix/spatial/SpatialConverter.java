package org.jaltetix.spatial;

/**
 * Provides several conversion services between Geometry objects and other
 * pieces of information such as coordinates into text strings.
 */
public class SpatialConverter
{
  /** For use with formatString of SpatialObject to print short labels. */
  public static final int SHORT_FORMAT = 0;

  /** For use with formatString of SpatialObject to print medium labels. */
  public static final int MEDIUM_FORMAT = 1;

  /** For use with formatString of SpatialObject to print long labels. */
  public static final int LONG_FORMAT = 2;

  /**
   * The OSGB grid is split into 500km grid squares.
   * These start at bottom left (west) and move in rows.
   */
  public static final String [] OSGrid500 = {"S", "T", "N", "O", "H", "J"};

  /**
   * Each 500km square is split into 25 x 100km grid squares.
   * These start at bottom left (south west) and move in rows.
   */
  public static final String [] OSGrid100 = {"V", "W", "X", "Y", "Z",
                                                   "Q", "R", "S", "T", "U",
                                                   "L", "M", "N", "O", "P",
                                                   "F", "G", "H", "J", "K",
                                                   "A", "B", "C", "D", "E"};

  /**
   * Returns the Ordinance Survey Great Briton grid square name from an easting/northing.
   *
   * @param point the point to translate [e.g. 100000, 200000]
   * @return a 2 character String [e.g. SE]
   */
  public static String osGridSquare(Point point)
  {
    String name = "";
    if (point != null)
    {
      double x = point.getX();
      double y = point.getY();
      // This range keeps both array indexes in bounds: at most 1 + 2*2 = 5 for the 500km letter
      // and 2 + 5*3 = 17 for the 100km letter. Negative or larger values give "".
      if (y >= 0 && y <= 1300000 &&
          x >= 0 && x <= 700000)
      {
        // Eastings and northings are truncated to whole metres.
        int east = (int)x;
        int north = (int)y;
        // For example (530000, 180000) gives 500km index 1 ("T") and 100km index 0 + 5*1 = 5
        // ("Q"), which is "TQ".
        int east500 = east/500000;
        int north500 = north/500000;
        int index500 = east500 + 2*north500;
        int east100 = (east%500000)/100000;
        int north100 = (north%500000)/100000;
        int index100 = east100 + 5*north100;
        name = new StringBuffer().append(OSGrid500[index500]).append(OSGrid100[index100]).toString();
      }
    }
    return name;
  }

  /**
   * Converts a longitude into a UTM zone.
   *
   * @param point the point that needs to be converted to UTM zone
   * @return the zone number for the longitude
   */
  public static int calcZoneUTM(Point point)
  {
    // X is a longitude in radians, rounded down to its zone, e.g. 10 degrees gives 31 + 1 = 32 and
    // -3 degrees gives 31 - 1 = 30. 180 degrees gives 61, which is clamped to 60.
    int zone = 31+(int)Math.floor(Geometry.toDegrees(point.getX())/6.0); // UTM is 6 degree zones, and wraps at NZ -180
    if (zone > 60)
      zone = 60;
    else
    if (zone < 1)
      zone = 1;
    return zone;
  }

  /**
   * Returns a text representation of the spatial object.
   *
   * @param object the point that needs to be formatted
   * @param format the format of the text to be generated
   * <br>SHORT_FORMAT<br>MEDIUM_FORMAT<br>LONG_FORMAT
   * (see the system constants)
   * @param decimals the number of decimals to be used if
   * the coordinate system is projected
   * @param includeAltitude true if the altitude is to be included
   * @return the formatted string
   */
  public static String formatString(SpatialObject object, int format, int decimals, boolean includeAltitude)
  {
    StringBuffer text = new StringBuffer(48);
    if (object != null)
    {
      // Only the short format omits the SRS name.
      if (format != SHORT_FORMAT)
      {
        String srsName = object.getSRSName();
        if (srsName != null && srsName.length() > 0)
        {
          text.append(srsName);
          text.append(" ");
        }
      }
      // The zone is printed only for projected systems, and getZone is empty when there is a
      // single zone.
      if (object.getSRS() instanceof ProjectedReferenceSystem)
      {
        String zone = object.getZone();
        if (zone != null && zone.length() > 0)
        {
          text.append(zone);
          text.append(" ");
        }
      }
      Geometry geometry = object.getGeometry();
      // Point3D must be tested before Point because Point3D extends Point. Other geometries add
      // nothing after the prefix.
      if (geometry instanceof Point3D)
        text.append(formatPoint((Point3D)geometry, object.getSRS(), decimals, includeAltitude));
      else
      if (geometry instanceof Point)
        text.append(formatPoint((Point)geometry, object.getSRS(), decimals, false)); // no altitude
      else
      if (geometry instanceof Box)
      {
        Box box = (Box)geometry;
        // A box prints as its min and max corners separated by a space.
        text.append(formatPoint(box.getMinPoint(), object.getSRS(), decimals, includeAltitude));
        text.append(" ");
        text.append(formatPoint(box.getMaxPoint(), object.getSRS(), decimals, includeAltitude));
      }
    }
    return text.toString();
  }

  /**
   * Returns lat and lon in degrees, decimal minutes and hemisphere.
   * e.g.
   * <br>
   * &nbsp;&nbsp;&nbsp;&nbsp;41:3.0000N 12:3.0000E<br>
   *
   * @param point the point that is to be formatted
   * @return the lat and lon formatted as a String
   */
  public static String llaString(Point point)
  {
    StringBuffer text = new StringBuffer(22); // optimize size
    if (point != null)
    {
      text.append(latString(point));
      text.append(" ");
      text.append(lonString(point));
    }
    return text.toString();
  }

  /**
   * Returns lat  formatted in degrees, minutes, decimal minutes and hemisphere.
   * e.g.
   * <br>
   * &nbsp;&nbsp;&nbsp;&nbsp;41:3.0000N<br>
   *
   * @param point the point that is to be formatted
   * @return the latitude formatted as a String
   */
  public static String latString(Point point)
  {
    StringBuffer text = new StringBuffer(10); // optimize size
    if (point != null)
    {
      double deg = Geometry.toDegrees(point.getY());
      // The hemisphere is held as an int and cast back to char when appended.
      int hemisphere = 'N';
      if (deg < 0) // S
      {
        deg *= -1.0;
        hemisphere = 'S';
      }
      int degrees = (int)deg;
      // Minutes are truncated, not rounded, and not padded. For example 41.5 degrees gives
      // "41:30.0N".
      double minutes = (deg-degrees)*60.0; //degtomin
      text.append(String.valueOf(degrees));
      text.append(":");
      text.append(formatFloat(minutes, 4));
      text.append((char)hemisphere);
    }
    return text.toString();
  }

  /**
   * Returns lon formatted in degrees, minutes, decimal minutes and hemisphere.
   * e.g.
   * <br>
   * &nbsp;&nbsp;&nbsp;&nbsp;12:3.0000E<br>
   *
   * @param point the point that is to be formatted
   * @return the longitude formatted as a String
   */
  public static String lonString(Point point)
  {
    StringBuffer text = new StringBuffer(10); // optimize size
    if (point != null)
    {
      double deg = Geometry.toDegrees(point.getX());
      int hemisphere = 'E';
      if (deg < 0) // W
      {
        deg *= -1.0;
        hemisphere = 'W';
      }
      int degrees = (int)deg;
      double minutes = (deg-degrees)*60.0; //degtomin
      text.append(String.valueOf(degrees));
      text.append(":");
      text.append(formatFloat(minutes, 4));
      text.append((char)hemisphere);
    }
    return text.toString();
  }

  /**
   * Formats a point according to the parameters.
   *
   * @param point the point that needs to be formatted
   * @param srs the SpatialReferenceSystem of the point
   * @param decimals the number of decimals to be used if the CS is projected
   * @param includeAltitude if possible includes the altitude of the point
   * @return the formatted point as a String
   */
  public static String formatPoint(Point point, SpatialReferenceSystem srs, int decimals, boolean includeAltitude)
  {
    StringBuffer text = new StringBuffer(32);
    if (point != null)
    {
      // Projected systems print easting and northing. Geographic systems print lat and lon. Any
      // other SRS, or null, prints only the altitude if requested.
      if (srs instanceof ProjectedReferenceSystem) // 000000(m) 000000(m) 0(m)
      {
        text.append(formatFloat(point.getX(), decimals));
        text.append("E ");
        text.append(formatFloat(point.getY(), decimals));
        text.append("N");
      }
      else
      if (srs instanceof GeographicReferenceSystem) // lat lon
        text.append(llaString(point));
      // Altitude uses the same decimals and is always suffixed with "m".
      if (includeAltitude && point instanceof Point3D)
      {
        text.append(" ");
        text.append(formatFloat(((Point3D)point).getZ(), decimals));
        text.append("m");
      }
    }
    return text.toString();
  }

  /**
   * Given a float number and number of places it will truncate.
   *
   * @param number the value to be truncated
   * @param decimals the number of decimals to be used
   * @return the formatted value as a String
   */
  public static String formatFloat(double number, int decimals)
  {
    // This works on Java's text form of the double, so it truncates and never rounds or pads. For
    // example 3.14159 with 2 gives "3.14", and 3.0 with 4 gives "3.0". A text in scientific
    // notation is written out in full first, so 1.0E-4 with 3 gives "0.000".
    String value = String.valueOf(number);
    if (value.indexOf('E') >= 0)
      value = new java.math.BigDecimal(value).toPlainString();
    StringBuffer retVal = new StringBuffer(15);
    char now;
    int count = 0, max = value.length();
    boolean done = false;
    for (int i = 0; i < max; i++)
    {
      now = value.charAt(i);
      if (now == '.')
        done = true; // count decimals from now
      if (done)
      {
        // With 0 decimals the loop stops at the point, e.g. 3.7 gives "3".
        if (decimals == 0 || count > decimals)
          break;
        count++;
      }
      retVal.append(now);
    }
    return retVal.toString();
  }
}
