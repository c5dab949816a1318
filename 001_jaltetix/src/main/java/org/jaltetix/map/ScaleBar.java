/*
 * Draws a map scale bar over a white backing: a row of segments alternating between outlined and
 * filled, with end ticks and a centred distance label. The bar extends left from the given x.
 */
package org.jaltetix.map;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;

public class ScaleBar {
	
	private Color	theColour = Color.darkGray;
	private Font	theFont = new Font("Arial", Font.BOLD, 14);
	private int		theScale = 1,
					theLength = 100;

	public ScaleBar() { }

	public void init(int span, int width, int scale, boolean quantise) {
		theScale = scale;
		// Quantised length is span/(4*width) in integer division, raised to at least 0.5, times
		// width, with a floor of 100: span 8000 and width 400 give 8000/1600 = 5, so 5*400 = 2000.
		if (quantise) 
			theLength = Math.max(100, (int) ((Math.max((span / (4 * width)), 0.5F) * width)));
	}

	public void draw(Graphics g, int x, int y, int span, int width, int scale, boolean quantise) {
		init(span, width, scale, quantise);
		draw(g, x, y);
	}

	public void draw(Graphics g, int x, int y) {
		// Shifting by the scale divides by a power of two: a length of 2000 at scale 2 gives a
		// 500-pixel bar.
		int			pixLen = theLength >> theScale;
		int			minX = x - pixLen,
					maxX,
					startX = minX,
					lab_v = theLength,
					steps = theLength,
					sweep;
		
		// reduce the length to its leading digit to get the number of bar segments
		while (steps > 10) steps /= 10;
		g.setColor(Color.white);
		g.fillRect(minX - 2, y - 4, pixLen + 6, 12);
		g.setColor(theColour);
		for (int i = 0; i < steps; i++) {
			maxX = minX + ((i + 1) * pixLen) / steps;
			sweep = maxX - startX + 1;
			if ((i & 1) == 0) {
				g.drawRect(startX, y, sweep, 5);
			} else {
				g.fillRect(startX, y, sweep, 6);
			}
			startX = maxX;
		}
		g.drawLine(minX, y + 4, minX, y - 3);
		g.drawLine(startX, y + 4, startX, y - 3);
		/* Assume metric system and that the scale bar measures centimetres */
		String unit = "m";
		// A length of 2000 is labelled 20m; above 1000 m the value switches to whole kilometres.
		lab_v /= 100;
		if (lab_v > 1000) {
			lab_v /= 1000;
			unit = "km";
		}
		String s = String.valueOf(lab_v) + unit;
		g.setFont(theFont);
		int  w = g.getFontMetrics().stringWidth(s),
			 h = theFont.getSize();
		minX += ((pixLen - w) / 2);
		y -= 4;
		
		g.setColor(Color.white);
		g.fillRect(minX - 1, y - h, w + 2, h);
		g.setColor(theColour);
		g.drawString(s, minX, y);
	}

}
