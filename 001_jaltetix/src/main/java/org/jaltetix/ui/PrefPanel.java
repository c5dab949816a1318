/*
 * Abstract preference page with a light grey background. Subclasses implement updatePrefs, which
 * PrefDialog calls when OK is pressed.
 */
package org.jaltetix.ui;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Panel;

/**
 * Base class for preference panels.
 *
 */
public abstract class PrefPanel extends Panel {
    public PrefPanel() {
	super();
	setBackground(UIConst.bgLGrey);
    }


    public abstract void updatePrefs();


    /**
     * Only fills the background when the panel has a non-zero size. Child components are not
     * painted here.
     */
    public void paint(Graphics g) {
	Dimension size = getSize();
	if ((size.width > 0) && (size.height > 0)) {
	    g.setColor(UIConst.bgLGrey);
	    g.fillRect(0, 0, size.width, size.height);
	}
    }
}
