/*
 * Draws a north-up sky plot: a sky circle with compass cross and north arrow, satellites placed by
 * azimuth and elevation, a status square, fix quality text and a heading needle. showFix and noFix
 * only store state and request a repaint; update redraws everything from that state into an
 * offscreen image and copies it to the screen, and paint goes through update.
 */
package org.jaltetix.app.gps;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;

import org.jaltetix.gps.SvObservation;
import org.jaltetix.spatial.Geometry;
import org.jaltetix.spatial.Velocity;
import org.jaltetix.tracker.gps.GPSPrefs;
import org.jaltetix.ui.UIConst;

/**
 * GPS Sky Map.
 * 1) North up
 * 2) Satellites marked
 * 3) Compass arrow/heading
 */

public class GPSSkyMap extends Panel {

	/**
	 * Static, so all instances share it; showFix sets it to the latest array length and update
	 * visits that many slots.
	 */
	private	static int maxSVs = 12;
	private static Color skyBlue = new Color(192,255,255);
	private static Color bgCol = UIConst.bgMYellow;

	private SvObservation svObs[] = null;
	private GPSPrefs thePrefs;
	private int nsvs;
	private float pdop;
	private float hdop;
	private float epe;
	private double speed;
	private double dir;

	// double buffer things
	private Dimension bufDim;
	private Image bufImg;
	private Graphics bufG;

	private boolean signal=false;
	private boolean haveGPS=false;
	private boolean haveVel=false;

	public GPSSkyMap() {

		thePrefs = GPSPrefs.getPrefs();
		setBackground(bgCol);
		repaint();
	}

    public void showFix(SvObservation svs[], int numsvs, float pdop, float hdop, float epe) {

    	svObs = svs;
        maxSVs = svObs.length;
    	nsvs = numsvs;
    	this.pdop = pdop;
    	this.hdop = hdop;
    	this.epe = epe;
    	// Flipped on every satellite fix so the status square alternates blue and light grey while
    	// fixes keep arriving.
    	signal = !signal;
    	haveGPS = true;

    	repaint();
    }

    public void showFix(double speed, double dir) {
    	
    	this.speed = speed;
    	this.dir = dir;
		haveVel = true;
    	repaint();
    }

    public void noFix() {

		haveGPS = false;
    	haveVel = false;
    	repaint();
    }

