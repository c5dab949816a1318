/*
 * Builds an AWT preferences panel whose controls edit the static fields of NotePrefs through its
 * singleton. Each listener writes its control's value into the prefs as soon as it changes.
 * getPrefs loads the controls, and the project and group lists, from the prefs and NoteLoader;
 * updatePrefs copies every control back and saves. The Import and Export buttons pass the selected
 * project and group to a FieldNoteHandler. Because update calls getPrefs, each update repaint
 * rebuilds both lists from the store.
 */
package org.jaltetix.note;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Enumeration;

import org.jaltetix.store.file.FieldNoteStore;
import org.jaltetix.store.xml.FieldNoteHandler;
import org.jaltetix.ui.PrefPanel;
import org.jaltetix.ui.UIConst;

public class NotePrefPanel extends PrefPanel {
  NotePrefs thePrefs = NotePrefs.getPrefs();
  Label projectLabel;
  Choice projectChoice;
  Label groupLabel;
  Choice groupChoice;
  Button exportButton, importButton;
  Label idLabel;
  TextField idEdit;
  Checkbox canEdit;
  Label defaultRegionLabel;
  Choice defaultRegionSize;
  Label triggerDistanceLabel;
  Choice triggerDistance;
  Checkbox triggerNote, triggerSound, triggerOnce;

  public NotePrefPanel() {
    Color bgColour = UIConst.bgLGrey;
    setBackground(bgColour);

    projectLabel = new Label("Project name");
    projectLabel.setFont(UIConst.smallFont);
    projectLabel.setBackground(bgColour);
    projectChoice = new Choice();
    projectChoice.addItemListener(new ItemListener() {
      public synchronized void itemStateChanged(ItemEvent ev) {
        // The project is stored before the group list is rebuilt, because that list comes from the
        // sets of the newly selected project.
        thePrefs.currentProject = projectChoice.getSelectedItem();
        buildGroupList();
      }
    });

    groupLabel = new Label("Group name");
    groupLabel.setFont(UIConst.smallFont);
    groupLabel.setBackground(bgColour);
    groupChoice = new Choice();
    groupChoice.addItemListener(new ItemListener() {
      public synchronized void itemStateChanged(ItemEvent ev) {
        thePrefs.currentGroup = groupChoice.getSelectedItem();
      }
    });

    exportButton = new Button("Export");
    exportButton.addActionListener(new ActionListener() {
      public synchronized void actionPerformed(ActionEvent ev) {
        // The button shows as pressed and stays disabled while exportNotes runs inside this
        // listener, then it is restored.
        exportButton.setBackground(UIConst.bgButtonPressed);
        exportButton.setEnabled(false);
        exportNotes();
        exportButton.setEnabled(true);
        exportButton.setBackground(UIConst.bgButton);
      }
    });

    importButton = new Button("Import");
    importButton.addActionListener(new ActionListener() {
      public synchronized void actionPerformed(ActionEvent ev) {
        // Uses the same pressed-and-disabled pattern as Export, around importNotes.
        importButton.setBackground(UIConst.bgButtonPressed);
        importButton.setEnabled(false);
        importNotes();
        importButton.setEnabled(true);
        importButton.setBackground(UIConst.bgButton);
      }
    });

    idLabel = new Label("Note prefix");
    idLabel.setFont(UIConst.smallFont);
    idLabel.setBackground(bgColour);
    // The prefix has no listener and is read back only in updatePrefs.
    idEdit = new TextField("");
    idEdit.setBackground(bgColour);

    canEdit = new Checkbox("Edit");
    canEdit.setFont(UIConst.smallFont);
    canEdit.addItemListener(new ItemListener() {
      public synchronized void itemStateChanged(ItemEvent ev) {
        thePrefs.canEdit = canEdit.getState();
      }
    });

    triggerNote = new Checkbox("Web page");
    triggerNote.setFont(UIConst.smallFont);
    triggerNote.addItemListener(new ItemListener() {
      public synchronized void itemStateChanged(ItemEvent ev) {
        boolean autoNote = triggerNote.getState();
        thePrefs.triggerNote = autoNote;
      }
    });

    triggerSound = new Checkbox("Sound");
    triggerSound.setFont(UIConst.smallFont);
    triggerSound.addItemListener(new ItemListener() {
      public synchronized void itemStateChanged(ItemEvent ev) {
        thePrefs.triggerSound = triggerSound.getState();
      }
    });

    triggerDistanceLabel = new Label("Trigger range (m)");
    triggerDistanceLabel.setFont(UIConst.smallFont);
    triggerDistance = new Choice();
    // Items are digit strings so that the listener and updatePrefs can parse them to whole metres.
    triggerDistance.add("0");
    triggerDistance.add("1");
    triggerDistance.add("2");
    triggerDistance.add("5");
    triggerDistance.add("10");
    triggerDistance.add("20");
    triggerDistance.add("50");
    triggerDistance.add("100");
    triggerDistance.add("200");
    triggerDistance.add("500");
    triggerDistance.add("1000");
    triggerDistance.add("2000");
    triggerDistance.add("5000");
    triggerDistance.add("10000");

    triggerDistance.addItemListener(new ItemListener() {
      public synchronized void itemStateChanged(ItemEvent ev) {
        try {
          // A parse failure keeps the previous distance.
          thePrefs.triggerDistance = Integer.parseInt(triggerDistance.getSelectedItem());
        } catch (NumberFormatException ex) { }
      }
    });

    triggerOnce = new Checkbox("Once");
    triggerOnce.setFont(UIConst.smallFont);
    triggerOnce.addItemListener(new ItemListener() {
      public synchronized void itemStateChanged(ItemEvent ev) {
        thePrefs.triggerOnce = triggerOnce.getState();
      }
    });

    defaultRegionLabel = new Label("Region size (m)");
    defaultRegionLabel.setFont(UIConst.smallFont);
    defaultRegionSize = new Choice();
    defaultRegionSize.add("100");
    defaultRegionSize.add("500");
    defaultRegionSize.add("1000");
    defaultRegionSize.add("5000");
    defaultRegionSize.add("10000");
    defaultRegionSize.addItemListener(new ItemListener() {
      public synchronized void itemStateChanged(ItemEvent ev) {
        try {
          thePrefs.defaultRegionSize = Integer.parseInt(defaultRegionSize.getSelectedItem());
        } catch (NumberFormatException ex) { }
      }
    });

    // Zero rows with two columns lets the grid add rows as needed, so each pair of adds below
    // forms one row: the label or first control on the left and its partner on the right.
    setLayout(new GridLayout(0, 2, 0, 0));
    add(projectLabel); add(projectChoice);
    add(groupLabel); add(groupChoice);
    add(importButton); add(exportButton);
    add(idLabel); add(idEdit);
    add(defaultRegionLabel); add(defaultRegionSize);
    add(triggerDistanceLabel); add(triggerDistance);
    add(triggerNote); add(triggerOnce);
    add(triggerSound); add(canEdit);
    // Called last, so every control exists before it is filled from the prefs.
    getPrefs();
  }

