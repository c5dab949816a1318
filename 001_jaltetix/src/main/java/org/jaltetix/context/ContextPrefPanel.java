/*
 * Builds an AWT preferences panel for the context service: the constructor creates the widgets,
 * lays them out in seven strips stacked in one column, and fills them from the static values in
 * ContextPrefs. Edits stay in the widgets until updatePrefs copies them back into ContextPrefs. A
 * changed flag, set by the two choice listeners or by any differing field, decides whether
 * saveParameters runs. The remote button toggles the remote client through ContextService, and it,
 * the host and the URL are enabled only when ContextService reports it can run remotely.
 */
package org.jaltetix.context;

import java.awt.Button;
import java.awt.Choice;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import org.jaltetix.io.LogWriter;
import org.jaltetix.ui.PrefPanel;
import org.jaltetix.ui.UIConst;

/** Preferences Panel for the Context Service
 */
 
public class ContextPrefPanel extends PrefPanel 
{
	
	ContextPrefs	thePrefs;
	ContextService	contextService;
	/**
	 * Set by the device-type and rate choice listeners and by updatePrefs when a value differs;
	 * updatePrefs clears it after saving, so a later call with no edits saves nothing.
	 */
	boolean			changed = false;
	
	TextField	userName;
	Choice		deviceType;
	TextField	deviceDesc;
	TextField	deviceClass;
	TextField	serviceHost;
	TextField	servicePort;
	Button 		startRemote;
	TextField	serviceURL;
	Choice		serviceInterval;
	
	/**
	 * Seconds for each rate entry, matched by index to the serviceInterval items added below, so
	 * both lists must keep the same order and length of 13; for example ' 5mins' is index 4 and
	 * maps to 300.
	 */
	private static int[] intervalValues = {10, 30, 60, 120, 300, 600, 900, 1800, 3600, 7200, 21600, 43200, 86400};

	public ContextPrefPanel()
	{
		Panel[] bkPanel;
		int	   ii, nooBKPanels = 7, interval;
		
		thePrefs = ContextPrefs.getPrefs();

 		// A failure is only logged and leaves contextService null; the panel itself calls the
 		// static ContextService methods.
 		try { contextService = ContextService.getService(); }
		catch (Exception e) { 
			LogWriter.write("ContextPrefPanelFailed to get contextService "+e.toString()); 
		}
		
		setBackground(UIConst.bgLGrey);

		userName = new TextField("",5);
		
		deviceType = new Choice();
		deviceType.add("handheld");
		deviceType.add("laptop");
		deviceType.add("desktop");
		deviceType.add("server");
		
		deviceType.addItemListener(
		new ItemListener() 
			{
				public synchronized void itemStateChanged(ItemEvent e) 
				{
					changed = true;
				}
			}
		);

		deviceDesc = new TextField("",20);
		
		deviceClass = new TextField("",20);
		
		serviceHost = new TextField("",20);
		
		servicePort = new TextField("",6);
		
		startRemote = new Button("Start Remote");
		
		startRemote.addActionListener(
		new ActionListener() 
			{
				// Runs on the AWT event thread; the label changes only when the stop or start call
				// returns true, so a failed start leaves it reading Start Remote.
				public synchronized void actionPerformed(ActionEvent e) 
				{
					startRemote.setBackground(UIConst.bgButtonPressed);
					startRemote.setEnabled(false);
					
					if (ContextService.remoteActive())
					{
						if (ContextService.stopRemote())
						{
							startRemote.setLabel("Start Remote");
						}
					}
					else
					{
						if (ContextService.startRemote())
						{
							startRemote.setLabel("Disconnect");
						}
					}
					
					startRemote.setEnabled(true);
					startRemote.setBackground(UIConst.bgButton);
				}
			}
		);
		
		serviceURL = new TextField("",20);
		
		serviceInterval = new Choice();
		serviceInterval.add("10sec");
		serviceInterval.add("30sec");
		serviceInterval.add(" 1min");
		serviceInterval.add(" 2mins");
		serviceInterval.add(" 5mins");
		serviceInterval.add("10mins");
		serviceInterval.add("15mins");
		serviceInterval.add("30mins");
		serviceInterval.add(" 1hr");
		serviceInterval.add(" 2hrs");
		serviceInterval.add(" 6hrs");
		serviceInterval.add("12hrs");
		serviceInterval.add("24hrs");
		
		serviceInterval.addItemListener(
		new ItemListener() 
			{
				public synchronized void itemStateChanged(ItemEvent e) 
				{
					changed = true;
				}
			}
		);
		
		// Layout panel
		setLayout(new GridLayout(0,1,0,0));	
		
		// One strip per row of the single-column grid; strips 3 and 4 (port and host) are grey,
		// the rest green.
		bkPanel = new Panel[nooBKPanels];
		
		for (ii = 0; ii < nooBKPanels; ii++) 
		{
			bkPanel[ii] = new Panel();
			if ((ii >= 3) && (ii <= 4))
				bkPanel[ii].setBackground(UIConst.bgLGrey);
			else
				bkPanel[ii].setBackground(UIConst.bgLGreen);
			
			bkPanel[ii].setLayout(new FlowLayout(FlowLayout.LEFT, 2, 2));
			add(bkPanel[ii]);
		}	
		
		bkPanel[0].add(new Label("User"));
		bkPanel[0].add(userName);
		bkPanel[0].add(new Label("Dev",Label.CENTER));
		bkPanel[0].add(deviceType);
		
		bkPanel[1].add(new Label("Desc:"));
		bkPanel[1].add(deviceDesc);
		
		bkPanel[2].add(new Label("Class:"));
		bkPanel[2].add(deviceClass);
		
		bkPanel[3].add(new Label("Local Service Port:"));
		bkPanel[3].add(servicePort);
	
		bkPanel[4].add(new Label("Host:"));
		bkPanel[4].add(serviceHost);
		
		bkPanel[5].add(startRemote);
		bkPanel[5].add(new Label("Rate:", Label.CENTER));
		bkPanel[5].add(serviceInterval);
		
		bkPanel[6].add(new Label("URL:"));
		bkPanel[6].add(serviceURL);
		
		// Initialise Values
		
		userName.setText(ContextPrefs.userName);
		deviceDesc.setText(ContextPrefs.deviceDesc);
		deviceClass.setText(ContextPrefs.deviceClass);
		serviceHost.setText(ContextPrefs.serviceHost);
		servicePort.setText(String.valueOf(ContextPrefs.servicePort));
		serviceURL.setText(ContextPrefs.serviceURL);
		deviceType.select(ContextPrefs.deviceType);
		
		// Selects the rate whose seconds equal the stored interval; a stored value not in
		// intervalValues, say 45, selects nothing and the choice keeps its initial item.
		for (ii = 0; ii < intervalValues.length; ii++)
		{
			interval = intervalValues[ii];
			
			if (interval == ContextPrefs.serviceInterval)
				serviceInterval.select(ii);
		}
		
		// These widgets only matter when this process hosts its own local service; when it is a
		// client of another server they are disabled, and updatePrefs then skips reading them.
		if (ContextService.canRemote())
		{
			startRemote.setEnabled(true);
			serviceHost.setEnabled(true);
			serviceURL.setEnabled(true);
		}
		else
		{
			startRemote.setEnabled(false);
			serviceHost.setEnabled(false);
			serviceURL.setEnabled(false);
		}
			
	}

