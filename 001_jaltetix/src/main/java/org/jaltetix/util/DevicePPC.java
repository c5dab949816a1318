package org.jaltetix.util;

import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Device-specific dependencies class for PocketPC devices.
 * Class extends DeviceDependencies class to provide a set of methods,
 * that represent abstraction layer between applications and devices 
 * specific dependencies, or rather functionalities.
 * Class implementation depends upon targeted device and available 
 * software development kits.
 *
 */
public class DevicePPC extends DeviceDependencies {

  /**
   * Checks and if necessary enables network connection.
   * 
   * @return true if network is available and false otherwise
   */
  public boolean enableConnection() {
      // Returns whatever ConnManager's connect reports for the named connection settings.
      return ConnManager.getConnManager().connect("Default Internet Settings",
          ConnManager.CONNMGR_PRIORITY_HIPRIBKGND, 60000);
  }

  /**
   * Checks if network connection is available.
   * 
   * @return true if network is available and false otherwise
   */
  public boolean checkConnection() {
      if (ConnManager.getConnManager().getStatus() != ConnManager.CONNMGR_STATUS_CONNECTED) { 
          // Any other status triggers a new connect attempt, so this call may block as
          // long as enableConnection does.
          return enableConnection();
      }
      // Already connected, so no connect attempt is made.
      return true;
  }

  /**
   * Releases network connection.
   */
  public void releaseConnection() {
      // Unlike the base class, this actually releases the connection held through ConnManager.
      ConnManager.getConnManager().release();
  }
  
  /**
   * Run OS executable
   *
   * @param cmdLine Application name and command line parameters
   * @return true if successful and false otherwise
   */
  public boolean exec(String cmdLine) {
      // Uses SystemPPC instead of Runtime.exec; the result is what SystemPPC reports.
      return SystemPPC.getSystemPPC().exec(cmdLine);
  }
  
  /**
   * Run OS executable
   *
   * @param cmdArray Array of Strings containing the program to run
   *                 and any command-line parameters.
   * @return true if successful and false otherwise
   */
  public boolean exec(String[] cmdArray) {
      return SystemPPC.getSystemPPC().exec(cmdArray);
  }
  
  /**
   * Get device specic information: platform type
   *
   * @return Device information in a form of a string
   */
  public String getDeviceType() {
      return SystemPPC.getSystemPPC().getPlatformType();
  }
  
  /**
   * Get device specic description: device make and model
   *
   * @return Device description in a form of a string
   */
  public String getDeviceDesc() {
      return SystemPPC.getSystemPPC().getOEMInfo();
  }
  
  /**
   * Set device system time
   *
   * @param dt Date to be set up
   * @return true if successful and false otherwise
   */
  public boolean setSystemTime(Date dt) {
      // Delegates to SystemPPC; the base version always returns false.
      return SystemPPC.getSystemPPC().setSystemTime(dt);
  }
  
  /**
   * Set device system time
   *
   * @param gc Calendar to be set up
   * @return true if successful and false otherwise
   */
  public boolean setSystemTime(GregorianCalendar gc) {
      return SystemPPC.getSystemPPC().setSystemTime(gc);
  }
  
}