  public String getSelectedProjectName() {
    return projectChoice.getSelectedItem();
  }

  public String getSelectedGroupName() {
    return groupChoice.getSelectedItem();
  }

  public void buildProjectList() {
    // The list is emptied first so that repeated calls, such as those from update, do not
    // duplicate names.
    projectChoice.removeAll();
    NoteLoader loader = NoteLoader.getLoader();
    Enumeration projects = loader.getProjectNames();
    while (projects.hasMoreElements()) {
      String project = (String)projects.nextElement();
      projectChoice.add(project);
    }
    // With no saved project the first entry is selected; otherwise the saved name is selected.
    if (thePrefs.currentProject == null) {
      projectChoice.select(0);
    } else {
      projectChoice.select(thePrefs.currentProject);
    }
  }

  public void buildGroupList() {
    groupChoice.removeAll();
    NoteLoader loader = NoteLoader.getLoader();
    String projectName = getSelectedProjectName();
    // Sets come from the project currently selected in the list, so buildProjectList must run
    // first.
    Enumeration sets = loader.getSetNames(projectName);
    while (sets.hasMoreElements()) {
      String set = (String)sets.nextElement();
      groupChoice.add(set);
    }
    if (thePrefs.currentGroup == null) {
      groupChoice.select(0);
    } else {
      groupChoice.select(thePrefs.currentGroup);
    }
  }

  public void importNotes() {
    NoteLoader loader = NoteLoader.getLoader();
    String projectName = getSelectedProjectName();
    String groupName = getSelectedGroupName();
    // The third argument is the readOnly flag of getFieldNoteStore, passed here as true.
    FieldNoteStore store = loader.getFieldNoteStore(projectName, groupName, true);
    FieldNoteHandler imp = new FieldNoteHandler(projectName, groupName);
    imp.importFile(store);
  }

  public void exportNotes() {
    NoteLoader loader = NoteLoader.getLoader();
    String projectName = getSelectedProjectName();
    String groupName = getSelectedGroupName();
    // Reads every note of the selected set from the store, not the region cache, and hands the
    // enumeration to the handler.
    Enumeration notes = loader.getNotes(projectName, groupName);
    FieldNoteHandler exp  = new FieldNoteHandler(projectName, groupName);
    exp.store(notes);
  }

  public void getPrefs() {
    // Projects are built before groups, because buildGroupList reads the selected project.
    buildProjectList();
    buildGroupList();
    // Int settings are matched by their decimal text. For example, a defaultRegionSize of 500
    // selects the item "500".
    defaultRegionSize.select(String.valueOf(thePrefs.defaultRegionSize));
    if (thePrefs.idPrefix != null) {
      idEdit.setText(thePrefs.idPrefix);
    }
    canEdit.setState(thePrefs.canEdit);
    triggerNote.setState(thePrefs.triggerNote);
    triggerSound.setState(thePrefs.triggerSound);
    triggerOnce.setState(thePrefs.triggerOnce);
    triggerDistance.select(String.valueOf(thePrefs.triggerDistance));
  }

  public void updatePrefs() {
    // Empty lists keep the saved project and group.
    if (projectChoice.getItemCount() > 0) thePrefs.currentProject = projectChoice.getSelectedItem();
    if (groupChoice.getItemCount() > 0) thePrefs.currentGroup = groupChoice.getSelectedItem();
    thePrefs.idPrefix = idEdit.getText();
    thePrefs.canEdit = canEdit.getState();
    thePrefs.triggerNote = triggerNote.getState();
    thePrefs.triggerSound = triggerSound.getState();
    thePrefs.triggerOnce = triggerOnce.getState();
    // Both parses share one try, so a bad distance also skips the region size.
    try {
      thePrefs.triggerDistance = Integer.parseInt(triggerDistance.getSelectedItem());
      thePrefs.defaultRegionSize = Integer.parseInt(defaultRegionSize.getSelectedItem());
    } catch (NumberFormatException ex) { }
    thePrefs.saveParameters();
  }

  /**
   * Reloads the controls from the prefs before each update repaint. It calls paint directly, so
   * the background clearing that Component.update does by default is skipped.
   */
  public void update(Graphics g) {
    getPrefs();
    super.paint(g);
  }
}
