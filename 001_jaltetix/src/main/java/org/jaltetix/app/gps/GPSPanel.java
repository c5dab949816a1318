package org.jaltetix.app.gps;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Panel;

import org.jaltetix.context.ContextEvent;
import org.jaltetix.context.ContextListener;
import org.jaltetix.context.ContextService;
import org.jaltetix.gps.GPSObservation;
import org.jaltetix.io.LogWriter;
import org.jaltetix.spatial.SpatialObject;
import org.jaltetix.spatial.Velocity;
import org.jaltetix.tracker.TrackerSerialDriver;
import org.jaltetix.tracker.gps.GPSPrefs;
import org.jaltetix.tracker.gps.GPSTracker;
import org.jaltetix.tracker.gps.NMEADecoder;
import org.jaltetix.tracker.gps.TrackLog;
import org.jaltetix.ui.ContextAppPanel;
import org.jaltetix.util.Timer;
import org.jaltetix.util.TimerListener;

/**
 * Base panel for the GPS tracker. Subclasses supply setupMenu, which the constructor calls after
 * the card panels are in place and before pack.
 */
public abstract class GPSPanel extends ContextAppPanel 
  implements ContextListener, TimerListener, Runnable {

  public static final String PANEL_NAME = "GPSTracker";
  public static final String PANEL_VER = "3.1";
  public static final String POS_PANEL = "Pos";
  public static final String SV_PANEL = "SVs";

  protected ContextService contextService;
  protected GPSDataPanel dataPanel;
  protected GPSSVPanel svPanel;
  protected GPSTracker gpsTracker;
  protected GPSPrefs thePrefs;

  /* the card layout container */
  protected Panel thePanels;

  /* loop control for the thread that checks for lost GPS fix */
  protected volatile Thread checkThread; 

  /** check interval for lost fix in millisecs */
  protected long checkInterval = 10000; 
  /**
   * Starting at 0 means the first pass of run always counts as a missed check. It reports no fix
   * and moves lastFix to now.
   */
  protected long lastFix = 0;

  /** interval to try reconnect if lost fix in millisecs */
  protected long restartInterval = 60000;

  /* set by the context listener callback to trigger updates */
  protected boolean newLocation = false;
  protected boolean newGPS = false;
  protected boolean newVelocity = false;

  /* timer to trigger a restart */
  private Timer timer = null;

  /**
   * constructor 
   * create the data panel
   * create the button panel
   */
  public GPSPanel() throws Exception {
    /* app name and version */
    super(PANEL_NAME, PANEL_VER);
    /* add my prefs panel to the pref dialog */
    theApp.addPrefPanel("GPS", new GPSPrefPanel());

    gpsTracker = null;
    /* set the running thread to null so we can determine 
     * if need to start 
     */
    checkThread = null;

    /* main panel */
    dataPanel = new GPSDataPanel();

    /* satellites */
    svPanel = new GPSSVPanel();

    thePrefs = GPSPrefs.getPrefs();

    /* get the context store */
    contextService = ContextService.getService();

    /* card layout panels */
    thePanels = new Panel();
    // CardLayout shows the first card added, so the position card is visible at start.
    thePanels.setLayout(new CardLayout());
    thePanels.add(POS_PANEL, dataPanel);
    thePanels.add(SV_PANEL, svPanel);

    this.setLayout(new BorderLayout(1, 1));
    this.add(thePanels, "Center");

    /* click buttons or use menu bar */
    setupMenu();

    // Packed after setupMenu so the size includes whatever the subclass added.
    theApp.pack();
    repaint();
  }

  /* use menu bar or buttons for functions */
  protected abstract void setupMenu();

  /* close the serial port */
  public void onExit() {
    if(gpsTracker != null) {
      stopGPS();
    }
  }

  public void showPrefs() {
    theApp.showPrefsDialog();
  }

  public void showSVPanel() {
    ((CardLayout)thePanels.getLayout()).show(thePanels, SV_PANEL); 
    svPanel.repaint();
  }

  public void showDataPanel() {
    ((CardLayout)thePanels.getLayout()).show(thePanels, POS_PANEL); 
    dataPanel.repaint();
  }

  /**
   * Only raises flags; the check thread does the actual reads. Only PUT events count, and
   * element names other than these three are ignored.
   */
  public synchronized void contextEvent(ContextEvent ev) {
    if(ev.getEventType() == ContextEvent.PUT) {
      String element = ev.getElementName();

      if("location.point".equals(element)) {
        newLocation = true;
      } else if("gps".equals(element)) {
        newGPS = true;
      } else if("velocity".equals(element)) {
        newVelocity = true;
      }
    }
  }

  /**
   * the running thread that makes sure we get a GPS
   * position every so often or we bounce the GPS.
   */
  public void run() {
    // Reset only when a restart is scheduled, so missed checks add up even across fixes. With
    // 10000 and 60000, the seventh missed check (70000) triggers the restart.
    long time = 0;
    Thread thisThread = Thread.currentThread();
    // Ends once checkThread is replaced, either set to null by stopGPS or swapped for a new thread
    // by startGPS.
    while(checkThread == thisThread) {
      if(newLocation) {
        setLocation();
      }
      if(newGPS) {
        setGPS();
      }
      if(newVelocity) {
        setVelocity();
      }

      /* check for lost gps fix */
      long now = System.currentTimeMillis();
      // Moving lastFix to now below makes this fire at most once per checkInterval, although the
      // loop polls every 500 ms.
      if(now - lastFix > checkInterval) {
        /* denote no fix */
        dataPanel.noFix();
        svPanel.noFix();

        lastFix = now;
        /* nothing seen for long enough, lets bounce the gps */
        time += checkInterval;
        if(time > restartInterval) {
          time = 0;
          // stopGPS inside clears checkThread, so this thread leaves the loop after its sleep. The
          // timer's startGPS then starts a new one.
          scheduleRestart();
        }
      }
      try {
        Thread.sleep(500);
      } catch(InterruptedException ie) {
        /* not worried if we dont wait the entire 500ms */
      }
    }
  }

  /* display updated location info */
  private synchronized void setLocation() {
    try {
      SpatialObject point = (SpatialObject)(contextService.
          get("location.point").getObject());
      // lastFix advances only on a non-null read. A failed read still clears the flag below, so
      // the next attempt waits for another event.
      if(point != null) {
        if(dataPanel.isShowing()) {
          dataPanel.showFix(point);
        }
        lastFix = System.currentTimeMillis();
        if(thePrefs.recordTrack) {
          TrackLog.write(point);
        }
      }
    } catch (Exception ex) {
      LogWriter.write("error", "gps.setLocation "+ex.toString());
    }
    newLocation = false;
  }

  /* display updated gps info */
  private synchronized void setGPS() {
    try {
      GPSObservation gpsOb = (GPSObservation)(contextService.get("gps").getObject());
      if(gpsOb != null) {
        // Only the visible card is updated. Location goes to the data card only.
        if(dataPanel.isShowing()) {
          dataPanel.showFix(gpsOb);
        } else if(svPanel.isShowing()){
          svPanel.showFix(gpsOb);
        }

        lastFix = System.currentTimeMillis();
        if(thePrefs.recordTrack) {
          TrackLog.write(gpsOb);
        }
      }
    } catch (Exception ex) {
      LogWriter.write("GPSPanel", "setGPS "+ex.toString());
    }
    newGPS = false;
  }

  /* display updated velocity info */
  private synchronized void setVelocity() {
    try {
      Velocity v = (Velocity)(contextService.get("velocity").getObject());
      if(v != null) {
        if(dataPanel.isShowing()) {
          dataPanel.showFix(v);
        } else if(svPanel.isShowing()) {
          svPanel.showFix(v);
        }
        lastFix = System.currentTimeMillis();
        if(thePrefs.recordTrack) {
          TrackLog.write(v);
        }
      }
    } catch (Exception ex) {
      LogWriter.write("GPSPanel", "setVelocity "+ex.toString());
    }
    newVelocity = false;
  }

  /* stop the tracker and schedule a timer to start it again. */
  private void scheduleRestart() {

    /* go reset the tracker */
    stopGPS();

    /* we start a timer here so that it takes 5 seconds
     * to attempt a reset. this should give us enough time
     * to disconnect and reconnect. */            
    timer = new Timer(5000, this);
  }

  /* called as callback after timer expires to restart the tracker.
   */
  public void timerExpired() {
    // Cleared before the restart so a failing start does not leave a stale timer reference.
    timer = null;
    startGPS();
  }

  /* set up the tracker. this is called to open the serial
   * port if not already done, and to begin the thread we 
   * use to track for loss of fix.
   */
  public boolean startGPS() {
    boolean started = false;

    // Reuses a tracker that already exists. Otherwise one is built from the current prefs.
    if(gpsTracker == null) {
      gpsTracker = getTracker();
    }
    // The listener and the check thread start only after open succeeds. On failure, or with no
    // tracker for the protocol, the tracker is dropped, so the next start rebuilds it.
    if(gpsTracker != null && gpsTracker.open()) {
      contextService.addListener(this);
      dataPanel.gpsEnabled(true);
      checkThread = new Thread(this, "gpschk");
      checkThread.start();
      started = true;
    } else {
      gpsTracker = null;
      dataPanel.showMessage("Failed to start GPS", true);
    }
    return started;
  }

  /* stop the tracker. */
  public boolean stopGPS() {
    boolean stopped = false;

    if(gpsTracker != null) {
      // Cleanup happens only for an open tracker. A closed one is just discarded and false is
      // returned, so callers keep their label.
      if(gpsTracker.isOpen()) {
        gpsTracker.close();
        gpsTracker = null;
        checkThread = null; /* to end it */
        dataPanel.gpsEnabled(false);
        contextService.removeListener(this);
        stopped = true;
      }
      /* drop the tracker even if it was not open */
      gpsTracker = null;
    }
    return stopped;
  }

  /**
   * create the tracker with the appropriate tracker servers. if
   * protocol is not implemented, this panel cannot be used.
   */
  protected GPSTracker getTracker() {
    // Only "NMEA" produces a tracker; any other protocol leaves gpsTracker null. Port and baud are
    // read here, so pref changes apply from the next start.
    String protocol = thePrefs.protocol;

    if(gpsTracker == null) {
      TrackerSerialDriver sDriver = new TrackerSerialDriver();

      sDriver.setPort(thePrefs.serialPort);
      sDriver.setBaud(thePrefs.serialBaud);

      /* the driver talks to the GPS */
      if(protocol.equals("NMEA")) {
        gpsTracker = new NMEADecoder(sDriver);
      }
    }
    return gpsTracker;
  }
}
