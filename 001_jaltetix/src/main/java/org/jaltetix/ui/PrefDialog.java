/*
 * A modal preferences dialog with a row of tab buttons on top, a card stack of PrefPanels in the
 * middle, and Cancel and OK at the bottom. Each tab button shows the card registered under its own
 * label. OK asks every panel, in the order they were added, to apply its settings and then hides
 * the dialog. Cancel only hides it. The dialog's size is capped at 240x320 within the parent's
 * maximum size.
 */
package org.jaltetix.ui;

import java.awt.Button;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

/**
 * Dialog containing PrefPanels for Application Preferences
 *
 */
public class PrefDialog extends Dialog {
    Panel tabBar;
    Panel cards;
    Button cancelButton;
    Button okButton;

    Vector panels = new Vector(6);

    public PrefDialog(Frame parent) {
	this(parent, "Preferences");
    }


    public PrefDialog(Frame parent, String title) {
	super(parent, title, true);
	Color bgGreen = UIConst.bgGreen;
	
	cards = new Panel();
	cards.setLayout(new CardLayout(3, 3));

	tabBar = new Panel();
	tabBar.setBackground(bgGreen);
	// Tabs wrap onto a new row after every four buttons.
	tabBar.setLayout(new GridLayout(0, 4));

	cancelButton = new Button("Cancel");
	cancelButton.addActionListener(new ActionListener() {
		// The button is greyed and disabled while it works, then restored, because
		// setVisible(false) returns before the re-enable.
		public synchronized void actionPerformed(ActionEvent e) {
		    cancelButton.setBackground(UIConst.bgButtonPressed);
		    cancelButton.setEnabled(false);
		    setVisible(false);
		    cancelButton.setEnabled(true);
		    cancelButton.setBackground(UIConst.bgButton);
		}
	    });

	okButton = new Button("OK");
	okButton.addActionListener(new ActionListener() {
		public synchronized void actionPerformed(ActionEvent e) {
		    okButton.setBackground(UIConst.bgButtonPressed);
		    okButton.setEnabled(false);
		    // Settings are applied before the dialog hides, so panels read their fields while they
		    // are still shown.
		    updatePrefs();
		    setVisible(false);
		    okButton.setEnabled(true);
		    okButton.setBackground(UIConst.bgButton);
		}
	    });

	ButtonBar buttonBar = new ButtonBar();
	buttonBar.addButton(cancelButton);
	buttonBar.addButton(okButton);

	add("North", tabBar);
	add("Center", cards);
	add("South", buttonBar);
	pack();
    }
	


    /**
     * The tab's label doubles as the card name, which is how the click handler finds the card.
     * Each call re-packs the dialog.
     */
    public void add(String panelName, PrefPanel pPanel) {
	panels.addElement(pPanel);
	cards.add(pPanel, panelName);
	
	Button tab = new Button(panelName);
	tabBar.add(tab);
	tab.addActionListener(new ActionListener() {
		public synchronized void actionPerformed(ActionEvent e) {
		    String label = ((Button)e.getSource()).getLabel();
		    showPrefPanel(label);
		}
	    });
	pack();
    }


    public void showPrefPanel(String panelName) {
	((CardLayout)cards.getLayout()).show(cards, panelName);
    }
    
    
    public Dimension getMaximumSize() {
	// For a ContextAppBase parent, this is a new copy of the app's default size, so capping it
	// here leaves the app unchanged.
	Dimension size = getParent().getMaximumSize();
	if (size.width > 240) {
	    size.width = 240;
	}
	if (size.height > 320) {
	    size.height = 320;
	}
	return size;
    }


    public Dimension getMinimumSize() {
	return getMaximumSize();
    }


    public Dimension getPreferredSize() {
	return getMaximumSize();
    }


    public void updatePrefs() {
	for (int i=0; i<panels.size(); i++) {
	    ((PrefPanel)(panels.elementAt(i))).updatePrefs();
	}
    }

}
