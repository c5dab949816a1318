/*
 * A fixed-layout AWT panel that shows the latest GPS state: a status message, position, altitude,
 * speed and heading, satellite count, an accuracy figure, fix mode and time. Callers drive it
 * through the three showFix overloads (position, observation quality, velocity), through
 * gpsEnabled when the receiver starts or stops, and through noFix when a fix is lost. Observations
 * update the shared nsvs, dopWarning and timeWarning flags. setSvsWarning and setTimeWarning turn
 * these flags into warning or normal colours and a status message. setSRS, which gpsEnabled(true)
 * calls, must run before showFix(SpatialObject), because that method compares against currentSRS.
 */
package org.jaltetix.app.gps;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Label;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.jaltetix.gps.GPSObservation;
import org.jaltetix.gps.GPSTime;
import org.jaltetix.spatial.Geometry;
import org.jaltetix.spatial.Point;
import org.jaltetix.spatial.Point3D;
import org.jaltetix.spatial.ProjectedReferenceSystem;
import org.jaltetix.spatial.SRSFactory;
import org.jaltetix.spatial.SpatialConverter;
import org.jaltetix.spatial.SpatialObject;
import org.jaltetix.spatial.SpatialReferenceSystem;
import org.jaltetix.spatial.Velocity;
import org.jaltetix.tracker.gps.GPSPrefs;
import org.jaltetix.ui.PopupPanel;
import org.jaltetix.ui.UIConst;
import org.jaltetix.util.DateFormatter;
import org.jaltetix.util.DeviceDependencies;

public class GPSDataPanel extends PopupPanel {

    /**
     * The reference system that positions are shown in; showFix(SpatialObject) ignores fixes in
     * any other system.
     */
    SpatialReferenceSystem currentSRS;
    /**
     * Reused calendar holding the latest fix time, both for display and for setting the device
     * clock.
     */
    GregorianCalendar cal;

    /**
     * Supplies the SRS name, the clock-update flag and the velocity unit mode.
     */
    GPSPrefs thePrefs = GPSPrefs.getPrefs();

    Label msgLab, posLab, posX, posY, posZLab, posZ,
          tim,
          velLab, dir, vel,
          svsLab, svs,
          dopLab, dop,
          modeLab, mode;

    /**
     * Satellite count from the last observation, 0 when there is none; it drives the SVs message
     * and the position colouring.
     */
    int nsvs = 0;

    /**
     * timeWarning is true until a GPS time arrives; dopWarning is true while accuracy is poor or
     * unknown. laidOut makes paint place the labels only once, and running lets noFix show WAITING
     * only while the GPS is on. setSysClock is a one-shot request to set the device clock from the
     * next valid GPS time.
     */
    boolean timeWarning = true, dopWarning = true, laidOut = false, running = false,
            setSysClock = false;

    public static final String ALT_LAB = "Alt:",
                               VEL_LAB = "Vel:",
                               SVS_LAB = "SVs:",
                               MOD_LAB = "Mode:",

                               STOPPED = "GPS Stopped",
                               WAITING = "Waiting for GPS",
                               RUNNING = "GPS Running",
                               NO_FIX  = "No Fix",
                               OLD     = "Old Fix",
                               SVS0    = "No SVs",
                               SVS1    = "Not Enough SVs",
                               SVS2D   = "2D Fix",
                               DOP     = "Poor DOP";

