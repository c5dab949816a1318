package org.jaltetix.map;

import java.awt.Button;
import java.awt.Choice;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Label;
import java.awt.List;
import java.awt.MediaTracker;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Enumeration;
import java.util.Vector;

import org.jaltetix.context.ContextElement;
import org.jaltetix.context.ContextService;
import org.jaltetix.ui.ContextApp;
import org.jaltetix.ui.ContextAppBase;
import org.jaltetix.ui.ImagePanel;
import org.jaltetix.ui.PrefPanel;
import org.jaltetix.ui.UIConst;

/**
 * Preference panel for picking the current map and which of its layers are displayed. The choices
 * are only saved when updatePrefs is called.
 */
public class MapPrefPanel extends PrefPanel
{
  /**
   * Always added as the last choice. getSelectedMapName turns it into null, so a map with this
   * exact name would read as no map.
   */
  public static final String NO_MAP = "No map";

  FieldMapPrefs thePrefs;
  MapStoreIF    theMapStore;

  Panel       bgPanel;

  Panel       logoPanel;
  Label       mapNameTxt;
  Choice      mapNamePicker;
  Label       layerNameTxt;
  List        layerNamePicker;
  Button      clearLayers;
  Button      allLayers;
  Button      newLayer;

  Dimension currentSize;
  Image bgMap; // Background image.
  Image logo;

  public MapPrefPanel(MapStoreIF mapStore)
  {
    // Reference to map store.
    theMapStore   = mapStore;

    // Prefs object for global prefs and map prefs.
    thePrefs = FieldMapPrefs.getPrefs();

    currentSize = new Dimension();

    // Load the background image.
    MediaTracker mTracker = new MediaTracker(this);

    // Load in background image.
    bgMap = ContextApp.getImage(MapConst.IMAGE_DIR, thePrefs.bgImage);

    mTracker.addImage(bgMap,0);

    logo = ContextApp.getImage(MapConst.IMAGE_DIR, thePrefs.fmLogo);

    mTracker.addImage(logo,1);

    try
    {
      mTracker.waitForAll();
    }
    catch(InterruptedException err){}

    logoPanel = new ImagePanel(UIConst.bgLGreen, logo);

    mapNameTxt = new Label("Map:", Label.CENTER);
    mapNameTxt.setForeground(UIConst.appNameColour);
    mapNameTxt.setBackground(UIConst.bgLGreen);
    mapNameTxt.setFont(UIConst.mediumFont);

    mapNamePicker = new Choice();

    // On a map change, reloads that map's layers with their saved selection, records the map name
    // and publishes it as the "project" context. Context failures are ignored.
    mapNamePicker.addItemListener(new ItemListener()
    {
      public synchronized void itemStateChanged(ItemEvent e)
      {
        String selectedMapName = getSelectedMapName();
        buildLayerList(selectedMapName);
        thePrefs.currentMapName = (selectedMapName == null) ? "" : selectedMapName;

        // Update the application context.
        try
        {
          ContextService.getService().put(new ContextElement("project", selectedMapName, true));
        }
        catch(Exception err) {}
      }
    });

    layerNameTxt = new Label("Layers:", Label.CENTER);
    layerNameTxt.setForeground(UIConst.appNameColour);
    layerNameTxt.setBackground(UIConst.bgLGreen);
    layerNameTxt.setFont(UIConst.mediumFont);

    allLayers = new Button("All");
    allLayers.setFont(UIConst.mediumFont);
    allLayers.addActionListener(new ActionListener()
    {
      public synchronized void actionPerformed(ActionEvent e)
      {
        selectAllLayers(true);
      }
    });

    clearLayers = new Button("None");
    clearLayers.setFont(UIConst.mediumFont);
    clearLayers.addActionListener(new ActionListener()
    {
      public synchronized void actionPerformed(ActionEvent e)
      {
        selectAllLayers(false);
      }
    });

    newLayer = new Button("New");
    newLayer.setFont(UIConst.mediumFont);
    newLayer.addActionListener(new ActionListener()
                               {
                                 public synchronized void actionPerformed(ActionEvent e)
                                 {
                                   createNewLayer();
                                 }
                               });

    newLayer.setEnabled(false);

    // Six visible rows; multiple selection is allowed.
    layerNamePicker = new List(6, true);

    bgPanel = new ImagePanel(UIConst.bgMGreen, bgMap, true);
    bgPanel.add(logoPanel);
    bgPanel.add(mapNameTxt);
    bgPanel.add(mapNamePicker);
    bgPanel.add(layerNameTxt);
    bgPanel.add(allLayers);
    bgPanel.add(clearLayers);
    bgPanel.add(newLayer);
    bgPanel.add(layerNamePicker);

    setBackground(UIConst.bgGrey);

    add(bgPanel);
  }

  /**
   * Rebuilds the choice list and selects the map matching currentMapName. With no match it selects
   * index 0, which is the first map, or NO_MAP when the store is null or empty.
   */
  public void buildMapList()
  {
    mapNamePicker.removeAll();

    int itemCount    = 0;
    int selectedItem = 0;

    if (theMapStore != null)
    {
      Enumeration mapNames = theMapStore.getMapNames();

      while (mapNames.hasMoreElements())
      {
        String nextName = (String)mapNames.nextElement();

        mapNamePicker.add(nextName);

        if (nextName.equals(thePrefs.currentMapName))
        {
          selectedItem = itemCount;
        }

        itemCount++;
      }
    }

    mapNamePicker.add(NO_MAP);

    mapNamePicker.select(selectedItem);
  }

