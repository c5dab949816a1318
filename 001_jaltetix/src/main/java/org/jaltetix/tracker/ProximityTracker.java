package org.jaltetix.tracker;

import java.awt.Button;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import org.jaltetix.context.ContextElement;
import org.jaltetix.context.ContextEvent;
import org.jaltetix.context.ContextListener;
import org.jaltetix.context.ContextService;
import org.jaltetix.io.LogWriter;
import org.jaltetix.spatial.Geometry;
import org.jaltetix.spatial.Point;
import org.jaltetix.spatial.SpatialObject;
import org.jaltetix.ui.ContextAppBase;

/**
 * Monitors location.point and displays an alert box when the position is
 * within (or outside) of a specified distance from a given point.
 */
public class ProximityTracker
  extends Tracker
  implements ContextListener, Runnable {
  
  /**
   * This field hides the inherited contextService; this class uses only this one, assigned in the
   * constructor.
   */
  private ContextService contextService;
  private Point thePoint;
  private String targetName;
  private double theRange;
  private boolean inRange;
  private volatile boolean newLocation = false;
  private volatile boolean trigger = false;
  private volatile Thread trackThread;
  
  
  /**
   * Starts proximity listener.
   *
   * @param  point  Location of target
   * @param  name   Target id or name
   * @param  range  Distance in meters to trigger alert
   * @param  inclusive  If true, triggers alert when position is within
   *                    range. If false, triggers alert when position is
   *                    beyond range.
   */
  public ProximityTracker(Point point, String name, int range, 
                          boolean inclusive) {
    thePoint = point;
    targetName = name;
    // Kept as a double for comparison; the alert text truncates it back to whole metres.
    theRange = (double)range;
    inRange = inclusive;
    /* add listener events */
    try {
      contextService = ContextService.getService();
      contextService.addListener(this);
    }
    catch (Exception e) {
      LogWriter.write("ProximityTracker", 
        "failed to add context listener " + e.toString());
    }
    /* start thread */
    trackThread = new Thread(this, "ProximityTracker");
    trackThread.start();
  } /* ProximityTracker */
  
  
  /* ContextListener Interface ---------------------------------------------- */
  
  /**
   * Used to listen for location.point
   */
  public synchronized void contextEvent(ContextEvent ce) {
    // Only PUT events for location.point raise the flag. The thread picks it up within about
    // 100 ms.
    if (ce.getEventType() == ContextEvent.PUT) {
      String elem = ce.getElementName();
      if ("location.point".equals(elem)) {
        newLocation = true;
      }
    }
  } /* contextEvent */
    
    
    /* Runnable Interface ----------------------------------------------------- */
  
  public void run() {
    Thread thisThread = Thread.currentThread();
    // Ends once showDialog clears trackThread, so each tracker alerts at most once.
    while (trackThread == thisThread) {
      if (newLocation) 
        checkLocation();
      if (trigger)
        showDialog();
      try {
        Thread.sleep(100);
      }
      catch (InterruptedException e) {}
    }
  }
    
    
  /* Check specified location against current */
  private synchronized void checkLocation() {
    try {
      ContextElement ce = contextService.get("location.point");
      SpatialObject location = (SpatialObject)ce.getObject();
      Geometry geom = location.getGeometry();
      /* Check distance */
      if ((geom != null) && (geom instanceof Point)) {
        Point point = (Point)geom;
        // No SRS transform is done, so thePoint must share the SRS and units of the location.point
        // values.
        double distance = thePoint.distance(point);
        if (inRange) {
          // Distance exactly equal to the range triggers in both modes.
          if (distance <= theRange) {
            // trigger is never reset; once set, the next loop pass shows the dialog.
            trigger = true;
          }
        }
        else if (distance >= theRange) {
          trigger = true;
        }
      }
    }
    catch (Exception e) {
      LogWriter.write("ProximityTracker",
                      "checkLocation " + e.toString());
    }
    newLocation = false;
  } /* checkLocation */
  
  
  /**
   * Runs on the tracker thread without the lock, after the trigger was seen.
   */
  private void showDialog() {
    /* chime */
    Toolkit toolkit = Toolkit.getDefaultToolkit();
    toolkit.beep();
    toolkit.beep();
    toolkit.beep();
    toolkit.beep();
    /* close context listener */
    trackThread = null;
    contextService.removeListener(this);
    /* post dialog message */
    StringBuffer msg = new StringBuffer();
    // Example: range 50 and name "Gate" give "You are now within 50m of Gate" when inclusive, or
    // "You are now 50m from Gate" otherwise.
    msg.append("You are now ");
    if (inRange) {
      msg.append("within ");
      msg.append((int)theRange);
      msg.append("m of ");
    }
    else {
      msg.append((int)theRange);
      msg.append("m from ");
    }
    msg.append(targetName);
    ContextAppBase contextApp = ContextAppBase.getApp();
    ProximityDialog alertDialog = 
      new ProximityDialog(this, contextApp, msg.toString());
    alertDialog.setVisible(true);
  } /* showDialog */
  
  
  static class ProximityDialog extends Dialog {
    
    Button okButton;
    Label msgLabel;
    private final ProximityTracker tracker;
    
    ProximityDialog(ProximityTracker p, Frame parent, String msg) {      
      // The dialog is not modal, so showing it does not block the tracker thread.
      super(parent, "ProximityTracker", false);
      tracker = p;
      /* message display */
      msgLabel = new Label(msg, Label.CENTER);
      
      okButton = new Button("OK");
      okButton.addActionListener(new ActionListener() {
        public synchronized void actionPerformed(ActionEvent evt) {
          setVisible(false);			
        }
      });
            
      setBackground(Color.orange);
      setLayout(new GridLayout(2, 1, 10, 10));
      add(msgLabel);
      add(okButton);
      
      /* set size to fit requirements, and center on screen */
      pack();
      Dimension size = getPreferredSize();
      Dimension screenSize = new Dimension(this.getToolkit().getScreenSize());
      this.setLocation((screenSize.width/2) - (size.width/2), 
                       (screenSize.height/2) - (size.height/2));
    } /* constructor */
  } /* ProximityDialog */  
  
} /* ProximityTracker */
