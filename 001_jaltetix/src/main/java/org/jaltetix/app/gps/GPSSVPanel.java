/*
 * Shows the satellites of the latest fix as a sky map above a signal-strength bar chart. Each fix
 * is copied into this panel's own array of twelve observations, which is then handed to both child
 * panels. Speed and heading arrive through a separate call and go only to the sky map.
 */
package org.jaltetix.app.gps;

import java.awt.Dimension;
import java.awt.Graphics;

import org.jaltetix.gps.GPSObservation;
import org.jaltetix.gps.SvObservation;
import org.jaltetix.spatial.Velocity;
import org.jaltetix.tracker.gps.GPSPrefs;
import org.jaltetix.ui.PopupPanel;
import org.jaltetix.ui.UIConst;

/**
 * Sky map and signal strengths for last fix
 */
public class GPSSVPanel extends PopupPanel {
	
	private static int maxSVs = 12;					// maximum no of SVs in use
	
	private GPSSkyMap    skyPanel;
	private GPSSignalPanel svPanel;
	
	/**
	 * Reused for every fix; GPSSignalPanel keeps a reference to this array, so each new fix
	 * updates the bars in place.
	 */
	private SvObservation[] svObs = new SvObservation[maxSVs];
	
	private GPSPrefs thePrefs;
    	   
	public GPSSVPanel() {
		
		for (int i = 0; i < maxSVs; i++) {
			svObs[i] = new SvObservation();
		}
		
		thePrefs = GPSPrefs.getPrefs();
		
		setBackground(UIConst.bgGrey);
		
		skyPanel = new GPSSkyMap();				
		svPanel = new GPSSignalPanel();
		
		add(skyPanel);
		add(svPanel);
		
		repaint();
	}
	
    /**
     * Show a navigation fix
     */
    public void showFix(GPSObservation gpsObs) {
    	if (gpsObs == null) { 
    		return;
    	}
    	
    	for (int i = 0; i < maxSVs; i++) {
    		SvObservation svo = gpsObs.getSvObs(i);  
    		if (svo == null) {
    			// An empty slot is marked with PRN 0, which GPSSignalPanel skips, while its other
    			// fields keep their last values.
    			svObs[i].setPRN(0);
    		} else {
    			svObs[i].setPRN(svo.getPRN());
    			svObs[i].setSignalStrength(svo.getSignalStrength());  	
    			svObs[i].setElevation(svo.getElevation());
    			svObs[i].setAzimuth(svo.getAzimuth());
    			svObs[i].setUsed(svo.isUsed());
    		}
    	}
    	
    	int visibleSVs = gpsObs.getVisibleSVs();
    	
    	float pdop = gpsObs.getPDOP();
    	float hdop = gpsObs.getHDOP();
    	float epe  = gpsObs.getEPE();
    	    	
    	skyPanel.showFix(svObs, visibleSVs, pdop, hdop, epe);
    	svPanel.showFix(svObs);
    }
    
    public void showFix(Velocity v) {
        if (v != null) {
            // Converted to the unit chosen by the GPSPrefs.velMode index.
            double vel = v.getSpeed(GPSPrefs.velMode);
            double dir = v.getDirection();
            skyPanel.showFix(vel, dir);       
        }
    }
    
    public void noFix() {
    	skyPanel.noFix();
    	svPanel.noFix();
    }
    
    
    public void paint(Graphics g){
    	
    	Dimension d = getSize();
    	
    	int margin = 3;
    	// A height of 300 gives pheight (300-9)/3 = 97, so the sky map spans y 3 to 197 and the
    	// bars y 200 to 297, with 3-pixel margins.
    	int pheight = (d.height - 3*margin) / 3;
    	int pwidth = d.width - 2*margin;
    	
    	skyPanel.setBounds(margin, margin,  pwidth, 2*pheight);
    	svPanel.setBounds(margin, 2*(pheight+margin), pwidth, pheight);
    	  	
    	super.paint(g);
    }
    
}
