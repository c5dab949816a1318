/*
 * Builds a two-column AWT panel whose checkboxes and drop-down lists edit the track settings in
 * the preferences object. Each list writes its parsed value into the preferences as soon as a
 * selection is made, while the checkboxes reach the preferences only when updatePrefs copies all
 * six controls and then saves. setDisplay does the reverse, loading the stored values into the
 * controls.
 */
package org.jaltetix.map;

import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import org.jaltetix.ui.PrefPanel;
import org.jaltetix.ui.UIConst;

/**
 *  Graphics track preference panel
 */

public class TrackPrefPanel extends PrefPanel
{
  /**
   * Shared target of both list listeners, setDisplay and updatePrefs.
   */
  FieldMapPrefs thePrefs = FieldMapPrefs.getPrefs();

  private Checkbox recordTrack;
  private Checkbox showTrack;
  private Checkbox showTrackMarks;
  private Checkbox followTracker;
  private Choice trackDistance;
  private Choice trackInterval;




  public TrackPrefPanel()
  {
    setBackground(UIConst.bgLGrey);

    Label titleLabel = new Label("Track:");
    titleLabel.setFont(UIConst.mediumFont);

    recordTrack = new Checkbox("Record");
    followTracker = new Checkbox("Follow GPS");
    showTrack = new Checkbox("Line");
    showTrackMarks = new Checkbox("Points");

    Label trackDistL = new Label("Min dist (m)");
    Label trackIntL = new Label("Min time (s)");

    trackDistance = new Choice();

    // Distances in metres; setDisplay finds the entry by the decimal text of the stored value, so
    // a stored 5 selects "5".
    trackDistance.add("0");
    trackDistance.add("1");
    trackDistance.add("2");
    trackDistance.add("5");
    trackDistance.add("10");
    trackDistance.add("15");
    trackDistance.add("20");
    trackDistance.add("25");
    trackDistance.add("50");
    trackDistance.add("100");
    trackDistance.add("200");
    trackDistance.add("500");
    trackDistance.add("1000");
    trackDistance.add("2000");
    trackDistance.add("5000");
    trackDistance.add("10000");

    trackDistance.addItemListener(new ItemListener()
    {
      public synchronized void itemStateChanged(ItemEvent evt)
      {
        try {
          // Takes effect at once but is not saved; saving happens only in updatePrefs.
          thePrefs.trackDistance =
              Integer.parseInt(trackDistance.getSelectedItem());
        } catch (NumberFormatException nfe) {
          // keep the previous value
        }
      }
    });




    trackInterval = new Choice();


    // Intervals in seconds, matched by setDisplay the same way as the distances.
    trackInterval.add("0");
    trackInterval.add("1");
    trackInterval.add("2");
    trackInterval.add("5");
    trackInterval.add("10");
    trackInterval.add("15");
    trackInterval.add("30");
    trackInterval.add("60");
    trackInterval.add("120");
    trackInterval.add("300");
    trackInterval.add("600");
    trackInterval.add("900");
    trackInterval.add("1800");
    trackInterval.add("3600");

    trackInterval.addItemListener(new ItemListener()
    {
      public synchronized void itemStateChanged(ItemEvent evt)
      {
        try {
          thePrefs.trackInterval =
              Integer.parseInt(trackInterval.getSelectedItem());
        } catch (NumberFormatException nfe) {
          // keep the previous value
        }
      }
    });


    // Zero rows with two columns lets the grid grow as cells are added, so the adds below fill
    // rows in pairs: title and spacer, Record and Follow GPS, Line and Points, then each label
    // beside its list.
    setLayout(new GridLayout(0,2,0,0));

    // Fills the title row's second cell so later controls keep their label and control pairing.
    Label spacer1 = new Label(" ");

    add(titleLabel);
    add(spacer1);
    add(recordTrack);
    add(followTracker);
    add(showTrack);
    add(showTrackMarks);
    add(trackDistL);
    add(trackDistance);
    add(trackIntL);
    add(trackInterval);

    // Runs last because it needs every control built.
    setDisplay();
  }


  public void setDisplay()
  {
    followTracker.setState(thePrefs.followTracker);
    recordTrack.setState(thePrefs.recordTrack);
    showTrack.setState(thePrefs.showTrack);
    showTrackMarks.setState(thePrefs.showTrackMarks);
    trackDistance.select(String.valueOf(thePrefs.trackDistance));
    trackInterval.select(String.valueOf(thePrefs.trackInterval));
  }


  public void updatePrefs()
  {
    thePrefs.followTracker = followTracker.getState();
    thePrefs.recordTrack = recordTrack.getState();
    thePrefs.showTrack = showTrack.getState();
    thePrefs.showTrackMarks = showTrackMarks.getState();

    // One try covers both parses, so if the distance fails the interval is not read either.
    try {
      thePrefs.trackDistance =
          Integer.parseInt(trackDistance.getSelectedItem());
      thePrefs.trackInterval =
          Integer.parseInt(trackInterval.getSelectedItem());
    } catch (NumberFormatException nfe) {
      // keep the previous values
    }
    // Called after every field is set, so the saved values include this panel's state.
    thePrefs.saveParameters();
  }



}
