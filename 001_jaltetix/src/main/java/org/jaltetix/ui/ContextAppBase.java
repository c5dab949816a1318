/*
 * The main application window shows one panel at a time from a card stack, each panel carrying its
 * own menu bar. Subclasses supply startup parameters through getParameter, and the window size
 * comes from them or from the screen. The first panel added names the application, sets its title
 * and menu, and calls initApp, which registers the application with the context service. Later
 * panels are shown by name through showPanel. closeWindow lets each panel clean up and then
 * removes the registration. The preferences dialog is created up front and can be centred over the
 * window.
 */
package org.jaltetix.ui;

import java.awt.CardLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.MenuBar;
import java.awt.Panel;
import java.awt.Point;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import org.jaltetix.context.ContextElement;
import org.jaltetix.context.ContextService;
import org.jaltetix.io.LogWriter;

/**
 * Base Frame for InContext Applications
 *
 */
public abstract class ContextAppBase extends Frame {
    protected String appName = null;
    protected String verName = null;
    protected Dimension defaultSize;
    protected Panel cards;
    protected PrefDialog prefDialog;
    protected Vector thePanels;
    protected ContextService contextService;

    private int defMaxWidth = 640;
    private int defMaxHeight = 480;
    
    protected static ContextAppBase theApp = null;


    /**
     * getParameter is abstract, so this calls the subclass override before the subclass's own
     * fields are initialised. A missing or non-numeric value leaves 0, which setDefaultSize treats
     * as no preference. If the width parses but the height does not, the width is kept.
     */
    protected ContextAppBase() {
	super();
	int width = 0;
	int height = 0;

	try {
	    width = Integer.parseInt(getParameter("width"));
	    height = Integer.parseInt(getParameter("height"));
	} catch (Exception e) {
	}

	setDefaultSize(width, height);

	prefDialog = new PrefDialog(this);

	cards = new Panel();
	cards.setLayout(new CardLayout());

	thePanels = new Vector();
    }
    
    
    /**
     * Runs once, from the first addPanel call, so appName and verName are already set. A failure
     * to reach the service is only logged, and contextService stays null.
     */
    protected void initApp() {
	// register InContext service
	String msg = new StringBuffer().append(appName).append(" ").append(verName).toString();
	prefDialog.setTitle(msg);

	try {
	    contextService = ContextService.getService();
	    contextService.put(new ContextElement("ContextApp", msg, true));
	} catch (Exception e) {
	    LogWriter.write(appName, (new StringBuffer())
			    .append("Failed to load the contextService ")
			    .append(e.toString()).toString());
	}		    
    }
	

    public static ContextAppBase getApp() {
	return theApp;
    }


    public abstract String getParameter(String key);


    /**
     * Centres the frame on the screen using the default size rather than the packed size. It also
     * attaches the close handler and adds the card stack to the frame.
     */
    public void buildDisplay() {
	Dimension size = getPreferredSize();
	Dimension screenSize = new Dimension(getToolkit().getScreenSize());
	setLocation((screenSize.width/2) - (size.width/2),
		    (screenSize.height/2) - (size.height/2));
	
	addWindowListener(new WindowAdapter() {
		public void windowClosing(WindowEvent e) {
		    closeWindow();
		}
	    });

	add(cards);
    }


    /**
     * Add a panel; the first one added becomes the main panel
     */
    public void addPanel(ContextAppPanel p) {
	// The first panel's name becomes appName, the name closePanel returns to. Its menu and version
	// set up the frame, and initApp runs before the panel goes into the card stack.
	String name = p.getPanelName();
	MenuBar m = p.getMenuBar();
	if (appName == null) {
	    appName = name;
	    verName = p.getPanelVersion();
	    String title = new StringBuffer().append(appName).append(" ").append(verName).toString();
	    setTitle(title);
	    setMenuBar(m);
	    initApp();
	    pack();
	}
	cards.add(name, p);
	thePanels.addElement(new PanelInfo(p, m));
    }


    public String getMainPanel() {
	return appName;
    }


