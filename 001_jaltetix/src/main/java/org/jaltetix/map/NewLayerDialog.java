package org.jaltetix.map;

import java.awt.Button;
import java.awt.Choice;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import org.jaltetix.ui.UIConst;

/** Modal dialog asking the user for the name, type and description of a new map layer.
 */
public class NewLayerDialog extends Dialog {

	/**
	 * Both fields are emptied every time the dialog closes.
	 */
	private TextField nameEdit,
	                  descEdit;
	/** The OK button to accept the entered layer settings. */
	private Button okButton;
	/** The Cancel button to reset/discard any changes. */
	private Button cancelButton;
	private Choice typeChoice;


	/** Constructor for a new layer dialog with the specified parent frame.
		@param fr	The parent frame of the dialog window
	 */
	NewLayerDialog(Frame fr) {
		// The dialog is modal, so setVisible(true) blocks the caller until OK or Cancel hides it.
		super(fr, "Create New Map Layer", true);
		Label nameLabel = new Label("Name"),
			  descLabel = new Label("Description"),
			  typeLabel = new Label("Type");
		Panel box;
		
		nameEdit = new TextField("", 10);
		descEdit = new TextField("", 15);

		typeChoice = new Choice();
		typeChoice.add("Note");
		typeChoice.add("Vector");
		typeChoice.add("Raster");
		// The first letter of each item ('N', 'V', 'R') is what createLayer reads as the type. 'N'
		// and 'R' match NoteMapLayer and RasterMapLayer.
		typeChoice.select(0);
		okButton = new Button("OK");
		okButton.addActionListener(new ActionListener() {
			public synchronized void actionPerformed(ActionEvent event) {
				// Settings must be read before clear() empties the fields, otherwise empty text
				// would be read.
				createLayer();
				clear();
				setVisible(false);
			}
		});
		cancelButton = new Button("Cancel");
		cancelButton.addActionListener(new ActionListener() {
			public synchronized void actionPerformed(ActionEvent event) {
				clear();
				setVisible(false);
			}
		});
		setBackground(UIConst.bgLGrey);
		// With zero rows and one column, each panel added below becomes its own row, in the order
		// it is added.
		setLayout(new GridLayout(0, 1, 0, 0));
		
		box = new Panel();
		box.setBackground(UIConst.bgLGrey);
		box.setLayout(new FlowLayout(FlowLayout.LEFT, 2, 2));
		box.add(nameLabel);
		box.add(nameEdit);
		
		Panel box2 = new Panel();
		box2.setBackground(UIConst.bgLGrey);
		box2.setLayout(new FlowLayout(FlowLayout.LEFT, 2, 2));
		box2.add(typeLabel);
		box2.add(typeChoice);

		Panel box3 = new Panel();
		box3.setBackground(UIConst.bgLGrey);
		box3.setLayout(new FlowLayout(FlowLayout.LEFT, 2, 2));
		box3.add(descLabel);
		box3.add(descEdit);

		Panel buttons = new Panel();
		buttons.setBackground(UIConst.bgLGrey);
		buttons.setLayout(new GridLayout(1, 2, 2, 2));
		buttons.add(cancelButton);
		buttons.add(okButton);

		add(box);
		add(box2);
		add(box3);
		add(buttons);
		pack();

		Dimension  d = getPreferredSize(),
				   t = new Dimension(getToolkit().getScreenSize());
		// Centres the dialog on screen. A 200x120 dialog on a 1024x768 screen is placed at (412,
		// 324).
		setLocation(t.width / 2 - d.width / 2, t.height / 2 - d.height / 2);
	}


	/** Restore the dialog text fields to empty. */
	private void clear() {
		nameEdit.setText("");
		descEdit.setText("");
	}

	/** Reads the entered layer settings; no layer is created from them. */
	private void createLayer() {
		nameEdit.getText();
		typeChoice.getSelectedItem().charAt(0);
		descEdit.getText();
	}
}
