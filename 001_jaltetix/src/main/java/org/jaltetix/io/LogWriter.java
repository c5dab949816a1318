/*
 * Writes each log entry as one XML-style element on its own line, either to a file opened by the
 * constructor or, until one is opened, to standard error. Every write overload funnels into the
 * four-argument write. All of them are synchronized on the class, so the shared writer, calendar
 * and date format are used by one thread at a time.
 */
package org.jaltetix.io;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * A logging utility whose objects output XML formatted log messages to a printwriter or file.
 */
public class LogWriter {
    private static final String MSG_TAG = "message";

    /**
     * Shared by all callers. Each constructor call replaces it, and a failed open leaves the
     * previous value, which is null at first.
     */
    private static PrintWriter logWriter = null;

    static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
    static GregorianCalendar gCal = new GregorianCalendar();

    // static members can be used before constructor is called
    public LogWriter(String logFileName)   {
        try {
            // Opens the file in append mode; autoflush only covers println, so write, which uses
            // print, flushes explicitly.
            logWriter = new PrintWriter(
                        new BufferedWriter(new FileWriter(logFileName, true)), true);
        }
        catch(IOException e) {

        }
    }

    public synchronized static boolean write(String msg) {
        return write(MSG_TAG, msg, false);
    }

    public synchronized static boolean write(String msg, boolean showTime) {
        return write(LogWriter.MSG_TAG, msg, showTime);
    }

    public synchronized static boolean write(String entryType, String msg) {
        return LogWriter.write(entryType, msg, false);
    }

    public synchronized static boolean write(String entryType, String msg, boolean showTime) {

        boolean written = false;

        // <debug t="2003-08-12 10:36:02.062">Mobi message example</debug>
        //             ...or if message is null, a single tag
        // <debug t="2003-08-12 10:36:02.062" />

        StringBuffer strToWrite = new StringBuffer();

        strToWrite.append("<");
        strToWrite.append(entryType);

        // Add current date/time
        if(showTime) {
            gCal.setTime(new Date());

            strToWrite.append(" t=\"");
            strToWrite.append(dateFormat.format(gCal.getTime()));
            strToWrite.append("\"");
        }

        // A null message gives a self-closing element, so write("debug", null) yields <debug />;
        // otherwise write("FieldMapBase", "x") yields <FieldMapBase>x</FieldMapBase>.
        if (msg == null)  {
            strToWrite.append(" /");
        }
        else {
            strToWrite.append(">");
            strToWrite.append(msg);

            strToWrite.append("</");
            strToWrite.append(entryType);
        }

        strToWrite.append(">\n");

        // Returns true only when the entry went to the file; console output returns false.
        if(logWriter == null)  {
            // output to console
            System.err.print(strToWrite.toString());
        }
        else    {
            logWriter.print(strToWrite.toString());
            logWriter.flush();

            written = true;
        }
        return written;
    }

}
