/*
 * Edits GPS receiver settings through an AWT form whose controls write straight into the static
 * fields of GPSPrefs as soon as the user changes them. The constructor builds each control, loads
 * its starting value from GPSPrefs, enables the protocol-specific rows through checkProtocol, and
 * only then lays everything out. Every paint goes through update, which asks the serial driver for
 * port names again before painting the children, so the port list follows ports that appear or
 * vanish. The UTC offset field has no listener: it reaches GPSPrefs only when updatePrefs parses
 * it and then calls saveParameters to persist every setting.
 */
package org.jaltetix.app.gps;

import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.TextField;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Enumeration;
import java.util.Vector;

import org.jaltetix.spatial.SRSFactory;
import org.jaltetix.spatial.Velocity;
import org.jaltetix.tracker.TrackerSerialDriver;
import org.jaltetix.tracker.gps.GPSPrefs;
import org.jaltetix.ui.PrefPanel;
import org.jaltetix.ui.UIConst;

public class GPSPrefPanel extends PrefPanel {
    
    /**
     * Used here only to call saveParameters; every setting itself is read and written through
     * static GPSPrefs fields.
     */
    GPSPrefs thePrefs = GPSPrefs.getPrefs();    
    
    Label       protocolLabel;    
    Choice      protocolChoice;
    
    Label       coordLabel;
    Choice      coordChoice;
    
    Label       velLabel;
    Choice      velChoice;
    
    Label       portLabel;
    Choice      portChoice;
    
    Label       baudLabel;    
    Choice      baudChoice;
    
    Label       utcOffsetLabel;
    TextField   utcOffset;
    Checkbox    updateClock;
    
    Choice      tsipRawDataRate; 
    Label       tsipRawDataRateLabel;
    Checkbox    tsipDoublePrec;
    Checkbox    tsipStaticFilter;
    Checkbox    altMSL;

    Label       maskLabel;
    Choice      maskAngle; 
    
    /**
     * Disabled protocol-specific controls take this colour so they blend into the panel, while
     * enabled ones turn white.
     */
    Color       bgColour = UIConst.bgLBlue;
    