    /**
     * Creates and styles every label, adds them to a null layout and ends in the stopped state.
     */
    public GPSDataPanel() {

        setBackground(UIConst.bgLYellow);

        msgLab = new Label(STOPPED, Label.CENTER);
        msgLab.setBackground(UIConst.bgGreen);
        msgLab.setForeground(UIConst.errorTextColour);

        tim = new Label("", Label.CENTER);
        tim.setForeground(UIConst.errorTextColour);

        posLab = new Label("", Label.LEFT);
        posZLab = new Label(ALT_LAB, Label.RIGHT);

        posX = new Label("No Pos", Label.CENTER);
        posY = new Label("", Label.CENTER);
        posZ = new Label("", Label.RIGHT);

        velLab = new Label(VEL_LAB, Label.LEFT);

        svsLab = new Label(SVS_LAB, Label.LEFT);
        dopLab = new Label("", Label.LEFT);

        modeLab = new Label(MOD_LAB, Label.LEFT);

        dir = new Label("", Label.RIGHT);

        vel  = new Label("", Label.RIGHT);

        svs = new Label("", Label.LEFT);
        dop  = new Label("", Label.RIGHT);

        mode = new Label("", Label.RIGHT);

        msgLab.setFont(UIConst.hugeFont);
        posX.setFont(UIConst.hugeFont);
        posY.setFont(UIConst.hugeFont);

        posLab.setFont(UIConst.veryLargeFont);
        posZLab.setFont(UIConst.veryLargeFont);
        posZ.setFont(UIConst.hugeFont);
        tim.setFont(UIConst.hugeFont);

        velLab.setFont(UIConst.veryLargeFont);
        dir.setFont(UIConst.hugeFont);
        vel.setFont(UIConst.hugeFont);

        svsLab.setFont(UIConst.veryLargeFont);
        svs.setFont(UIConst.hugeFont);

        dopLab.setFont(UIConst.veryLargeFont);
        dop.setFont(UIConst.hugeFont);

        modeLab.setFont(UIConst.veryLargeFont);
        mode.setFont(UIConst.hugeFont);

        setBackground(UIConst.bgLYellow);

        // With no layout manager, the labels get no bounds until the first paint sets them.
        setLayout(null);
        add(msgLab);
        add(tim);
        add(posLab);
        add(posX);
        add(posY);
        add(posZLab);
        add(posZ);
        add(velLab);
        add(dir);
        add(vel);
        add(svsLab);
        add(svs);
        add(dopLab);
        add(dop);
        add(modeLab);
        add(mode);

        cal = new GregorianCalendar();

        if ("UTC".equals(cal.getTimeZone().getID())) {
            TimeZone utcTimeZone = TimeZone.getTimeZone("UTC");
            cal.setTimeZone(utcTimeZone);
        }

        // clear() calls gpsEnabled(false), so a new panel shows STOPPED with every warning raised.
        clear();
    }

    /**
     * Blanks the velocity and quality fields but leaves the position and time text as they are,
     * then switches to the stopped state.
     */
    public void clear() {
        dir.setText("");
        vel.setText("");
        svs.setText("");
        dop.setText("");
        mode.setText("");
        gpsEnabled(false);
    }

    /**
     * Each start re-reads the SRS name and the clock-update preference, so preference changes take
     * effect at the next start.
     */
    public void gpsEnabled(boolean enabled) {
        if (enabled) {
            setSRS(thePrefs.srsName);
            setSysClock = thePrefs.updateClock;
            showMessage(GPSDataPanel.WAITING, true);
            running = true;
        }
        else {
            // allWarnings ends in setSvsWarning, which writes the DOP and then the No SVs message;
            // the STOPPED message on the next line overwrites them.
            allWarnings();
            showMessage(GPSDataPanel.STOPPED, true);
            running = false;
        }
    }

    /**
     * Raises every warning. While stopped, the No SVs message left by allWarnings stays; while
     * running, it is replaced by WAITING.
     */
    public void noFix() {
        allWarnings();
        if (running) {
            showMessage(GPSDataPanel.WAITING, true);
        }
    }

    /**
     * Puts the panel into its worst state (no satellites, poor DOP, no time) and repaints the
     * warning colours to match.
     */
    private void allWarnings() {
        nsvs = 0;
        dopWarning = true;
        timeWarning = true;
        setTimeWarning();
        setSvsWarning();
    }

    /**
     * Updates the position only when the object's SRS equals currentSRS and its geometry is a
     * Point; otherwise the previous text stays. Coordinates are truncated to whole units, so an
     * easting of 512345.8 shows as 512345E.
     */
    public void showFix(SpatialObject so) {
        int x, y, z;
        Point3D p=null;

        if (so != null) {
            SpatialReferenceSystem theSRS = so.getSRS();
            if (currentSRS.equals(theSRS)) {
                Geometry geom = so.getGeometry();
                if (geom != null && (geom instanceof Point)) {
                    p = (Point3D)geom;

                    x = (int)p.getX();
                    y = (int)p.getY();
                    z = (int)p.getZ();

                    // Projected systems show easting and northing; other systems use
                    // SpatialConverter's latitude and longitude strings.
                    if (currentSRS instanceof ProjectedReferenceSystem) {
                        posX.setText(x + "E");
                        posY.setText(y + "N");
                    }
                    else {
                        posX.setText(SpatialConverter.latString(p));
                        posY.setText(SpatialConverter.lonString(p));
                    }
                    posZ.setText(z + "m");
                }
            }
        }
    }

