/*
 * Exposes native system operations through one lazily created instance: launching a program with
 * optional arguments, setting the clock, and reading two system-information strings. Both time
 * setters end in a single native call that takes UTC calendar fields.
 */
package org.jaltetix.util;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class SystemPPC {
	private final static int SPI_GETPLATFORMTYPE = 0x0101;
	private final static int SPI_GETOEMINFO = 0x0102;

	private static SystemPPC systemPPC = null;
	private native boolean nativeExec(String app, String cmds);

	private native boolean nativeSetTime(int year, int month, int day,
					 int hour, int minute, int second, int millisecond);
	private native String nativeSysInfo(int nCmd);
	static {
	    // Load native library jnimcutils.dll
	    try{
		System.loadLibrary("jnimcutils");
	    }catch(Exception e){
		System.err.println("Failed to load jnimcutils.dll");
	    }
	}

	private SystemPPC() {
	}

	public static SystemPPC getSystemPPC() {
	    if (systemPPC==null) {
		systemPPC = new SystemPPC();
	    }
	    return systemPPC;
	}

	public boolean exec(String app) {
	    return nativeExec(app, null);
	}
	/**
	 * Uses cmds[0] as the program and joins the rest with single spaces, so {"app", "-a", "b"}
	 * runs app with arguments "-a b"; a one-element array passes null arguments, and an empty
	 * array throws.
	 */
	public boolean exec(String[] cmds) {
	    String app = cmds[0];
	    String app_args = null;
	    int args_count = cmds.length;
	    if (args_count>1) {
		StringBuffer args = new StringBuffer(512);
		for (int i=1; i<args_count; i++) {
		    if (i>1) {
			args.append(' ');
		    }
		    args.append(cmds[i]);
		}
		app_args = args.toString();
	    }
	    return nativeExec(app, app_args);
	}

	public boolean setSystemTime(Date date) {
	    TimeZone tz = TimeZone.getTimeZone("UTC");
	    if (tz==null) {
		tz = TimeZone.getDefault();
	    }
	    GregorianCalendar gc = new GregorianCalendar(tz);
	    gc.setTime(date);
	    return setSystemTime(gc);
	}
	public boolean setSystemTime(GregorianCalendar gc) {
	    // The caller's calendar is switched to UTC in place, so the caller sees its zone changed.
	    if (!"UTC".equals(gc.getTimeZone().getID())) {
		gc.setTimeZone(TimeZone.getTimeZone("UTC"));
	    }
	    return nativeSetTime(
		gc.get(Calendar.YEAR),
		1+gc.get(Calendar.MONTH),
		gc.get(Calendar.DAY_OF_MONTH),
		gc.get(Calendar.HOUR_OF_DAY),
		gc.get(Calendar.MINUTE),
		gc.get(Calendar.SECOND),
		gc.get(Calendar.MILLISECOND)
	    );
	}

	public String getPlatformType() {
	    return nativeSysInfo(SPI_GETPLATFORMTYPE);
	}
	public String getOEMInfo() {
	    return nativeSysInfo(SPI_GETOEMINFO);
	}
}
