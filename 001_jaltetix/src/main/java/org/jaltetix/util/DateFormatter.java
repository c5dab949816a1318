package org.jaltetix.util;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

 /**
  * Provides functions for date display and conversion
  */
public class DateFormatter {
  
  /**
   * Get current date as a String of format 'yyyy-MM-dd'
   *
   * @return Date stamp string of current date in format 'yyyy-MM-dd'
   */
  public static String getDateStamp() {
      // Passes null so the overload below keeps the calendar at the current instant.
      return getDateStamp(null);
  }
  
  /**
   * Get date as a String of format 'yyyy-MM-dd' for a specified date
   *
   * @param theDate  Date object to be converted tp string
   * @return Date stamp string of the given date in format 'yyyy-MM-dd'
   */
  public static String getDateStamp(Date theDate) {
      TimeZone tz = TimeZone.getTimeZone("UTC");
      // Falls back to the default zone if the lookup yields null, in which case the stamp is in
      // local time, not UTC.
      if (tz == null) tz = TimeZone.getDefault();
      Calendar cal = new GregorianCalendar(tz);
      // A null date leaves the calendar at the current time.
      if (theDate != null) cal.setTime(theDate);
      return formatDate(cal);
  }

  /**
   * Get current date as a String of format 
   * 'yyyy-MM-ddT-hh-mm-ss'
   *
   * @return Timestamp string of current date in format ''yyyy-MM-ddT-hh-mm-ss'
   */
  public static String getTimeStamp() {
      return getTimeStamp(null);
  }
  
  /**
   * Get date as a String of format 'yyyy-MM-ddT-hh-mm-ss' for a specified time
   *
   *
   * @param theDate  Date object to be converted tp string
   * @return Timestamp string of the given date in format ''yyyy-MM-ddT-hh-mm-ss'
   */
  public static String getTimeStamp(Date theDate) {
      TimeZone tz = TimeZone.getTimeZone("UTC");
      if (tz == null) tz = TimeZone.getDefault();
      Calendar cal = new GregorianCalendar(tz);
      if (theDate != null) cal.setTime(theDate);
      return formatDateTime(cal);
  }

  
  /**
   * Format date in format 'yyyy-MM-dd'
   *
   * @param cal  Calendar object representing current date
   * @return String representation of date
   */
  public static String formatDate(Calendar cal) {
      StringBuffer mta = new StringBuffer();
      // append mta date/time (UTC)
      mta.append(cal.get(Calendar.YEAR));
      // getDate reads the year from the first four characters, so the output parses back only for
      // four-digit years.
      mta.append("-");
      // Calendar.MONTH is zero-based, so January (0) becomes 1 and is padded to "01".
      int x = cal.get(Calendar.MONTH)+1;
      if (x < 10) mta.append('0');
      mta.append(x);
      mta.append("-");
      x = cal.get(Calendar.DAY_OF_MONTH);
      if (x < 10) mta.append('0');
      mta.append(x);
      return mta.toString();
  }
   
  /**
   * Format time in format 'yyyy-MM-ddT-hh-mm-ss'
   *
   * @param cal  Calendar object representing current date/time
   * @return String representation of current date/time
   */
  public static String formatDateTime(Calendar cal) {
      StringBuffer mta = new StringBuffer();
      // append mta date/time (UTC)
      mta.append(cal.get(Calendar.YEAR));
      mta.append("-");
      int x = cal.get(Calendar.MONTH)+1;
      if (x < 10) mta.append('0');
      mta.append(x);
      mta.append("-");
      x = cal.get(Calendar.DAY_OF_MONTH);
      if (x < 10) mta.append('0');
      mta.append(x);
      // Time fields are separated by dashes, not colons; 9:05:03 gives "T09-05-03".
      mta.append("T");
      // HOUR_OF_DAY runs 0 to 23, so the output is in 24-hour form.
      x = cal.get(Calendar.HOUR_OF_DAY);
      if (x < 10) mta.append('0');
      mta.append(x);
      mta.append("-");
      x = cal.get(Calendar.MINUTE);
      if (x < 10) mta.append('0');
      mta.append(x);
      mta.append("-");
      x = cal.get(Calendar.SECOND);
      if (x < 10) mta.append('0');
      mta.append(x);
      return mta.toString();
   }
   
   /**
    * Convert string of format 'yyyy-MM-dd' or 'yyyy-MM-ddT-hh-mm-ss' 
    * to a Date object
    *
    * @param dtStr  Date/time string
    * @return Date object representing date and/or time 
    */
   public static Date getDate(String dtStr) {
       Date result = null;
       TimeZone tz = TimeZone.getTimeZone("UTC");
       if (tz == null) tz = TimeZone.getDefault();
       Calendar cal = new GregorianCalendar(tz);
       // Null or strings shorter than 10 characters give null.
       if ((dtStr != null) && (dtStr.length() >= 10)) {
            try {
                // Fields are read by fixed position, year at 0-3, month at 5-6 and day at 8-9. The
                // separator characters are never checked.
                int year = Integer.parseInt(dtStr.substring(0,4));
                int month = Integer.parseInt(dtStr.substring(5,7));
                int day = Integer.parseInt(dtStr.substring(8,10));
                int hour = 0, min = 0, sec = 0;
                // Time is read from positions 11-12, 14-15 and 17-18 only when at least 19
                // characters are present; otherwise it stays at midnight.
                if (dtStr.length() >= 19) {
                  hour = Integer.parseInt(dtStr.substring(11,13));
                  min = Integer.parseInt(dtStr.substring(14,16));
                  sec = Integer.parseInt(dtStr.substring(17,19));
                }
                // Clearing drops the milliseconds of the current time, which set() would otherwise
                // keep.
                cal.clear();
                // The month goes back to zero-based. A lenient calendar rolls out-of-range values
                // over, so month 13 becomes January of the next year.
                cal.set(year,month-1,day,hour,min,sec);
                result = cal.getTime();
            } catch (Exception ex) {}
        }
        // Any parse failure also ends here with null.
        return result;
   }
  
}
