package org.jaltetix.map;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import org.jaltetix.io.LogWriter;
import org.jaltetix.ui.ContextApp;

/**
* A MapWindow is an extension of the java.awt.Canvas class that forms a drawing
* canvas for map views. Map views deal with screen coordinates in pixels. This class stores the buffered and
* displayed images, the icon and cursor sets and utility methods for drawing.
* MapWindow serves as the final point in the map rendering process where the image buffer is flushed to
* the screen graphics on the request of its parent MapController. If this class detects changes
* in its container size (ie. due to window resizing etc) it recreates the image buffer, which
* is then filled with white.
* <p>
* In addition to providing a buffered canvas for map views, this class provides the base for map
* overlays by passing mouse and key event handling onto the MapController and by asking the
* controller to draw its overlay after the buffer image has been drawn.
*/
public class MapWindow extends Canvas {
	/** Maximum number of canvas cursors supported (4) */
	public static final int MAX_CURSORS = 4;
	/** Index of a tracking cursor (0) */
	public static final int TRK_CURSOR = 0;
	/** Index of a marker cursor for undetermined operations (1) */
	public static final int OPEN_CURSOR = 1;
	/** Index of a user defined cursor (2) */
	public static final int USR_CURSOR_1 = 2;
	/** Index of a user defined cursor (3) */
	public static final int USR_CURSOR_2 = 3;
	/** Maximum number of canvas symbols supported (16) */
	public static final int MAX_SYMBOLS = 16;
	/** Index of the generic field note symbol drawn for user defined note types (0) */
	public static final int FN_ICON = 0;
	/** Index of a tracking symbol (15) */
	public static final int TR_ICON = MAX_SYMBOLS - 1;
	/** Current size of the display and buffer images */
	Dimension currentSize;
	/** Desired size of this canvas - may exceed the current size */
	Dimension preferredSize = new Dimension(100, 100);
	/** Temporary graphics object from display component */
	Graphics scrG;
	/** Graphics object of the display buffer image */
	Graphics bufG;
	/** Image buffer where map rendering takes place */
	Image	 bufImg = null;
	/** The MapController that handles events sent to this canvas */
	MapController mapController;
	/** List of the default cursor images */
	MapCursor[] theCursors;
	/** List of the default canvas symbol images */
	Vector theIcons;
	/** Create the map canvas and set up interface listeners. */
	public MapWindow() {
		// One tracker covers both the icons and the cursors, so every built-in image can be waited
		// on in a single call.
		MediaTracker  tr = new MediaTracker(this);
		Image		 icon;
	    String		path = "images";
	    String      base = "fmicon";
	    
	    theIcons = new Vector(MAX_SYMBOLS);
	    for (int i = 0; i < MAX_SYMBOLS; i++) {
	        String file = base;
	        // Icon file names use two-digit indices: index 3 loads "fmicon03.gif" and index 12
	        // loads "fmicon12.gif".
	        if (i < 10) file += "0";
	        icon = ContextApp.getImage(path, file + i + ".gif");
	        tr.addImage(icon, i);
	        theIcons.addElement(icon);
	    }

	    theCursors = new MapCursor[MAX_CURSORS];
	    base = "fmcurs0";
	    for (int i = 0; i < MAX_CURSORS; i++) {
	        String file = base;
	        icon = ContextApp.getImage(path, file + i + ".gif");
	        // Cursor tracker ids are numbered after the icon ids 0..15, so cursor 0 gets id 16.
	        tr.addImage(icon, i + MAX_SYMBOLS);
	        theCursors[i] = new MapCursor(icon, this);
	    }
	    try {
	        // Blocks construction until all icons and cursors have loaded. If the wait is
	        // interrupted, construction simply continues.
	        tr.waitForAll();
	    } catch (InterruptedException u) { }

	    addMouseListener(new MouseAdapter() {
             public void mousePressed(MouseEvent ev) {
                 // Taking focus on a press lets the arrow and page keys that follow reach the key
                 // listener.
                 MapWindow.this.requestFocus();
                 // setController must have been called before the first press, because events are
                 // forwarded straight to mapController.
                 mapController.handlePenTap(	ev.getX(), ev.getY(), ev.getClickCount(),
                                         	ev.isControlDown());
             }
         });

	    addKeyListener(new KeyAdapter() {
	        public void keyPressed(KeyEvent ev) {
				int key = ev.getKeyCode(),
					dir = 0;

	            // Only one key is handled per event, so dir holds at most one direction. The page
	            // keys zoom instead and leave dir at 0, so no scroll follows.
	            if (key == KeyEvent.VK_UP) {
	            	dir |= ScrollBorder.SCROLL_UP;
				} else if (key == KeyEvent.VK_DOWN) {
					dir |= ScrollBorder.SCROLL_DOWN;
				} else if (key == KeyEvent.VK_LEFT) {
					dir |= ScrollBorder.SCROLL_LEFT;
				} else if (key == KeyEvent.VK_RIGHT) {
					dir |= ScrollBorder.SCROLL_RIGHT;
				} else if (key == KeyEvent.VK_PAGE_UP) {
					mapController.zoomOut(1);
				} else if (key == KeyEvent.VK_PAGE_DOWN) {
					mapController.zoomIn(1);
			    }
			    if (dir != 0) {
					mapController.scrollMap(dir);
				}
	        }
        });

        // update() rebuilds the buffer whenever bufImg is null or the size differs from this one.
        currentSize  = getSize();
	}