    public GPSPrefPanel() {
        super();
        
        setBackground(bgColour);
        
        // Protocol choice
        protocolLabel = new Label("Protocol:"); 
               
        protocolChoice = new Choice();        
        
        // These strings are compared verbatim in checkProtocol and stored as GPSPrefs.protocol, so
        // renaming one changes which rows get enabled.
        protocolChoice.add("NMEA");
        protocolChoice.add("GRMN");
        protocolChoice.add("TSIP");
        protocolChoice.add("CMC");
        
        protocolChoice.add("TEST");
        
        protocolChoice.addItemListener(new ItemListener() {
                public synchronized void itemStateChanged(ItemEvent e) {
                	GPSPrefs.protocol = protocolChoice.getSelectedItem(); 
                	// checkProtocol reads the selection again, stores it and switches which
                	// protocol-specific rows are enabled.
                	checkProtocol();
                }             
        });        
       
        // Coord choice
        coordLabel = new Label("Coords:"); 
            
        coordChoice = new Choice();
        
        // Coordinate system names come from SRSFactory, and the chosen name is stored unchanged in
        // GPSPrefs.srsName.
        Enumeration srsNames = SRSFactory.getSRSNames();
        
        while (srsNames.hasMoreElements()) {
        	coordChoice.add((String) srsNames.nextElement()); 
        }
                
        coordChoice.addItemListener(new ItemListener() {
                public synchronized void itemStateChanged(ItemEvent e) {
                	GPSPrefs.srsName = coordChoice.getSelectedItem(); 
                }             
        });

        // Velocity choice
        velLabel = new Label("Velocity unit:"); 
               
        velChoice = new Choice();        
           
        velChoice.add(Velocity.VEL_NAME[0]);
        velChoice.add(Velocity.VEL_NAME[1]);
        velChoice.add(Velocity.VEL_NAME[2]);
        
        velChoice.addItemListener(new ItemListener() {
                public synchronized void itemStateChanged(ItemEvent e) {
                	// Stores the position (0 to 2), not the text, so the item order must match
                	// Velocity.VEL_NAME; GPSSVPanel passes this index to Velocity.getSpeed.
                	GPSPrefs.velMode = velChoice.getSelectedIndex(); 
                }             
        });
         
        // Serial port choice
        portLabel = new Label("Port:");        
        // Left empty here; buildPortList fills it on every paint.
        portChoice = new Choice();  
	    portChoice.addItemListener(new ItemListener() {
            public synchronized void itemStateChanged(ItemEvent e) {
            	GPSPrefs.serialPort = portChoice.getSelectedItem(); 
            }             
      	});
   
      	// Baud choice
        baudLabel = new Label("Baud:");        
           
        baudChoice = new Choice();            
        baudChoice.add("4800");
        baudChoice.add("9600");
        baudChoice.add("19200");
        baudChoice.add("38400");
        baudChoice.add("57600");
        baudChoice.add("115200");
        
        baudChoice.addItemListener(new ItemListener() {
                public synchronized void itemStateChanged(ItemEvent e) {
                	// Every item is a plain decimal, so parseInt cannot fail here; choosing 38400
                	// stores 38400.
                	GPSPrefs.serialBaud = Integer.parseInt(baudChoice.getSelectedItem()); 
                }             
        });
        
        // UTC offset 
        utcOffsetLabel = new Label("UTC offset:");
        // No listener: the typed text is only parsed in updatePrefs.
        utcOffset = new TextField("", 4);
        
        updateClock = new Checkbox("Set clock");	                
	    updateClock.addItemListener(new ItemListener() {
        	public synchronized void itemStateChanged(ItemEvent e) {
            	GPSPrefs.updateClock = updateClock.getState();
            }             
      	});

      	// mask angle
      	maskLabel = new Label("Mask angle:"); 
        maskAngle = new Choice();
        
        maskAngle.add("0");
        maskAngle.add("5");
        maskAngle.add("10");
        maskAngle.add("15");
        maskAngle.add("20");
        
        maskAngle.addItemListener(new ItemListener() {
                public synchronized void itemStateChanged(ItemEvent e) {
                	// Enabled only under CMC; the listed items limit the stored mask angle to 0,
                	// 5, 10, 15 or 20.
                	GPSPrefs.maskAngle = Integer.parseInt(maskAngle.getSelectedItem()); 
                }             
        });
        
         
      	// TSIP raw data rate
        tsipRawDataRateLabel = new Label("PR/CP rate:");
        tsipRawDataRate = new Choice();
        
        tsipRawDataRate.add("1");
        tsipRawDataRate.add("2");
        tsipRawDataRate.add("5");
        tsipRawDataRate.add("10");
        
        tsipRawDataRate.addItemListener(new ItemListener() {
                public synchronized void itemStateChanged(ItemEvent e) {
                	GPSPrefs.tsipRawDataRate = Integer.parseInt(tsipRawDataRate.getSelectedItem()); 
                }             
        });

        // TSIP binary data precision
        tsipDoublePrec = new Checkbox("Dbl prec");	                
	 	tsipDoublePrec.addItemListener(new ItemListener() {
        	public synchronized void itemStateChanged(ItemEvent e) {
            	GPSPrefs.tsipDoublePrec = tsipDoublePrec.getState();
            }             
      	});

	 	// TSIP static position filter
        tsipStaticFilter = new Checkbox("Static filter");	                
	 	tsipStaticFilter.addItemListener(new ItemListener() {
        	public synchronized void itemStateChanged(ItemEvent e) {
            	GPSPrefs.tsipStaticFilter = tsipStaticFilter.getState();
            }             
      	});

	 	// report altitude as Height above MSL
        altMSL = new Checkbox("Alt MSL");	                
	 	altMSL.addItemListener(new ItemListener() {
        	public synchronized void itemStateChanged(ItemEvent e) {
            	GPSPrefs.altMSL = altMSL.getState();
            }             
      	});
	 	   	
	 	// update initial choices
	 	coordChoice.select(GPSPrefs.srsName);	 	
	 	// Selected by index, so a velMode outside 0 to 2 makes select throw
	 	// IllegalArgumentException.
	 	velChoice.select(GPSPrefs.velMode);
        baudChoice.select(String.valueOf(GPSPrefs.serialBaud));
	 	utcOffset.setText(String.valueOf(GPSPrefs.utcOffset));
	 	updateClock.setState(GPSPrefs.updateClock);
	 	// Must come before checkProtocol, which writes the selection back; an unknown saved
	 	// protocol therefore becomes the first item, NMEA.
	 	protocolChoice.select(GPSPrefs.protocol);
 	
	 	// Disables every TSIP and CMC control, then enables and loads from GPSPrefs the set for
	 	// the chosen protocol.
	 	checkProtocol();		// set layout 
	 	
   	// Set the layout
        setLayout(new GridLayout(10, 2, 0, 0));
        // Ten rows of two cells hold exactly the twenty components added below, in row order. Each
        // checkbox pair fills one row, so adding or removing a component shifts every later row.
        add(protocolLabel);        add(protocolChoice);        
        add(coordLabel);		   add(coordChoice);        
        add(velLabel);            add(velChoice);            
        add(portLabel);           add(portChoice);
        
        add(baudLabel);           add(baudChoice);
        add(utcOffsetLabel);      add(utcOffset);
        add(updateClock);
        add(altMSL);

        add(tsipRawDataRateLabel); add(tsipRawDataRate);
        add(tsipDoublePrec);
        add(tsipStaticFilter);
        
        add(maskLabel);            add(maskAngle);
        
    }  
    
   
    /**
     * Return minimum size - the maximum size.
     */
    public Dimension getMinimumSize() {
        // Minimum, preferred and maximum all return the same capped size, so layout managers get
        // one fixed size for this panel.
        return getMaximumSize();
    }
    
    /**
     * Return maximum size - the screen size, capped at 240x280
     */
    public Dimension getMaximumSize() {
        // A 1024x768 screen gives 240x280; a 320x240 screen gives 240x240.
        Dimension d = new Dimension(getToolkit().getScreenSize());
        if (d.width > 240)  d.width  = 240;               
        if (d.height > 280) d.height = 280;
        return d;
    }
    
