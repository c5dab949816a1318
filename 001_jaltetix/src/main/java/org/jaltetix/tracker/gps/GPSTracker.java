package org.jaltetix.tracker.gps;

import java.io.IOException;
import java.io.InputStream;

import org.jaltetix.gps.GPSObservation;
import org.jaltetix.spatial.SRSFactory;
import org.jaltetix.spatial.Velocity;
import org.jaltetix.tracker.LocationCoordinateTracker;
import org.jaltetix.tracker.SerialTracker;
import org.jaltetix.tracker.TrackerSerialDriver;

/**
 * Base class for all GPS receiver classes. A GPSTracker is responsible for
 * communicating with a GPS receiver and processing the data that it receives
 * from the receiver. The direct "communications" is accomplished via a
 * {@link TrackerSerialDriver}. As the driver receives data it calls the
 * {@link GPSTracker}'s
 * {@link #handleData(InputStream is) handleData(InputStream)} which is passed
 * a stream of the currently available data. The general format of the data from
 * a GPS is usually a sentence oriented format, where data is consumed as a
 * sentence (number/character) at a time. When enough information is available
 * to construct a full GPS observation or velocity then the methods
 * {@link #setGPS(GPSObservation gps)} or {@link #setVelocity(Velocity velocity)}
 * will be called respectively.
 */
public abstract class GPSTracker extends LocationCoordinateTracker implements SerialTracker
{
  /**
   * The serial driver used by the tracker to get GPS information from a
   * GPS attached to a serial port.
   */
  protected TrackerSerialDriver theDriver;

  /**
   * The last {@link Velocity} information gathered.
   */
  protected Velocity velocity;

  /**
   * The last full satellite observation available from the system.
   */
  protected GPSObservation gpsObs;

  /**
   * A textual description of the last status message gathered from the GPS
   * receiver.
   */
  protected String statusMsg;

  /**
   * A textual description of the last error message gathered from the GPS
   * receiver.
   */
  protected String errorMsg;

  protected float utcOffset = 14.0f;

  protected GPSPrefs thePrefs;


  /**
   * Registers this tracker with the driver so the driver can call handleData as data arrives. A
   * null driver is allowed; open and isOpen then return false.
   */
  protected GPSTracker(TrackerSerialDriver theDriver)
  {
    this.theDriver = theDriver;
    if (this.theDriver != null)
    {
      this.theDriver.setTracker(this);
    }
    velocity = null;
    gpsObs = null;
    thePrefs = GPSPrefs.getPrefs();
    // The SRS is looked up once, from GPSPrefs.srsName at construction time. Changing the
    // preference later does not affect trackers that already exist.
    currentSRS = SRSFactory.getSRS(GPSPrefs.srsName);

  }


  /**
   * Called to open communications with and start an implementing class of
   * {@link GPSTracker}. The {@link TrackerSerialDriver} used by the GPS tracker
   * is asked to open a serial port connection and start communicating with a
   * GPS receiver.
   *
   * @return true if the communications link was successfully opened,
   * false otherwise.
   * @see #close()
   * @see #isOpen()
   */
  public boolean open()
  {
    // Stays false when there is no driver, so a tracker without a driver never reports success.
    boolean status = false;

    if (theDriver != null)
    {
      status = theDriver.open();
    }

    return status;

  }


  /**
   * Determines if the tracker is currently in an "open" state. In this state
   * data is being received from the GPS receiver and the {@link #handleData}
   * function should be getting called to gather data.
   *
   * @return true if the tracker is currently open, false otherwise.
   * @see #open()
   */
  public boolean isOpen()
  {
    boolean status = false;

    if (theDriver != null)
    {
      status = theDriver.isOpen();
    }

    return status;
  }


  /**
   * Close is called to close the communications connection with the GPS
   * receiver.
   *
   * @see #open()
   */
  public void close()
  {
    // Closes only a driver that reports itself open, so repeated calls, including the one from
    // finalize, do nothing after the first.
    if (theDriver != null && theDriver.isOpen())
    {
      theDriver.close();
    }

  }


  protected void finalize() throws Throwable
  {
    this.close();
    super.finalize();
  }


  /**
   * The decode method is called to perform actions necessary to process data
   * from a GPS receiver. When this method is called the data has already been
   * fit into the appropriate fields and should be ready for decoding.
   */
  protected void decode()
  {

  }


  /**
   * The setGPS method sets the newest satellite observation information
   * gathered from the GPS receiver.
   *
   * This method is called from the decode method of the protocol-specific
   * implementation classes. It then puts the observation into the context
   * to inform the application of the new data.
   *
   * @param gpsObs The most recent satellite observation derived from the most
   * recent returned messages from the GPS receiver.
   */
  protected synchronized void setGPS(GPSObservation gpsObs)
  {
    // The reference is stored as given, and getGPS hands out this same object. Callers must pass a
    // fresh observation each time rather than refill one that was already published.
    this.gpsObs = gpsObs;

    // generate push context information.
    putContext("gps", this.gpsObs, true);

  }


  /**
   * The setVelocity method is called from the decode method of protocol-specific
   * classes when new velocity information is available.
   *
   * The velocity is put into the context to inform the application of the
   * new data, but only if it differs from the last velocity received.
   *
   * @param velocity The velocity information of the receiver.
   */
  protected synchronized void setVelocity(Velocity velocity)
  {

    // generate push context information.
    if (velocity != null &&
        (this.velocity == null || !this.velocity.equals(velocity)))
    {
      // Only a non-null velocity that differs from the previous one is pushed. A repeated velocity
      // updates the field silently.
      putContext("velocity", velocity, true);
    }

    // Stored even when null, so a null clears the last velocity without pushing anything.
    this.velocity = velocity;

  }


  /**
   * The getGPS method returns the last complete observation information
   * gathered from the GPS receiver.
   *
   * @return The last complete set of observation data gathered from the
   * GPS receiver.
   */
  public synchronized GPSObservation getGPS()
  {
    // Synchronized with setGPS and setVelocity because handleData, and so the setters, run on the
    // driver's thread.
    return gpsObs;
  }


  public synchronized Velocity getVelocity()
  {
    return velocity;
  }


  /**
   * Reads (consumes) data available from the {@link TrackerSerialDriver} and
   * possibly attempts to process the data. It is important to note that this
   * function is called from within a partners classes thread context and not
   * from within the GPS tracker thread context. No long processing operations
   * should be executed by this or derived methods since this could  very
   * negatively impact the execution of the command that has called this method.
   * Instead long (CPU expensive operations) should be scheduled or dispatched to
   * a protocol decoder thread. Or the data should be queued and buffered here
   * and then processed later in a thread context more suited for long
   * processing operations (like the tracker's run() method.
   *
   * @exception IOException will be thrown if there is an error of any kind  in
   * accessing the data stream from the serial driver.
   */
  public abstract void handleData(InputStream is)
      throws IOException;

}
