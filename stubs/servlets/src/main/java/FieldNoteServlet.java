/*
 * Stand-in for the field note server that NotePrefs.fieldNoteServletURL names. It is a plain
 * servlet for the project's own web server, found by the invoker as /servlet/FieldNoteServlet:
 *   ?project=P&id=ID[&user=U]                       shows that note;
 *   ?project=P&cmd=new&group=G&prefix=X[&user=U]    creates a note in P/G at the pending
 *                                                   "FieldNote.spatial", stores it, puts
 *                                                   "FieldNote.update" and shows it.
 */
import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.gallavio.util.HTMLEncode;

import org.jaltetix.context.ContextElement;
import org.jaltetix.context.ContextService;
import org.jaltetix.note.FieldNote;
import org.jaltetix.note.NoteLoader;
import org.jaltetix.spatial.SpatialObject;

public class FieldNoteServlet extends HttpServlet {

  public void doGet(HttpServletRequest req, HttpServletResponse res) throws IOException {
    String project = req.getParameter("project");
    FieldNote note = null;
    String error = null;
    try {
      if ("new".equals(req.getParameter("cmd"))) {
        ContextService service = ContextService.getService();
        ContextElement spatial = service.get("FieldNote.spatial");
        note = new FieldNote(req.getParameter("prefix"));
        note.setProjectName(project);
        note.setGroupName(req.getParameter("group"));
        note.setAuthor(req.getParameter("user"));
        note.setTimestamp();
        if (spatial != null) {
          note.addSpatial((SpatialObject)spatial.getObject());
        }
        NoteLoader.getLoader().storeNote(note, true);
        service.put(new ContextElement("FieldNote.update", note, true));
      }
      else {
        note = NoteLoader.getLoader().getNote(project, req.getParameter("id"));
        if (note == null) {
          error = "No note " + req.getParameter("id") + " in " + project;
        }
      }
    }
    catch (Exception e) {
      error = e.toString();
    }
    res.setContentType("text/html");
    PrintWriter out = res.getWriter();
    out.println("<html><head><title>Field note</title></head><body>");
    if (note != null) {
      out.println("<h1>" + HTMLEncode.htmlFormat(note.getId()) + "</h1>");
      out.println("<pre>" + HTMLEncode.htmlFormat(note.toString()) + "</pre>");
    }
    else {
      out.println("<p>" + HTMLEncode.htmlFormat(error) + "</p>");
    }
    out.println("</body></html>");
    out.close();
  }
}