    /**
     * Return preferred size - the maximum size
     */
    public Dimension getPreferredSize() {
        return getMaximumSize();
    }
    
    /**
     * Get available serial ports
     */
    private void buildPortList() {   
        portChoice.removeAll();
        
        // A new driver is created on each call, so the ports are listed afresh on every repaint.
        TrackerSerialDriver serialDriver = new TrackerSerialDriver();
        Vector portNames = serialDriver.getPortNames();
        for (int i=0; i<portNames.size(); i++) {
            String port = (String) portNames.elementAt(i);
            // Null names are skipped because Choice.add throws NullPointerException on null.
            if (port != null) portChoice.add(port);
        }
               
        // The saved port is preferred. If it is not among the current names, the first port stays
        // selected. Selecting in code fires no listener, so the port shown is saved here.
        if (GPSPrefs.serialPort != null && GPSPrefs.serialPort.length() != 0) {
        	portChoice.select(GPSPrefs.serialPort);
        } else if (portChoice.getItemCount() > 0) {
        	portChoice.select(0);
        }
        // With no ports, getSelectedItem would return null, so the saved port is kept instead of
        // being cleared.
        if (portChoice.getItemCount() > 0) {
        	GPSPrefs.serialPort = portChoice.getSelectedItem();
        }
    }
    
    /**
     * Returns every protocol-specific control to disabled with the panel background. checkProtocol
     * calls it first, so switching protocol never leaves the previous protocol's controls enabled.
     */
    private void basicLayout() {
       	tsipRawDataRateLabel.setEnabled(false);
   		tsipRawDataRate.setEnabled(false);
   		tsipRawDataRate.setBackground(bgColour);
   		
   		tsipDoublePrec.setEnabled(false);
    	tsipDoublePrec.setBackground(bgColour);

    	tsipStaticFilter.setEnabled(false);
    	tsipStaticFilter.setBackground(bgColour);
    	
    	altMSL.setEnabled(false);
    	altMSL.setBackground(bgColour);
    	
    	maskLabel.setEnabled(false);
    	maskAngle.setEnabled(false);
    	maskAngle.setBackground(bgColour);
    }
    
    /**
     * Enables the TSIP controls and reloads their values from GPSPrefs, which the listeners keep
     * current.
     */
    private void tsipLayout( ) {
		tsipRawDataRateLabel.setEnabled(true);
   		tsipRawDataRate.setEnabled(true);
   		tsipRawDataRate.setBackground(Color.white);
   		tsipRawDataRate.select(String.valueOf(GPSPrefs.tsipRawDataRate));
   		
   		tsipDoublePrec.setEnabled(true);
   		tsipDoublePrec.setBackground(Color.white);
   		tsipDoublePrec.setState(GPSPrefs.tsipDoublePrec);

   		tsipStaticFilter.setEnabled(true);
   		tsipStaticFilter.setBackground(Color.white);
   		tsipStaticFilter.setState(GPSPrefs.tsipStaticFilter);

   		altMSL.setEnabled(true);
   		altMSL.setBackground(Color.white);
   		altMSL.setState(GPSPrefs.altMSL);
   		    	
    }
    
    /**
     * CMC uses the mask angle and the altitude checkbox; the TSIP rows stay disabled from
     * basicLayout.
     */
    private void cmcLayout( ) {
		maskLabel.setEnabled(true);
   		maskAngle.setEnabled(true);
   		maskAngle.setBackground(Color.white);
   		maskAngle.select(String.valueOf(GPSPrefs.maskAngle));
   		
   		altMSL.setEnabled(true);
   		altMSL.setBackground(Color.white);
   		altMSL.setState(GPSPrefs.altMSL);

    }
    
    /**
     * Check what protocol we have and 
     * display layout accordingly
     */
    private void checkProtocol() {
    	basicLayout();
        
        String protocol = protocolChoice.getSelectedItem();
        GPSPrefs.protocol = protocol;
        
        // NMEA, GRMN and TEST match neither branch and keep every optional control disabled.
        if (protocol.equals("TSIP")) {   	    	
    		tsipLayout();	    	
    	} else if (protocol.equals("CMC")) {
    	
    		cmcLayout();
    	} 
        
   		repaint();
   	}
    
    /**
     * Save user prefs
     */
    public void updatePrefs() {	
    	// Surrounding spaces are trimmed, so " -5 " stores -5. A blank or non-numeric offset is
    	// ignored and the previous value kept, and all settings are saved either way.
    	try {
    	    GPSPrefs.utcOffset = Integer.parseInt(utcOffset.getText().trim());
    	} catch (NumberFormatException e) {}
    	thePrefs.saveParameters();	
    }
   
    /**
     * Draw it
     */
    public void update(Graphics g) {
    	// Overriding update skips the default background clear, and the port list is rebuilt
    	// before the children are painted.
    	buildPortList();
    	super.paint(g);         
    }
         
    public void paint(Graphics g){
        // paint also goes through update, so both repaint paths refresh the port list.
        update(g); 
    }
    
}
