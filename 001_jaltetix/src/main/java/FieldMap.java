/*
 * Starts the field-map application on the shared ContextApp. It adds a map panel and a GPS panel,
 * in menu or button form depending on the useMenu system property, and registers three named
 * preference panels. It then builds, packs and shows the window. When the confDir property is set,
 * it also starts a LiteWebServer after the window is up. Any exception during startup is caught
 * and logged under the FieldMap tag, not rethrown.
 */
import com.gallavio.server.lws.LiteWebServer;

import org.jaltetix.app.gps.GPSPanelButtons;
import org.jaltetix.app.gps.GPSPanelMenu;
import org.jaltetix.context.ContextPrefPanel;
import org.jaltetix.heirport.HeirportPanel;
import org.jaltetix.io.LogWriter;
import org.jaltetix.map.FieldMapButtons;
import org.jaltetix.map.FieldMapMenu;
import org.jaltetix.note.NotePrefPanel;
import org.jaltetix.ui.ContextApp;
import org.jaltetix.ui.ContextAppBase;

public class FieldMap {

    public FieldMap() {
        try {
            ContextAppBase app = ContextApp.getApp();
            // Only the presence of the property is tested, so any value selects the menu variants.
            if (System.getProperty("useMenu") != null) {
                app.addPanel(new FieldMapMenu());
                app.addPanel(new GPSPanelMenu());
            }
            else {
                app.addPanel(new FieldMapButtons());
                app.addPanel(new GPSPanelButtons());
            }
            app.addPrefPanel("Context", new ContextPrefPanel());
            app.addPrefPanel("Notes", new NotePrefPanel());
            app.addPrefPanel("Heirport", new HeirportPanel());
            app.buildDisplay();
            app.pack();
            app.setVisible(true);
            if (System.getProperty("confDir") != null) {
                LiteWebServer theServer = new LiteWebServer();
                theServer.serve();
            }
        }
        catch (Exception e) {
            LogWriter.write("FieldMap",
                            "Failed to start " + e.toString());
        }
    }

    public static void main(String[] args) {
        // All the work happens in the constructor, and the instance is not used afterwards.
        FieldMap fm = new FieldMap();
    }
}
