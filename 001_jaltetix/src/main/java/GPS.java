/*
 * Starts a GPS-only application on the shared ContextApp. It adds one GPS panel, in menu or button
 * form depending on whether the useMenu system property is set, plus a Context preference panel.
 * It then builds, packs and shows the display, and logs any startup exception under the GPS tag.
 */
import org.jaltetix.app.gps.GPSPanelButtons;
import org.jaltetix.app.gps.GPSPanelMenu;
import org.jaltetix.context.ContextPrefPanel;
import org.jaltetix.io.LogWriter;
import org.jaltetix.ui.ContextApp;
import org.jaltetix.ui.ContextAppBase;

/**
 * Stand alone GPS application.
 */
public class GPS {

   public GPS() {
       try {
           ContextAppBase app = ContextApp.getApp();

           if (System.getProperty("useMenu") != null) {
               app.addPanel(new GPSPanelMenu());
           }
           else {
               app.addPanel(new GPSPanelButtons());
           }

           app.addPrefPanel("Context", new ContextPrefPanel());
           app.buildDisplay();
           app.pack();
           app.setVisible(true);
       }
       catch (Exception e) {
           LogWriter.write("GPS", "Failed to start " + e.toString());
       }
   }

   public static void main(String[] args){
       GPS g = new GPS();
   }
}
