/*
 * Builds the menu-bar interface for the field map: View, Notes, Zoom and Exit menus whose items
 * call the preferences, GPS panel, refresh, recording, zoom and close methods inherited from
 * FieldMapBase. setupMenu must run before getMenuBar or any override here, since it creates every
 * menu field they touch. The recording overrides keep the Notes menu in step with the recorder.
 * Starting a recording disables the Manual and GPS submenus and enables Add Point and Cancel, and
 * the first added point enables End. Stopping the recorder, or a zero geometry count, restores the
 * starting state.
 */
package org.jaltetix.map;

import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Interface for field map with menu
 */
public class FieldMapMenu extends FieldMapBase {
  /**
   * Labels shared by the Manual and GPS submenus, so each geometry type appears twice with the
   * same text.
   */
  public static final String EXIT = "Exit";
  public static final String POINT = "Point";
  public static final String LINE = "Line";
  public static final String POLY = "Polygon";
  public static final String NOTE = "Notes";

  protected MenuBar menuBar;

  protected Menu viewMenu;

  protected Menu noteMenu;
  protected Menu noteManual;
  protected Menu noteGPS;
  /**
   * Recorder controls that enableRecorderMenu switches on and off as recording starts and stops.
   */
  protected MenuItem gAddPoint;
  protected MenuItem gEnd;
  protected MenuItem gCancel;

  protected Menu zoomMenu;
  /**
   * The four items in each zoom direction pass steps 1 to 4 to the zoom methods, labelled x2 to
   * x16 in that order.
   */
  protected MenuItem zoomIn;
  protected MenuItem zoomIn2;
  protected MenuItem zoomIn3;
  protected MenuItem zoomIn4;
  protected MenuItem zoomOut;
  protected MenuItem zoomOut2;
  protected MenuItem zoomOut3;
  protected MenuItem zoomOut4;

  protected Menu exitMenu;

