/*
 * Abstract base for the panels a ContextAppBase shows. Each panel carries the name and version the
 * app uses for its card name and title. By default a panel has no menu bar, and closing it either
 * ends the app or returns to the main panel.
 */
package org.jaltetix.ui;

import java.awt.MenuBar;
import java.awt.Panel;

/**
 * Base for Panels added to a ContextAppBase
 *
 */
public abstract class ContextAppPanel extends Panel {
    protected String panelName = null;
    protected String panelVer = null;
    /**
     * Read when the panel is constructed, so the app must already exist, or this stays null.
     */
    protected ContextAppBase theApp = ContextAppBase.getApp();
    
    
    protected ContextAppPanel(String name, String version) {
	super();
	panelName = name;
	panelVer = version;
    }


    public MenuBar getMenuBar() {
	return null;
    }


    /**
     * Only the main panel, the first one added, shuts the whole app; any other panel goes back to
     * it.
     */
    public void closeWindow() {
	if (panelName.equals(theApp.getMainPanel())) {
	    theApp.closeWindow();
	} else {
	    theApp.closePanel();
	}
    }

    
    public abstract void onExit();


    public String getPanelName() {
	return panelName;
    }
    
    
    public String getPanelVersion() {
	return panelVer;
    }
    
    

}
