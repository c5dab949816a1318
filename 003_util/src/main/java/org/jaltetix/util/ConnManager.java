/*
 * Wraps a native connection library behind one lazily created instance. Callers list network
 * names, open one connection with connect, query its status, and close it with release. The only
 * connection handle lives in a static field, so connect replaces it, and every status query and
 * release acts on the handle connect last stored. A handle of -1 means no connection has been made
 * or the last one was released.
 */
package org.jaltetix.util;

import java.util.Enumeration;
import java.util.Vector;

public class ConnManager {
    /**
     * Status codes returned by getStatus; only CONNMGR_STATUS_CONNECTED is tested in this class.
     */
    public static final int CONNMGR_STATUS_UNKNOWN = 0x00;
    public static final int CONNMGR_STATUS_CONNECTED = 0x10;
    public static final int CONNMGR_STATUS_DISCONNECTED = 0x20;
    public static final int CONNMGR_STATUS_CONNECTIONFAILED = 0x21;
    public static final int CONNMGR_STATUS_CONNECTIONCANCELED = 0x22;
    public static final int CONNMGR_STATUS_CONNECTIONDISABLED = 0x23;
    public static final int CONNMGR_STATUS_NOPATHTODESTINATION = 0x24;
    public static final int CONNMGR_STATUS_WAITINGFORPATH = 0x25;
    public static final int CONNMGR_STATUS_WAITINGFORPHONE = 0x26;
    public static final int CONNMGR_STATUS_WAITINGCONNECTION = 0x40;
    public static final int CONNMGR_STATUS_WAITINGFORRESOURCE = 0x41;
    public static final int CONNMGR_STATUS_WAITINGFORNETWORK = 0x42;
    public static final int CONNMGR_STATUS_WAITINGDISCONNECTION = 0x80;
    public static final int CONNMGR_STATUS_WAITINGCONNECTIONABORT = 0x81;
    /**
     * Priority values for the priority argument of connect, which passes them through unchanged.
     */
    public static final int CONNMGR_PRIORITY_VOICE = 0x00020000;
    public static final int CONNMGR_PRIORITY_USERINTERACTIVE = 0x00008000;
    public static final int CONNMGR_PRIORITY_USERBACKGROUND = 0x00002000;
    public static final int CONNMGR_PRIORITY_USERIDLE = 0x00000800;
    public static final int CONNMGR_PRIORITY_HIPRIBKGND = 0x00000200;
    public static final int CONNMGR_PRIORITY_IDLEBKGND = 0x00000080;
    public static final int CONNMGR_PRIORITY_EXTERNALINTERACTIVE = 0x00000020;
    public static final int CONNMGR_PRIORITY_LOWBKGND = 0x00000008;
    public static final int CONNMGR_PRIORITY_CACHED = 0x00000002;

    static {
        // Load native library jnimcutils.dll
        try {
            System.loadLibrary("jnimcutils");
        } catch (Exception e) {
            System.err.println("Failed to load jnimcutils.dll");
        }
    }

    /**
     * Holds the handle from the last connect; -1 stands for no connection and is also the value
     * connect treats as failure.
     */
    private static long winConnHandle = -1;
    private static ConnManager connManager = null;

    private native String nativeEnumNetworks(int i);
    private native long nativeEstablishConn(String dest, int priority, int flags);
    private native int nativeConnStatus(long hConn);
    private native void nativeSetConnPriority(long hConn, int priority);
    private native void nativeReleaseConn(long hConn, boolean terminate);

    private ConnManager() {
    }

    /**
     * Creates the instance on the first call and returns that same instance afterwards.
     */
    public static ConnManager getConnManager() {
        if (connManager == null) {
            connManager = new ConnManager();
        }

        return connManager;
    }


    public Enumeration enumNetworks() {
        Vector v = new Vector();
        int count = 0;
        String s;
        // Asks for index 0, 1, 2 and so on until the native call returns null, so if index 0
        // yields null the enumeration is empty.
        do {
            s = nativeEnumNetworks(count++);
            if (s != null) {
                v.addElement(s);
            }
        } while (s != null);

        return v.elements();
    }

    public int getStatus() {
        return nativeConnStatus(winConnHandle);
    }

    public boolean isConnected() {
        return (nativeConnStatus(winConnHandle) == CONNMGR_STATUS_CONNECTED);
    }

    public boolean connect(String dest, int priority, int flags) {
        // Overwrites any earlier handle without releasing it first.
        winConnHandle = nativeEstablishConn(dest, priority, flags);
        return (winConnHandle != -1);
    }

    public void release() {
        nativeReleaseConn(winConnHandle, true);      // we will terminate connection immediately
        // Resetting to -1 means later getStatus or isConnected calls pass the no-connection handle
        // to the native side.
        winConnHandle = -1;
    }
}
