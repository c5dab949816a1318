/*
 * Draws the part of a raster layer's image that falls inside a world-coordinate window. It fetches
 * the image through the controller's map store and clips the layer's world box against the window.
 * Each clipped edge then becomes both a source pixel and a screen position, and both rectangles go
 * to MapWindow.drawImage. Any exception is logged, not thrown.
 */
package org.jaltetix.map;

import java.awt.Graphics;
import java.awt.Image;

import org.jaltetix.io.LogWriter;
import org.jaltetix.spatial.IBox;

public class RasterMapPainter {
	
	private MapController theController;
	
	public RasterMapPainter(MapController mc) {
		theController = mc;
	}
	
	public void draw(Graphics g, RasterMapLayer l, IBox worldSubset) {
		try {
			Image img = theController.getMapStore().getRasterMapStore(l).getRasterMap();
			IBox worldBox = l.ibBox();
			int w = l.getWidth();
			int h = l.getHeight();
			int wbMinX = worldBox.minX;
			int wbMaxX = worldBox.maxX;
			int wbMinY = worldBox.minY;
			int wbMaxY = worldBox.maxY;
			int subsetMinX = worldSubset.minX;
			int subsetMaxX = worldSubset.maxX;
			int subsetMinY = worldSubset.minY;
			int subsetMaxY = worldSubset.maxY;
			
			int sMinX = 0;
			int screenMinX = 0;
			// if the image minx is less than the minx of the screen window... 
			if (wbMinX < subsetMinX) {
				// Source x scales linearly with world offset, multiplying before dividing so
				// integer division loses only the remainder: with w=200, a box from 0 to 1000 and
				// a window starting at 250, sMinX = 200*250/1000 = 50.
				sMinX = w * (subsetMinX-wbMinX) / (wbMaxX-wbMinX);
				screenMinX = theController.worldToScreenX(subsetMinX);
			} else {
				sMinX = 0;
				screenMinX =theController.worldToScreenX(wbMinX);
			}
			
			int sMaxX = w;
			int screenMaxX = 0;
			if (wbMaxX > subsetMaxX) {
				sMaxX = w * (subsetMaxX-wbMinX) / (wbMaxX-wbMinX);
				screenMaxX =theController.worldToScreenX(subsetMaxX);
			} else {
				sMaxX = w;
				screenMaxX =theController.worldToScreenX(wbMaxX);
			}
			
			int sMinY = h;
			int screenMinY = 0;
			if (wbMinY < subsetMinY) {
				// Image rows run top-down while world y runs up, so source y is flipped: with
				// h=100, a box from 0 to 400 and a window minimum of 100, sMinY = 100 -
				// 100*100/400 = 75.
				sMinY = h - h * (subsetMinY-wbMinY) / (wbMaxY-wbMinY);
				screenMinY =theController.worldToScreenY(subsetMinY);
			} else {
				sMinY = h;
				screenMinY =theController.worldToScreenY(wbMinY);
			}
			
			int sMaxY = 0;
			int screenMaxY = 0;
			if (wbMaxY > subsetMaxY) {
				sMaxY = h - h * (subsetMaxY-wbMinY) / (wbMaxY-wbMinY);
				screenMaxY =theController.worldToScreenY(subsetMaxY);
			} else {
				sMaxY = 0;
				screenMaxY =theController.worldToScreenY(wbMaxY);
			}
			
			// The top screen edge pairs with the world max y and source row sMaxY, so the flipped
			// image lands upright.
			theController.getMapWindow().drawImage(g, img, screenMinX, screenMaxY, screenMaxX, screenMinY, sMinX, sMaxY, sMaxX, sMinY);
			img.flush();
		} catch (Exception e) {
			LogWriter.write("RasterMapPainter", e.toString()); 
		}
		
		
	}

}
