/*
 * Supplies the image of one raster layer, as read by the raster painter.
 */
package org.jaltetix.map;

import java.awt.Image;

public interface RasterMapStoreIF {
	
	public Image getRasterMap();
}
