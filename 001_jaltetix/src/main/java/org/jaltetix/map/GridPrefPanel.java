/*
 * Shows the map grid and survey grid settings from the shared FieldMapPrefs as AWT controls and
 * writes changes back. setDisplay copies the preference values into the controls, and updatePrefs
 * copies the controls back into the preferences. Some controls write straight to the preferences
 * as soon as they change: the survey size and left/right choices through their own listeners, and
 * the three grid checkboxes through itemStateChanged. itemStateChanged also keeps ticks and lines
 * from being on together and keeps labels on only while one of them is on.
 */
package org.jaltetix.map;

import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.TextField;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import org.jaltetix.ui.PrefPanel;
import org.jaltetix.ui.UIConst;

/**
 * Preference panel for the map and survey grid settings
 */

public class GridPrefPanel extends PrefPanel implements ItemListener {
    /**
     * The preference fields are static, so reads and writes through this reference go to the
     * class-wide values.
     */
    FieldMapPrefs thePrefs = FieldMapPrefs.getPrefs();
    Checkbox gridTicks, gridLines, gridLabels,
	showScale, scrollBorder, showNoteLabels;
    Choice surveySizeChoice,
	surveyLeftChoice, surveyRightChoice;
    TextField surveySep, nextUnitNumber;

    public GridPrefPanel() {
	Color bg = UIConst.bgLGrey;
	setBackground(bg);
	Component lab1 = new Label("Map Grid:");
	lab1.setFont(UIConst.mediumFont);
	gridTicks = new Checkbox("Ticks");
	gridLines = new Checkbox("Lines");
	gridLabels = new Checkbox("Labels");
	gridTicks.addItemListener(this);
	gridLines.addItemListener(this);
	gridLabels.addItemListener(this);
	showScale = new Checkbox("Scale");
	scrollBorder = new Checkbox("Scroll");
	scrollBorder.setBackground(bg);
	showNoteLabels = new Checkbox("Note labels");
	Component lab2 = new Label("Survey Grid:");
	lab2.setFont(UIConst.mediumFont);
	surveySizeChoice = new Choice();
	surveySizeChoice.add("10");
	surveySizeChoice.add("20");
	surveySizeChoice.add("25");
	surveySizeChoice.add("50");
	surveySizeChoice.add("100");
	surveySizeChoice.add("200");
	surveySizeChoice.add("250");
	// Writes the survey grid size as soon as a new size is picked. Every entry is numeric, so the
	// parse is not expected to fail.
	surveySizeChoice.addItemListener(new ItemListener() {
		public synchronized void itemStateChanged(ItemEvent ie) {
		    try {
			FieldMapPrefs.surveyGridSize = Integer.parseInt(surveySizeChoice.getSelectedItem());
		    }
		    catch (NumberFormatException ex) {
		    }
		}
	    });
	surveyLeftChoice = new Choice();
	surveyLeftChoice.add("0");
	surveyLeftChoice.add("1");
	surveyLeftChoice.add("2");
	surveyLeftChoice.add("3");
	surveyLeftChoice.add("4");
	surveyLeftChoice.add("5");
	// The entries are "0" to "5" in order, so the selected index equals the number of cells shown.
	surveyLeftChoice.addItemListener(new ItemListener() {
		public synchronized void itemStateChanged(ItemEvent ie) {
		    FieldMapPrefs.surveyGridLeft = surveyLeftChoice.getSelectedIndex();
		}
	    });
	surveyRightChoice = new Choice();
	surveyRightChoice.add("0");
	surveyRightChoice.add("1");
	surveyRightChoice.add("2");
	surveyRightChoice.add("3");
	surveyRightChoice.add("4");
	surveyRightChoice.add("5");
	surveyRightChoice.addItemListener(new ItemListener() {
		public synchronized void itemStateChanged(ItemEvent ie) {
		    FieldMapPrefs.surveyGridRight = surveyRightChoice.getSelectedIndex();
		}
	    });
	surveySep = new TextField();
	nextUnitNumber = new TextField();
	// layout
	setLayout(new GridLayout(0, 2, 0, 0));
	add(lab1);
	add(gridTicks);
	add(gridLines);
	add(gridLabels);
	add(showScale);
	add(scrollBorder);
	// Keeps showNoteLabels in the right column so that "Survey Grid:" starts a new row on the
	// left.
	add(new Label(""));
	add(showNoteLabels);
	add(lab2);
	add(surveySizeChoice);
	add(new Label("Cells to left:"));
	add(surveyLeftChoice);
	add(new Label("Cells to right:"));
	add(surveyRightChoice);
	add(new Label("Separation:"));
	add(surveySep);
	add(new Label("Next Unit#:"));
	add(nextUnitNumber);
	setDisplay();
    }

