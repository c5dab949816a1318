/*
 * Stand-in for javax.comm.PortInUseException of the Java Communications API: thrown by
 * CommPortIdentifier.open for a port that is already open.
 */
package javax.comm;

public class PortInUseException extends Exception {

  public PortInUseException(String message) {
    super(message);
  }
}
