/*
 * Draws one bar per satellite slot into an off-screen image and copies it to the screen in one
 * step, green when the satellite is used and red otherwise. showFix and noFix only store state and
 * request a repaint; all drawing happens in update, which paint also calls.
 */
package org.jaltetix.app.gps;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;

import org.jaltetix.gps.SvObservation;
import org.jaltetix.ui.UIConst;

/**
 * Table of last signal strengths for current observation
 */
public class GPSSignalPanel extends Panel {
	
	/**
	 * Static and overwritten by showFix with the array length, so it is shared by every instance
	 * and sets how many slots are drawn.
	 */
	private static int maxSVs = 12;					// maximum no of SVs in use
	private static Color bgCol = UIConst.bgMYellow;
	
	private SvObservation[] svObs = null;
	
	private Dimension  bufDim;
    private Image      bufImg;
    private Graphics   bufG;
        
	private boolean haveFix = false;
	
	public GPSSignalPanel() {
        setBackground(bgCol);
        repaint();
    }
    	       
    /**
     * Show a navigation fix
     */
    public void showFix(SvObservation[] svo) {
    	svObs = svo;
    	
    	maxSVs = svObs.length;
    	
    	haveFix = true;
    	
    	repaint();
    }
    
    public void noFix() {
    	haveFix = false;
    	repaint();  	
    }
    
    public void update(Graphics g) {
    	
    	Dimension d = getSize();
        
        // Is a new buffered image needed?
        if (bufG == null || d.width != bufDim.width || d.height != bufDim.height) {
            bufDim = d;  
            bufImg = createImage(d.width,d.height);
            bufG   = bufImg.getGraphics();             
        }
        
       
        bufG.setColor(bgCol);
        bufG.fillRect(0, 0, d.width, d.height);
        
        
        int xSpacing = 2;
        int bheight = 3*d.height/4;	// height of baseLine (assume 100% = d.height)
        int ybase = 10;
        int sheight = bheight - ybase;
        
        // A width of 234 gives 224/12 - 2 = 16-pixel bars, one every 18 pixels starting at x 5.
        int swidth = (d.width -10) / maxSVs - xSpacing;	// width of bar
        
      
        FontMetrics fontMetrics = g.getFontMetrics();

		for (int i = 0; i < maxSVs; i++) {      
        	
       		int x = 5 + i*(swidth + xSpacing);
        	
        	
        	// clear rect
   			bufG.setColor(Color.white);
			bufG.fillRect(x, ybase, swidth, sheight);
			
			bufG.setColor(Color.black);
        	bufG.drawRect(x, ybase, swidth, sheight);
			
        	// draw SV signal strength
        	if (svObs != null) {             
        		SvObservation svo = svObs[i];
            
            	if (svo == null) {
            		continue;
        		}
            
            	int prn = svo.getPRN();
            	if (prn <= 0) {
            		continue;
        		}
            	        	
            	// Strength is taken as a percentage of sheight. With a height of 97, sheight is 72
            	// - 10 = 62, so strength 50 gives a 31-pixel bar from y 40 up to just above the
            	// baseline at 72.
            	int sigh = svo.getSignalStrength() * sheight / 100;
            	int y = bheight - (sigh + 1); 
            
            	int sw = swidth - 2;
                
            	if (svo.isUsed()) {
            		bufG.setColor(Color.green);
        		} else {
        			bufG.setColor(Color.red);
        		}
            	
               	// After noFix the last observations stay on screen, drawn only as a line at their
               	// level instead of a filled bar.
               	if (haveFix) {
            		// draw rect
        			bufG.fillRect(x+1, y, sw, sigh);
        		} else {
        			// draw line
        			bufG.drawLine(x+1, y, x+sw, y);
            	}

            	bufG.setColor(Color.black);
            	String prnStr = String.valueOf(prn);
            	// Centres the PRN under its bar, 5 pixels above the bottom edge.
            	int hoff = (swidth - fontMetrics.stringWidth(prnStr))/2;
            	bufG.drawString(prnStr, x + hoff, d.height-5);
        	} 
		} 	
		g.drawImage(bufImg, 0, 0, this);
    }

    
    
    public void paint(Graphics g){
        update(g); 
    }
    	
}
