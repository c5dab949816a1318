/*
 * Holds the note settings as public static fields with built-in defaults. A singleton Parameters
 * subclass, created under the name "FieldNoter", maps them to and from a Properties set.
 * setProperties writes each listed field as text, and getProperties reads them back from the
 * inherited theProps, overwriting the static values.
 */
package org.jaltetix.note;

import java.util.Properties;

import org.jaltetix.util.Parameters;

public class NotePrefs extends Parameters {
  public static String logo = "FieldNoterLogo.gif";
  public static String currentProject = "FieldNote";
  public static String currentGroup = "FieldNote";
  public static String idPrefix = "MCFE";
  public static String webBrowser = "\\Windows\\iexplore.exe";
  public static String fieldNoteServletURL = "http://localhost:9090/servlet/FieldNoteServlet";
  public static String surveyGridServletURL = "http://localhost:9090/servlet/SurveyGridServlet";
  public static boolean canEdit = true;
  public static int checkDistance = 3;
  public static boolean triggerNote = false;
  public static boolean triggerSound = true;
  public static boolean triggerOnce = true;
  public static int triggerDistance = 10;
  public static int defaultRegionSize = 500;
  /**
   * Static initializers run in text order, so every default above is set before this singleton is
   * constructed.
   */
  private static NotePrefs thePrefs = new NotePrefs();

  private NotePrefs() {
    super("FieldNoter");
  }

  public static NotePrefs getPrefs() {
    return thePrefs;
  }

  protected void setProperties(Properties properties) {
    try {
      properties.put("logo", logo);
      properties.put("currentProject", currentProject);
      properties.put("currentGroup", currentGroup);
      properties.put("idPrefix", idPrefix);
      properties.put("webBrowser", webBrowser);
      properties.put("fieldNoteServletURL", fieldNoteServletURL);
      properties.put("surveyGridServletURL", surveyGridServletURL);
      // Booleans and ints are written as their toString text, such as "true" or "10", the forms
      // getProperties parses back.
      properties.put("canEdit", new Boolean(canEdit).toString());
      properties.put("triggerNote", new Boolean(triggerNote).toString());
      properties.put("triggerSound", new Boolean(triggerSound).toString());
      properties.put("triggerOnce", new Boolean(triggerOnce).toString());
      properties.put("triggerDistance", new Integer(triggerDistance).toString());
      properties.put("defaultRegionSize", new Integer(defaultRegionSize).toString());

    } catch (Exception ex) {
    }
  }

  protected void getProperties() {
    // A string setting missing from theProps comes back from getProperty as null and replaces its
    // default.
    logo = theProps.getProperty("logo");
    currentProject = theProps.getProperty("currentProject");
    currentGroup = theProps.getProperty("currentGroup");
    idPrefix = theProps.getProperty("idPrefix");
    webBrowser = theProps.getProperty("webBrowser");
    fieldNoteServletURL = theProps.getProperty("fieldNoteServletURL");
    surveyGridServletURL = theProps.getProperty("surveyGridServletURL");
    try {
      String sEditable = theProps.getProperty("canEdit");
      // new Boolean(String) gives true only for "true" in any letter case, so a missing or other
      // value gives false.
      canEdit = (new Boolean(sEditable)).booleanValue();
      String sAutoNote = theProps.getProperty("triggerNote");
      triggerNote = (new Boolean(sAutoNote)).booleanValue();
      String sTriggerSound = theProps.getProperty("triggerSound");
      triggerSound = (new Boolean(sTriggerSound)).booleanValue();
      String sTriggerOnce = theProps.getProperty("triggerOnce");
      triggerOnce = (new Boolean(sTriggerOnce)).booleanValue();
      String sTriggerDistance = theProps.getProperty("triggerDistance");
      // Integer.parseInt throws NumberFormatException for null or non-numeric text. The catch then
      // keeps the old value, and a failure here also skips defaultRegionSize.
      triggerDistance = Integer.parseInt(sTriggerDistance);
      String sDefaultRegionSize = theProps.getProperty("defaultRegionSize");
      defaultRegionSize = Integer.parseInt(sDefaultRegionSize);
    } catch (NumberFormatException ex) {
    }
  }
}