    /**
     * Picks one accuracy figure: PDOP if above 0.9, else HDOP if above 0.9, else EPE if positive.
     * dopWarning is set when the chosen figure exceeds 4.0, 3.0 or 25.0 respectively. For example,
     * PDOP 0.5 with HDOP 3.4 shows "HDOP: 3.4" with a warning. If no figure qualifies, the label
     * is blank and dopWarning stays false.
     */
    public void showFix(GPSObservation o) {
        float faccuracy;
        String accuracy="", hineff="0", topAccLab="", mod="";

        // A null observation counts as no fix: zero satellites, a DOP warning, and the time left
        // unchanged.
        if (o == null) {
            nsvs = 0;
            dopWarning = true;
            mod = GPSDataPanel.NO_FIX;
        }
        else {

            nsvs = o.getNumberOfSVs();
            hineff = nsvs + "";

            dopWarning = false;
            faccuracy = o.getPDOP();
            if (faccuracy > 0.9) {
                topAccLab = "PDOP:";
                if (faccuracy > 4.0) {
                    dopWarning = true;
                }
            }
            else {
                faccuracy = o.getHDOP();
                if (faccuracy > 0.9) {
                    topAccLab = "HDOP:";
                    if (faccuracy > 3.0) {
                        dopWarning = true;
                    }
                }
                else {
                    faccuracy = o.getEPE();
                    if (faccuracy > 0.0) {
                        topAccLab = "EPE:";
                        if (faccuracy > 25.0) {
                            dopWarning = true;
                        }
                    }
                }
            }

            // The value text is cut to four characters, so 12.345 becomes 12.3. An EPE between 0
            // and 0.9 keeps its label but shows no value.
            if (faccuracy > 0.9) {
                accuracy = String.valueOf(faccuracy);
                if (accuracy.length() > 4) {
                    accuracy = accuracy.substring(0,4);
                }
            }

            mod = o.getObsMode();
            if (o.getDiffMode()) {
                mod += " diff";
            }

            // The time is set only from a non-null observation, and setting it may also set the
            // device clock.
            setTime(o.getObsTime());
        }

        svs.setText(hineff);
        dopLab.setText(topAccLab);
        dop.setText(accuracy);
        mode.setText(mod);

        // RUNNING, in normal colour, needs at least four satellites and acceptable DOP. When this
        // test fails, setSvsWarning below always shows a DOP or satellite message instead.
        if (nsvs > 3 && !dopWarning) {
            showMessage(GPSDataPanel.RUNNING);
        }

        setSvsWarning();
    }

    /**
     * Speed is truncated to an integer in the preferred units. Heading is shown only when that
     * integer is positive, so speeds under one unit show no direction.
     */
    public void showFix(Velocity v) {
        if (v == null) {
            vel.setText("");
            dir.setText("");
        }
        else {
            int speed = (int)v.getSpeed(thePrefs.velMode);
            if (speed > 0) {
                dir.setText(String.valueOf(v.getDirection()));
            }
            else {
                dir.setText("");
            }
            vel.setText(speed + " " + Velocity.VEL_NAME[thePrefs.velMode]);
        }
    }

    /**
     * Unwraps the GPS time and passes null on to the Date version when it is missing.
     */
    private void setTime(GPSTime tme) {
        Date d = null;
        if (tme != null) {
            d = tme.getDate();
        }
        setTime(d);
    }

    /**
     * A missing date shows the device's current time and raises the time warning; a real date
     * clears it. Colours are repainted only when the flag changes.
     */
    private void setTime(Date d) {
        if (d == null) {
            d = new Date();// default to now
            if (!timeWarning) {
                timeWarning = true;
                setTimeWarning();
            }
        }
        else if (timeWarning) {
            timeWarning = false;
            setTimeWarning();
        }

        cal.setTime(d);
        // The device clock is set at most once per gpsEnabled(true) with updateClock on. It is set
        // only from a real GPS time while at least one satellite is counted.
        if (setSysClock && (nsvs > 0) && !timeWarning) {
            DeviceDependencies.getDeviceDependencies().setSystemTime(cal);
            setSysClock = false;
        }
        tim.setText(DateFormatter.getTimeStamp(cal.getTime()));
    }

    private void setTimeWarning() {
        if (timeWarning) {
            tim.setBackground(UIConst.errorBgColour);
        }
        else {
            tim.setBackground(UIConst.bgGreen);
        }
    }

