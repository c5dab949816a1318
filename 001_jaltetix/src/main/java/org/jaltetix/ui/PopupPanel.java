/*
 * A plain panel whose minimum, maximum and preferred sizes all equal the screen size capped at
 * 240x200.
 */
package org.jaltetix.ui;

import java.awt.Dimension;
import java.awt.Panel;

/** Simple popup panel with a limited size
 *
 */
public class PopupPanel extends Panel {

    public Dimension getMinimumSize() {
	return getMaximumSize();
    }


    public Dimension getMaximumSize() {
	Dimension size = new Dimension(getToolkit().getScreenSize());
	if (size.width > 240) {
	    size.width = 240;
	}
	if (size.height > 200) {
	    size.height = 200;
	}
	return size;
    }


    public Dimension getPreferredSize() {
	return getMaximumSize();
    }


}
