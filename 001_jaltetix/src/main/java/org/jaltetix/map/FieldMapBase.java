/*
 * Base panel for the field mapping application: it builds a status bar over a map window,
 * registers the Map, Grid and Track preference pages, and coordinates recording of point and
 * multi-node geometries from GPS positions. Subclasses supply the platform menu through setupMenu.
 * Construction ends by opening the preferences dialog, which sets prefsClosed and repaints; the
 * first repaint that finds the map window sized creates the MapController and sets its map. Until
 * then mapController is null, so the methods that use it check for that. GPS callers drive
 * recording through handlePoint and locationTimeout, which update the status bar indicators.
 */
package org.jaltetix.map;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import org.jaltetix.context.ContextPrefs;
import org.jaltetix.io.LogWriter;
import org.jaltetix.note.NotePrefs;
import org.jaltetix.spatial.SpatialConverter;
import org.jaltetix.spatial.SpatialObject;
import org.jaltetix.store.DataStorePrefs;
import org.jaltetix.tracker.FieldNoteTracker;
import org.jaltetix.ui.ContextAppPanel;
import org.jaltetix.ui.SqLabel;
import org.jaltetix.ui.UIConst;
import org.jaltetix.util.DeviceDependencies;

/**
 * Base class for the FieldMap application.
 *
 * Contains most of the user interface, with abstract methods for the platform dependent menu.
 * Has the main pointers to GPS, file IO, map grid
 */
public abstract class FieldMapBase extends ContextAppPanel   {
    public static final String PANEL_NAME = "FieldMap";
    public static final String PANEL_VER = "3.2";

    // Note that since a static, the last one used will be used by all maps.
    protected static MapStoreIF mapStore;

    // private vars
    protected MapWindow mapWindow;
    protected MapController mapController = null;

    protected FieldMapPrefs thePrefs;
    protected GridPrefPanel gridPrefPanel;
    protected MapPrefPanel mapPrefPanel;
    protected FieldNoteTracker noteTracker;
    protected GeometryRecorder geometryRecorder = null;

    // status bar components
    protected Panel statusBar;
    protected Label msgLabel;
    protected Label recordIndicator;
    protected Label activityIndicator;

    protected boolean signal = false;
    protected boolean prefsClosed = false;
    // Are we recording manually or auto
    protected boolean recordManual = false;