    /**
     * Returns null if no panel has that name or if panelName is null; the exception is caught.
     */
    public MenuBar getMenu(String panelName) {
	MenuBar m = null;
	try {
	    for (int i=0; i<thePanels.size(); i++) {
		PanelInfo pi = (PanelInfo)thePanels.elementAt(i);
		if (panelName.equals(pi.panel.getPanelName())) {
		    return pi.menu;
		}
	    }
	} catch (Exception e) {
	}
	return m;
    }
  


    /**
     * A panel without a menu yields null here, which clears the frame's menu bar.
     */
    public void showPanel(String panelName) {
	((CardLayout)cards.getLayout()).show(cards, panelName);
	setMenuBar(getMenu(panelName));
    }


    public void closePanel() {
	if (appName != null) {
	    showPanel(appName);
	}
    }


    /**
     * Starts from the screen size. A requested size is used only if it is positive and fits the
     * screen; otherwise the screen size is capped at 640x480. Example: on a 1024x768 screen, a
     * width of 800 stays 800, and a height of 0 becomes 480.
     */
    protected void setDefaultSize(int width, int height) {
	defaultSize = new Dimension(getToolkit().getScreenSize());
	if ((width > 0) && (width <= defaultSize.width)) {
	    defaultSize.width = width;
	} else if (defaultSize.width > defMaxWidth) {
	    defaultSize.width = defMaxWidth;
	}
	if ((height > 0) && (height <= defaultSize.height)) {
	    defaultSize.height = height;
	} else if (defaultSize.height > defMaxHeight) {
	    defaultSize.height = defMaxHeight;
	}
    }


    /**
     * return (maxSize * 0.5)
     */
    public Dimension getMinimumSize() {
	// Safe to modify, because getMaximumSize returns a new Dimension. Example: 640x480 gives
	// 320x240.
	Dimension size = getMaximumSize();
	size.width = size.width / 2;
	size.height = size.height / 2;
	return size;
    }


    /**
     * return a copy of the default size
     */
    public Dimension getMaximumSize() {
	// Recomputes from the screen if the size was never set or has a zero side.
	if ((defaultSize.width == 0) || (defaultSize.height == 0)) {
	    setDefaultSize(0, 0);
	}
	return new Dimension(defaultSize);
    }


    /**
     * return maxSize
     */
    public  Dimension getPreferredSize() {
	return getMaximumSize();
    }


    public void closeWindow() {
	try {
	    // If any panel's onExit throws, the loop stops and the service removal below is skipped.
	    // Those exceptions, and a null service, are all caught.
	    for (int i=0; i<thePanels.size(); i++) {
		((PanelInfo)thePanels.elementAt(i)).panel.onExit();
	    }
	    contextService.remove("ContextApp");
	} catch (Exception e) {
	}
    }


    /**
     * Echo the given string on the 'status bar'
     *
     * @param msg message to display.
     */
    public void showMessage(String msg) {
	setTitle(msg);
    }



    /**
     * resize and relocate the given dialog
     * to match the size of the main app
     */
    public void setDialogLocation(Dialog d) {
	if (d != null) {
	    Dimension prefsz = d.getPreferredSize();
	    Dimension appsz = getPreferredSize();
	    // Each side is clamped to the app's size, and the dialog is centred on the app. Example:
	    // app at (100,50) sized 640x480 and dialog 240x320 gives size 240x320 at (300,130).
	    Dimension newsz = new Dimension((prefsz.width > appsz.width ?  appsz.width : prefsz.width),
					    (prefsz.height > appsz.height ? appsz.height : prefsz.height));
	    d.setSize(newsz);
	    Point appLoc = getLocation();
	    d.setLocation((appLoc.x+(appsz.width/2))-(newsz.width/2),
			  (appLoc.y+(appsz.height/2))-(newsz.height/2));
	}
    }



    public void showPrefsDialog() {
	if (prefDialog != null) {
	    setDialogLocation(prefDialog);
	    prefDialog.setVisible(true);
	}
    }


    public void addPrefPanel(String name, PrefPanel pp) {
	prefDialog.add(name, pp);
    }



    /**
     * Pairs a panel with the menu bar captured when it was added, and getMenu reads that stored
     * menu.
     */
    public class PanelInfo {
	public ContextAppPanel panel;
	public MenuBar menu;
	public PanelInfo(ContextAppPanel p, MenuBar m) {
	    panel = p;
	    menu = m;
	}
    }

}
