/*
 * Stand-in for javax.comm.SerialPort of the Java Communications API. While notification is on,
 * a thread calls the listener with DATA_AVAILABLE whenever bytes are waiting on the port.
 */
package javax.comm;

import java.io.IOException;
import java.util.TooManyListenersException;

public class SerialPort extends CommPort implements Runnable {

  public static final int STOPBITS_1 = 1;
  public static final int STOPBITS_2 = 2;
  public static final int STOPBITS_1_5 = 3;

  public static final int PARITY_NONE = 0;
  public static final int PARITY_ODD = 1;
  public static final int PARITY_EVEN = 2;

  public static final int FLOWCONTROL_NONE = 0;

  private SerialPortEventListener listener;
  private Thread notifier;
  private int baudRate, dataBits, stopBits, parity, flowControl;

  SerialPort(String name, String path) {
    super(name, path);
  }

  public synchronized void addEventListener(SerialPortEventListener l) throws TooManyListenersException {
    if (listener != null) {
      throw new TooManyListenersException();
    }
    listener = l;
  }

  public synchronized void notifyOnDataAvailable(boolean enable) {
    if (enable && notifier == null) {
      notifier = new Thread(this, "SerialPort " + name);
      notifier.setDaemon(true);
      notifier.start();
    }
    else if (!enable) {
      notifier = null;
    }
  }

  /**
   * This stub only stores these four values and the flow-control mode, so the device or file is
   * read and written unchanged. In the Java Communications API, this call configures the speed and
   * framing of the port.
   */
  public void setSerialPortParams(int baudRate, int dataBits, int stopBits, int parity) {
    this.baudRate = baudRate;
    this.dataBits = dataBits;
    this.stopBits = stopBits;
    this.parity = parity;
  }

  public void setFlowControlMode(int flowControl) {
    this.flowControl = flowControl;
  }

  public void close() {
    notifyOnDataAvailable(false);
    super.close();
  }

  /** Polls the port and reports waiting bytes until notification stops or the port closes. */
  public void run() {
    while (!closed && notifier == Thread.currentThread()) {
      try {
        if (listener != null && getInputStream().available() > 0) {
          listener.serialEvent(new SerialPortEvent(this, SerialPortEvent.DATA_AVAILABLE));
          continue;
        }
      }
      catch (IOException e) {
        if (closed) break;
      }
      try {
        Thread.sleep(50);
      }
      catch (InterruptedException e) {
        break;
      }
    }
  }
}
