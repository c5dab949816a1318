package org.jaltetix.map;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

import org.jaltetix.spatial.IBox;

/**
 * Map grid drawing routine
 */

public class Grid {
    private FieldMapPrefs thePrefs;
    private MapController theController;
    private int gridSize;
    private Color theColour;
    private Font theFont;
    private IBox mapSize;
    private boolean isProj;

    /**
     * gridSize starts at 10000 and is carried between init calls.
     */
    public Grid(MapController viewer) {
	theController = viewer;
	thePrefs = FieldMapPrefs.getPrefs();
	gridSize = 10000;
	theFont = new Font("Arial", Font.PLAIN, 12);
	theColour = Color.blue;
	isProj = true;
    }

    /**
     * Inits internal size values and calculates grid size
     *
     * @param mapSize map display area
     * @param isProj use projected (vs geodetic method)
     * @return grid size based on data extend and output resolution
     */
    public int init(IBox mapSize, boolean isProj) {
	this.mapSize = mapSize;
	this.isProj = isProj;
	int width = this.mapSize.getWidth();
	int height = this.mapSize.getHeight();
	// The smaller side of the extent picks the grid spacing.
	int aSize = width < height ? width : height;
	// Steps by powers of ten from the previous size. From 10000, a side of 250000 gives 100000 and
	// a side of 3500 gives 1000.
	while (aSize > gridSize * 10) {
	    gridSize *= 10;
	}
	// The size stays at least 1, so an empty extent cannot make it 0.
	while (gridSize > 1 && aSize < gridSize) {
	    gridSize /= 10;
	}
	return gridSize;
    }

    /**
     * creates a text label representing grid coordinates
     * @param val grid coordinates
     * @param isLatitude is latitude
     */
    private String createLabel(int val, boolean isLatitude) {
	String s = null;
	// Projected values are shown divided by 100, or by 100000 with a "k" suffix. For example, 3500
	// becomes "35".
	if (isProj) { // display as mm from left and bottom of map
	    if (gridSize >= 100000) // meters
		s = String.valueOf(val / 100000) + "k";
	    else
		s = String.valueOf(val / 100);
	}
	else {
	    char hemisphere = isLatitude ? 'N' : 'E';
	    int absVal = val;
	    if (absVal < 0) {
		hemisphere = isLatitude ? 'S' : 'W';
		absVal *= -1;
	    }
	    // Geodetic values are in ten-thousandths of a minute. 1234567 gives 2 degrees, 3 minutes
	    // and 4567, shown as "2:3.4567N" without zero padding.
	    int minutes = absVal;
	    int ssss = minutes % 10000;
	    minutes /= 10000;
	    int mm = minutes % 60;
	    minutes /= 60;
	    int dddd = minutes;
	    // 54000000 is 90 degrees times 60 times 10000, the latitude limit; longitude goes to 180.
	    if (absVal < (isLatitude ? 54000000 : 108000000)) { // do not display if out of range
		s = String.valueOf(dddd) + ":" + String.valueOf(mm) // DD:MM.SSSS[N or E]
		    + "." + String.valueOf(ssss) + hemisphere;
	    }
	    else s = "";
	}
	return s;
    }

    /**
     * Draws grid
     *
     * @param g graphics object
     * @param mapSize size of drawing area
     * @return grid size based on data extend and output resolution
     */
    public int draw(Graphics g, IBox mapSize, Dimension screenSize, boolean isProj) {
	// Recomputes the grid size for this extent before drawing.
	init(mapSize, isProj);
	return draw(g, screenSize);
    }

    /**
     * Draws grid
     *
     * @param g graphics object
     * @param screenSize size of drawing area
     * @return grid size based on data extend and output resolution
     */
    public int draw(Graphics g, Dimension screenSize) {
	// Needs init to have set mapSize first.
	FieldMapPrefs prefs = thePrefs;
	if (!prefs.gridTicks && !prefs.gridLines
	    && !prefs.gridLabels) return gridSize;
	int screenW = screenSize.width,
	    screenH = screenSize.height,
	    gridCount = 0,
	    gridX = 0, gridY = 0,
	    minBorder = 30, tickSize = 10,
	    x = mapSize.minX / gridSize * gridSize,
	    y = mapSize.minY / gridSize * gridSize;
	// adjust so origins appear inside
	if (x < mapSize.minX) x += gridSize;
	if (y < mapSize.minY) y += gridSize;
	int gridDivisor = 0;
	// On maps more than 5 cells tall, only odd-numbered lines are labelled.
	if (mapSize.getHeight() > 5 * gridSize) gridDivisor = 1;
	g.setFont(theFont);
	FontMetrics fm = g.getFontMetrics();
	// height of text labels
	int textHeight = 2 + theFont.getSize();
	g.setColor(theColour);
	// draw horizontal lines
	for (; y < mapSize.maxY; y += gridSize) {
	    gridY = theController.worldToScreenY(y);
	    // draw grid lines
	    if (thePrefs.gridLines) {
		g.drawLine(0, gridY, screenW, gridY);
	    }
	    else if (thePrefs.gridTicks) { // ticks
		g.drawLine(0, gridY, tickSize, gridY);
		g.drawLine(screenW - tickSize, gridY, screenW, gridY);
	    }
	    // draw labels
	    if (thePrefs.gridLabels
		&& (gridDivisor == 0 || (gridCount & gridDivisor) == gridDivisor)
		&& gridY <= screenH - textHeight) {
		String text = createLabel(y, true);
		int w = 1 + fm.stringWidth(text);
		gridX = 2;
		// write box background
		g.setColor(Color.white);
		g.fillRect(gridX, gridY - textHeight, w, theFont.getSize());
		// write text
		g.setColor(theColour);
		g.drawString(text, gridX, gridY - 4);
	    }
	    gridCount++;
	}
	// draw vertical lines
	int startX = x;
	for (; x < mapSize.maxX; x += gridSize) {
	    gridX = theController.worldToScreenX(x);
	    // draw grid lines
	    if (thePrefs.gridLines) {
		g.drawLine(gridX, 0, gridX, screenH);
	    }
	    else if (thePrefs.gridTicks) { // ticks
		g.drawLine(gridX, 0, gridX, tickSize);
		g.drawLine(gridX, screenH - tickSize, gridX, screenH);
	    }
	}
	if (thePrefs.gridLabels) {
	    // draw labels
	    gridX = gridCount = 0;
	    x = startX;
	    gridDivisor = 0;
	    int gridXCells = mapSize.getWidth() / gridSize;
	    // Masks 7, 3 and 1 label every 8th, 4th or 2nd line, starting from the 8th, 4th or 2nd.
	    if (gridXCells >= 16) gridDivisor = 7;
	    else if (gridXCells >= 8) gridDivisor = 3;
	    else if (gridXCells >= 4) gridDivisor = 1;
	    for (; x < mapSize.maxX; x += gridSize) {
		gridX = theController.worldToScreenX(x);
		if (gridDivisor == 0 || (gridCount & gridDivisor) == gridDivisor) {
		    // center label on grid line
		    String text = createLabel(x, false);
		    int hw = 1 + fm.stringWidth(text) / 2;
		    // check label does not overrun
		    if (gridX >= hw) {
			int offX = gridX - hw;
			g.setColor(Color.white);
			g.fillRect(offX, screenH - textHeight, hw * 2, theFont.getSize());
			g.setColor(theColour);
			g.drawString(text, offX + 1, screenH - 4);
		    }
		}
		gridCount++;
	    }
	}
	return gridSize;
    }
}
