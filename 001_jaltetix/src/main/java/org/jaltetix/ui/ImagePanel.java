/*
 * Draws one image over a background colour, either stretched to fill the panel or at its natural
 * size centred in it.
 */
package org.jaltetix.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;

/**
 * Automatically center the given image into the this Panel.
 *
 */
public class ImagePanel extends Panel {
    Image logo;
    Color bgColour;
    boolean fit;
    

    public ImagePanel(Color bgcolour, Image img) {
	this(bgcolour, img, false);
    }


    public ImagePanel(Color bgcolor, Image img, boolean fitIn) {
	super();
	bgColour = bgcolor;
	logo = img;
	fit = fitIn;
    }


    public void paint(Graphics g) {
	Dimension size = getSize();

	if (fit) {
	    g.drawImage(logo, 0, 0, size.width,
			size.height, bgColour, this);
	} else {
	    // Example: in a 200x100 panel, an 80x40 image is drawn at (60,30). While the image size is
	    // still unknown, getWidth and getHeight return -1.
	    g.drawImage(logo, size.width/2-
			(logo.getWidth(this)/2),
			size.height/2 -
			(logo.getHeight(this)/2),
			bgColour, this);
	}
    }
}
