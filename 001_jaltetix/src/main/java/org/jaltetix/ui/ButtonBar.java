/*
 * A horizontal strip of AWT buttons on a dark green background: the grid has one row and any
 * number of equal-width columns, with a one-pixel gap between buttons, and each button gets the
 * bar's current font when it is added.
 */
package org.jaltetix.ui;

import java.awt.Button;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Panel;

/**
 * Panel for a row of text AWT Buttons
 *
 */
public class ButtonBar extends Panel {
    private Font buttonFont;


    public ButtonBar() {
	super();
	setBackground(UIConst.bgGreen);
	setLayout(new GridLayout(1, 0, 1, 0));
	buttonFont = UIConst.largeFont;
    }


    public void addButton(Button b) {
	b.setFont(buttonFont);
	add(b);
    }


    /**
     * Does not call the superclass method, so the font applies only to buttons added later, not to
     * ones already in the bar; a null font is ignored.
     */
    public void setFont(Font f) {
	if (f != null) {
	    buttonFont = f;
	}
    }


    public Font getFont() {
	return buttonFont;
    }
}
