/*
 * Builds the button-bar interface for the field map: six buttons along the bottom edge plus three
 * pop-up menus, all feeding actions into the recording, zoom, preferences and exit methods
 * inherited from FieldMapBase. setupMenu must run before anything else, because it creates the
 * bar, the buttons and the menus that every listener and setGeomCount use. The note button is
 * where recording starts. When no geometry recorder is running it opens the input-mode menu, whose
 * Manual or GPS choice then opens the geometry menu. While a recording runs, the length of a press
 * on that button decides between adding a point, ending the geometry and cancelling it.
 */
package org.jaltetix.map;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import org.jaltetix.ui.ButtonBar;
import org.jaltetix.ui.UIConst;

/**
 * Interface for field map with buttons instead of menu bar
 */
public class FieldMapButtons extends FieldMapBase {
  public static final String NOTE_BUTTON_LABEL = "N";

  protected Button prefsButton;
  protected Button gpsButton;
  protected Button noteButton;
  protected Button zoomInButton;
  protected Button zoomOutButton;
  protected Button exitButton;

  protected ButtonBar buttonBar;

  protected PopupMenu pMenu; // input mode menu
  protected PopupMenu pMenuGeom; // 2nd level geom menu
  protected MenuItem menuGrid; // depending on GPS mode, this item may be disabled

  protected PopupMenu pMenuExit;

  protected boolean signal = false;

  /**
   * Set by the Manual or GPS item just before the geometry menu opens, and passed as the second
   * argument to startGeometryRecorder when Point, Line or Polygon is chosen.
   */
  protected boolean geomModeManual = false;

  /**
   * Creates the bar at the south edge and its buttons before the menus, because the menus take
   * their font from the bar.
   */
  protected void setupMenu() {
    buttonBar = new ButtonBar();
    add(buttonBar, BorderLayout.SOUTH);

    setupButtons();

    Font smallFont = buttonBar.getFont();

    pMenu = new PopupMenu("Input Mode");
    pMenu.setFont(smallFont);

    pMenuGeom = new PopupMenu("Geometry");
    pMenuGeom.setFont(smallFont);

    pMenuExit = new PopupMenu("Exit");
    pMenuExit.setFont(smallFont);

    // AWT pop-up menus need a parent component before show can display them, so all three are
    // attached to the app component here.
    theApp.add(pMenu);
    theApp.add(pMenuGeom);
    theApp.add(pMenuExit);

    // top menu

    MenuItem menuManual = new MenuItem("Manual");
    menuManual.setFont(smallFont);
    menuManual.addActionListener(new ActionListener() {
      public synchronized void actionPerformed(ActionEvent e) {
        // Manual mode disables the survey-unit item, so that item is offered only after GPS is
        // chosen. The geometry menu then opens at a y offset of -100 from the note button's
        // corner, which puts it above the bar.
        geomModeManual = true;
        menuGrid.setEnabled(false);
        pMenuGeom.show(noteButton, 0, -100);
      }
    } ); 
      
    MenuItem menuGPS = new MenuItem("GPS");
    menuGPS.setFont(smallFont);
    menuGPS.addActionListener(new ActionListener() {
      public synchronized void actionPerformed(ActionEvent e) {
        geomModeManual = false;
        menuGrid.setEnabled(true);  
        pMenuGeom.show(noteButton, 0, -100);
      }
    } );  

    // manual/GPS menu

    MenuItem menuPoint = new MenuItem("Point");
    menuPoint.setFont(smallFont);
    menuPoint.addActionListener(new ActionListener() {
      public synchronized void actionPerformed(ActionEvent e) {
        startGeometryRecorder(GeometryRecorder.POINT, geomModeManual);
      }
    } );

    MenuItem menuLine = new MenuItem("Line");
    menuLine.setFont(smallFont);
    menuLine.addActionListener(new ActionListener() {
      public synchronized void actionPerformed(ActionEvent e) {
        startGeometryRecorder(GeometryRecorder.LINE, geomModeManual);
      }
    } );

    MenuItem menuPoly = new MenuItem("Polygon");
    menuPoly.setFont(smallFont);
    menuPoly.addActionListener(new ActionListener() {
      public synchronized void actionPerformed(ActionEvent e) {
        startGeometryRecorder(GeometryRecorder.POLY, geomModeManual);
      }
    } );
    
    // GPS mode only
    menuGrid = new MenuItem("Survey unit");
    menuGrid.setFont(smallFont);
    menuGrid.addActionListener(new ActionListener() {
      public synchronized void actionPerformed(ActionEvent e) {
        createGrid();
      }
    } );

    pMenu.add(menuManual);
    pMenu.addSeparator();
    pMenu.add(menuGPS);
    
    pMenuGeom.add(menuPoint);
    pMenuGeom.add(menuLine);
    pMenuGeom.add(menuPoly);
    pMenuGeom.addSeparator();
    pMenuGeom.add(menuGrid);

    // exit menu

    MenuItem menuExit = new MenuItem("Exit");
    menuExit.setFont(smallFont);
    menuExit.addActionListener(new ActionListener() {
      public synchronized void actionPerformed(ActionEvent e) {
        closeWindow();
      }
    } );

    // Choosing Cancel just lets the pop-up close without any action.
    MenuItem menuCancel = new MenuItem("Cancel");
    menuCancel.setFont(smallFont);
    menuCancel.addActionListener(new ActionListener() {
      public synchronized void actionPerformed(ActionEvent e) {
        // do nothing
      }
    } );

    pMenuExit.add(menuExit);
    pMenuExit.addSeparator();
    pMenuExit.add(menuCancel);
  }

