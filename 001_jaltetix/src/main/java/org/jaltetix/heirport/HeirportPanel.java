/*
 * Builds a fixed-size search form for Heirport sites and, when Search is pressed, opens the web
 * browser on a query URL built from the form. The constructor lays out eight rows in one column:
 * the logo, four target checkboxes, a location label, the Who, What and When fields, the button
 * and a footing. The button listener calls sendQuery, which reads the checkbox states and text
 * fields, looks up the current location.point from the context service, and hands the browser
 * command to the device layer. All three size methods return the screen size capped at 240 by 280.
 */
package org.jaltetix.heirport;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Label;
import java.awt.MediaTracker;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.jaltetix.context.ContextElement;
import org.jaltetix.context.ContextService;
import org.jaltetix.io.LogWriter;
import org.jaltetix.note.NotePrefs;
import org.jaltetix.spatial.SpatialConverter;
import org.jaltetix.spatial.SpatialObject;
import org.jaltetix.ui.ContextApp;
import org.jaltetix.ui.ContextAppBase;
import org.jaltetix.util.DeviceDependencies;
import org.jaltetix.ui.ImagePanel;
import org.jaltetix.ui.PrefPanel;
import org.jaltetix.ui.UIConst;

/*
 * Heirport Panel class - search form for Heirport sites
 */
public class HeirportPanel  extends PrefPanel  {

  /**
   * Looked up once in the constructor and stays null if that lookup throws; sendQuery's call on it
   * then fails inside its try, so the location is left out of the query.
   */
  ContextService contextService;

  // fields
  Checkbox adsTarget;
  Checkbox rcahmsTarget;
  Checkbox pasTarget;
  Checkbox scranTarget;

  Label posLabel;
  Choice fieldChoice;
  TextField title;
  TextField who;
  TextField what;
  TextField when;

  Button searchButton;

  boolean changed    = false;

  public HeirportPanel() {

    try {
      contextService = ContextService.getService();
    }
    catch (Exception e) {
      LogWriter.write("heirportPanel" + "failed to get contextService " + e.toString());
    }

    // define logo
    MediaTracker mt = new MediaTracker(this);

    Image heirportLogo = ContextApp.getImage("images", "heirport_mobile.gif");
    mt.addImage(heirportLogo, 0);

    try {
      // Blocks the constructor until the logo has loaded, so ImagePanel is built with a complete
      // image; an interrupt just ends the wait early.
      mt.waitForAll();
    }
    catch (InterruptedException e) {
    }

    Container headPanel = new ImagePanel(Color.white, heirportLogo);

    // create layout panels
    setBackground(Color.white);

    Container sitesPanel = new Panel();

    // define target checkboxes
    adsTarget = new Checkbox("ADS", true);
    adsTarget.setFont(UIConst.tinyFont);

    // Only ADS starts ticked; the other targets start off.
    rcahmsTarget = new Checkbox("RCAHMS");
    rcahmsTarget.setFont(UIConst.tinyFont);

    pasTarget = new Checkbox("PAS");
    pasTarget.setFont(UIConst.tinyFont);

    scranTarget = new Checkbox("SCRAN");
    scranTarget.setFont(UIConst.tinyFont);

    // add checkbox button to panel
    sitesPanel.add(adsTarget);
    sitesPanel.add(rcahmsTarget);
    sitesPanel.add(pasTarget);
    sitesPanel.add(scranTarget);

    Container posPanel = new Panel();
    posLabel = new Label("Location: 614941E 157791N");
    posPanel.add(posLabel);

    // search by field panel (built but not shown)
    Container fieldPanel  = new Panel();
    fieldChoice           = new Choice();
    fieldChoice.add("Title");
    fieldChoice.add("Subject");
    fieldChoice.add("Author");
    fieldChoice.add("Any");
    fieldChoice.addItemListener(new ItemListener() {
        public synchronized void itemStateChanged(ItemEvent e)     {
        changed = true;
        }
    });
    title             = new TextField("", 20);
    fieldPanel.add(fieldChoice);
    fieldPanel.add(title);

    // search by name panel
    Container namePanel   = new Panel();
    Label nameLabel       = new Label("Who: ");
    who                   = new TextField("", 20);
    namePanel.add(nameLabel);
    namePanel.add(who);

    // search by category panel
    Container typePanel   = new Panel();
    Label typeLabel       = new Label("What:");
    what                  = new TextField("", 20);
    typePanel.add(typeLabel);
    typePanel.add(what);

    // search by date panel
    Container datePanel   = new Panel();
    Label dateLabel       = new Label("When:");
    when                  = new TextField("", 20);
    datePanel.add(dateLabel);
    datePanel.add(when);

    // search button panel
    Container buttonPanel  = new Panel();
    searchButton           = new Button("Search");
    buttonPanel.add(searchButton);

    // The button is greyed and disabled while sendQuery runs on the event thread, then restored;
    // an early return from sendQuery for a missing heirportURL still reaches the restore.
    searchButton.addActionListener(new ActionListener() {
        public synchronized void actionPerformed(ActionEvent e)     {
        searchButton.setBackground(UIConst.bgButtonPressed);
        searchButton.setEnabled(false);
        sendQuery();
        searchButton.setEnabled(true);
        searchButton.setBackground(UIConst.bgButton);
        }
    });

    // define footing
    Container footPanel   = new Panel();
    Component foot = new Label("Searching is subject to the ADS terms and conditions of use.");
    foot.setFont(UIConst.tinyFont);
    footPanel.add(foot);

    // layout panels in a grid
    this.setLayout(new GridLayout(0, 1, 0, 0));
    // GridLayout(0, 1) gives a single column with one equal-height row per component, so the order
    // of these add calls is the top-to-bottom order on screen.
    add(headPanel);
    add(sitesPanel);
    add(posPanel);
    add(namePanel);
    add(typePanel);
    add(datePanel);
    add(buttonPanel);
    add(footPanel);
  }

