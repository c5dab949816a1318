package org.jaltetix.map;

import java.awt.Color;
import java.awt.Graphics;

import org.jaltetix.spatial.IBox;

/**
 * Define a class VectorMapPainter to draw a portion of vector map layer
 * on an allocated graphics device and within a specified box.
 *
 * The painter does not interact with the data storage layer directly
 * but reads each vector geometry through the layer's VectorMapStoreIF
 * as an int array.
 *
 */



public class VectorMapPainter
{
   private MapController theController;
   private MapWindow mapWindow;
   private SymbolHandler symbolHandler;
   private FieldMapPrefs thePrefs;


  /**
   * Constructor
   *
   */

  public VectorMapPainter(final MapController mController)
  {
    theController = mController;
    mapWindow = theController.getMapWindow();
    symbolHandler = theController.getSymbolHandler();
    thePrefs = FieldMapPrefs.getPrefs();
  }



  /**
   * Draw the map layer in a specified drawable area and box
   * <p>
   * Note that the clip box, cb, is the box specified in world coordinates
   * if not equal to the layer bounding box then it makes sense to conside
   * using its coordinates as the search selection.
   * <p>
   * For now, don't discriminate further, and draw everything!
   *
   * @param g Graphics object
   * @param vmLayer Map layer - in world units
   * @param cb Clip box in world units. This is for display only, the
   * box does not clip the underlying vector geometry.
   */

  public void draw(final Graphics g,
                   final VectorMapLayer vmLayer,
                   final IBox cb)
  {
    Color theColour = vmLayer.getColour();
    IBox searchBox = null;

    // searchBox stays null when the clip box already covers the whole layer box; otherwise the
    // clip box is passed as the selection.
    if (!cb.contains(vmLayer.ibBox())) {
      searchBox = cb;
    }

    // Get the map store for the layer.

    MapStoreIF mapStore = theController.getMapStore();
    VectorMapStoreIF vmStore = mapStore.getVectorMapStore(vmLayer);

    // Get geometries and draw 'em

    int[] geom;

    // The store is read like an iterator: each call returns the next geometry, and the loop ends
    // only when it returns null.
    while ((geom = vmStore.getGeometryAsIntArray(searchBox)) != null) {
      drawVectorGeometry(g,geom,theColour);
    }
  }


  /**
   * Draw a vector object geometry on the specified graphics object.
   * <p>
   * geom[0] holds the geometry type. Notes (types 0 and 7) hold
   * x, y, marker id, text length and the text bytes; lines (types 1, 2
   * and 7) hold the point count followed by x, y pairs.
   *
   * @param geom Vector object geometry as describe above
   */

  private void drawVectorGeometry(final Graphics g,
                                  final int[] geom,
                                  final Color theColour)
  {
    int sx,sy;

    if (geom == null) {
      return;
    }

    g.setColor(theColour);
    int geomType = geom[0];

    int pos = 1;	// start of line data, after the geometry type
    int nlen = 0;
    String noteText = null;

    // Render as symbol? (note or note with line)

    if (geomType == MapConst.VECTOR_POINT || geomType == MapConst.VECTOR_LINE_LABELLED) {
      // get coordinates and decide what to draw

      sx = theController.worldToScreenX(geom[1]);
      sy = theController.worldToScreenY(geom[2]);

      // length of text

      if (geom[4] > 0) {
        nlen = geom[4];
        byte[] tx = new byte[nlen];
        for (int i=0; i<nlen; i++) {
          // Each int holds one text byte; only its low 8 bits are kept, and the bytes are decoded
          // with the platform default charset.
          tx[i] = (byte)geom[5+i];
        }
        noteText = new String(tx);
      }

      // line data follows the note text

      if (geomType == MapConst.VECTOR_LINE_LABELLED) {
        // For a labelled line the line data follows the note text: with a 2-byte text, the bytes sit at 5
        // and 6 and the point count at 7.
        pos = 5+nlen;
      }

      // plot symbol on graphics context and text?

      mapWindow.drawIcon(g,geom[3],sx,sy);
      if (thePrefs.showNoteLabels && noteText != null) {
        g.setColor(Color.black);
        // The label is drawn 9 pixels right of the icon position.
        g.drawString(noteText,sx+9,sy);
        // the line part of a note with line keeps the layer colour
        g.setColor(theColour);
      }
    }

    // Now just render as vector line/polyline?

    if (geomType == MapConst.VECTOR_LINE || geomType == MapConst.VECTOR_LSEG ||
        geomType == MapConst.VECTOR_LINE_LABELLED) {

      // Line data is the point count followed by x, y pairs; with a count of 1 the first pair is
      // read and nothing is drawn.
      int numPoints = geom[pos++];
      int wx0 = geom[pos++];
      int wy0 = geom[pos++];
      int sx0 = theController.worldToScreenX(wx0);
      int sy0 = theController.worldToScreenY(wy0);
      int sx1,sy1;
      int wx1,wy1;

      for (int i=1; i<numPoints; i++) {
        wx1 = geom[pos++];
        wy1 = geom[pos++];
        sx1 = theController.worldToScreenX(wx1);
        sy1 = theController.worldToScreenY(wy1);
        // Segments whose two ends fall on the same screen pixel are not drawn.
        if (sx0 != sx1 || sy0 != sy1) {
          // draw line from (sx0,sy0) to (sx1,sy1)
          g.drawLine(sx0,sy0,sx1,sy1);
        }
        sx0 = sx1;
        sy0 = sy1;
        wx0 = wx1;
        wy0 = wy1;
      }
    }
  }


}
