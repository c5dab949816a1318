package org.jaltetix.store.file;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import org.jaltetix.io.LogWriter;

/**
 * A Geodetic Data File.
 * <p>
 * The first field is a key value.
 * The stored data is a String.
 */
public class DataFile extends DataFileBase {

    // Separator of fields.
    protected String fieldSep = "\t";

    /**
     * Used by GeodeticStore. Subclasses determine the separator for the
     * records and fields.
     */
    protected DataFile(String fileName) {
        // The file is not opened here. Reads rely on rewind or open being called first.
        super(fileName);
    }


    /**
     * Returns an enumeration of all the record names in this Store.
     * <p>
     * It is assumed that the first field of a record is a key value.
     *
     * @return the record names.
     */
    public Enumeration getRecordNames() {
        // Lines starting with '#' are skipped. An empty line throws inside charAt and ends the
        // scan early, and the names gathered so far are returned.
        Vector names = new Vector();
        StringTokenizer fields = null;
        String record = null;
        if (in != null) {
            rewind();
            // gather the enumeration
            try {
                while(true) {
                    record = in.readLine();
                    if (record == null) {
                        break;
                    }
                    if (record.charAt(0) != '#') {
                        fields = new StringTokenizer(record,fieldSep);
                        names.addElement(fields.nextToken());
                    }
                }
            } catch (Exception e) {
            }
        }
        return names.elements();
    }


    /**
     * Returns the next record.
     *
     * @param  reset  true to start again at the beginning.
     *
     * @return the next record as an Object array; Returns null when all the
     *         records have been returned.
     */
    public Object[] getRecord(boolean reset) {
        if (reset) {
            rewind();
        }
        return getRecord();
    }

