/*
 * Stand-in for javax.comm.CommPortIdentifier of the Java Communications API, which no registry
 * serves. Ports are devices or files of this machine, named by the system property
 * javax.comm.ports as comma separated name=path pairs, e.g.
 * -Djavax.comm.ports=COM1=/dev/pts/3,LOG=/tmp/track.nmea
 */
package javax.comm;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public class CommPortIdentifier {

  public static final int PORT_SERIAL = 1;

  /** Ports that are open now, by name. */
  private static final Hashtable openPorts = new Hashtable();

  private String name;
  private String path;

  private CommPortIdentifier(String name, String path) {
    this.name = name;
    this.path = path;
  }

  /** The ports named by javax.comm.ports; an empty list when it is not set. */
  public static Enumeration getPortIdentifiers() {
    Vector ports = new Vector();
    StringTokenizer pairs = new StringTokenizer(System.getProperty("javax.comm.ports", ""), ",");
    while (pairs.hasMoreTokens()) {
      String pair = pairs.nextToken().trim();
      int eq = pair.indexOf('=');
      if (eq > 0) {
        ports.addElement(new CommPortIdentifier(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim()));
      }
    }
    return ports.elements();
  }

  public String getName() {
    return name;
  }

  public int getPortType() {
    return PORT_SERIAL;
  }

  public CommPort open(String owner, int timeout) throws PortInUseException {
    synchronized (openPorts) {
      if (openPorts.containsKey(name)) {
        throw new PortInUseException(name + " is owned by " + openPorts.get(name));
      }
      openPorts.put(name, owner);
    }
    return new SerialPort(name, path);
  }

  /** Called by CommPort.close so that the port can be opened again. */
  static void release(String name) {
    openPorts.remove(name);
  }
}
