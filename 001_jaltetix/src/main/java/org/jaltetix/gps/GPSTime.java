package org.jaltetix.gps;

import java.io.Serializable;
import java.util.Date;

/**
 * This class contains the time as provided by 
 * a GPS receiver.
 * The time is stored as indicating the week that
 * contains the time, and the seconds into the week
 * that contains the time.
 * The week is counted starting at the beginning of
 * the first week of the GPS epoch.
 */
public class GPSTime implements Serializable {

  /**
   * Number of seconds in one week
   */
  public final static long secsInWeek   = 60*60*24*7;

  /**
   * Number of milliseconds in one week
   */
  public final static long mSecsInWeek  = secsInWeek * 1000;

  /**
   * Millisecond Epoch time of beginning of GPS Epoch.
   */
  public final static long epoch        = 315964800000L;

  /**
   * Time is held as a week count from the GPS epoch plus seconds into that week. For a
   * non-negative elapsed time the seconds are below 604800. utcOffset is in seconds.
   */
  protected int week;
  protected double seconds;
  protected float utcOffset;

  /**
   * Create a GPSTime with a default value of week zero,
   * and seconds of zero.
   */
  public GPSTime() {
    // Week 0, second 0 is the epoch instant itself, with offset 0.
    this(0, 0);
  }

  /**
   * Create a GPSTime that is a copy of the given GPSTime.
   * @param gpsTime The time to copy
   */
  public GPSTime(GPSTime gpsTime) {
    week = gpsTime.week;
    seconds = gpsTime.seconds;
    utcOffset = gpsTime.utcOffset;
  }

  /**
   * Create a GPSTime with the given value of week,
   * and seconds into the week.
   * The week is counted starting with the beginning
   * of the GPS epoch.
   * @param wk The week that the time is in.
   * @param sec The seconds into the week that the time is in
   */
  public GPSTime(int wk, double sec) {
    // utcOffset keeps its default of 0.
    week = wk;
    seconds = sec;
  }

  /**
   * Create a GPSTime from the given Date.
   * @param date The date to be converted to GPS time
   */
  public GPSTime(Date date) {
    this(date, 0f);
  }

  /**
   * Create a GPSTime from the given Date.
   * @param date The date to be converted to GPS time
   * @param offset The offset in secs (- or +) from GPS time 
   * if this Date is not in UTC.
   */
  public GPSTime(Date date, float offset) {
    utcOffset = offset;
    // The offset is scaled to milliseconds before the cast, so 1.5f adds 1500 ms. Integer
    // division and remainder split the elapsed milliseconds, so 604,801,500 ms gives week 1 and
    // 1.5 seconds. Before the epoch, both parts come out negative.
    long elapse = date.getTime() 
      + (long)(utcOffset * 1000) 
      - epoch;
    week = (int)(elapse / mSecsInWeek);
    seconds = (double)(elapse % mSecsInWeek) / 1000;
  }

  /**
   * Obtain the current week
   * @return The week of this time instance
   */
  public int getWeek() {
    return week;
  }

  /**
   * Obtain the current seconds
   * @return The seconds of this time instance
   */
  public double getSeconds() {
    return seconds;
  }

  /**
   * Obtain the UTC offset of this time instance
   * @return The UTC offset of this time instance in secs
   */
  public float getOffset() {
    return utcOffset;
  }

  /**
   * Set the seconds into the week for this time instance
   * @param sec The seconds into the week that the time is in
   */
  public void setTime(double sec) {
    seconds = sec;
  }

  /**
   * Set the week and seconds into the week for this time instance
   * @param wk The week that the time is in.
   * @param sec The seconds into the week that the time is in
   */
  public void setTime(int wk, double sec) {
    week = wk;
    seconds = sec;
  }

  /**
   * Set the week for this time instance
   * @param wk The week that the time is in.
   */
  public void setWeek(int wk) {
    week = wk;
  }

  /**
   * Set the UTC offset in seconds for this time instance.
   * This offset is the offset from UTC time:  seconds in
   * this instance is in reference to UTC time, the offset
   * would indicate how to correct the time if the need
   * to convert to GPS time.
   * @param os The offset in seconds of this time instance
   * from UTC time.
   */
  public void setOffset(float os) {
    utcOffset = os;
  }

  /**
   * Obtain this GPS time instance as a Date.
   * The time is one of UTC, so if the time is not
   * in UTC, its UTC offset must be applied to the 
   * time instance before its date is taken.
   * @return The Date that corresponds to this time instance
   */
  public Date getDate() {
    // Inverse of the Date constructor: the offset added there is subtracted here, so times
    // round-trip to the millisecond. Week 1 with 1.5 s gives epoch + 604,801,500 ms. mSecsInWeek
    // is long, so the week product is computed in long.
    long time = epoch
      + (week * mSecsInWeek) 
      + Math.round(1000 * (seconds - utcOffset));
    return new Date(time);
  }

  /**
   * Obtain a string representation of this time
   * instance.
   * @return String that represents this time instance
   */
  public String toString() {
    String result="Week: "+
      String.valueOf(week)+
      " Sec: "+
      String.valueOf(seconds);
    // A zero or negative offset is not printed.
    if (utcOffset > 0) {
      result += " offset: "+
        String.valueOf(utcOffset);
    }
    return result;
  }

}
