package org.jaltetix.ui;

import java.awt.Dimension;
import java.awt.Label;

/**
 * Identical to a regular AWT Label but returns a 
 * square preferred size.
 *
 */
public class SqLabel extends Label {

    public SqLabel(String s) {
	super(s, Label.CENTER);
    }


    /**
     * Squares the label on its larger side; e.g. 40x16 becomes 40x40.
     */
    public Dimension getPreferredSize() {
	Dimension size = super.getPreferredSize();
        if (size.width < size.height) {
            size.width = size.height;
        } else {
            size.height = size.width;
        }
        return size;
    }

}
