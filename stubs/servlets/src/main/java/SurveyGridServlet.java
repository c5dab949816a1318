/*
 * Stand-in for the survey grid server that NotePrefs.surveyGridServletURL names. It is a plain
 * servlet for the project's own web server, found by the invoker as /servlet/SurveyGridServlet:
 *   ?project=P[&user=U]&cmd=New   names the new survey unit (FieldMapPrefs.nextUnitNumber) of
 *                                 that project and user, then advances nextUnitNumber.
 */
import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.gallavio.util.HTMLEncode;

import org.jaltetix.map.FieldMapPrefs;

public class SurveyGridServlet extends HttpServlet {

  public void doGet(HttpServletRequest req, HttpServletResponse res) throws IOException {
    String project = req.getParameter("project");
    String user = req.getParameter("user");
    String text;
    if ("New".equals(req.getParameter("cmd"))) {
      FieldMapPrefs prefs = FieldMapPrefs.getPrefs();
      synchronized (prefs) {
        text = "Survey unit " + FieldMapPrefs.nextUnitNumber + " of " + project +
               (user == null ? "" : " for " + user);
        FieldMapPrefs.nextUnitNumber++;
        prefs.saveParameters();
      }
    }
    else {
      text = "Unknown command " + req.getParameter("cmd");
    }
    res.setContentType("text/html");
    PrintWriter out = res.getWriter();
    out.println("<html><head><title>Survey grid</title></head><body><h1>" +
                HTMLEncode.htmlFormat(text) + "</h1></body></html>");
    out.close();
  }
}