    public void setDisplay() {
	gridTicks.setState(thePrefs.gridTicks);
	gridLines.setState(thePrefs.gridLines);
	gridLabels.setState(thePrefs.gridLabels);
	showScale.setState(thePrefs.showScale);
	scrollBorder.setState(thePrefs.scrollBorder);
	showNoteLabels.setState(thePrefs.showNoteLabels);
	surveySizeChoice.select(String.valueOf(thePrefs.surveyGridSize));
	// Choice.select(int) takes an index, so surveyGridLeft and surveyGridRight must lie in 0..5 to
	// match an entry.
	surveyLeftChoice.select(thePrefs.surveyGridLeft);
	surveyRightChoice.select(thePrefs.surveyGridRight);
	surveySep.setText(String.valueOf(thePrefs.surveyGridSep));
	nextUnitNumber.setText(String.valueOf(thePrefs.nextUnitNumber));
    }

    /**
     * Copies every control into the preferences, including the separation and next unit number
     * fields, which have no listener of their own.
     */
    public void updatePrefs() {
	thePrefs.gridTicks = gridTicks.getState();
	thePrefs.gridLines = gridLines.getState();
	thePrefs.gridLabels = gridLabels.getState();
	thePrefs.showScale = showScale.getState();
	thePrefs.scrollBorder = scrollBorder.getState();
	thePrefs.showNoteLabels = showNoteLabels.getState();
	// Parse order matters: non-numeric separation text throws before the size and unit number are
	// set, so those two keep their old values.
	try {
	    thePrefs.surveyGridSep = Integer.parseInt(surveySep.getText());
	    thePrefs.surveyGridSize = Integer.parseInt(surveySizeChoice.getSelectedItem());
	    thePrefs.nextUnitNumber = Integer.parseInt(nextUnitNumber.getText());
	}
	catch (NumberFormatException ex) {
	}
	// Outside the try, so the left and right counts are saved even when a text field fails to
	// parse.
	thePrefs.surveyGridLeft = surveyLeftChoice.getSelectedIndex();
	thePrefs.surveyGridRight = surveyRightChoice.getSelectedIndex();
    }

    /**
     * Ticks and lines are exclusive, and labels need one of them. Turning off the last one clears
     * labels, and turning labels on with neither set switches ticks on.
     */
    public void itemStateChanged(ItemEvent ae) {
	Object obj = ae.getSource();
	boolean state;
	if (obj == gridTicks) {
	    state = gridTicks.getState();
	    thePrefs.gridTicks = state;
	    if (state) {
		gridLines.setState(false);
		thePrefs.gridLines = false;
	    }
	    else if (!gridLines.getState()) {
		gridLabels.setState(false);
		thePrefs.gridLabels = false;
	    }
	}
	else if (obj == gridLines) {
	    state = gridLines.getState();
	    thePrefs.gridLines = state;
	    if (state) {
		gridTicks.setState(false);
		thePrefs.gridTicks = false;
	    }
	    else if (!gridTicks.getState()) {
		gridLabels.setState(false);
		thePrefs.gridLabels = false;
	    }
	}
	else if (obj == gridLabels) {
	    state = gridLabels.getState();
	    thePrefs.gridLabels = state;
	    // For example, ticking Labels while both Ticks and Lines are clear also ticks Ticks and
	    // sets gridTicks to true.
	    if (state && !gridTicks.getState()
		&& !gridLines.getState()) {
		gridTicks.setState(true);
		thePrefs.gridTicks = true;
	    }
	}
    }
}
