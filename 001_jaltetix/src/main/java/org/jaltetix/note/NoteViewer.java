/*
 * Opens field notes in an external browser by building a servlet request from NotePrefs and
 * running the configured browser through DeviceDependencies. showNote records each id it opens, so
 * that with triggerOnce set a repeated unforced call does not reopen the note; createNote asks for
 * a new-note form instead.
 */
package org.jaltetix.note;

import java.util.Vector;

import org.jaltetix.context.ContextPrefs;
import org.jaltetix.util.DeviceDependencies;

public class NoteViewer {
  private static Vector stopList;
  private static NotePrefs thePrefs;
  private static NoteViewer noteViewer;

  static {
    noteViewer = new NoteViewer();
  }

  private NoteViewer() {
    stopList = new Vector(100);
    thePrefs = NotePrefs.getPrefs();
  }

  public static NoteViewer getViewer() {
    return noteViewer;
  }

  public static void createNote() {
    execBrowser(null);
  }

  public static void showNote(String id, boolean forced) {
    if (id != null) {
      // Opens the note when forced, when the id has not been shown yet, or when triggerOnce is
      // off.
      if (forced || ((!inStopList(id)) || (!thePrefs.triggerOnce))) {
        execBrowser(id);
        // The id is added on every show, so it can appear more than once.
        stopList.addElement(id);
      }
    }
  }

  private static boolean inStopList(String id) {
    boolean found = false;
    if (id != null) {
      if ((stopList.indexOf(id)) >= 0) {
        found = true;
      }
    }
    return found;
  }

  private static void execBrowser(String id) {
    StringBuffer browserCmd = new StringBuffer();
    browserCmd.append(thePrefs.fieldNoteServletURL);
    browserCmd.append("?project=");
    browserCmd.append(thePrefs.currentProject);
    if (id == null) {
      // A null id asks for the new-note form. For example, project P, group G and prefix X append
      // ?project=P&cmd=new&group=G&prefix=X to the servlet URL.
      browserCmd.append("&cmd=new&group=");
      browserCmd.append(thePrefs.currentGroup);
      browserCmd.append("&prefix=");
      browserCmd.append(thePrefs.idPrefix);
    } else {
      browserCmd.append("&id=");
      browserCmd.append(id);
    }
    String userName = ContextPrefs.getPrefs().userName;
    if (userName != null && userName.length() > 0) {
      browserCmd.append("&user=");
      browserCmd.append(userName);
    }
    // The browser path is the program, and the whole URL is its one argument.
    String[] cmdArray = new String[2];
    cmdArray[0] = thePrefs.webBrowser;
    cmdArray[1] = browserCmd.toString();
    DeviceDependencies.getDeviceDependencies().exec(cmdArray);
  }
}