    public FieldMapBase() {
        super(PANEL_NAME, PANEL_VER);

        try {
            DataStorePrefs.getPrefs();
            mapStore = (MapStoreIF) Class.forName(DataStorePrefs.mapStoreClass).newInstance();
        }
        catch (Exception e) {
            LogWriter.write("FieldMapBase", "failed to load MapStore " + e.toString());
        }

        noteTracker = new FieldNoteTracker();
        geometryRecorder = new GeometryRecorder();

        // get user prefs
        thePrefs = FieldMapPrefs.getPrefs();

        // add prefPanel(s)
        theApp.addPrefPanel("Map", mapPrefPanel = new MapPrefPanel(mapStore));
        theApp.addPrefPanel("Grid", gridPrefPanel = new GridPrefPanel());
        theApp.addPrefPanel("Track", new TrackPrefPanel());

        // init display
        mapWindow = new MapWindow();
        createStatusBar();

        setLayout(new BorderLayout(1, 1));
        add(statusBar, "North");
        add(mapWindow, "Center");

        // setup status bar mouse actions
        msgLabel.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                msgLabelAction();
            }
        });
        activityIndicator.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                theApp.showPanel("GPSTracker");
            }
        });
        recordIndicator.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                addPoint();
            }
        });

        // write menu - is platform dependant
        setupMenu();

        // do last
        theApp.pack();
        // Must come after the preference panels and the map window exist, since showPrefs fills
        // those panels and its repaint is what triggers MapController creation in update.
        showPrefs();
    }

    protected void msgLabelAction() {
        // map controller is only created once the map window is shown
        if (mapController != null) {
            mapController.updateMap(true);
        }
    }

    // update menu for each platform
    protected abstract void setupMenu();

    // static so can be used before constructor
    public static MapStoreIF getMapStore() {
        return mapStore;
    }

    /**
     * The message label takes the centre, the record counter the west side and the GPS activity
     * indicator the east; the constructor wires presses on them to refresh the map, open the
     * GPSTracker panel, or add a point.
     */
    protected void createStatusBar() {
        statusBar = new Panel();
        statusBar.setBackground(UIConst.textColour);

        msgLabel = new Label("", Label.CENTER);
        msgLabel.setFont(UIConst.mediumFont);
        msgLabel.setBackground(UIConst.bgLYellow);

        recordIndicator = new SqLabel("");
        recordIndicator.setFont(UIConst.mediumFont);
        recordIndicator.setBackground(UIConst.bgLYellow);

        activityIndicator = new SqLabel("");
        activityIndicator.setFont(UIConst.mediumFont);
        activityIndicator.setBackground(UIConst.bgLYellow);

        statusBar.setLayout(new BorderLayout(1, 1));
        statusBar.add(msgLabel, "Center");
        statusBar.add(recordIndicator, "West");
        statusBar.add(activityIndicator, "East");

    }

    protected void showPrefs() {
        // save current postion
        if (mapController != null) {
            mapController.savePos();
        }
        // shows the current settings: the survey grid page may have advanced the next unit number
        gridPrefPanel.setDisplay();
        mapPrefPanel.buildMapList();
        // The layer list is built for whichever map the freshly built map list has selected, so
        // buildMapList must run first.
        mapPrefPanel.buildLayerList(mapPrefPanel.getSelectedMapName());
        theApp.showPrefsDialog();
        // Setting prefsClosed and repainting makes update re-apply the chosen map to the
        // controller once the dialog returns.
        prefsClosed = true;
        repaint();
    }

    public void onExit() {
        if (mapController != null) {
            mapController.savePos();
        }
    }

    /**
     * In manual mode the first point is requested at once, so the counter turns orange to show the
     * recorder is waiting.
     */
    protected void startGeometryRecorder(int mode, boolean manual) {
        geometryRecorder.start(mode);
        this.recordManual = manual;
        if (manual) {
            addPoint();
        }
    }

    // add a position to a multipoint geometry
    protected void addPoint() {
        // Does nothing unless a recording is running; otherwise it asks the recorder for one more
        // point and marks the counter orange until that point arrives.
        if (geometryRecorder.isRunning()) {
            geometryRecorder.addPoint();
            recordIndicator.setBackground(UIConst.bgOrange);
            showMessage("Waiting for Point");
        }
    }

    protected void stopGeometryRecorder(boolean isSave) {
        // isSave chooses between keeping the geometry (stop) and discarding it (cancel), and
        // either way the counter is cleared. Nothing happens when no recording is running.
        if (geometryRecorder.isRunning()) {
            if (isSave) {
                geometryRecorder.stop();
                showMessage("End Recording");
            }
            else {
                geometryRecorder.cancel();
                showMessage("Cancel Recording");
            }
            setGeomCount(0);
        }
    }

    public SpatialObject getRecordedObject() {
        return geometryRecorder.getRecordedObject();
    }

    // if we are waiting in geomRecorder we handle here..
    public int handlePoint(SpatialObject gpsPt, boolean validPt) {
        int nodeCount = 0;
        // A point is taken only while the recorder waits and validPt equals recordManual: a manual
        // recording takes it when validPt is true, an automatic one when it is false.
        if (geometryRecorder.isWaiting() && validPt == recordManual) {
            beep();
            nodeCount = geometryRecorder.recordPoint(gpsPt);
            // a point takes a single node, otherwise wait for more nodes
            if (geometryRecorder.getMode() == GeometryRecorder.POINT) {
                setGeomCount(0);
            }
            else {
                setGeomCount(nodeCount);
                // After a valid point in a multi-node mode the recorder is re-armed at once for
                // the next node; for example, the third node shows 3 on the counter and then waits
                // again.
                if (validPt) {
                    addPoint();
                }
            }

        }
        // The position is shown whether or not it was recorded; nodeCount stays 0 when it was not.
        showMessage(SpatialConverter.formatString(gpsPt, 0, 0, false));
        return nodeCount;
    }

    public void locationTimeout() {
        // Turns the GPS indicator to the error colour; the next toggleIndicator call sets it back
        // to green or yellow.
        activityIndicator.setBackground(UIConst.errorBgColour);

        // for auto recording, turn off after a timeout...
        if (geometryRecorder.isWaiting() && !recordManual) {
            beep();
            beep();
            geometryRecorder.cancel();
            setGeomCount(0);
            showError("Cancelled, no GPS");
        }
    }

    // open the web browser on the grid servlet to create a new grid square
    protected void createGrid() {
        if (mapController != null) {
            StringBuffer servletURL = new StringBuffer();
            NotePrefs.getPrefs();
            // The URL takes the form surveyGridServletURL?project=<map>&user=<name>&cmd=New, with
            // the user part left out when no user name is set; nothing is opened before a
            // MapController exists.
            servletURL.append(NotePrefs.surveyGridServletURL);
            servletURL.append("?project=");
            servletURL.append(mapController.getMap());
            ContextPrefs.getPrefs();
            String user = ContextPrefs.userName;
            if (user != null && user.length() > 0) {
                servletURL.append("&user=");
                servletURL.append(user);
            }
            servletURL.append("&cmd=New");

            String[] cmd = new String[2];
            cmd[0] = NotePrefs.webBrowser;
            cmd[1] = servletURL.toString();
            DeviceDependencies.getDeviceDependencies().exec(cmd);
        }
    }

    // changes indicator colours
    public void setGeomCount(int nVertex) {
        // Zero clears the counter to a blank yellow box; any other count is shown in green, so 4
        // displays as 4.
        if (nVertex == 0) {
            recordIndicator.setText("");
            recordIndicator.setBackground(UIConst.bgMYellow);
        }
        else {
            recordIndicator.setText(String.valueOf(nVertex));
            recordIndicator.setBackground(UIConst.bgLGreen);
        }
    }

    public void toggleIndicator() {
        // toggle GPS indicator colour
        signal = !signal;
        if (signal) {
            activityIndicator.setBackground(UIConst.bgMGreen);
        }
        else {
            activityIndicator.setBackground(UIConst.bgMYellow);
        }
    }

    public void showMessage(String msg) {
        msgLabel.setForeground(UIConst.textColour);
        msgLabel.setBackground(UIConst.bgLYellow);
        showMsg(msg);
    }

    public void showWarning(String msg) {
        msgLabel.setForeground(UIConst.warningTextColour);
        msgLabel.setBackground(UIConst.warningBgColour);
        showMsg(msg);
    }

    public void showError(String msg) {
        msgLabel.setForeground(UIConst.errorTextColour);
        msgLabel.setBackground(UIConst.errorBgColour);
        showMsg(msg);
    }

    // leave last message in place
    private void showMsg(String msg) {
        // A null message keeps the current text, so callers can change only the colours.
        if (msg == null) {
            msgLabel.setText(msgLabel.getText());
        }
        else {
            msgLabel.setText(msg);
        }
    }

    public void beep() {
        getToolkit().beep();
    }

    public void update(Graphics g) {
        // always fill throughout
        Dimension size = getSize();
        g.setColor(Color.black);
        // Fills the whole panel black on every repaint.
        g.fillRect(0, 0, size.width, size.height);

        // start, and then immediately after exiting prefs panel
        if (prefsClosed) {
            Dimension d = mapWindow.getSize();
            // The controller needs a sized map window, so while that window is still 0 by 0,
            // prefsClosed stays true and the check is retried on the next repaint. The controller
            // is created once; after each preferences dialog it only has its map set again.
            if (d.width > 0 && d.height > 0) {
                prefsClosed = false;
                if (mapController == null) {
                    mapController = new MapController(this, mapWindow);
                }
                mapController.setMap();
                mapController.setEnabled(true);
            }
        }
    }

    public void paint(Graphics g) {
        // Routes paint through update so both repaint paths do the same fill and controller check.
        update(g);
    }

}