  private void setupButtons() {
    prefsButton = new Button("P");
    prefsButton.addActionListener(new ActionListener() {
      public synchronized void actionPerformed(ActionEvent e) {
        // The button is greyed and disabled while showPrefs runs on the event thread, then
        // restored, so the pressed look lasts only as long as that call.
        prefsButton.setBackground(UIConst.bgButtonPressed);
        prefsButton.setEnabled(false);
        showPrefs();
        prefsButton.setEnabled(true);
        prefsButton.setBackground(UIConst.bgButton);
      }
    } );

    gpsButton = new Button("GPS");
    gpsButton.addActionListener(new ActionListener() {
      public synchronized void actionPerformed(ActionEvent e) {
        gpsButton.setBackground(UIConst.bgButtonPressed);
        gpsButton.setEnabled(false);
        theApp.showPanel("GPSTracker");
        gpsButton.setEnabled(true);
        gpsButton.setBackground(UIConst.bgButton);
        // Unlike the other buttons, this one also resets its foreground to black when it is
        // restored.
        gpsButton.setForeground(Color.black);
      }
    } );

    noteButton = new Button(NOTE_BUTTON_LABEL);
    // A mouse listener is used here instead of an action listener so that the press time can be
    // recorded and compared on release.
    noteButton.addMouseListener(new MouseAdapter() {
      long notePressedAt = 0L;
      public void mousePressed(MouseEvent e) {
        notePressedAt = System.currentTimeMillis();
      }
      public void mouseReleased(MouseEvent e) {
        Dimension d = noteButton.getSize();
        // The release counts only when the pointer is strictly inside the button's bounds;
        // releasing on the edge or outside abandons the press.
        if (e.getX() > 0 && e.getX() < d.width 
          && e.getY() > 0 && e.getY() < d.height) {  
          if (geometryRecorder.isRunning()) {
            // long press cancels, medium press ends, short press adds a point
            long rlsAt = System.currentTimeMillis();
            // Example: a press held 4000 ms cancels the geometry, one held 1500 ms ends it and
            // keeps it, and one of 400 ms adds one point.
            if (rlsAt - notePressedAt > 3000L) {
              stopGeometryRecorder(false);
            } else if (rlsAt - notePressedAt > 1000L) {
              stopGeometryRecorder(true);
            } else {
              addPoint();
            }
          } else {
            pMenu.show(noteButton, 0, -100);
          }
        }
      }
    } );

    zoomInButton = new Button("+");
    zoomInButton.addMouseListener(new MouseAdapter() {
      long zinPressedAt = 0L;
      public void mousePressed(MouseEvent e) {
        zinPressedAt = System.currentTimeMillis();
      }
      public void mouseReleased(MouseEvent e) {
        Dimension d = zoomInButton.getSize();
        if (e.getX() > 0 && e.getX() < d.width 
          && e.getY() > 0 && e.getY() < d.height) {  
          zoomInButton.setBackground(UIConst.bgButtonPressed);
          zoomInButton.setEnabled(false);
          // A press longer than one second zooms by step 4 instead of 1. FieldMapMenu labels step
          // 1 as x2 and step 4 as x16.
          int step = 1;
          if (System.currentTimeMillis() - zinPressedAt > 1000L) {
            step = 4;
          }
          // If zoomIn returns false, this button stays disabled in the pressed colour until a zoom
          // out re-enables it. Every accepted release re-enables the zoom-out button, whatever the
          // result.
          if (mapController.zoomIn(step)) {
            zoomInButton.setEnabled(true);
            zoomInButton.setBackground(UIConst.bgButton);
          }
          zoomOutButton.setBackground(UIConst.bgButton);
          zoomOutButton.setEnabled(true);
        }
      }
    } );

    zoomOutButton = new Button("-");
    zoomOutButton.addMouseListener(new MouseAdapter() {
      long zoutPressedAt = 0L;
      public void mousePressed(MouseEvent e) {
        zoutPressedAt = System.currentTimeMillis();
      }
      public void mouseReleased(MouseEvent e) {
        Dimension d = zoomOutButton.getSize();
        if (e.getX() > 0 && e.getX() < d.width 
          && e.getY() > 0 && e.getY() < d.height) {  
          zoomOutButton.setBackground(UIConst.bgButtonPressed);
          zoomOutButton.setEnabled(false);
          int step = 1;
          if (System.currentTimeMillis() - zoutPressedAt > 1000L) {
            step = 4;
          }
          // Mirror of the zoom-in handler: a false result leaves zoom out disabled until the next
          // zoom in re-enables it.
          if (mapController.zoomOut(step)) {
            zoomOutButton.setEnabled(true);
            zoomOutButton.setBackground(UIConst.bgButton);
          }
          zoomInButton.setBackground(UIConst.bgButton);
          zoomInButton.setEnabled(true);
        }
      }
    } );

    exitButton = new Button("X");
    exitButton.addActionListener(new ActionListener() {
      public synchronized void actionPerformed(ActionEvent e) {
        exitButton.setBackground(UIConst.bgButtonPressed);
        exitButton.setEnabled(false);
        // Opens the Exit/Cancel menu 50 pixels above the button; only its Exit item closes the
        // window.
        pMenuExit.show(exitButton, 0, -50);
        exitButton.setEnabled(true);
        exitButton.setBackground(UIConst.bgButton);
      }
    } );

    buttonBar.addButton(prefsButton);
    buttonBar.addButton(gpsButton);
    buttonBar.addButton(noteButton);
    buttonBar.addButton(zoomInButton);
    buttonBar.addButton(zoomOutButton);
    buttonBar.addButton(exitButton);
  }

  /**
   * Re-enables the note button on every call and shows the pending count in place of its label; a
   * count of 0 restores the N label.
   */
  public void setGeomCount(int num) {
    // show the number of pending geometries on the note button
    noteButton.setEnabled(true);
    if (num == 0) {
      noteButton.setLabel(NOTE_BUTTON_LABEL);
    } else {
      noteButton.setLabel(String.valueOf(num));
    }
  }
}
