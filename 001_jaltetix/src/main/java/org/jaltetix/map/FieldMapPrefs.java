/*
 * Holds the field map's settings as public static fields with defaults, behind one shared instance
 * returned by getPrefs. setProperties writes every setting as a string under a key named after its
 * field, and getProperties reads the same keys back from the inherited theProps and parses each
 * one. Booleans are written with Boolean.toString and read with the Boolean(String) constructor.
 * Integers are written with Integer.toString and read with Integer.parseInt.
 */
package org.jaltetix.map;

import java.util.Properties;

import org.jaltetix.util.Parameters;

public class FieldMapPrefs extends Parameters {
    public static String fmLogo = "FieldMapLogo.gif";
    public static String bgImage = "bgMap.gif";
    // if set, use that map during startup, otherwise standard map
    public static String currentMapName = "";

    // map display params
    public static boolean followTracker = true;      // pan when tracker approaches edge
    public static boolean gridTicks = true;          // show grid
    public static boolean gridLines = false;         // show grid
    public static boolean gridLabels = true;         // show grid
    public static boolean showScale = true;          // show distance scale on map display
    public static boolean scrollBorder = true;
    public static boolean noteSymbol = true;         // draw point for notes, rather than questionnaires
    public static boolean recordTrack = true;        // record tracker movements
    public static boolean showTrack = true;          // show track on map
    public static boolean showTrackMarks = false;    // show marks on track
    public static int trackDistance = 5;        // distance in grid cells between marks
    public static int trackInterval = 10;       // time interval between marks
    public static boolean averagePoints = false;     // take average of 3 tracker samples

    // survey grids
    public static int surveyGridSize = 50;
    public static int surveyGridLeft = 2;
    public static int surveyGridRight = 2;
    public static int surveyGridSep = 5;
    public static int nextUnitNumber = 1;
    public static boolean showNoteLabels = false;
    /**
     * Declared after every default, so Java's textual order of static initialisers has already
     * assigned the defaults when the constructor runs.
     */
    private static FieldMapPrefs thePrefs = new FieldMapPrefs();

    /**
     * The constructor is private, so getPrefs is the only way to reach the instance; "FieldMap" is
     * passed to the Parameters superclass.
     */
    private FieldMapPrefs() {
	super("FieldMap");
    }

    public static FieldMapPrefs getPrefs() {
	return thePrefs;
    }

    /**
     * Every value is stored as a String because Properties.getProperty returns null for entries
     * whose value is not a String, and getProperties relies on it.
     */
    protected void setProperties(Properties theProps) {
	theProps.put("currentMapName", currentMapName);
	theProps.put("fmLogo", fmLogo);
	theProps.put("bgImage", bgImage);
	// Boolean.toString yields "true" or "false", the same form the Boolean(String) constructor in
	// getProperties turns back into the flag.
	theProps.put("gridTicks", new Boolean(gridTicks).toString());
	theProps.put("gridLines", new Boolean(gridLines).toString());
	theProps.put("gridLabels", new Boolean(gridLabels).toString());
	theProps.put("showScale", new Boolean(showScale).toString());
	theProps.put("scrollBorder", new Boolean(scrollBorder).toString());
	theProps.put("followTracker", new Boolean(followTracker).toString());
	theProps.put("averagePoints", new Boolean(averagePoints).toString());
	theProps.put("showTrack", new Boolean(showTrack).toString());
	theProps.put("recordTrack", new Boolean(recordTrack).toString());
	theProps.put("showTrackMarks", new Boolean(showTrackMarks).toString());
	theProps.put("trackDistance", new Integer(trackDistance).toString());
	theProps.put("trackInterval", new Integer(trackInterval).toString());
	theProps.put("noteSymbol", new Boolean(noteSymbol).toString());
	theProps.put("showNoteLabels", new Boolean(showNoteLabels).toString());
	theProps.put("surveyGridSize", new Integer(surveyGridSize).toString());
	theProps.put("surveyGridLeft", new Integer(surveyGridLeft).toString());
	theProps.put("surveyGridRight", new Integer(surveyGridRight).toString());
	theProps.put("surveyGridSep", new Integer(surveyGridSep).toString());
	theProps.put("nextUnitNumber", new Integer(nextUnitNumber).toString());
    }

    protected void getProperties() {
	// A key that is absent sets these three names to null rather than keeping the default.
	currentMapName = theProps.getProperty("currentMapName");
	fmLogo = theProps.getProperty("fmLogo");
	bgImage = theProps.getProperty("bgImage");
	// Integer.parseInt throws NumberFormatException on a null or non-numeric value. That aborts
	// the rest of this block and leaves the later fields at their earlier values, while the fields
	// already read keep their new values.
	try {
	    String s = "";
	    s = theProps.getProperty("gridTicks");
	    // Boolean(String) is true only for "true" in any letter case. A missing key (null) or any
	    // other text gives false, so a missing flag turns off rather than keeping its default.
	    gridTicks = new Boolean(s);
	    s = theProps.getProperty("gridLines");
	    gridLines = new Boolean(s);
	    s = theProps.getProperty("gridLabels");
	    gridLabels = new Boolean(s);
	    s = theProps.getProperty("showScale");
	    showScale = new Boolean(s);
	    s = theProps.getProperty("scrollBorder");
	    scrollBorder = new Boolean(s);
	    s = theProps.getProperty("followTracker");
	    followTracker = new Boolean(s);
	    s = theProps.getProperty("averagePoints");
	    averagePoints = new Boolean(s);
	    s = theProps.getProperty("recordTrack");
	    recordTrack = new Boolean(s);
	    s = theProps.getProperty("showTrack");
	    showTrack = new Boolean(s);
	    s = theProps.getProperty("showTrackMarks");
	    showTrackMarks = new Boolean(s);
	    s = theProps.getProperty("showNoteLabels");
	    showNoteLabels = new Boolean(s);
	    // distance and interval
	    s = theProps.getProperty("trackDistance");
	    // If trackDistance holds "abc", the exception jumps straight to the catch, and
	    // trackInterval, the survey grid values and noteSymbol stay unchanged.
	    trackDistance = Integer.parseInt(s);
	    s = theProps.getProperty("trackInterval");
	    trackInterval = Integer.parseInt(s);
	    // survey grid params
	    s = theProps.getProperty("surveyGridSize");
	    surveyGridSize = Integer.parseInt(s);
	    s = theProps.getProperty("surveyGridLeft");
	    surveyGridLeft = Integer.parseInt(s);
	    s = theProps.getProperty("surveyGridRight");
	    surveyGridRight = Integer.parseInt(s);
	    s = theProps.getProperty("surveyGridSep");
	    surveyGridSep = Integer.parseInt(s);
	    s = theProps.getProperty("nextUnitNumber");
	    nextUnitNumber = Integer.parseInt(s);
	    // other
	    s = theProps.getProperty("noteSymbol");
	    // Read after all the integers, so any bad number earlier leaves noteSymbol unchanged.
	    noteSymbol = new Boolean(s);
	}
	catch (NumberFormatException ex) {
	}
    }
}