  protected void createNewLayer()
  {
    ContextAppBase app = ContextAppBase.getApp();

    NewLayerDialog dlg = new NewLayerDialog(app);

    dlg.setVisible(true);
  }

  /**
   * A null map name leaves the list empty. Layers named in the saved MapSetPrefs for this map are
   * preselected.
   */
  protected void buildLayerList(String mapName)
  {
    layerNamePicker.removeAll();

    if (mapName != null && theMapStore != null)
    {
      Enumeration layerNames = theMapStore.getLayerNames(mapName);

      MapSetPrefs mapSetPrefs = new MapSetPrefs(mapName);

      int itemCount = 0;

      while (layerNames.hasMoreElements())
      {
        String nextName = (String)layerNames.nextElement();

        layerNamePicker.add(nextName);

        // Check if layer is displayed.
        if (mapSetPrefs != null)
        {
          // Compares every store layer with every saved name, so duplicate saved names select the
          // same row again without harm.
          for (int j=0; j < mapSetPrefs.layers.size(); j++)
          {
            String name = (String)mapSetPrefs.layers.elementAt(j);

            if (nextName.equals(name))
            {
              layerNamePicker.select(itemCount);
            }
          }
        }

        itemCount++;
      }
    }

    // Display the list.
    layerNamePicker.makeVisible(0);
  }

  public String getSelectedMapName()
  {
    String mapName = mapNamePicker.getSelectedItem();

    if (mapName == null || mapName.equals(NO_MAP))
    {
      mapName = null;
    }

    return mapName;
  }

  // Select all layers.
  private void selectAllLayers(boolean select)
  {
    int listSize = layerNamePicker.getItemCount();

    for (int i=0; i<listSize; i++)
    {
      if (select)
      {
        layerNamePicker.select(i);
      }
        else
      {
        layerNamePicker.deselect(i);
      }
    }
  }

  /**
   * Update the map status following a change or show action.
   */
  public void updatePrefs()
  {
    // With no map selected, currentMapName becomes empty and no layer list is saved.
    String mapName = getSelectedMapName();

    // Save the current user selection of a map.
    thePrefs.currentMapName = (mapName == null) ? "" : mapName;

    // Only do work if there is a named map.
    if (mapName != null && mapName.length() > 0)
    {
      MapSetPrefs mapSetPrefs = new MapSetPrefs(mapName);

      String[] layers = layerNamePicker.getSelectedItems();

      // Replaces the saved layer list with the current selection. An empty selection saves an
      // empty layers key, which reads back as an empty list.
      mapSetPrefs.layers = new Vector();

      for (int i=0; i<layers.length; i++)
      {
        mapSetPrefs.layers.addElement(layers[i]);
      }

      // Reset the user selected layers and current map to display.
      mapSetPrefs.saveParameters();
    }
  }

  /**
   * Runs on every paint. It lays out all controls, and builds both lists from the stored prefs on
   * the first paint only, so a repaint keeps selections not yet saved with updatePrefs.
   * FieldMapBase.showPrefs rebuilds them before each showing.
   */
  public void update(Graphics g)
  {
    Dimension d = getSize();

    currentSize = d;

    bgPanel.setBounds(0, 0, currentSize.width, currentSize.height);

    // Now set positions for the controls.
    int lMargin = 12;
    int tMargin = 5;
    // For a 240 by 300 panel: rowHt 49, colWd 228, logoX 76, btnWd 46, btnHt 44.
    int rowHt   = (d.height-tMargin)/6;
    int colWd   = d.width-lMargin;
    int logoX   = lMargin + (colWd/3-lMargin);
    int btnGap  = 5;
    int btnWd   = (colWd-logoX-lMargin)/3;
    int btnHt   = rowHt-tMargin;
    int gTop    = tMargin;

    int logoWd = logo.getWidth(this);
    int logoHt = logo.getHeight(this);

    // Centre the logo horizontally.
    int logoLeft = (currentSize.width-logoWd)/2;

    logoPanel.setBounds(logoLeft,gTop,logoWd,logoHt);

    // Add padding above and below the controls to acccomodate different fonts.
    int labelTop  =  ((rowHt-(UIConst.mediumFont.getSize()+tMargin))/2);

    // Set width of label depending on current font and label width.
    Font theFont = UIConst.mediumFont;
    g.setFont(theFont);
    FontMetrics fm = g.getFontMetrics();

    gTop += rowHt;
    int labWid   = fm.stringWidth(mapNameTxt.getText()) + 4;
    int labHt    = theFont.getSize() + 4;

    mapNameTxt.setBounds(lMargin, gTop+labelTop,labWid,labHt);
    mapNamePicker.setBounds(logoX,gTop,colWd-logoX,rowHt);

    gTop += rowHt;
    labWid   = fm.stringWidth(layerNameTxt.getText()) + 4;
    labHt    = theFont.getSize() + 4;
    layerNameTxt.setBounds(lMargin,gTop+labelTop,labWid,labHt);
    allLayers.setBounds(logoX,gTop,btnWd,btnHt);
    clearLayers.setBounds(logoX+btnWd+btnGap,gTop,btnWd,btnHt);
    newLayer.setBounds(logoX+2*(btnWd+btnGap),gTop,btnWd,btnHt);

    // The layer list sits under the button row and is three rows tall.
    layerNamePicker.setBounds(lMargin,gTop+rowHt,colWd-lMargin,(3*rowHt));

    if (mapNamePicker.getItemCount() == 0)
    {
      buildMapList();
      buildLayerList(getSelectedMapName());
    }

    super.paint(g);
  }

  /**
   * Routed through update so that layout and list rebuilding also happen on a plain paint.
   */
  public void paint(Graphics g)
  {
    update(g);
  }
}