  protected void setupMenu() {
    menuBar = new MenuBar();

    viewMenu = new Menu("View");
    menuBar.add(viewMenu);

    MenuItem showPrefs = new MenuItem("Prefs");
    viewMenu.add(showPrefs);

    MenuItem showGps = new MenuItem("GPS");
    viewMenu.add(showGps);

    viewMenu.addSeparator();

    MenuItem refresh = new MenuItem("Refresh");
    viewMenu.add(refresh);

    showPrefs.addActionListener(new ActionListener() {
      public synchronized void actionPerformed(ActionEvent e) {
        showPrefs();
      }
    });

    showGps.addActionListener(new ActionListener() {
      public synchronized void actionPerformed(ActionEvent e) {
        theApp.showPanel("GPSTracker");
      }
    });

    refresh.addActionListener(new ActionListener() {
      public synchronized void actionPerformed(ActionEvent e) {
        mapController.updateMap(true);
      }
    });

    noteMenu = new Menu(NOTE);
    menuBar.add(noteMenu);

    noteManual = new Menu("Manual...");
    noteMenu.add(noteManual);

    MenuItem manualPoint = new MenuItem(POINT);
    noteManual.add(manualPoint);

    MenuItem manualLine = new MenuItem(LINE);
    noteManual.add(manualLine);

    MenuItem manualPoly = new MenuItem(POLY);
    noteManual.add(manualPoly);

    noteGPS = new Menu("GPS...");
    noteMenu.add(noteGPS);

    MenuItem gpsPoint = new MenuItem(POINT);
    noteGPS.add(gpsPoint);

    MenuItem gpsLine = new MenuItem(LINE);
    noteGPS.add(gpsLine);

    MenuItem gpsPoly = new MenuItem(POLY);
    noteGPS.add(gpsPoly);

    noteGPS.addSeparator();

    // Offered only under GPS, which matches the button interface, where choosing Manual disables
    // the survey-unit item.
    MenuItem gpsGrid = new MenuItem("Survey Grid");
    noteGPS.add(gpsGrid);

    gAddPoint = new MenuItem("Add Point");
    gEnd = new MenuItem("End");
    gCancel = new MenuItem("Cancel");

    noteMenu.addSeparator();
    noteMenu.add(gAddPoint);
    noteMenu.add(gEnd);

    noteMenu.addSeparator();
    noteMenu.add(gCancel);

    // All three recorder controls start disabled because no recording is running when the menu is
    // built.
    gAddPoint.setEnabled(false);
    gEnd.setEnabled(false);
    gCancel.setEnabled(false);

    manualPoint.addActionListener(new ActionListener() {
      public synchronized void actionPerformed(ActionEvent e) {
        // useCursor is true for the Manual submenu and false for GPS.
        startGeometryRecorder(GeometryRecorder.POINT, true);
      }
    });

    manualLine.addActionListener(new ActionListener() {
      public synchronized void actionPerformed(ActionEvent e) {
        startGeometryRecorder(GeometryRecorder.LINE, true);
      }
    });

    manualPoly.addActionListener(new ActionListener() {
      public synchronized void actionPerformed(ActionEvent e) {
        startGeometryRecorder(GeometryRecorder.POLY, true);
      }
    });

    gpsPoint.addActionListener(new ActionListener() {
      public synchronized void actionPerformed(ActionEvent e) {
        startGeometryRecorder(GeometryRecorder.POINT, false);
      }
    });

    gpsLine.addActionListener(new ActionListener() {
      public synchronized void actionPerformed(ActionEvent e) {
        startGeometryRecorder(GeometryRecorder.LINE, false);
      }
    });

    gpsPoly.addActionListener(new ActionListener() {
      public synchronized void actionPerformed(ActionEvent e) {
        startGeometryRecorder(GeometryRecorder.POLY, false);
      }
    });

    gpsGrid.addActionListener(new ActionListener() {
      public synchronized void actionPerformed(ActionEvent e) {
        createGrid();
      }
    });

    gAddPoint.addActionListener(new ActionListener() {
      public synchronized void actionPerformed(ActionEvent e) {
        addPoint();
      }
    });

    gEnd.addActionListener(new ActionListener() {
      public synchronized void actionPerformed(ActionEvent e) {
        stopGeometryRecorder(true);
      }
    });

    gCancel.addActionListener(new ActionListener() {
      public synchronized void actionPerformed(ActionEvent e) {
        stopGeometryRecorder(false);
      }
    });

    zoomMenu = new Menu("Zoom");
    menuBar.add(zoomMenu);

    zoomIn = new MenuItem("In x2");
    zoomMenu.add(zoomIn);
    zoomIn2 = new MenuItem("In x4");
    zoomMenu.add(zoomIn2);
    zoomIn3 = new MenuItem("In x8");
    zoomMenu.add(zoomIn3);
    zoomIn4 = new MenuItem("In x16");
    zoomMenu.add(zoomIn4);

    zoomMenu.addSeparator();

    zoomOut = new MenuItem("Out x2");
    zoomMenu.add(zoomOut);
    zoomOut2 = new MenuItem("Out x4");
    zoomMenu.add(zoomOut2);
    zoomOut3 = new MenuItem("Out x8");
    zoomMenu.add(zoomOut3);
    zoomOut4 = new MenuItem("Out x16");
    zoomMenu.add(zoomOut4);

    // Each item's step number matches its position: step 1 for x2 up to step 4 for x16.
    zoomIn.addActionListener(new ActionListener() {
      public synchronized void actionPerformed(ActionEvent e) {
        doZoomIn(1);
      }
    });
    zoomIn2.addActionListener(new ActionListener() {
      public synchronized void actionPerformed(ActionEvent e) {
        doZoomIn(2);
      }
    });
    zoomIn3.addActionListener(new ActionListener() {
      public synchronized void actionPerformed(ActionEvent e) {
        doZoomIn(3);
      }
    });
    zoomIn4.addActionListener(new ActionListener() {
      public synchronized void actionPerformed(ActionEvent e) {
        doZoomIn(4);
      }
    });

    zoomOut.addActionListener(new ActionListener() {
      public synchronized void actionPerformed(ActionEvent e) {
        doZoomOut(1);
      }
    });
    zoomOut2.addActionListener(new ActionListener() {
      public synchronized void actionPerformed(ActionEvent e) {
        doZoomOut(2);
      }
    });
    zoomOut3.addActionListener(new ActionListener() {
      public synchronized void actionPerformed(ActionEvent e) {
        doZoomOut(3);
      }
    });
    zoomOut4.addActionListener(new ActionListener() {
      public synchronized void actionPerformed(ActionEvent e) {
        doZoomOut(4);
      }
    });

    exitMenu = new Menu(EXIT);
    menuBar.add(exitMenu);

    MenuItem exit = new MenuItem(EXIT);
    exitMenu.add(exit);

    exit.addActionListener(new ActionListener() {
      public synchronized void actionPerformed(ActionEvent e) {
        closeWindow();
      }
    });
  }