    /**
     * Update the panel.
     * @param  g  Graphics context
     */
    public void update(Graphics g) {

    	Dimension d = getSize();
	    // The buffer is built on first use and rebuilt when the panel size changes; the null test
	    // comes first because bufDim is unset until then.
	    if ((bufG == null) || (d.width != bufDim.width) || (d.height != bufDim.height)) {
	 	   bufDim = d;
	 	   bufImg = createImage(d.width, d.height);
	 	   bufG = bufImg.getGraphics();
	   	}

	   	bufG.setColor(bgCol);
	   	bufG.fillRect(0,0, d.width, d.height);

		// rad is half the shorter side less a 5 px margin; a 200 by 150 panel gives rad 70, a sky
		// circle of radius grey 64 and an inner ring at grey4 32, which is elevation 45.
		int rad = (d.width < d.height) ? ((d.width-10)/2) : ((d.height-10)/2);
		int grey = rad-6;
    	int grey2 = 2*grey;
    	int grey4 = grey/2;
    	int grey42 = 2*grey4;

	   	// The plot sits against the right edge, leaving the left side for text; width 200 gives
	   	// centerX 125.
	   	int centerX = d.width - (rad + 5);
	   	int centerY = d.height/2;

		bufG.setColor(skyBlue);
		bufG.fillOval(centerX-grey, centerY-grey, grey2, grey2);

		bufG.setColor(Color.black);
		int y0 = centerY-(rad+2);
		int y1 = y0+12;
		int x0 = centerX-4;
		int x1 = centerX+4;
		bufG.drawLine(centerX, y0, centerX, centerY+rad);
        bufG.drawLine(x0, y1, centerX, y0);
        bufG.drawLine(x1, y1, centerX, y0);
        bufG.drawLine(x0, y1, x1, y1);
        bufG.drawLine(centerX-rad, centerY, centerX+rad, centerY);

	   	bufG.drawOval(centerX-grey, centerY-grey, grey2, grey2);
     	bufG.drawOval(centerX-grey4, centerY-grey4, grey42, grey42);

     	if (haveGPS) {
     		if (signal)
				bufG.setColor(Color.blue);
     		else bufG.setColor(Color.lightGray);
    	}
     	else bufG.setColor(Color.red);
     	bufG.fillRect(5, d.height-15, 10, 10);
     	bufG.setColor(Color.black);

     	if (haveGPS) {

		  	// Metrics come from the screen context g while drawing goes to bufG; text starts two
		  	// line heights down.
		  	FontMetrics m = g.getFontMetrics();
  			int mh = m.getMaxAscent() + m.getMaxDescent();
  			int xp = 5;
  			int yp = 5 + mh + mh;
   			String s = "SVs: " + String.valueOf(nsvs);
   			bufG.drawString (s, xp, yp);

   			yp += mh;
   			// Values outside these open ranges are not drawn, but their line is still reserved.
   			if (pdop > 0.9 && pdop < 30.0) {
   				s = "PDOP: " + String.valueOf(pdop);
   				bufG.drawString (s, xp, yp);
   			}

   			yp+= mh;
   			if (hdop > 0.9 && hdop < 30.0) {
   				s = "HDOP: " + String.valueOf(hdop);
   				bufG.drawString (s, xp, yp);
   			}

   			yp+= mh;
   			if (epe > 0.9 && epe < 100.0) {
   				s = "EPE: " + String.valueOf(epe);
   				bufG.drawString (s, xp, yp);
   			}

   			yp+= mh;
 			if (haveVel) {
   				// velMode indexes the unit suffix table; speed is truncated to whole units.
   				s= "Vel: " + String.valueOf((int)speed) + Velocity.VEL_NAME[thePrefs.velMode];
	   			bufG.drawString (s, xp, yp);

               	yp+=mh;
   				// The needle is drawn only when moving; dir is degrees clockwise from north, so
   				// dir 90 puts the tip at centerX plus rad on the centre row, since screen y grows
   				// downward.
   				if (speed > 0.0) {
   					s= "Dir: " + String.valueOf((int)dir);
        			bufG.drawString (s, xp, yp);

       				float ddir = (float) Geometry.toRadians(dir);
       				double sn = Math.sin(ddir);
       				int xtip = centerX + (int)(((double)rad)*sn);
       				double c = Math.cos(ddir);
       				int ytip = centerY - (int)(((double)rad)*c);
       				bufG.setColor(Color.blue);
       				bufG.drawLine(centerX, centerY, xtip, ytip);
       				bufG.fillOval(xtip-4, ytip-4, 9, 9);
       			}
     		}

   			int ova2 = m.getMaxAscent()/2;
   			if (svObs != null) {
   				for (int i=0; i<maxSVs; i++) {
	   				SvObservation sv = svObs[i];
	   				if (sv != null) {
	   					int prn = sv.getPRN();
	   					if (prn > 0) {
	   						double az = sv.getAzimuth();
	        				double delr = sv.getElevation();
  			   				// Elevation 90 maps to the centre and 0 to the outer ring. For
  			   				// example, grey 64 and elevation 45 give 32 px.
  			   				delr = ((double) grey) * ((90.0 - delr) / 90.0);
       						float theta = (float) Geometry.toRadians(az);
       						int xp2 = centerX + (int)(delr * Math.sin(theta));
       						int yp2 = centerY - (int)(delr * Math.cos(theta));
       						// Used satellites get a filled green 17 px disc, others a red outline
       						// of the same size.
       						if (sv.isUsed()) {
       							bufG.setColor(Color.green);
     							bufG.fillOval(xp2-8, yp2-8, 17, 17);
       						}
       						else {
       							bufG.setColor(Color.red);
     							bufG.drawOval(xp2-8, yp2-8, 17, 17);
     						}
  			   				bufG.setColor(Color.black);
       						String prn_str = String.valueOf(prn);
  			   				xp = m.stringWidth(prn_str);
       						// The PRN is centred on the marker by half its width and half the font
       						// ascent.
       						bufG.drawString(prn_str, xp2-(xp/2), yp2+ova2);
	   					}
	   				}
   				}
   			}
    	}
	    g.drawImage(bufImg, 0, 0, this);
	}

    public void paint(Graphics g) {
    	update(g);
    }
}
