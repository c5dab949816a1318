/*
 * Draws a map cursor over a canvas in XOR mode, so drawing the same image twice at one spot
 * restores the pixels beneath it. The constructor builds or takes the image, and draw erases the
 * last position before drawing the new one.
 */
package org.jaltetix.map;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;

public class MapCursor
{
	Canvas   theCanvas;
	Image    image;
  Graphics gr;
	int      cX;
	int      cY;
  boolean  visible;
	
	public MapCursor(Image cursor, Canvas c)
	{
		theCanvas = c;
		
		if (cursor != null)
    {
      image = cursor;
    }
		else
		{
      // Default cursor parameters.
      int cSize   = 16;
      // With cSize 16: cThick 5, cOffset 2, cGap 6 and a 32 by 32 image. Each bar is 5 pixels
      // thick and stops 6 pixels short of the centre, leaving an open crosshair.
      int cThick  = cSize/3;
      int cOffset = cThick/2;
      int cGap    = cThick + 1;
      int tSize   = cSize*2;

      Color c1 = Color.white;
      Color c2 = Color.black;

      // Swap the colours on a 1.1.4 VM.
      String ver = System.getProperty("java.version");

      if (ver != null && ver.equals("1.1.4"))
      {
        c1 = Color.black;
        c2 = Color.white;
      }

      image = theCanvas.createImage(tSize, tSize);

      gr = image.getGraphics();

      // Fill cursor background.
      gr.setColor(c1);
      gr.fillRect(0,0,tSize,tSize);

      // Draw default cursor lines.
      gr.setColor(c2);
      gr.fillRect(0,       cSize-cOffset, cSize - cGap,  cThick);
      gr.fillRect(cSize+cGap, cSize-cOffset, cSize - cGap,  cThick);
      gr.fillRect(cSize-cOffset, 0,       cThick,  cSize - cGap);
      gr.fillRect(cSize-cOffset, cSize+cGap, cThick,  cSize - 4);
		}

    // Set visibility flag.
    visible = false;
	}

	public void draw(Graphics gr, int x, int y)
	{
		if (image != null)
		{
      // Exor draw the cursor.
      gr.setXORMode(Color.white);

      // Remove previous cursor.
      if (visible)
      {
        // Redrawing at the old cX, cY cancels the earlier XOR draw.
        gr.drawImage(image, cX, cY, theCanvas);
      }
      else
      {
        visible = true;
      }

      // Draw new cursor.
      cX = x - image.getWidth(theCanvas)/2;
      // cX, cY hold the image's top-left corner so the image is centred on x, y.
      cY = y - image.getHeight(theCanvas)/2;
      
      gr.drawImage(image, cX, cY, theCanvas);

      // Restore paint mode for future actions.
      gr.setPaintMode();
    }
	}

  /**
   * After setVisible(false), the next draw skips the erase step, so it must only be used when the
   * old image is no longer on screen.
   */
  public void setVisible(boolean visible)
  {
    this.visible = visible;
  }
}