	/** Map canvas class is used only by an instance of MapController */
	public void setController(MapController c) {
		mapController = c;
	}
	
	/**
	 * Lets the canvas take keyboard focus, which the key listener depends on.
	 */
	public boolean isFocusTraversable() {
		return true;
	}

	/** Override the default preferred size of the canvas. This method is used
	 * to set up the map canvas inside a scrollable container. */
	public void setPreferredSize(Dimension d) {
		preferredSize = d;
	}

	/** Return an absolute minimum for this canvas */
	public Dimension getMinimumSize() {
		return new Dimension(100, 100);
	}

	/** Return the size of the container screen that this canvas was set to fill */
	public Dimension getMaximumSize() {
		return preferredSize;
	}
	
	/** Return the desired canvas size */
	public Dimension getPreferredSize() {
		return preferredSize;
	}

	/** Return current canvas width in pixels */
	public int getWidth() {
		// Also refreshes currentSize as a side effect.
		currentSize = getSize();
		return currentSize.width;
	}

	/** Return current canvas height in pixels */
	public int getHeight() {
		currentSize = getSize();
		return currentSize.height;
	}
	
	/**
	 * Draw the specified canvas symbol centred on the given location.
	 * @param v 		Index of the canvas symbol; out of range indices draw the generic field note symbol.
	 * @param x			The x position of the symbol centre.
	 * @param y			The y position of the symbol centre.
	 */
	public void drawIcon(Graphics g, int v, int x, int y) {
		Image	icon;

		if ((v >= 0) && (v < MAX_SYMBOLS)) {
			icon = (Image) theIcons.elementAt(v);
		} else {
			icon = (Image) theIcons.elementAt(FN_ICON);
		}
		// The icon is centred on (x, y). A 16x16 icon at (50, 40) has its top left corner at (42,
		// 32).
		int w = icon.getWidth(this),
		    h = icon.getHeight(this);
		g.drawImage(icon, x - w / 2, y - h / 2, this);
	}
	
	/** Draw an externally loaded image on the display canvas once it has finished loading. */
	public void drawImage( 	Graphics g, Image img, int dx1, int dy1, int dx2, int dy2,
	                        int sx1, int sy1, int sx2, int sy2) {

		// Blocks the caller until img is loaded. An interrupted wait is logged and drawing
		// proceeds anyway.
		MediaTracker  tr = new MediaTracker(this);
		tr.addImage(img, 0);
		try {
			tr.waitForID(0);
		} catch (InterruptedException u) {
			LogWriter.write("MapWindow.drawImage", u.toString()); 
		}

		// Destination corners come first, then source corners. Pairing corners in reverse order
		// flips the image.
		g.drawImage(img, dx1,dy1,dx2,dy2, sx1,sy1,sx2,sy2, this);
	}

