/*
 * Builds the four-button bar for the GPS panel. The base constructor calls setupMenu, which
 * creates each button and wires its listener to the inherited prefs, start/stop, view-switch and
 * close methods. The bar then goes below the card area. Each listener shades and disables its own
 * button while its action runs, then restores it.
 */
package org.jaltetix.app.gps;

import java.awt.Button;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import org.jaltetix.ui.ButtonBar;
import org.jaltetix.ui.UIConst;

/**
 * panel for GPS tracker. shows current position and
 * sattelites in view.
 */
public class GPSPanelButtons extends GPSPanel {

  /* button labels */
  public static final String GO = "Go";
  public static final String STOP = "Stop";

  /**
   * These fields are assigned inside setupMenu while the base constructor is still running; they
   * carry no initializers, so nothing resets them after super() returns.
   */
  private Button prefsButton;
  private Button startStopButton;
  private Button panelButton;
  private Button closeButton;

  /**
   * constructor 
   * create the data panel
   * create the button panel
   */
  public GPSPanelButtons() throws Exception {
    super();
  }

  /* use buttons */
  protected void setupMenu() {
    prefsButton = new Button("Prefs");
    prefsButton.addActionListener(new ActionListener() {
      public synchronized void actionPerformed(ActionEvent ev) {
        prefsButton.setBackground(UIConst.bgButtonPressed);
        prefsButton.setEnabled(false);
        showPrefs();
        prefsButton.setEnabled(true);
        prefsButton.setBackground(UIConst.bgButton);
      }
    });

    startStopButton = new Button(GO);
    startStopButton.addActionListener(new ActionListener() {
      public synchronized void actionPerformed(ActionEvent ev) {
        startStopButton.setBackground(UIConst.bgButtonPressed);
        startStopButton.setEnabled(false);
        // A null tracker means the GPS is not running. The label flips only when startGPS or
        // stopGPS reports success, so a failed start leaves "Go" shown.
        if(gpsTracker == null) {
          if(startGPS()) {
            startStopButton.setLabel(STOP);
          }
        } else {
          if(stopGPS()) {
            startStopButton.setLabel(GO);
          }
        }
        startStopButton.setEnabled(true);
        startStopButton.setBackground(UIConst.bgButton);
      }
    });

    // The label names the card the next click will show: first "SVs", then "Pos" once the
    // satellite card is up.
    panelButton = new Button(SV_PANEL);
    panelButton.addActionListener(new ActionListener() {
      public synchronized void actionPerformed(ActionEvent ev) {
        panelButton.setBackground(UIConst.bgButtonPressed);
        panelButton.setEnabled(false);
        if(dataPanel.isShowing()) {
          showSVPanel();
          panelButton.setLabel(POS_PANEL);
        } else {
          showDataPanel();
          panelButton.setLabel(SV_PANEL);
        }
        panelButton.setEnabled(true);
        panelButton.setBackground(UIConst.bgButton);
      }
    });

    closeButton = new Button("Close");
    closeButton.addActionListener(new ActionListener() {
      public synchronized void actionPerformed(ActionEvent ev) {
        closeButton.setBackground(UIConst.bgButtonPressed);
        closeButton.setEnabled(false);
        closeWindow();
        closeButton.setEnabled(true);
        closeButton.setBackground(UIConst.bgButton);
      }
    });

    /* button bar */
    ButtonBar bar = new ButtonBar();
    bar.addButton(prefsButton);
    bar.addButton(startStopButton);
    bar.addButton(panelButton);
    bar.addButton(closeButton);

    /* add button bar */
    this.add(bar, "South");
  }
}
