package org.jaltetix.map;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

/**
* ScrollBorder encapsulates the border region around the edges of a map view. A point inside
* the border indicates the direction(s) in which the map should scroll. The border width is a
* tenth of the smaller view dimension.
 */
public class ScrollBorder {
	
	/** Enumeration defining the valid base scroll directions that may be <i>or</i>-ed into a scroll
		border response. */
	public static final int	SCROLL_NONE = 0x00,
							SCROLL_LEFT = 0x01,
							SCROLL_RIGHT = 0x02,
							SCROLL_UP = 0x04,
							SCROLL_DOWN = 0x08;
	/**
	 * Until init runs, width and height are 0, so getScrollDirection returns SCROLL_NONE.
	 */
	private int width = 0,
				height = 0,
				size = 40;

	public int init(Dimension d) {
		width = d.width;
		height = d.height;
		// An 800x600 view gives a 60 pixel border.
		size = (width < height ? width : height) / 10;
		return size;
	}

	/**
	* Get the scroll direction indicated at the coordinates specified in this scroll border.
	* @param x The x coordinate to test (from the left border of the containing panel)
	* @param y The y coordinate to test (from the top border of the containing panel)
	* @return	A bitwise or of up to two compass scroll direction indications, or {@link
	*			#SCROLL_NONE} if the point does not lie in the border or the border has no size.
	*/
	public int getScrollDirection(int x, int y) {
		int  dir = SCROLL_NONE;
		if ((width > 0) && (height > 0)) {
		  // Left is tested before right, and up before down, so at most one horizontal and one
		  // vertical bit is set. A top-left corner gives SCROLL_LEFT | SCROLL_UP, which is 0x05.
		  if (x < size) {
			dir |= SCROLL_LEFT;
		  } else if (x > width - size) {
			dir |= SCROLL_RIGHT;
		  }
		  if (y < size) {
			dir |= SCROLL_UP;
		  } else if (y > height - size) {
			dir |= SCROLL_DOWN;
		  }
		}
		return dir;
	}

	/**
	 * Recomputes the border from d on every draw, so hit tests follow the size drawn last.
	 */
	public int draw(Graphics g, Dimension d) {
		init(d);
		g.setColor(Color.lightGray);
		g.drawLine(0, size, width, size);
		int y = height - size;
		g.drawLine(0, y, width, y);
		g.drawLine(size, 0, size, height);
		int x = width - size;
		g.drawLine(x, 0, x, height);
		return size;
	}

}
