package org.jaltetix.util;

import java.net.InetAddress;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Device dependencies class.
 * Class provides a set of methods,
 * that represent abstraction layer between applications and devices 
 * specific dependencies, or rather functionalities.
 * Class implementation depends upon targeted device and available 
 * software development kits.
 *
 */
public class DeviceDependencies {

  /**
   * Device specific dependencies instance
   */
  private static DeviceDependencies theDeps = null;
  
  /**
   * Constructor.
   */
  public DeviceDependencies() { 
      // Every construction, including a subclass such as DevicePPC, replaces the shared instance
      // that getDeviceDependencies returns.
      theDeps = this;
  }

  /**
   * Get device specific dependencies instance
   *
   * @return DeviceDependencies object
   */
  public static DeviceDependencies getDeviceDependencies() {
      // The generic base is created only if no instance has been constructed yet.
      if (theDeps == null) theDeps = new DeviceDependencies();
      return theDeps;
  }

  /**
   * Checks and if necessary enables network connection.
   * 
   * @return true if network is available and false otherwise
   */
  public boolean enableConnection() {
      boolean retCode = false;
      try {
          // True means only that the local host name resolved.
          InetAddress.getLocalHost(); 
          retCode = true;
      } catch (Exception ex) {}
      return retCode;
  }
  
  /**
   * Checks if network connection is available.
   * 
   * @return true if network is available and false otherwise
   */
  public boolean checkConnection() {
      // The base has no separate status check, so checking and enabling are the same test.
      return enableConnection();
  }

  /**
   * Releases network connection.
   */
  public void releaseConnection() {
  }

  /**
   * Run OS executable
   *
   * @param cmdLine Application name and command line parameters
   * @return true if successful and false otherwise
   */
  public boolean exec(String cmdLine) {
      boolean retCode = true;
      // start some program without waiting for it to complete
      Runtime runtime = Runtime.getRuntime();
      try {
          // Does not wait for the program. True means it started, not that it succeeded.
          runtime.exec(cmdLine);
      } catch (Exception ex) {
          retCode = false;
      }
      return retCode;
  }
  
  /**
   * Run OS executable
   *
   * @param cmdArray Array of Strings containing the program to run
   *                 and any command-line parameters.
   * @return true if successful and false otherwise
   */
  public boolean exec(String[] cmdArray) {
      boolean retCode = true;
      // start some program without waiting for it to complete
      Runtime runtime = Runtime.getRuntime();
      try {
          // Same as the string form. A failure to start the program gives false.
          runtime.exec(cmdArray);
      } catch (Exception ex) {
          retCode = false;
      }
      return retCode;
  }
  
  /**
   * Get device specic information: platform type
   *
   * @return Device information in a form of a string
   */
  public String getDeviceType() {
      // The base has no platform information and returns an empty string.
      return "";
  }
  
  /**
   * Get device specic description: device make and model
   *
   * @return Device description in a form of a string
   */
  public String getDeviceDesc() {
      return "";
  }
  
  /**
   * Set device system time
   *
   * @param dt Date to be set up
   * @return true if successful and false otherwise
   */
  public boolean setSystemTime(Date dt) {
      // The base cannot set the clock, so this is always false.
      return false;
  }
  
  /**
   * Set device system time
   *
   * @param gc Calendar to be set up
   * @return true if successful and false otherwise
   */
  public boolean setSystemTime(GregorianCalendar gc) {
      return false;
  }
  
}
