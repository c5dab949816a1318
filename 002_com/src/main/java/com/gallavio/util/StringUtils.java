package com.gallavio.util;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
* Formats and parses dates and numbers with JDK formats. SimpleDateFormat
* and DecimalFormat are not synchronized, so the shared instances used here
* are only accessed inside synchronized blocks.
*/
public class StringUtils {

    /**
     * Holds the zone for toString calls that name a time zone. It is only touched while holding
     * the dateFormat lock.
     */
    private static Calendar timeZoneCalendar;

    private static SimpleDateFormat dateFormat;

    private static DecimalFormat numberFormat;

    static {
        dateFormat = new SimpleDateFormat();
        numberFormat = new DecimalFormat();
        timeZoneCalendar = new GregorianCalendar();
    }

    /**
     * Shared parse positions. Each is reset to 0 before every parse and is only used inside its
     * format's lock.
     */
    private static ParsePosition numParsePosition = new ParsePosition(0);

    private static ParsePosition dateParsePosition = new ParsePosition(0);

	/**
	 * Search & Replace in String:
	 * Replaces all occurences of <em>oldStr</em> in <em>str</em> with <em>newStr</em>
	 */
	public static String replaceInString(final String str, final String oldStr, final String newStr) {
		// If any argument is null, or there is nothing to search for, str is returned unchanged,
		// including a null str.
		if (( str == null ) ||
			( oldStr == null ) || ( oldStr.length() == 0 ) ||
			( newStr == null )
		)
			return str;
		char[] szText = str.toCharArray();
		int iLenText  = szText.length;

		char[] szSearch = oldStr.toCharArray();
		int iLenSearch  = szSearch.length;

		StringBuffer sOut = new StringBuffer();

		for (int i=0; i<iLenText; i++) {
			// The length check keeps the inner loop inside the text. A partial match near the end
			// is copied one character at a time.
			if (szText[i] == szSearch[0] && i+iLenSearch <= iLenText) {
				boolean bMatch = true;
				for (int j=1; j<iLenSearch; j++) {
					if (szText[i+j] != szSearch[j]) {
						bMatch = false;
						break;
					}
				}
				if (bMatch) {
					sOut.append(newStr);
					// Skips past the matched text so replaced characters are not scanned again.
					// Matches never overlap: "aaaa" with "aa" replaced by "X" gives "XX".
					i += iLenSearch-1;
				}
				else
					sOut.append(szText[i]);
			}
			else
				sOut.append(szText[i]);
		}
		return sOut.toString();
    }

    /**
    * Parses a String into a Date, using the given pattern-attribute.
    * Note that parsepattern is defined in
    * <I>java.text.SimpleDateFormat</I>
    */
    public static Date toDate(final String string, String pattern, final String defaultPattern) throws ParseException {
        if ( pattern == null )
            pattern = defaultPattern;
        // applyPattern and parse both change the shared format, so they must run under one lock.
        synchronized ( dateFormat ) {
            dateFormat.applyPattern(pattern);
            dateParsePosition.setIndex(0);
            // Strict parsing rejects out-of-range fields such as month 13 instead of rolling them
            // into the next year.
            dateFormat.setLenient(false);
            Date d = dateFormat.parse(string, dateParsePosition);
            // parse stops at the first character it cannot use, so text with trailing characters
            // would otherwise be accepted. Requiring the index to reach the end rejects it.
            if ( dateParsePosition.getIndex() != string.length() ) {
                throw new ParseException("Invalid date string: " + string, dateParsePosition.getIndex());
            }
            return d;
        }
    }

    /**
    * @see #toString(Date, String, String, String)
    */
    public static String toString(final Date date, String format, final String defaultFormat) {
        return toString(date, format, defaultFormat, null);
    }

    /**
    * Formats a Date into a String, using the given pattern-attribute.
    * Guarded against multiple access from different threads.
    * @param date The <em>Date</em> to format
    * @param format A <em>String</em> containing the format, if null; the
    * Date will be formatted with <em>defaultFormat</em>
    * @param defaultFormat A <em>String</em> with the default format to be
    * used if <em>format</em> is null
    * @param timeZone A <em>String</em> with the name of the time zone to
    * use to format the date
    */
    public static String toString(final Date date, String format, final String defaultFormat, final String timeZone) {
        if (format == null)
            format = defaultFormat;
        synchronized ( dateFormat ) {
            // savedTZ stays null when no zone is given. The restore below runs only under the same
            // condition.
            TimeZone savedTZ = null;
            if ( timeZone != null ) {
                savedTZ = timeZoneCalendar.getTimeZone();
                timeZoneCalendar.setTimeZone(TimeZone.getTimeZone(timeZone));
                dateFormat.setCalendar(timeZoneCalendar);
            }
            String result;
            try {
                dateFormat.applyPattern(format);
                result = dateFormat.format(date);
            } finally {
                if ( timeZone != null ) {
                    // Puts the earlier zone back, after a failed format too, so later calls
                    // without a zone do not inherit this one.
                    timeZoneCalendar.setTimeZone(savedTZ);
                    dateFormat.setCalendar(timeZoneCalendar);
                }
            }
            return result;
        }
    }

    /**
    * Parses a String into a Number, using the given pattern-attribute.
    * Note that parsepattern is defined in
    * <I>java.text.DecimalFormat</I>
    */
    public static Number toNumber(final String numberString, String pattern, final String defaultPattern) throws ParseException {
        if ( pattern == null )
            pattern = defaultPattern;
        synchronized ( numberFormat ) {
            numberFormat.applyPattern(pattern);
            numParsePosition.setIndex(0);
            Number n = numberFormat.parse(numberString, numParsePosition);
            // As in toDate, any unparsed trailing characters make the whole string invalid.
            if ( numParsePosition.getIndex() != numberString.length() ) {
                throw new ParseException("Invalid numeric string: " + numberString, numParsePosition.getIndex());
            }
            return n;
        }
    }

    /**
    * Formats a Number, using the given pattern-attribute.
    * Guarded against multiple access from different threads.
    */
    public static String toString(final Number number, String pattern, final String defaultPattern) {
        if (pattern == null)
            pattern = defaultPattern;
        synchronized ( numberFormat ) {
            // The pattern is applied on every call, so the result depends only on the arguments.
            numberFormat.applyPattern(pattern);
            return numberFormat.format(number);
        }
    }
}
