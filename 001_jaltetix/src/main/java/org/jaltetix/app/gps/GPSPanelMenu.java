package org.jaltetix.app.gps;

import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * panel for GPS tracker. shows current position and
 * sattelites in view.
 */
public class GPSPanelMenu extends GPSPanel {

  /* menu labels */
  public static final String GO = "Start";
  public static final String STOP = "Stop";
  public static final String LOC = "Location";
  public static final String SVS = "Satellites";
  public static final String EXIT = "Exit";

  /* menu */
  protected MenuBar menuBar;

  /* view switch and stop and go */
  protected MenuItem viewChange;
  protected MenuItem gStartStop;

  /**
   * constructor 
   * create the data panel
   * create the button panel
   */
  public GPSPanelMenu() throws Exception {
    super();
  }

  /**
   * setup the menu here
   */
  protected void setupMenu() {
    menuBar = new MenuBar();

    /* view menu */
    Menu vMenu = new Menu("View");
    menuBar.add(vMenu);
    MenuItem vPrefs = new MenuItem("Prefs");
    vMenu.add(vPrefs);
    // The label names the view a click switches to. The position view shows first.
    viewChange = new MenuItem(SVS);
    vMenu.add(viewChange);

    /* gps control */
    Menu gMenu = new Menu("GPS");
    menuBar.add(gMenu);
    gStartStop = new MenuItem(GO);
    gMenu.add(gStartStop);

    /* main panel menu link */
    String display = theApp.getMainPanel();
    MenuItem dItem = new MenuItem();
    if(display != null) {
      dItem.setLabel(display);
      vMenu.addSeparator();
      vMenu.add(dItem);
    } else {
      dItem.setLabel("Exit");
      /* need different menu item, not exit */
      Menu exitMenu = new Menu("Exit");
      menuBar.add(exitMenu);
      exitMenu.add(dItem);
    }

    /* add the menu actions */
    vPrefs.addActionListener(new ActionListener() {
      public synchronized void actionPerformed(ActionEvent ev) {
        showPrefs();
      }
    });

    viewChange.addActionListener(new ActionListener() {
      public synchronized void actionPerformed(ActionEvent ev) {
        if(dataPanel.isShowing()) {
          showSVPanel();
          viewChange.setLabel(LOC);
        } else {
          showDataPanel();
          viewChange.setLabel(SVS);
        }
      }
    });

    dItem.addActionListener(new ActionListener() {
      public synchronized void actionPerformed(ActionEvent ev) {
        closeWindow();
      }
    });

    gStartStop.addActionListener(new ActionListener() {
      public synchronized void actionPerformed(ActionEvent ev) {
        // The label changes only when start or stop succeeds. A failed start keeps Start.
        if(gpsTracker == null) {
          if(startGPS()) {
            gStartStop.setLabel(STOP);
          }
        } else {
          if(stopGPS()) {
            gStartStop.setLabel(GO);
          }
        }
      }
    });
  }

  /* get the menu bar */
  public MenuBar getMenuBar() {
    // Filled by setupMenu during construction. It is only returned here, not attached.
    return menuBar;
  }

}