    /**
     * The DOP message is written first, and any satellite message then overwrites it, so with
     * fewer than four satellites the SVs message is what shows. Three satellites report 2D Fix,
     * and one or two report Not Enough SVs. The satellite labels turn red below four satellites;
     * the position labels turn red below three.
     */
    private void setSvsWarning() {

        if (dopWarning) {
            showMessage(GPSDataPanel.DOP, true);
            dopLab.setBackground(UIConst.errorBgColour);
            dopLab.setForeground(UIConst.errorTextColour);
            dop.setBackground(UIConst.errorBgColour);
            dop.setForeground(UIConst.errorTextColour);
        }
        else {
            dopLab.setBackground(UIConst.bgLYellow);
            dopLab.setForeground(UIConst.textColour);
            dop.setBackground(UIConst.bgLYellow);
            dop.setForeground(UIConst.textColour);
        }

        if (nsvs < 4) {
            if (nsvs == 0) {
                showMessage(GPSDataPanel.SVS0, true);
            }
            else if (nsvs == 3) {
                showMessage(GPSDataPanel.SVS2D, true);
            }
            else {
                showMessage(GPSDataPanel.SVS1, true);
            }

            svsLab.setBackground(UIConst.errorBgColour);
            svsLab.setForeground(UIConst.errorTextColour);

            svs.setBackground(UIConst.errorBgColour);
            svs.setForeground(UIConst.errorTextColour);
        }
        else {
            svsLab.setBackground(UIConst.bgLYellow);
            svsLab.setForeground(UIConst.textColour);

            svs.setBackground(UIConst.bgLYellow);
            svs.setForeground(UIConst.textColour);
        }

        if (nsvs < 3) {
            posX.setForeground(UIConst.errorTextColour);
            posY.setForeground(UIConst.errorTextColour);
            posZ.setForeground(UIConst.errorTextColour);

            posX.setBackground(UIConst.errorBgColour);
            posY.setBackground(UIConst.errorBgColour);
            posZ.setBackground(UIConst.errorBgColour);

            posLab.setForeground(UIConst.errorTextColour);
            posZLab.setForeground(UIConst.errorTextColour);

            posLab.setBackground(UIConst.errorBgColour);
            posZLab.setBackground(UIConst.errorBgColour);
        }
        else {
            posX.setForeground(UIConst.textColour);
            posY.setForeground(UIConst.textColour);
            posZ.setForeground(UIConst.textColour);

            posX.setBackground(UIConst.bgLYellow);
            posY.setBackground(UIConst.bgLYellow);
            posZ.setBackground(UIConst.bgLYellow);

            posLab.setForeground(UIConst.textColour);
            posZLab.setForeground(UIConst.textColour);

            posLab.setBackground(UIConst.bgLYellow);
            posZLab.setBackground(UIConst.bgLYellow);
        }
    }

    /**
     * For projected systems, the current zone is appended to the label text. Geographic systems
     * switch the coordinate labels to the smaller font.
     */
    public void setSRS(String name) {
        currentSRS = SRSFactory.getSRS(name);
        if (currentSRS instanceof ProjectedReferenceSystem) {
            posX.setFont(UIConst.hugeFont);
            posY.setFont(UIConst.hugeFont);
            name += ((ProjectedReferenceSystem)currentSRS).getCurrentZone();
        }
        else {
            posX.setFont(UIConst.veryLargeFont);
            posY.setFont(UIConst.veryLargeFont);
        }
        posLab.setText(name + ":");
    }

    public void showMessage(String mstring) {
        showMessage(mstring, false);
    }

    /**
     * Normal messages get the green background and warnings get the error colour.
     */
    public void showMessage(String mstring, boolean colorWarning) {
        if (colorWarning) {
            msgLab.setBackground(UIConst.errorBgColour);
        }
        else {
            msgLab.setBackground(UIConst.bgGreen);
        }
        msgLab.setText(mstring);
    }

    /**
     * Places the labels once, on the first paint, using the size at that moment: seven equal rows,
     * each split into halves, thirds or quarters of the width less 5-pixel margins. For example, a
     * 240x280 panel gives rows 40 high and thirds 76 wide. Later resizes do not move the labels.
     */
    public void paint(Graphics g) {
        if (!laidOut) {
            Dimension dims = getSize();
            int spc = 5, yl = 0, hei = dims.height/7, wid = dims.width - 2*spc, wid2 = wid/2, wid3 = wid/3, wid4 = wid/4;

            // The message label spans the full width, with 2 pixels trimmed from its height.
            msgLab.setBounds(0, yl, dims.width, hei - 2);
            yl += hei;

            posX.setBounds(spc, yl, wid2, hei);
            posY.setBounds(spc + wid2, yl, wid2, hei);
            yl += hei;

            posLab.setBounds(spc, yl, wid3, hei);
            posZLab.setBounds(spc + wid3, yl, wid3, hei);
            posZ.setBounds(spc + 2*wid3, yl, wid3, hei);
            yl += hei;

            velLab.setBounds(spc, yl, wid3, hei);
            dir.setBounds(spc + wid3, yl, wid3, hei);
            vel.setBounds(spc + (2*wid3), yl, wid3, hei);
            yl += hei;

            svsLab.setBounds(spc, yl, wid4, hei);
            svs.setBounds(spc + wid4, yl, wid4, hei);
            dopLab.setBounds(spc + (2*wid4), yl, wid4, hei);
            dop.setBounds(spc + (3*wid4), yl, wid4, hei);
            yl += hei;

            modeLab.setBounds(spc, yl, wid4, hei);
            mode.setBounds(spc + wid4, yl, 3*wid4, hei);

            // The time label takes the seventh row, below the mode row, across the full width.
            tim.setBounds(0, yl + hei, dims.width, hei);
            laidOut = true;
        }
        super.paint(g);
    }

}