  /**
   * Opens the search in the web browser: the heirportURL setting, then the ticked targets, the
   * who/what/when text and the current location.point, when there is one.
   */
  private void sendQuery() {
    StringBuffer url = new StringBuffer();
    String base = ContextAppBase.getApp().getParameter("heirportURL");
    // Without the heirportURL parameter no query can be built, so only a log line is written and
    // the browser is not started.
    if (base == null || base.length() == 0) {
      LogWriter.write("HeirportPanel", "no heirportURL set");
      return;
    }
    url.append(base);
    // Starts the query with '?' unless the base already contains one, else with '&'. Ticked
    // targets are joined by commas in checkbox order: with ADS and PAS ticked the URL gains
    // targets=ADS,PAS; with none ticked the targets value is empty.
    url.append(base.indexOf('?') < 0 ? "?targets=" : "&targets=");
    Checkbox[] targets = {adsTarget, rcahmsTarget, pasTarget, scranTarget};
    String sep = "";
    for (int i = 0; i < targets.length; i++) {
      if (targets[i].getState()) {
        url.append(sep).append(targets[i].getLabel());
        sep = ",";
      }
    }
    // Each field is form-encoded as UTF-8, so a who of Roman fort is sent as who=Roman+fort; all
    // three parameters are always present, empty when the field is empty.
    url.append("&who=").append(URLEncoder.encode(who.getText(), StandardCharsets.UTF_8));
    url.append("&what=").append(URLEncoder.encode(what.getText(), StandardCharsets.UTF_8));
    url.append("&when=").append(URLEncoder.encode(when.getText(), StandardCharsets.UTF_8));
    String shown = "";
    try {
      // The same location is formatted twice: SHORT_FORMAT for the on-screen label and
      // MEDIUM_FORMAT, encoded, for the location parameter. When there is no element, the URL has
      // no location and the label is cleared to "Location: ".
      ContextElement ce = contextService.get("location.point");
      if (ce != null) {
        SpatialObject location = (SpatialObject)ce.getObject();
        shown = SpatialConverter.formatString(location, SpatialConverter.SHORT_FORMAT, 0, false);
        url.append("&location=").append(URLEncoder.encode(
            SpatialConverter.formatString(location, SpatialConverter.MEDIUM_FORMAT, 0, false), StandardCharsets.UTF_8));
      }
    }
    catch (Exception e) {
      LogWriter.write("HeirportPanel", "no location " + e.toString());
    }
    posLabel.setText("Location: " + shown);
    // Re-lays out the panel so the label fits its new text.
    validate();
    // The whole URL goes to the browser named by NotePrefs.webBrowser as a single argument.
    String[] cmd = {NotePrefs.webBrowser, url.toString()};
    DeviceDependencies.getDeviceDependencies().exec(cmd);
  }

  /**
   * Minimum, preferred and maximum sizes are all the same value, so layout managers give the panel
   * a fixed size.
   */
  public Dimension getMinimumSize() {
    return getMaximumSize();
  }

  public Dimension getMaximumSize() {

    // screen size, limited to 240 x 280
    Dimension d = new Dimension(getToolkit().getScreenSize());

    // Example: a 1024 by 768 screen gives 240 by 280; a 200 by 320 screen gives 200 by 280.
    if (d.width > 240) d.width = 240;

    if (d.height > 280) d.height = 280;

    return d;
  }

  public Dimension getPreferredSize() {
    return getMaximumSize();
  }

  public void updatePrefs()   {
  }
}
