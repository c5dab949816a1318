package org.jaltetix.tracker.gps;

import org.jaltetix.gps.GPSObservation;
import org.jaltetix.io.LogWriter;
import org.jaltetix.spatial.SpatialObject;
import org.jaltetix.spatial.Velocity;

/**
 * The TrackLog class provides an interface for allowing applications to
 * capture at runtime raw satellite data for the purpose of later analysis or
 * off-line simulation testing. This is an important tool for getting more
 * measures on the quality of the data that can be received via the serial port.
 * After off-line analysis the algorithms used by a particular receiver are more
 * apparent and adaptation of such algorithms for other purposes is possible.
 * <p>
 * The data is written through the {@link LogWriter}.
 */
public class TrackLog
{

  /**
   * All methods are static, so no instance is needed.
   */
  public TrackLog()
  {
    ;
  }


  /**
   * The write method writes a {@link SpatialObject} to the log.
   *
   * @param sobj The spatial object to send to the log.
   */
  public static void write(SpatialObject sobj)
  {
    // Null arguments are ignored. Each kind of object is written under its own tag: "pos", "vel"
    // or "gps".
    if (sobj != null)
    {
      LogWriter.write("pos", sobj.toString(), true);
    }
  }


  /**
   * The write method writes a {@link Velocity} to the log.
   *
   * @param velocity The object to send to the log.
   */
  public static void write(Velocity velocity)
  {
    if (velocity != null)
    {
      LogWriter.write("vel", velocity.toString(), true);
    }
  }


  /**
   * The write method writes a {@link GPSObservation} to the log.
   *
   * @param gpsObs The GPSObservation to send to the log.
   */
  public static void write(GPSObservation gpsObs)
  {
    if (gpsObs != null)
    {
      LogWriter.write("gps", gpsObs.toString(), true);
    }
  }

}