  /**
   * Returns null until setupMenu has run.
   */
  public MenuBar getMenuBar() {
    return menuBar;
  }

  /**
   * Disables both start submenus before delegating, so the menu cannot start a second recording
   * while one runs.
   */
  protected void startGeometryRecorder(int type, boolean useCursor) {
    enableRecorderMenu(false);
    super.startGeometryRecorder(type, useCursor);
  }

  /**
   * Acts only while the recorder runs. End is enabled here, so it stays unavailable until at least
   * one point has been added through this method.
   */
  protected void addPoint() {
    if (geometryRecorder.isRunning()) {
      gEnd.setEnabled(true);
      super.addPoint();
    }
  }

  /**
   * Does nothing when no recorder is running. Otherwise it stops the recorder (End passes true and
   * Cancel passes false) and then restores the start menus.
   */
  protected void stopGeometryRecorder(boolean keep) {
    if (geometryRecorder.isRunning()) {
      super.stopGeometryRecorder(keep);
      enableRecorderMenu(true);
    }
  }

  /**
   * The FieldMapBase version runs after this check whatever the count; a nonzero count leaves the
   * menu state unchanged.
   */
  public void setGeomCount(int count) {
    // no pending geometries: recorder menu becomes available again
    if (count == 0) {
      enableRecorderMenu(true);
    }
    super.setGeomCount(count);
  }

  /**
   * With enable true, both start submenus turn on and all three recorder items turn off. With
   * false, the reverse happens, except that End keeps its state until addPoint enables it.
   */
  private void enableRecorderMenu(boolean enable) {
    // disable note menus if recorder is running
    if (enable) {
      noteManual.setEnabled(true);
      noteGPS.setEnabled(true);
      gAddPoint.setEnabled(false);
      gCancel.setEnabled(false);
      gEnd.setEnabled(false);
    } else {
      noteManual.setEnabled(false);
      noteGPS.setEnabled(false);
      gAddPoint.setEnabled(true);
      gCancel.setEnabled(true);
    }
  }

  /**
   * All four zoom-in items are disabled first and re-enabled only if zoomIn returns true. The
   * zoom-out items are re-enabled afterwards whatever the result.
   */
  private void doZoomIn(int step) {
    zoomIn.setEnabled(false);
    zoomIn2.setEnabled(false);
    zoomIn3.setEnabled(false);
    zoomIn4.setEnabled(false);
    if (mapController.zoomIn(step)) {
      zoomIn.setEnabled(true);
      zoomIn2.setEnabled(true);
      zoomIn3.setEnabled(true);
      zoomIn4.setEnabled(true);
    }
    zoomOut.setEnabled(true);
    zoomOut2.setEnabled(true);
    zoomOut3.setEnabled(true);
    zoomOut4.setEnabled(true);
  }

  /**
   * Mirror of doZoomIn: a false result from zoomOut leaves the zoom-out items disabled until the
   * next zoom in re-enables them.
   */
  private void doZoomOut(int step) {
    zoomOut.setEnabled(false);
    zoomOut2.setEnabled(false);
    zoomOut3.setEnabled(false);
    zoomOut4.setEnabled(false);
    if (mapController.zoomOut(step)) {
      zoomOut.setEnabled(true);
      zoomOut2.setEnabled(true);
      zoomOut3.setEnabled(true);
      zoomOut4.setEnabled(true);
    }
    zoomIn.setEnabled(true);
    zoomIn2.setEnabled(true);
    zoomIn3.setEnabled(true);
    zoomIn4.setEnabled(true);
  }
}