	/**
	 * Shift the contents of the map buffer image. The region vacated by the data shift is left unchanged.
	 * @param xCount	The horizontal shift size in pixels
	 * @param yCount	The vertical shift size in pixels
	 */
	public void shiftMap(int xCount, int yCount) {
		// Positive counts move the content right or down. bufG must already exist, which means
		// clear() or update() has run.
		bufG.copyArea(0, 0, currentSize.width, currentSize.height, xCount, yCount);
	}

	/**
	 * Draw the specified canvas cursor on the interactive canvas at the specified location.
	 * Out of range cursor indices are ignored.
	 * @param v 		Indicates the cursor index.
	 * @param xpos		The x position of the cursor.
	 * @param ypos		The y position of the cursor.
	 * @param setInvisible	True if this call is required to reset the cursor location. If false the cursor used
	 *			will be overdrawn leaving the old cursor visible.
	 */
	public void drawCursor(int v, int xpos, int ypos, boolean setInvisible) {
		if ((v < 0) || (v >= MAX_CURSORS)) return;
		if (setInvisible) {
			theCursors[v].setVisible(false);
		}
		// The cursor is drawn on a fresh screen graphics, not on the buffer, so the next update
		// paints over it.
		theCursors[v].draw(getGraphics(), xpos, ypos);
	}

	/** Draw a cursor as in {@link #drawCursor(int, int, int, boolean)} without first hiding the
		previously drawn cursor.
	 */
	public void drawCursor(int v, int xpos, int ypos) {
		drawCursor(v, xpos, ypos, false);
	}

	/** Return the graphics object providing access to the buffer image. */
	public Graphics getBufferGraphics() {
		return bufG;
	}

	/** Return a screen graphics object for this display canvas. The previously obtained screen
		graphics object is disposed when this method is called again.
	 */
	public Graphics getScreenGraphics() {
		// Only the most recent screen graphics stays usable. Callers must not keep drawing with an
		// earlier one.
		if (scrG != null) {
			scrG.dispose();
		}
		scrG = getGraphics();
		// Clipping to currentSize keeps drawing within the area the buffer was built for.
		scrG.setClip(0, 0, currentSize.width, currentSize.height);
		scrG.setColor(Color.white);
		return scrG;
	}
	
	/** Clear the canvas buffer by filling with white. */
	public void clear() {
		if (bufG != null) {
			// The old buffer graphics is released before a new buffer of the current size replaces
			// both bufImg and bufG.
			bufG.dispose();
		}
		currentSize = getSize();
		bufImg = createImage(currentSize.width, currentSize.height);
		bufG = bufImg.getGraphics();
		bufG.setColor(Color.white);
		bufG.fillRect(0, 0, currentSize.width, currentSize.height);
	}


	/** Redraw the map canvas on a fresh screen graphics object. */
	public void refresh() {
		update(getScreenGraphics());
	}
	
	/** The update drawing method recreates the image buffer if the canvas size has changed, clips to
		the current canvas size, draws the buffer image and then the overlay of the parent map controller.
	 */
	public void update(Graphics g) {
		Dimension  d = getSize();

		// Rebuilding the buffer wipes it to white, so map content has to be rendered again after a
		// resize.
		if ((bufImg == null) || (d.width != currentSize.width) || (d.height != currentSize.height)) {
			clear();
		}
		g.setClip(0, 0, currentSize.width, currentSize.height);
		g.drawImage(bufImg, 0, 0, this);
		if (mapController != null) {
			// The overlay is drawn after the buffer image so that it stays on top.
			mapController.drawOverlay(g);
		}
	}

	/** Paint the view canvas. */
	public void paint(Graphics g) {
		// Delegating to update makes both paint paths draw the buffer and then the overlay.
		update(g);
	}
	
}
