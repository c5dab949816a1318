/*
 * Raster map layer that also stores the image's pixel width and height, which the raster painter
 * uses to turn world extents into source pixels.
 */
package org.jaltetix.map;

public class RasterMapLayer extends MapLayer {
	
	private int width;
	private int height;
	
	public RasterMapLayer(String n, String d, int w, int h) {
		super(n,d);
		width = w;
		height = h;
	}
	
	public char getType() {
		return MapConst.RASTER_MAP_LAYER;
	}
	
	public int getWidth() {
		return width;
	}
	
	public int getHeight() {
		return height;
	}
}
