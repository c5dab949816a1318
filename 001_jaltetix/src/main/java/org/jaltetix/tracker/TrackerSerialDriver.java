/*
 * Opens a named serial port through javax.comm and passes each data-available event to a
 * SerialTracker callback, which reads from the port's input stream itself; single bytes can also
 * be written back. Port settings live in fields set by the constructors or setters and are applied
 * only when open() runs, so they must be set before opening. The active flag records whether
 * open() succeeded, and close() releases the streams and port and clears it. setTracker must be
 * called before data can arrive, because serialEvent hands data straight to the callback.
 */
package org.jaltetix.tracker;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.TooManyListenersException;
import java.util.Vector;

import javax.comm.CommPort;
import javax.comm.CommPortIdentifier;
import javax.comm.PortInUseException;
import javax.comm.SerialPort;
import javax.comm.SerialPortEvent;
import javax.comm.SerialPortEventListener;

import org.jaltetix.io.LogWriter;

public class TrackerSerialDriver implements SerialPortEventListener {

  /**
   * Set from the sioDebug system property in the constructor; when true, open steps and I/O errors
   * are logged in detail.
   */
  private boolean DEBUG = false;

  /**
   * Driver-level stop-bit codes that setStopBits maps to the matching SerialPort constants; any
   * other value leaves the setting unchanged.
   */
  public static final int STOPBITS_1 = 1;
  public static final int STOPBITS_2 = 2;
  public static final int STOPBITS_1_5 = 3;

  /**
   * Driver-level parity codes that setParity maps to SerialPort constants; unknown codes are
   * ignored.
   */
  public static final int PARITY_NONE = 0;
  public static final int PARITY_EVEN = 1;
  public static final int PARITY_ODD = 2;

  // callback interface
  private SerialTracker theTracker;
	
  // port control
  private String portName;
  /**
   * Applied by open() through setSerialPortParams; changing them while the port is open has no
   * effect until it is closed and opened again.
   */
  private int baudRate;
  private int nBits;
  private int stopBits;
  private int parity;
	
  // port i/o
  private InputStream inputStream;
  private OutputStream outputStream;
  private SerialPort thePort;
  private byte[] inBuf;
  /**
   * True only after open() has finished every step; open() returns it, so false tells the caller
   * the port did not open.
   */
  private boolean active;


  public TrackerSerialDriver() {
    // Defaults are no port name, 9600 baud, 8 data bits, stop bits 1 and parity 0; with no name,
    // open() matches no port and returns false until setPort supplies one.
    this(null, 9600, 8, 1, 0);
  }


  public TrackerSerialDriver(String portName, int baudRate) {
    this(portName, baudRate, 8, 1, 0);
  }

	
  /**
   * The stop and par arguments are stored as given, without the mapping that setStopBits and
   * setParity apply.
   */
  public TrackerSerialDriver(String thePort, int theBaud, int num, int stop, int par) {
    portName = thePort;
    baudRate = theBaud;
    nBits = num;
    stopBits = stop;
    parity = par;
    inBuf = new byte[256];
    active = false;
		
    // Set debug mode if property is set
    try {
      // new Boolean(String) is true only for "true" in any case, so a missing property, which
      // gives null, leaves DEBUG false.
      Boolean debug = new Boolean(System.getProperty("sioDebug"));
      DEBUG = debug.booleanValue();
    }
    catch (Exception e) {}
  } /* TrackerSerialDriver */

	
  public void setTracker(SerialTracker theCallback) {
    theTracker = theCallback;
  }

	
  public void setPort(String thePort) {
    portName = thePort;
  }

	
  public void setBaud(int theBaud) {
    baudRate = theBaud;
  }

	
  public void setBits(int num) {
    nBits = num;
  }


  public void setStopBits(int stop) {
    switch (stop) {
    case STOPBITS_1:
      stopBits = SerialPort.STOPBITS_1;
      break;
    case STOPBITS_2:
      stopBits = SerialPort.STOPBITS_2;
      break;
    case STOPBITS_1_5:
      stopBits = SerialPort.STOPBITS_1_5;
      break;
    }
  }


  public void setParity(int par) {
    switch (par) {
    case PARITY_NONE:
      parity = SerialPort.PARITY_NONE;
      break;
    case PARITY_EVEN:
      parity = SerialPort.PARITY_EVEN;
      break;
    case PARITY_ODD:
      parity = SerialPort.PARITY_ODD;
      break;
    }
  }
	

  /**
   * Collects the names of every port javax.comm reports as serial; on an error it logs and returns
   * whatever names were gathered so far, possibly none.
   */
  public Vector getPortNames() {
    Vector portNames = new Vector(10);
    try {
      Enumeration portList = CommPortIdentifier.getPortIdentifiers();
      while (portList.hasMoreElements()) {
        CommPortIdentifier portId = (CommPortIdentifier) portList.nextElement();
        if (portId.getPortType() == CommPortIdentifier.PORT_SERIAL) {
          portNames.addElement(portId.getName());
        }
      }
    }
    catch (Exception e) {
      LogWriter.write("TrackerSerialDriver", "getPortNames: " + e.getMessage());
    }
    return portNames;
  }