    /**
     * Returns the next record.
     *
     * @return the next record as an Object array; Returns null when all the
     *         records have been returned.
     */
    public Object[] getRecord() {
        Vector fields = new Vector();
        Object[] record = null;
        String line = null;
        StringTokenizer subFields = null;
        boolean gotRecord = false;
        if (in != null) {
            try {
                while (!gotRecord) {
                    line = in.readLine();
                    if (line == null) {
                        break;
                    }
                    // empty lines are passed over like comments
                    if (line.length() > 0 && line.charAt(0) != '#') {
                        gotRecord = true;
                        // StringTokenizer collapses repeated tabs, so an empty field disappears
                        // and shifts the fields after it. This changes the length that callers
                        // check.
                        subFields = new StringTokenizer(line, fieldSep);
                        while(subFields.hasMoreTokens()) {
                            fields.addElement(subFields.nextToken());
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
        // Returns null at end of file or when no reader is open.
        if (fields.size() > 0) {
            record = new Object[fields.size()];
            fields.copyInto(record);
        }
        return record;
    }

    /**
     * Converts a String to a double.
     *
     * @param theNum  the number to convert.
     * @param defaultVal  returned if there are any errors.
     *
     * @return the number.
     */
    protected double stringToDouble(String theNum, double defaultVal) {
        // A null or malformed string is logged and defaultVal is returned. The same rule applies
        // to the other stringTo methods.
        double aDouble = defaultVal;
        try {
            aDouble = Double.valueOf(theNum.trim()).doubleValue();
        } catch (Exception e) {
            LogWriter.write("DataFile.stringToDouble",theNum + " " + e.toString());
        }
        return aDouble;

    }

    /**
     * Converts a String to a float.
     *
     * @param theNum  the number to convert.
     * @param defaultVal  returned if there are any errors.
     *
     * @return the number.
     */
    protected double stringToFloat(String theNum, float defaultVal) {
        float aFloat = defaultVal;
        try {
            aFloat = Float.valueOf(theNum.trim()).floatValue();
        } catch (Exception e) {
            LogWriter.write("DataFile.stringToFloat",theNum + " " + e.toString());
        }
        return aFloat;

    }


    /**
     * Converts a String to an int.
     *
     * @param theNum  the number to convert.
     * @param defaultVal  returned if there are any errors.
     *
     * @return the number.
     */
    protected int stringToInt(String theNum, int defaultVal) {
        int aInt = defaultVal;
        try {
            aInt = Integer.parseInt(theNum.trim());
        } catch (Exception e) {
            LogWriter.write("DataFile.stringToInt",theNum + " " + e.toString());
        }
        return aInt;
    }

    /**
     * Converts a String to a long.
     *
     * @param theNum  the number to convert.
     * @param defaultVal  returned if there are any errors.
     *
     * @return the number.
     */
    protected long stringToLong(String theNum, long defaultVal) {
        long aLong = defaultVal;
        try {
            aLong = Long.parseLong(theNum.trim());
        } catch (Exception e) {
            LogWriter.write("DataFile.stringToLong",theNum + " " + e.toString());
        }
        return aLong;
    }

    /**
     * Stores the record in the File.
     * If a record equal to record exists, it is replaced, otherwise a
     * new record is added.
     * <p>
     *
     * @param record  the record to store.
     *
     * @return 1 if the record is stored, otherwise 0 for any error.
     */
    protected int store(Object[] record) {
        // method - create a tmp file, copy records into tmp, replacing the
        //          matching record or appending the new record at the end,
        //          close input stream, close tmp, delete the current file,
        //          rename tmp file to current name.
        int isStored = 0;
        // The whole file is copied to tmpName and then renamed back. With the base recordsEqual,
        // which never matches, the record is always appended. Every matching record is replaced by
        // the same record.
        try {
            if (tmpName == null) {
                tmpName = this.fileName+ ".bak";
            }
            try {
                new File(tmpName).delete();
            } catch (Exception e) {
            }
            // create tmp buffer/Stream
            PrintWriter tmpOut = new PrintWriter(
                             new BufferedWriter(new FileWriter(tmpName, false)), 
                             true);
            boolean reset = true;
            Object[] dataRecord = null;
            boolean addNew = true;
            // The first call rewinds, so the copy always starts at the first record. Comment lines
            // are not copied.
            while ((dataRecord = getRecord(reset)) != null) {
                reset = false;
                if (recordsEqual(record, dataRecord)) {
                    addNew = false;
                    // only set if success stored
                    if (store(record, tmpOut)) {
                        isStored = 1;
                    }
                } else {
                    store(dataRecord, tmpOut);
                }
            }
            // Reached only when no existing record matched.
            if (addNew) {
                if (store(record, tmpOut)) {
                    isStored = 1;
                }
            }
            if (in != null) {
                in.close();
            }
            tmpOut.close();
            File currentFile = new File(fileName);
            File tmpFile = new File(tmpName);
            // The original is deleted before the rename. If the rename fails, the data stays only
            // under tmpName.
            currentFile.delete();
            tmpFile.renameTo(currentFile); 
        } catch (Exception e) {
            LogWriter.write("DataFile.store","Update failed " + e);
        }

        return isStored;
    }




    /**
     * Adds the record to the store stream.
     * <p>
     *
     * @param fields  the record to add to the Store.
     *
     * @return true if the record is stored, otherwise false.
     */
    private boolean store(Object[] fields, PrintWriter tmpOut) {
        // A field that is not a String throws ClassCastException. It is logged, false is returned,
        // and nothing is printed for that record.
        boolean isStored = false;
        if (fields != null && tmpOut != null) {
            StringBuffer field = null;
            try {
                field = new StringBuffer();
                for(int i = 0; i < fields.length; i++ ) {
                    if (i > 0) {
                        field.append(this.fieldSep);
                    }
                    field.append((String)fields[i]);
                }
                tmpOut.println(field.toString());
                isStored = true;
            } catch (Exception e) {
                LogWriter.write("DataFile.store",
                                "Failed to write record " + e.toString());
            }
        }
        return isStored;
    }


    /**
     * Returns true if the two records are equal.
     * This implementation always returns false.
     *
     * @return true if they are equal.
     */
    protected boolean recordsEqual(Object[] record1, Object[] record2) {
        // Subclasses override this so that store can replace a record instead of appending it.
        return false;
    }

}
