package org.jaltetix.util;

import java.util.Date;

import org.jaltetix.app.gps.GPSDataPanel;
import org.jaltetix.context.ContextService;
import org.jaltetix.gps.GPSObservation;
import org.jaltetix.gps.GPSTime;
import org.jaltetix.gps.SvObservation;
import org.jaltetix.tracker.gps.GPSPrefs;

/** A process that shows one GPS fix with "Set clock" on: java ClockPeer MILLIS, with -DbaseDir. */
public class ClockPeer {
  public static void main(String[] args) throws Exception {
    ContextService.getService(); // loads device.class
    GPSPrefs.updateClock = true;
    GPSDataPanel view = new GPSDataPanel();
    view.gpsEnabled(true);
    GPSObservation fix = new GPSObservation(GPSPrefs.NMEA);
    SvObservation used = new SvObservation(7);
    used.setUsed(true);
    fix.addSV(used);
    fix.setObsTime(new GPSTime(new Date(Long.parseLong(args[0]))));
    view.showFix(fix);
    System.exit(0);
  }
}