  public boolean isOpen() {
    return active;
  }

	
  /**
   * Scans the port identifiers for a serial port whose name equals portName; if none matches,
   * active stays false and false is returned.
   */
  public boolean open() {
    if (DEBUG) LogWriter.write("TrackerSerialDriver", "Open port " + portName + " " + baudRate);

    if (!active) {
      if (DEBUG) LogWriter.write("TrackerSerialDriver", "Trying to open port");

      // Get port list for scan
      Enumeration portList = CommPortIdentifier.getPortIdentifiers();

      while (portList.hasMoreElements()) {
        CommPortIdentifier portId = (CommPortIdentifier) portList.nextElement();
        if (DEBUG) LogWriter.write("TrackerSerialDriver", "Found " + portId.getName());
				
        if (portId.getPortType() == CommPortIdentifier.PORT_SERIAL) {
          if (portId.getName().equals(portName)) {
            if (DEBUG) LogWriter.write("TrackerSerialDriver", "Trying " + portId.getName());

            // open() waits up to 5000 ms for the port to become free before PortInUseException is
            // thrown.
            try {
              // Open port
              thePort = (SerialPort) portId.open("TrackerSerialDriver", 5000);
            }
            catch (PortInUseException e) {
              LogWriter.write("TrackerSerialDriver", "TrackerSerialDriver: port in use");
              // active is still false here, so returning it reports the failure.
              return active;
            }
						
            // Get stream and initialize receiver
            try {
              // Each later failure closes the port again before returning false, so a half-set-up
              // port is not left held.
              inputStream = ((CommPort)thePort).getInputStream();
              outputStream = ((CommPort)thePort).getOutputStream();
            }
            catch (IOException e) {
              ((CommPort)thePort).close();
              LogWriter.write("TrackerSerialDriver", "TrackerSerialDriver: failed to get i/o stream");
              return active;
            }
						
            // Set-up event listener
            try {
              thePort.addEventListener(this);
            }
            catch (TooManyListenersException e) {
              ((CommPort)thePort).close();
              LogWriter.write("TrackerSerialDriver", "TrackerSerialDriver: too many listeners");
              return active;
            }
						
            // Notify only when data available
            thePort.notifyOnDataAvailable(true);
						
            // Set parameters
            try {
              // Applies the stored settings; with the defaults this is 9600 baud, 8 bits, stop 1,
              // parity 0, with no flow control.
              thePort.setSerialPortParams(baudRate, nBits, stopBits, parity);
              thePort.setFlowControlMode(SerialPort.FLOWCONTROL_NONE);
            }
            catch (Exception e) {
              ((CommPort)thePort).close();
              LogWriter.write("TrackerSerialDriver", "TrackerSerialDriver: failed to set port params");
              return active;
            }
						
            // opening worked
            if (DEBUG) LogWriter.write("TrackerSerialDriver", "Opened " + portId.getName());
            active = true;
            // Stops scanning once the matching port is open.
            break;
          }
        }
      }
    }
    else {
      if (DEBUG) LogWriter.write("TrackerSerialDriver", "Port already open");
    }
    return active;
  } /* open */

	
  /**
   * Closes the streams and port only when a port was opened, but always clears active; an error
   * closing a stream is only logged, and the port is still closed.
   */
  public void close() {
    if (thePort != null) {
      try {
        inputStream.close();
        outputStream.close();
      }
      catch (IOException e) {
        if (DEBUG) LogWriter.write("TrackerSerialDriver", "close: " + e.toString());
      }
			
      ((CommPort)thePort).close();
      thePort = null;
			
      if (DEBUG) LogWriter.write("TrackerSerialDriver", "Port closed");
    }
		
    active = false;
  }

	
  /**
   * Called by javax.comm for port events; only DATA_AVAILABLE is acted on, and the callback reads
   * the waiting data from inputStream itself, with read errors logged only in debug mode.
   */
  public void serialEvent(SerialPortEvent event) {
    switch (event.getEventType()) {
    case SerialPortEvent.DATA_AVAILABLE:
      try {
        theTracker.handleData(inputStream);
      }
      catch (IOException e) {
        if (DEBUG) LogWriter.write("TrackerSerialDriver", "serialEvent: " + e.toString());
      }
      break;
    }
  } /* serialEvent */
	

  /**
   * Masking with 0xff sends the low eight bits, so (byte)-1 goes out as 255 rather than a negative
   * int; returns false when no output stream was obtained or the write throws.
   */
  public boolean write(byte d) {
    boolean success = false;
    if (outputStream != null) {
      try {
        outputStream.write(d & 0xff);
        success = true;
      }
      catch (IOException e) {
        if (DEBUG) LogWriter.write("TrackerSerialDriver", "write: " + e.toString());
      }
    }
    return success;
  }
	
}
