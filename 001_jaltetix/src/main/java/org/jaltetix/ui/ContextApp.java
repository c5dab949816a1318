package org.jaltetix.ui;

import java.awt.Image;
import java.awt.Toolkit;
import java.io.File;

import org.jaltetix.io.LogWriter;
import org.jaltetix.util.DateFormatter;

/**
 * Base class for applications in the Mobility Computing Lab
 */
public class ContextApp extends ContextAppBase {
    public static final String LOG_DIR = "logs";

    protected ContextApp() {
    }


    /**
     * Creates the shared instance on first call. Panels read it when they are constructed, so this
     * must run before any ContextAppPanel is created.
     */
    public static ContextAppBase getApp() {
	if (theApp == null) {
	    theApp = new ContextApp();
	}
	return theApp;
    }


    /**
     * The log is opened before the base class registers with the context service, so a
     * registration failure can be written to it.
     */
    protected void initApp() {
	createLog();
	super.initApp();
    }


    /**
     * Extract the value of a named parameter from the System properties
     *
     * @param key the name of the property
     */
    public String getParameter(String key) {
	return System.getProperty(key);
    }


    /**
     * Try to create an image from the given filename.
     *
     * @param dir - directory path relative to current baseDir
     *              e.g. "img" to read from baseDir/img
     *              null will leave the path as baseDir
     * @param file - file to read
     */
    public static Image getImage(String dir, String file) {
	StringBuffer fullPath = new StringBuffer(128);
	String separator = System.getProperty("file.separator");
	String baseDir = System.getProperty("baseDir");

	if ((baseDir != null) && (baseDir.length() > 0)) {
	    fullPath.append(baseDir);
	    fullPath.append(separator);
	}

	if ((dir != null) && (dir.length() > 0)) {
	    fullPath.append(dir);
	    fullPath.append(separator);
	}
	
	fullPath.append(file);

	String imgPath = fullPath.toString();
	return (Toolkit.getDefaultToolkit().getImage(imgPath));
    }


    /**
     * Panels are notified and the closing record is logged before the JVM exits.
     */
    public void closeWindow() {
	super.closeWindow();
	closeLog();
	System.exit(0);
    }


    /**
     * Writes to baseDir/logs/<appName>_<date stamp>.log. If the file cannot be opened, the error
     * is swallowed and the opening record is still written. appName must already be set.
     */
    protected void createLog() {
	try {
	    String baseDir = System.getProperty("baseDir");
	    StringBuffer fullLog = new StringBuffer(128);
	    if ((baseDir != null) && (baseDir.length() > 0)) {
		fullLog.append(baseDir);
		fullLog.append(File.separator);
	    }
	    fullLog.append(LOG_DIR);
	    fullLog.append(File.separator);
	    fullLog.append(appName);
	    fullLog.append("_");
	    fullLog.append(DateFormatter.getDateStamp());
	    fullLog.append(".log");
	    new LogWriter(fullLog.toString());
	} catch (Exception e) {
	}
	StringBuffer welcome = new StringBuffer(80);
	welcome.append("<");
	welcome.append(appName);
	welcome.append(" version=\"");
	welcome.append(verName);
	welcome.append("\" timestamp=\"");
	welcome.append(DateFormatter.getTimeStamp());
	welcome.append("\">");
	LogWriter.write(welcome.toString());
    }
    
    
    protected void closeLog() {
	StringBuffer end = new StringBuffer(48);
	end.append("<end timestamp=\"");
	end.append(DateFormatter.getTimeStamp());
	end.append("\">");
	LogWriter.write(end.toString());
    }

}
