package org.jaltetix.store.file;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

import org.jaltetix.io.LogWriter;

/**
 * A Geodetic DataFile is used to store the data values 
 * used for coordinate system transformations.
 */

public class DataFileBase {

    // reader opened by open(), writer by createOutputFile()
    protected BufferedReader in = null;
    protected BufferedWriter out = null;
    
    // name of the file
    protected String fileName;

    // name of the temp file - used when storing
    protected String tmpName;

    // used when there's no fileName
    protected DataFileBase() {

    }

    /**
     * For example, "datum.txt" gives a temporary and backup name of "datum.txt.bak".
     */
    protected DataFileBase(String fileName) {
        this.fileName = fileName;
        this.tmpName = fileName + ".bak";
   }

    /**
     * A failed open is only logged, and in keeps its previous value.
     */
    protected void open() {
        try {
            in = new BufferedReader(new FileReader(fileName));
        } catch (Exception e) {
            LogWriter.write("DataFile.open", "Failed to open " + fileName);
        }
    }

    public void close() {
        if (in != null) {
            try {
                in.close();
                in = null;
            } catch (Exception e) {
            }
        }
        if (out != null) {
            try {
                out.close();
                out = null;
            } catch (Exception e) {
            }
        }
    }

    /**
     * Closes and reopens the reader so the next readLine returns the first line of the file.
     */
    protected void rewind() {
        if (in != null) {
            try {
                in.close();
            } catch (Exception e) {
                LogWriter.write("DataFile.rewind", "Failed to close " 
                                                    + fileName + " " + e.toString());
            }
        }
        open();
    }

    private void createOutputFile() {
        try {
            File currentFile = new File(fileName);
            if (currentFile.exists()) {
                File bakFile = new File(tmpName);
                if (bakFile.exists()) {
                    bakFile.delete();
                }
                // Any earlier backup is deleted first, so only one generation is kept.
                currentFile.renameTo(bakFile);
            }
            out = new BufferedWriter(new FileWriter(fileName));
        } catch (Exception e) {
            LogWriter.write("DataFile.createOutputFile", "Failed to create "
                             + fileName + " " + e.toString());
        }
    }

    /**
     * Overwrites the current contents of the File so it can be re-written.
     * NOTE: the current contents of the File is moved to a backup file.
     */
    public void rewrite() {
        // A writer already open is closed first.
        if (out != null) {
            try {
                out.close();
                out = null;
            } catch (Exception e) {
                LogWriter.write("DataFile.rewrite", "Failed to recreate "
                                + fileName + " " + e.toString());
            }
        }
        createOutputFile();
    }

}