	public Dimension getMinimumSize()
	{
		return getMaximumSize();
	}
	
	public Dimension getMaximumSize()
	{
		// Minimum, preferred and maximum sizes are all the screen size capped at 240 by 280: a
		// 1024x768 screen gives 240x280, a 200x320 screen gives 200x280.
		Dimension d = new Dimension(getToolkit().getScreenSize());
	
		if (d.width > 240)
			d.width = 240;
		if (d.height > 280)
			d.height = 280;
		
		return d;
	}
	
	public Dimension getPreferredSize()
	{
		return getMaximumSize();
	}
	
	public void updatePrefs()
	{
		String	tmpStr;
		
		// The device type, port and interval are always copied; a port typed in is a change too.
		{
			// Type and interval are written back without comparing, so an edit to either is
			// detected only by its choice listener having set changed.
			ContextPrefs.deviceType = deviceType.getSelectedItem();
			
			try
			{
				// Text that is not a whole number is ignored and the stored port kept; typing 6000
				// over 5555 stores it and marks changed.
				int port = Integer.parseInt(servicePort.getText());
				if (port != ContextPrefs.servicePort)
				{
					ContextPrefs.servicePort = port;
					changed = true;
				}
			}
			catch (Exception e) {}
			
			ContextPrefs.serviceInterval = intervalValues[serviceInterval.getSelectedIndex()];

		}
		
		tmpStr = userName.getText();
		if (!tmpStr.equals(ContextPrefs.userName))
		{
			ContextPrefs.userName = tmpStr;
			changed = true;
		}
		
		tmpStr = deviceDesc.getText();
		if (!tmpStr.equals(ContextPrefs.deviceDesc))
		{
			ContextPrefs.deviceDesc = tmpStr;
			changed = true;
		}
		
		tmpStr = deviceClass.getText();
		if (!tmpStr.equals(ContextPrefs.deviceClass))
		{
			ContextPrefs.deviceClass = tmpStr;
			changed = true;
		}
		
		if (ContextService.canRemote())
		{
			tmpStr = serviceHost.getText();
			if (!tmpStr.equals(ContextPrefs.serviceHost))
			{
				ContextPrefs.serviceHost = tmpStr;
				changed = true;
			}
			
			tmpStr = serviceURL.getText();
			if (!tmpStr.equals(ContextPrefs.serviceURL))
			{
				ContextPrefs.serviceURL = tmpStr;
				changed = true;
			}
		}
					
		// Parameters are saved at most once per call, and only when something differed or a choice
		// was edited since the last save.
		if (changed)
		{
			changed = false;
			thePrefs.saveParameters();
		}
	}
}
