/*
 * Serves a web administration console inside the server. Each GET or POST is routed by whichever
 * of six marker parameters ($mime$, $rule$, $servlet$, $session$, $stat$, $stop$) comes first, and
 * that parameter's value picks the view or action. List views read a properties file from the
 * context's configuration directory and render it as an editable HTML form. That form posts back
 * to an update handler, which reloads the file, merges the submitted fields, writes the file back,
 * pushes the new properties to the context and redirects to the list view. init must run before
 * any request because it fills runner, confDir and serverName, and shutdown is handed to a new
 * thread running this servlet's run method.
 */
package com.gallavio.server.servlets;

import com.gallavio.server.ServletContextImpl;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

//Servlet used for administration
public class AdminServlet extends HttpServlet implements Runnable {
	/**
	 * Configuration directory taken from the context in init; saveProperties writes here, while
	 * loadProperties asks the context for the directory again on each call.
	 */
	private File confDir;
	/**
	 * The servlet context cast to the server's own implementation; it supplies the configuration
	 * setters, statistics, servlet reset and shutdown calls, and server shutdown.
	 */
	private ServletContextImpl runner;
	/**
	 * Server info string from the context, shown in page titles and help text; doRuleHelp also
	 * tests whether it starts with "WAI".
	 */
	private String serverName;

	//Process a GET request
	@Override
	public void doGet(HttpServletRequest req, HttpServletResponse res)
			throws IOException {
		// GET and POST share one dispatcher; the state-changing actions check the method
		// themselves through isPost.
		doRequest(req, res);
	}

	//Process a POST request
	@Override
	public void doPost(HttpServletRequest req, HttpServletResponse res)
			throws IOException {
		doRequest(req, res);
	}

	/**
	 * Runs once before any request; every handler relies on the three fields set here, and the
	 * cast throws ClassCastException if the context is any other implementation.
	 */
	@Override
	public void init() throws ServletException {
		runner = (ServletContextImpl) getServletContext();
		confDir = runner.getConfDir();
		serverName = runner.getServerInfo();
	}

	//Shuts down the server; runs on its own thread
	public void run() {
		// Called only by the thread started in doStopRequest, after the confirmation text has
		// already been written on the request thread.
		runner.shutdownServer();
	}

	// Changes come from the forms, which post them; a link cannot make them
	private boolean isPost(HttpServletRequest req) {
		return "POST".equalsIgnoreCase(req.getMethod());
	}

	// processes a request
	private void doRequest(HttpServletRequest req, HttpServletResponse res)
			throws IOException {
		String reqParam;
		ServletOutputStream out = res.getOutputStream();
		res.setContentType("text/html");

		// Markers are tested in a fixed order, so a request carrying several, e.g. $mime$=list and
		// $stop$=shutdown, is handled only by the first match (MIME here) and the rest are
		// ignored.
		if ((reqParam = req.getParameter("$mime$")) != null) {
			writeHeader(out, "MIME Types");
			doMimeRequest(reqParam, req, res, out);
			writeFooter(out);
			return;
		}

		if ((reqParam = req.getParameter("$rule$")) != null) {
			writeHeader(out, "Mapping Rules");
			doRuleRequest(reqParam, req, res, out);
			writeFooter(out);
			return;
		}

		if ((reqParam = req.getParameter("$servlet$")) != null) {
			writeHeader(out, "Servlets");
			doServletRequest(reqParam, req, res, out);
			writeFooter(out);
			return;
		}

		if ((reqParam = req.getParameter("$session$")) != null) {
			writeHeader(out, "Sessions");
			doSessionRequest(reqParam, req, res, out);
			writeFooter(out);
			return;
		}

		if ((reqParam = req.getParameter("$stat$")) != null) {
			writeHeader(out, "Runtime statistics");
			doStatRequest(reqParam, req, res, out);
			writeFooter(out);
			return;
		}

		if ((reqParam = req.getParameter("$stop$")) != null) {
			writeHeader(out, "Shutdown");
			doStopRequest(reqParam, req, res, out);
			writeFooter(out);
			return;
		}

		// No marker present: the fallback is the main menu of links.
		writeHeader(out, "Main Menu");
		doMenuRequest(out, req);
		writeFooter(out);
	}

	/**
	 * Each link points back at this servlet's own URI with one marker, so following it re-enters
	 * doRequest and lands on the matching list, main or verify view.
	 */
	private void doMenuRequest(ServletOutputStream out, HttpServletRequest req)
			throws IOException {
		out.println("Select one of the following functions:");
		out.println("<UL TYPE=SQUARE>");
		out.println("<LI>");
		out
				.println("<A HREF=\"" + req.getRequestURI() + "?"
						+ "$mime$=list\">Configure MIME types</A>");
		out.println("<LI>");
		out
				.println("<A HREF=\"" + req.getRequestURI() + "?"
						+ "$rule$=list\">Configure Mapping Rules</A>");
		out.println("<LI>");
		out
				.println("<A HREF=\"" + req.getRequestURI() + "?"
						+ "$servlet$=list\">Configure Servlets</A>");
		out.println("<LI>");
		out
				.println("<A HREF=\"" + req.getRequestURI() + "?"
						+ "$session$=list\">Configure Sessions</A>");
		out.println("<LI>");
		out
				.println("<A HREF=\"" + req.getRequestURI() + "?"
						+ "$stat$=main\">Runtime statistics</A>");
		out.println("<LI>");
		out
				.println("<A HREF=\"" + req.getRequestURI() + "?"
						+ "$stop$=verify\">Shutdown</A>");
		out.println("</UL>");
	}

	/**
	 * The blank form posts $mime$=update with the $newext$ and $newtype$ fields; because both
	 * names start with '$', doMimeUpdate reads them in its dedicated branch rather than in the
	 * generic per-extension loop.
	 */
	private void doMimeDefine(HttpServletRequest req,
			@SuppressWarnings("unused") HttpServletResponse res,
			ServletOutputStream out) throws IOException {

		out.println("<H2>Add MIME Type Definition</H2>");
		out.println("<FORM ACTION=\"" + req.getRequestURI() + "\" METHOD=POST>");
		out
				.println("Enter the following information and click Add to add the new <A HREF="
						+ req.getRequestURI()
						+ "?$mime$=help>"
						+ "MIME type definition.</A>");
		out.println("<INPUT TYPE=HIDDEN NAME=\"$mime$\" VALUE=\"update\">");
		out.println("<TABLE>");
		out.println("<TR><TD ALIGN=RIGHT>File extension: "
				+ "<INPUT TYPE=TEXT SIZE=35 NAME=\"$newext$\">"
				+ "</TD></TR>");
		out.println("<TR><TD ALIGN=RIGHT>MIME Type: "
				+ "<INPUT TYPE=TEXT SIZE=35 NAME=\"$newtype$\">"
				+ "</TD></TR>");
		out.println("</TABLE>");
		out.println("<CENTER>");
		out.println("<P><INPUT TYPE=SUBMIT VALUE=\"Add\">");
		out.println("</CENTER>");
		out.println("</FORM>");

	}

	private void doMimeHelp(ServletOutputStream out) throws IOException {
		out.println("<H2>MIME Type Definition</H2>");
		out
				.println("A MIME Type definition links a file extension to a MIME type. Servlets can use the javax.servlet.ServletContext.getMimeType(String) method to find the MIME type for a file if there is a matching MIME Type definition for the file extension.");
		out.println("<P>Example:");
		out.println("<PRE>");
		out.println("File extension: html");
		out.println("Type: text/html");
		out.println("</PRE>");
	}

	/**
	 * Two forms are written: a GET form that only switches to the define view, and a POST form
	 * whose rows name each text field after the extension itself, so submitting sends
	 * extension=type pairs that doMimeUpdate applies.
	 */
	private void doMimeList(HttpServletRequest req,
			@SuppressWarnings("unused") HttpServletResponse res,
			ServletOutputStream out) throws IOException {
		out.println("<H2>MIME Type Configuration</H2>");
		out.println("<FORM ACTION=\"" + req.getRequestURI() + "\" METHOD=GET>");
		out.println("Click Add to add a new MIME type definition.");
		out.println("<INPUT TYPE=HIDDEN NAME=\"$mime$\" VALUE=\"define\">");
		out.println("<INPUT TYPE=SUBMIT VALUE=\"Add\">");
		out.println("</FORM>");
		out.println("<HR>");
		Properties p = new Properties();
		// loadProperties also returns true when the file is absent but the directory is readable
		// and writable, so an empty table is shown instead of the access error.
		if (loadProperties("mime.properties", p)) {
			Enumeration keys = sortedKeys(p);
			out.println("<P>");
			out
					.println("Update the <A HREF="+req.getRequestURI()+"?$mime$=help>MIME type "+
							"definition</A> or check off Delete to delete a MIME type. Click Update to "+
							"apply the modifications.");
			out.println("<P>");
			out.println("<FORM ACTION=\"" + req.getRequestURI()
					+ "\" METHOD=POST>");
			out.println("<INPUT TYPE=HIDDEN NAME=\"$mime$\" VALUE=\"update\">");
			out.println("<TABLE>");
			while (keys.hasMoreElements()) {
				// Keys and values are trimmed for display; the escaped key serves as both the
				// input name and the Delete checkbox value, and the browser decodes the entities
				// on submit, so the update sees the plain key.
				String name = ((String)keys.nextElement()).trim();
				String htmlName = escapeHtml(name);
				out.println("<TR><TD ALIGN=RIGHT>" + htmlName + ":</TD>"
						+ "<TD><INPUT TYPE=TEXT SIZE=35 NAME=\"" + htmlName
						+ "\" VALUE=\"" + escapeHtml(p.getProperty(name).trim()) + "\"></TD>"
						+ "<TD>" + "Delete: <INPUT TYPE=CHECKBOX NAME=\"$delete$\""
						+ " VALUE=\"" + htmlName + "\"></TD></TR>");
			}
			out.println("</TABLE>");
			out.println("<CENTER>");
			out.println("<P><INPUT TYPE=SUBMIT VALUE=\"Update\">");
			out.println("</CENTER>");
			out.println("</FORM>");
		}
		else {
			out.println("Can not access the " + "mime.properties" + " file");
		}

	}

	/**
	 * An unknown value, or update sent by GET, matches no branch, leaving a page with only the
	 * header and footer.
	 */
	private void doMimeRequest(String req, HttpServletRequest reqIn,
			HttpServletResponse resIn, ServletOutputStream out)
			throws IOException {
		if (req.equalsIgnoreCase("list")) {
			doMimeList(reqIn, resIn, out);
			return;
		}
		if (req.equalsIgnoreCase("define")) {
			doMimeDefine(reqIn, resIn, out);
			return;
		}
		if (req.equalsIgnoreCase("update") && isPost(reqIn)) {
			doMimeUpdate(reqIn, resIn, out);
			return;
		}
		if (req.equalsIgnoreCase("help")) {
			doMimeHelp(out);
			return;
		}
	}

	/**
	 * Starts from the file on disk, applies the new definition, then every non-$ parameter as
	 * extension=type, then deletions, so a key that is both edited and checked for Delete ends up
	 * removed. Any empty value returns before saving, leaving the file and the context unchanged.
	 */
	private void doMimeUpdate(HttpServletRequest request,
			HttpServletResponse response, ServletOutputStream out)
			throws IOException {
		String mime;
		Properties p = new Properties();
		if (!loadProperties("mime.properties", p)) {
			out.println("<H2>Error updating the MIME type configuration</H2>");
			out.println("Can not access the " + "mime.properties" + " file");
			return;
		}
		// $newtype$ present means the define form was posted; e.g. extension xml with type
		// text/xml adds xml=text/xml. An empty type, or a missing or empty extension, shows the
		// error page instead.
		if ((mime = request.getParameter("$newtype$")) != null) {
			String ext = request.getParameter("$newext$");
			if (mime.length() == 0 || ext == null || ext.length() == 0) {
				out.println("<H2>Invalid MIME type definition</H2>");
				out
						.println("<BR>File extension: "
								+ (ext == null ? "&lt;empty&gt;" : escapeHtml(ext)));
				out.println("<BR>MIME type: " + escapeHtml(mime));
				out
						.println("<P>Both values must be non-empty. Use the browser Back "
								+ "button to enter new values.");
				return;
			}
			// An extension that already exists is overwritten by the new type.
			p.put(ext, mime);
		}
		Enumeration params = request.getParameterNames();
		while (params.hasMoreElements()) {
			String key = (String) params.nextElement();
			String value = request.getParameter(key);
			// Only names without a leading '$' count as extension fields, which is why every
			// control parameter in these forms starts with '$'.
			if (!key.startsWith("$")) {
				if (value == null || value.length() == 0) {
					out.println("<H2>Invalid MIME type definition</H2>");
					out.println("<BR>File extension: " + escapeHtml(key));
					out.println("<BR>MIME type: "
							+ (value == null ? "&lt;empty&gt;" : escapeHtml(value)));
					out
							.println("<P>MIME type must be non-empty. Use the browser Back "
									+ "button to enter a new value.");
					return;
				}
				p.put(key, value);
			}
		}
		// All Delete boxes share the name $delete$, so every checked value arrives here; removing
		// a key that is not present leaves p unchanged.
		String[] deleted = request.getParameterValues("$delete$");
		if (deleted != null) {
			for (int i = 0; i < deleted.length; ++i) {
				p.remove(deleted[i]);
			}
		}
		// The file is written before the context is updated, and the redirect makes a browser
		// reload fetch the list page rather than post the form again.
		saveProperties("mime.properties", p);
		runner.setMimeProps(p);
		sendRedirect(response, request.getRequestURI() + "?$mime$=list");
	}

	/**
	 * Posts $rule$=update with $newpattern$ and $newservlet$, which doRuleUpdate reads in its
	 * define branch.
	 */
	private void doRuleDefine(HttpServletRequest req,
			@SuppressWarnings("unused") HttpServletResponse res,
			ServletOutputStream out) throws IOException {
		out.println("<H2>Add Mapping Rule Definition</H2>");
		out.println("<FORM ACTION=\"" + req.getRequestURI() + "\" METHOD=POST>");
		out
				.println("Enter the following information and click Add to add the new <A HREF="
						+ req.getRequestURI()
						+ "?$rule$=help>Mapping Rule definition</A>.");
		out.println("<INPUT TYPE=HIDDEN NAME=\"$rule$\" VALUE=\"update\">");
		out.println("<TABLE>");
		out.println("<TR><TD ALIGN=RIGHT>Pattern: "
				+ "<INPUT TYPE=TEXT SIZE=35 NAME=\"$newpattern$\">"
				+ "</TD></TR>");
		out.println("<TR><TD ALIGN=RIGHT>Servlet: "
				+ "<INPUT TYPE=TEXT SIZE=35 NAME=\"$newservlet$\">"
				+ "</TD></TR>");
		out.println("</TABLE>");
		out.println("<CENTER>");
		out.println("<P><INPUT TYPE=SUBMIT VALUE=\"Add\">");
		out.println("</CENTER>");
		out.println("</FORM>");

	}

	/**
	 * The extra obj.conf guidance is printed only when the server info string begins with WAI.
	 */
	private void doRuleHelp(ServletOutputStream out) throws IOException {
		out.println("<H2>Mapping Rule Definition</H2>");
		out
				.println("A Mapping Rule definition links a URL pattern to a Servlet. When a requested URL matches the pattern, the specified Servlet is called to handle the request. A pattern is either an exact path, a path pattern or a file extension pattern, and the Servlet is defined by a Servlet name or the actual class name. For example, the following definitions specify that files with the extension xml shall be processed by a servlet named xmlparser, that requests starting with the path /snoop shall be processed by the SnoopServlet, and requests for /catalog shall be processed by the catalog servlet class:");
		out.println("<PRE>");
		out.println("Pattern: *.xml");
		out.println("Servlet: xmlparser");
		out.println("");
		out.println("Pattern: /snoop/*");
		out.println("Servlet: SnoopServlet");
		out.println("");
		out.println("Pattern: /catalog");
		out.println("Servlet: catalog");
		out.println("</PRE>");
		if (serverName.startsWith("WAI")) {
			out
					.println("For the default context, "+
							"besides adding rules for "+serverName+" you must "+
							"also configure the Web Server to direct request matching "+
							"the rules to "+serverName+" in the first place. You do that "+
							"by adding NameTrans statements to the obj.conf file. For the "+
							"example above you would have to add the following lines to "+
							"the obj.conf file:");
			out.println("<PRE>");
			out.println("NameTrans fn=\"assign-name\" from=\"*.xml\" name=\"servlet\"");
			out
					.println("NameTrans fn=\"assign-name\" from=\"/snoop*\" name=\"servlet\"");
		}

	}

	/**
	 * Same layout as the MIME list: each row's input is named after the pattern and holds the
	 * servlet, so submitting sends pattern=servlet pairs.
	 */
	private void doRuleList(HttpServletRequest req,
			@SuppressWarnings("unused") HttpServletResponse res,
			ServletOutputStream out) throws IOException {
		out.println("<H2>Mapping Rules Configuration</H2>");
		out.println("<FORM ACTION=\"" + req.getRequestURI() + "\" METHOD=GET>");
		out.println("Click Add to add a new Mapping Rule definition.");
		out.println("<INPUT TYPE=HIDDEN NAME=\"$rule$\" VALUE=\"define\">");
		out.println("<INPUT TYPE=SUBMIT VALUE=\"Add\">");
		out.println("</FORM>");
		out.println("<HR>");
		Properties p = new Properties();
		if (loadProperties("rules.properties", p)) {
			Enumeration keys = sortedKeys(p);
			out.println("<P>");
			out
					.println("Update the <A HREF="+req.getRequestURI()+"?$rule$=help>Mapping Rule "+
							"definition</A> or check off Delete to delete a Mapping Rule. Click Update to "+
							"apply the modifications.");
			out.println("<P>");
			out.println("<FORM ACTION=\"" + req.getRequestURI()
					+ "\" METHOD=POST>");
			out.println("<INPUT TYPE=HIDDEN NAME=\"$rule$\" VALUE=\"update\">");
			out.println("<TABLE>");
			while (keys.hasMoreElements()) {
				String name = ((String)keys.nextElement()).trim();
				String htmlName = escapeHtml(name);
				out.println("<TR><TD ALIGN=RIGHT>" + htmlName + ":</TD>"
						+ "<TD><INPUT TYPE=TEXT SIZE=35 NAME=\"" + htmlName
						+ "\" VALUE=\"" + escapeHtml(p.getProperty(name).trim()) + "\"></TD>"
						+ "<TD>" + "Delete: <INPUT TYPE=CHECKBOX NAME=\"$delete$\""
						+ " VALUE=\"" + htmlName + "\"></TD></TR>");
			}
			out.println("</TABLE>");
			out.println("<CENTER>");
			out.println("<P><INPUT TYPE=SUBMIT VALUE=\"Update\">");
			out.println("</CENTER>");
			out.println("</FORM>");
		}
		else {
			out.println("Can not access the " + "rules.properties" + " file");
		}
	}

	/**
	 * Same four actions as the MIME dispatcher; any other value, or update by GET, yields an empty
	 * framed page.
	 */
	private void doRuleRequest(String req, HttpServletRequest reqIn,
			HttpServletResponse resIn, ServletOutputStream out)
			throws IOException {
		if (req.equalsIgnoreCase("list")) {
			doRuleList(reqIn, resIn, out);
			return;
		}
		if (req.equalsIgnoreCase("define")) {
			doRuleDefine(reqIn, resIn, out);
			return;
		}
		if (req.equalsIgnoreCase("update") && isPost(reqIn)) {
			doRuleUpdate(reqIn, resIn, out);
			return;
		}
		if (req.equalsIgnoreCase("help")) {
			doRuleHelp(out);
			return;
		}
	}

	/**
	 * Same merge order as doMimeUpdate: define branch, edited pattern=servlet pairs, deletions,
	 * then save, setRulesProps on the context, and a redirect to the list.
	 */
	private void doRuleUpdate(HttpServletRequest request,
			HttpServletResponse response, ServletOutputStream out)
			throws IOException {
		String servletName;
		Properties p = new Properties();
		if (!loadProperties("rules.properties", p)) {
			out
					.println("<H2>Error updating the Mapping Rule configuration</H2>");
			out.println("Can not access the " + "rules.properties" + " file");
			return;
		}
		// Here servletName holds the $newpattern$ value and pattern holds the $newservlet$ value,
		// so the put below maps the pattern to the servlet, e.g. *.xml=xmlparser.
		if ((servletName = request.getParameter("$newpattern$")) != null) {
			String pattern = request.getParameter("$newservlet$");
			if (servletName.length() == 0 || pattern == null
					|| pattern.length() == 0) {
				out.println("<H2>Invalid Mapping Rule definition</H2>");
				out.println("<BR>Pattern: " + escapeHtml(servletName));
				out.println("<BR>Servlet: "
						+ (pattern == null ? "&lt;empty&gt;" : escapeHtml(pattern)));
				out
						.println("<P>Both values must be non-empty. Use the browser Back "
								+ "button to enter new values.");
				return;
			}
			p.put(servletName, pattern);
		}
		Enumeration params = request.getParameterNames();
		while (params.hasMoreElements()) {
			String key = (String) params.nextElement();
			String value = request.getParameter(key);
			// Non-$ names are patterns from the list form; an empty servlet value stops the whole
			// update before anything is saved.
			if (!key.startsWith("$")) {
				if (value == null || value.length() == 0) {
					out.println("<H2>Invalid Mapping Rule definition</H2>");
					out.println("<BR>Pattern: " + escapeHtml(key));
					out.println("<BR>Servlet: "
							+ (value == null ? "&lt;empty&gt;" : escapeHtml(value)));
					out
							.println("<P>Servlet must be non-empty. Use the browser Back "
									+ "button to enter a new value.");
					return;
				}
				p.put(key, value);
			}
		}
		String[] deleted = request.getParameterValues("$delete$");
		if (deleted != null) {
			for (int i = 0; i < deleted.length; ++i) {
				p.remove(deleted[i]);
			}
		}
		saveProperties("rules.properties", p);
		runner.setRulesProps(p);
		sendRedirect(response, request.getRequestURI() + "?$rule$=list");
	}

	/**
	 * Fields are $newname$, $newclass$, $newargs$ and the checkboxes $newautoload$ (checked by
	 * default) and $newsuspended$; a checkbox is submitted only when checked, with value true.
	 */
	private void doServletDefine(HttpServletRequest req,
			@SuppressWarnings("unused") HttpServletResponse res,
			ServletOutputStream out) throws IOException {
		out.println("<H2>Add Servlet Definition</H2>");
		out.println("<FORM ACTION=\"" + req.getRequestURI() + "\" METHOD=POST>");
		out
				.println("Enter the following information and click Add to add the new <A HREF="
						+ req.getRequestURI()
						+ "?$servlet$=help>Servlet definition</A>.");
		out.println("<INPUT TYPE=HIDDEN NAME=\"$servlet$\" VALUE=\"update\">");
		out.println("<TABLE>");
		out
				.println("<TR><TD ALIGN=RIGHT>Name:</TD><TD><INPUT TYPE=TEXT SIZE=60 NAME=\"$newname$\"></TD></TR>");
		out
				.println("<TR><TD ALIGN=RIGHT>Class:</TD><TD><INPUT TYPE=TEXT SIZE=60 NAME=\"$newclass$\"></TD></TR>");
		out
				.println("<TR><TD ALIGN=RIGHT>Arguments:</TD>"
						+ "<TD><TEXTAREA COLS=60 ROWS=5 NAME=\"$newargs$\"></TEXTAREA></TD></TR>");
		out
				.println("<TR><TD></TD><TD>"
						+ "Arguments must be written as &lt;name&gt;=&lt;value&gt; with a comma between each argument name-value pair"
						+ "</TD></TR>");
		out
				.println("<TR><TD ALIGN=RIGHT>Auto-load:</TD>"
						+ "<TD><INPUT TYPE=CHECKBOX NAME=\"$newautoload$\" VALUE=\"true\" CHECKED>"
						+ "</TD></TR>");
		out
				.println("<TR><TD ALIGN=RIGHT>Suspended:</TD>"
						+ "<TD><INPUT TYPE=CHECKBOX NAME=\"$newsuspended$\" VALUE=\"true\" >"
						+ "</TD></TR>");
		out.println("</TABLE>");
		out.println("<CENTER>");
		out.println("<P><INPUT TYPE=SUBMIT VALUE=\"Add\">");
		out.println("</CENTER>");
		out.println("</FORM>");
	}

	private void doServletHelp(ServletOutputStream out) throws IOException {
		out.println("<H2>Servlet Definition</H2>");
		out
				.println("A Servlet definition assigns a name and possibly an initialization argument list to a Servlet class. The Servlet can also be defined as Auto-loaded or Suspended, and it can be Reset or Deleted.");
		out
				.println("<P>A Servlet name can be used instead of the class name to call the Servlet. The initialization arguments are available to the Servlet when it is loaded. They are defined as a comma separated list of name=value pairs. For example, the following value defines two initialization arguments:");
		out.println("<PRE>");
		out.println("foo=value1,bar=value2");
		out.println("</PRE>");
		out
				.println("You can define multiple names for the same Servlet class and use different initialization arguments for each name. "+ serverName +" creates one instance of the class per name "+
						"and initializes it with the corresponding arguments. If you "+
						"modify the class name or the init arguments for a Servlet "+
						"it is automatically Reset (see below).");
		out
				.println("<P>If the Auto-loaded check box is checked, the Servlet is loaded automatically when "+ serverName +" starts. "+
						"Otherwise it is loaded when the first request for the Servlet is "+
						"received.");
		out
				.println("<P>If the Suspended check-box is checked, the Servlet is not called when a request for it is received. One reason for suspending a Servlet may be to make sure resources used by the Servlet, such as a database, are not accessed during backup. When you suspend a Servlet it's destroy() method is called so it can release any resources it holds.");
		out
				.println("<P>A Servlet can be forced to be reset by checking the the Reset check-box. Reset means that the Servlets's destroy() method is called, a new instance of the Servlet is created and it's init() method is called. A forced reset is useful if you want to reset the state of the Servlet.Note that reset is not the same as reload; the class is not reloaded, it's only a new instance of the class that's created");
		out
				.println("<P>If the Delete check-box is checked, the Servlet's destroy() method is called and all information about the Servlet is deleted.");

	}

	/**
	 * servlets.properties holds servlet.<name>.code, servlet.<name>.initArgs,
	 * servlet.<name>.suspended and a whitespace-separated servlets.startup list; one block of
	 * fields is rendered per .code key.
	 */
	private void doServletList(HttpServletRequest req,
			@SuppressWarnings("unused") HttpServletResponse res,
			ServletOutputStream out) throws IOException {
		out.println("<H2>Servlets Configuration</H2>");
		out.println("<FORM ACTION=\"" + req.getRequestURI() + "\" METHOD=GET>");
		out.println("Click Add to add a new Servlet definition.");
		out.println("<INPUT TYPE=HIDDEN NAME=\"$servlet$\" VALUE=\"define\">");
		out.println("<INPUT TYPE=SUBMIT VALUE=\"Add\">");
		out.println("</FORM>");
		out.println("<HR>");
		Properties p = new Properties();
		if (loadProperties("servlets.properties", p)) {
			// The startup list, split into distinct names, decides which Auto-loaded boxes start
			// checked.
			Vector alst = toVector((String) p.get("servlets.startup"));
			Enumeration keys = sortedKeys(p);
			out.println("<P>");
			out
					.println("Update the <A HREF="+req.getRequestURI()+"?$servlet$=help>Servlet "+
							"definition</A> or check off Delete to delete a Servlet definition. Click Update to "+
							"apply the modifications.");
			out.println("<P>");
			out.println("<FORM ACTION=\"" + req.getRequestURI()
					+ "\" METHOD=POST>");
			out
					.println("<INPUT TYPE=HIDDEN NAME=\"$servlet$\" VALUE=\"update\">");
			out.println("<TABLE>");
			while (keys.hasMoreElements()) {
				String name = ((String)keys.nextElement()).trim();
				// Only keys with exactly three dot-separated parts count, e.g. servlet.snoop.code
				// gives the name snoop; servlet.a.b.code has four tokens and is skipped.
				if (name.endsWith(".code")) {
					StringTokenizer st2 = new StringTokenizer(name, ".");
					if (st2.countTokens() != 3) {
						continue;
					}
					st2.nextToken();
					String sname = st2.nextToken();
					String args = p.getProperty("servlet." + sname
							+ ".initArgs");
					String suspended = p.getProperty("servlet." + sname
							+ ".suspended", "false");
					boolean autoloaded = alst.contains(sname);
					// From here sname is the escaped name, used in the field names <name>.code and
					// <name>.initArgs and as every checkbox value in the row.
					sname = escapeHtml(sname);
					// A suspended servlet gets an empty cell instead of a Reset checkbox, so a
					// reset can be requested only for one that is not suspended.
					out
							.println("<TR><TD ALIGN=RIGHT>Name:</TD>"+
									"<TD COLSPAN=4>" + sname + "</TD>"+
									"<TR><TD ALIGN=RIGHT>Class:</TD>"+
									"<TD COLSPAN=4><INPUT TYPE=TEXT SIZE=60 NAME=\"" + sname + ".code\""+
									" VALUE=\"" + escapeHtml(p.getProperty(name).trim()) + "\"></TD>"+
									"<TR><TD ALIGN=RIGHT>Arguments:</TD>"+
									"<TD COLSPAN=4><TEXTAREA COLS=60 ROWS=5 NAME=\"" + sname + ".initArgs\">"+
									(args == null ? "" : escapeHtml(args)) + "</TEXTAREA></TD>" +
									"<TR><TD></TD><TD>Auto-loaded: <INPUT TYPE=CHECKBOX NAME=\"$autoloaded$\""+
									" VALUE=\"" + sname + "\" " + (autoloaded ? "CHECKED" : "") + "></TD>"+
									"<TD>Suspended: <INPUT TYPE=CHECKBOX NAME=\"$suspended$\" VALUE=\"" + sname
									+ "\" " + (suspended.equals("true") ? "CHECKED" : "") + "></TD>"+
									(suspended.equals("true") ? "<TD></TD>" : 
											"<TD>Reset: <INPUT TYPE=CHECKBOX NAME=\"$reset$\" VALUE=\"" + sname + "\"></TD>")
									+ "<TD>Delete: <INPUT TYPE=CHECKBOX NAME=\"$delete$\" VALUE=\"" + sname + "\"></TD></TR>"+
									"<TR><TD COLSPAN=5><HR></TD></TR>");
				}
			}
			out.println("</TABLE>");
			out.println("<CENTER>");
			out.println("<P><INPUT TYPE=SUBMIT VALUE=\"Update\">");
			out.println("</CENTER>");
			out.println("</FORM>");
		}
		else {
			out.println("Can not access the " + "servlets.properties" + " file");
		}

	}

	/**
	 * The servlet dispatcher follows the same pattern as the MIME and rule dispatchers, with
	 * update accepted only by POST.
	 */
	private void doServletRequest(String req, HttpServletRequest reqIn,
			HttpServletResponse resIn, ServletOutputStream out)
			throws IOException {
		if (req.equalsIgnoreCase("list")) {
			doServletList(reqIn, resIn, out);
			return;
		}
		if (req.equalsIgnoreCase("define")) {
			doServletDefine(reqIn, resIn, out);
			return;
		}
		if (req.equalsIgnoreCase("update") && isPost(reqIn)) {
			doServletUpdate(reqIn, resIn, out);
			return;
		}
		if (req.equalsIgnoreCase("help")) {
			doServletHelp(out);
			return;
		}
	}

	/**
	 * Works in stages: merge the define form and edited rows into p, apply deletes, rebuild
	 * servlets.startup, set suspended flags; then compare p with a fresh copy of the stored file
	 * to decide which servlets to reset and which to shut down; only then save, push to the
	 * context, reset, shut down and redirect.
	 */
	private void doServletUpdate(HttpServletRequest request,
			HttpServletResponse response, ServletOutputStream out)
			throws IOException {
		String name;
		String value;
		String[] names;
		Properties p = new Properties();
		if (!loadProperties("servlets.properties", p)) {
			out.println("<H2>Error updating the Servlet configuration</H2>");
			out.println("Can not access the " + "servlets.properties" + " file");
			return;
		}
		// Collects startup names from the new definition and the checked Auto-loaded boxes; it
		// replaces servlets.startup entirely, so a servlet whose box is unchecked on this submit
		// drops out of the list.
		Vector autoloads = new Vector();
		if ((name = request.getParameter("$newname$")) != null) {
			value = request.getParameter("$newclass$");
			if (name.length() == 0 || value == null || value.length() == 0) {
				out.println("<H2>Invalid Servlet definition</H2>");
				out.println("<BR>Name: " + escapeHtml(name));
				out.println("<BR>Class: "
						+ (value == null ? "&lt;empty&gt;" : escapeHtml(value)));
				out
						.println("<P>Both values must be non-empty. Use the browser Back "
								+ "button to enter new values.");
				return;
			}
			// Keys follow servlet.<name>.code; a define with name snoop and class SnoopServlet
			// stores servlet.snoop.code=SnoopServlet.
			p.put("servlet." + name + ".code", value);
			value = request.getParameter("$newargs$");
			// The textarea is stored whenever the parameter is present, even if it is empty.
			if (value != null) {
				p.put("servlet." + name + ".initArgs", value);
			}
			if (((value = request.getParameter("$newautoload$")) != null)
					&& value.equals("true")) {
				if (!autoloads.contains(name)) {
					autoloads.addElement(name);
				}
			}
			value = request.getParameter("$newsuspended$");
			if (value != null && value.equals("true")) {
				p.put("servlet." + name + ".suspended", "true");
			}
		}
		Enumeration params = request.getParameterNames();
		while (params.hasMoreElements()) {
			String key = (String) params.nextElement();
			String sservlet = request.getParameter(key);
			if (!key.startsWith("$")) {
				// List-form fields arrive as <name>.code; exactly two dot tokens are required, so
				// snoop.code gives snoop, and the test matches .code anywhere in the name.
				if (key.indexOf(".code") != -1) {
					StringTokenizer st2 = new StringTokenizer(key, ".");
					if (st2.countTokens() != 2) {
						continue;
					}
					String sname = st2.nextToken();
					if (sservlet == null || sservlet.length() == 0) {
						out.println("<H2>Invalid Servlet definition</H2>");
						out.println("<BR>Name: " + escapeHtml(sname));
						out.println("<BR>Class: "
								+ (sservlet == null ? "&lt;empty&gt;"
										: escapeHtml(sservlet)));
						out
								.println("<P>Class must be non-empty. Use the browser Back "
										+ "button to enter a new value.");
						return;
					}
					p.put("servlet." + sname + ".code", sservlet);
					// The matching <name>.initArgs textarea replaces the stored arguments, and an
					// empty one removes them.
					sservlet = request.getParameter(sname + ".initArgs");
					if (sservlet != null && sservlet.length() > 0) {
						p.put("servlet." + sname + ".initArgs", sservlet);
					}
					else {
						p.remove("servlet." + sname + ".initArgs");
					}
					// The suspended flag is cleared for each listed servlet and set again below
					// from the checked $suspended$ boxes, so leaving the box unchecked ends the
					// suspension.
					p.remove("servlet." + sname + ".suspended");
				}
			}
		}
		// Deletion removes the code and arguments here; the startup entry and the suspended flag
		// are removed in later steps.
		String[] deleted = request.getParameterValues("$delete$");
		if (deleted != null) {
			for (int i = 0; i < deleted.length; ++i) {
				p.remove("servlet." + deleted[i] + ".code");
				p.remove("servlet." + deleted[i] + ".initArgs");
			}
		}
		// Checked Auto-loaded names are appended after any new-definition name; deleted names are
		// then taken out, and removeElement drops only the first occurrence of each.
		names = request.getParameterValues("$autoloaded$");
		if (names != null) {
			for (int i = 0; i < names.length; ++i) {
				autoloads.addElement(names[i]);
			}
		}
		if (deleted != null) {
			for (int i = 0; i < deleted.length; ++i) {
				autoloads.removeElement(deleted[i]);
			}
		}
		// toList joins with a space after each name, e.g. [snoop, catalog] becomes "snoop catalog
		// "; toVector splits on whitespace, so the trailing space disappears when the value is
		// read back.
		p.put("servlets.startup", toList(autoloads));
		// names now holds the checked Suspended values and is reused below to find servlets that
		// are newly suspended.
		names = request.getParameterValues("$suspended$");
		if (names != null) {
			for (int i = 0; i < names.length; ++i) {
				p.put("servlet." + names[i] + ".suspended", "true");
			}
		}
		if (deleted != null) {
			for (int i = 0; i < deleted.length; ++i) {
				p.remove("servlet." + deleted[i] + ".suspended");
			}
		}
		// previously stored configuration, used to detect what changed
		Properties temp = new Properties();
		// Re-read from disk because p has already been changed; the result is ignored, so temp
		// stays empty when the file is absent.
		loadProperties("servlets.properties", temp);
		// Collects servlets to shut down: those deleted or newly suspended that were not already
		// suspended in the stored file.
		Vector suspended = new Vector();
		if (deleted != null) {
			for (int i = 0; i < deleted.length; ++i) {
				if (temp.getProperty("servlet." + deleted[i] + ".suspended",
						"false").equals("false")) {
					suspended.addElement(deleted[i]);
				}
			}
		}
		if (names != null) {
			for (int i = 0; i < names.length; ++i) {
				if (temp.getProperty("servlet." + names[i] + ".suspended",
						"false").equals("false")) {
					if (!suspended.contains(names[i])) {
						suspended.addElement(names[i]);
					}
				}
			}
		}
		// Starts with the checked Reset boxes and gains every servlet whose class or arguments
		// differ from the stored file.
		Vector reset = new Vector();
		names = request.getParameterValues("$reset$");
		if (names != null) {
			for (int i = 0; i < names.length; ++i) {
				reset.addElement(names[i]);
			}
		}
		// Walks every key of the merged p, including the new definition's servlet.<name>.code.
		Enumeration keys = p.keys();
		while (keys.hasMoreElements()) {
			String key = (String) keys.nextElement();
			// Three dot tokens are required here because keys in p carry the servlet. prefix.
			if (key.indexOf(".code") != -1) {
				StringTokenizer st2 = new StringTokenizer(key, ".");
				if (st2.countTokens() != 3) {
					continue;
				}
				st2.nextToken();
				String sname = st2.nextToken();
				String oldvalue = temp.getProperty(key);
				// A class that is new or changed, e.g. stored SnoopServlet versus submitted
				// SnoopServlet2, marks the servlet for reset.
				if (oldvalue == null || !oldvalue.equals(p.getProperty(key))) {
					if (!reset.contains(sname)) {
						reset.addElement(sname);
					}
				}
				key = "servlet." + sname + ".initArgs";
				String newvalue = p.getProperty(key);
				oldvalue = temp.getProperty(key);
				// Arguments that appear, disappear or change also mark it for reset; both null
				// counts as no change.
				if (oldvalue == null && newvalue != null || oldvalue != null
						&& newvalue == null
						|| oldvalue != null && newvalue != null
						&& !oldvalue.equals(newvalue)) {
					if (!reset.contains(sname)) {
						reset.addElement(sname);
					}
				}
				// Servlets being shut down, or already suspended in the stored file, are dropped
				// from the reset list, so they are shut down or left alone instead of reset.
				Enumeration enm = reset.elements();
				while (enm.hasMoreElements()) {
					sname = (String) enm.nextElement();
					if (suspended.contains(sname)
							|| temp.getProperty(
									"servlet." + sname + ".suspended", "false")
									.equals("true")) {
						reset.removeElement(sname);
					}
				}
				// A servlet added by this submit is never reset.
				sname = request.getParameter("$newname$");
				if (sname != null) {
					reset.removeElement(sname);
				}
			}
		}
		// The new properties reach the file and the context before any resetServlet or
		// shutdownServlet call is made.
		saveProperties("servlets.properties", p);
		runner.setServletProps(p);
		Enumeration enm = reset.elements();
		while (enm.hasMoreElements()) {
			// A ServletException from one reset is ignored, so the remaining resets and the
			// shutdowns still run.
			try {
				runner.resetServlet((String) enm.nextElement());
			}
			catch (ServletException e) {
			}
		}
		enm = suspended.elements();
		while (enm.hasMoreElements()) {
			runner.shutdownServlet((String) enm.nextElement());
		}
		sendRedirect(response, request.getRequestURI() + "?$servlet$=list");
	}

	/**
	 * A fixed reference table of session parameters and their defaults; only serverName varies.
	 */
	private void doSessionHelp(ServletOutputStream out) throws IOException {
		out.println("<H2>Session Parameters</H2>");
		out
				.println("Many aspects of the Session Tracking feature "+
						"can be configured. The table below describes each parameter.");
		out.println("<P>");
		out
				.println("<TABLE BORDER=1>"+
						"<TR><TH ALIGN=LEFT>Parameter</TH><TH ALIGN=LEFT>Description</TH>"+
						"<TH ALIGN=LEFT>Default</TH></TR>"+
						"<TR><TD><TT>session.invalidationinterval</TT></TD>"+
						"<TD>Time interval when "+ serverName +" checks for sessions that have been "+
						"inactive long enough to be invalidated. "+
						"<BR>A session is active as long as requests with the session ID are received. "+
						"The value is an integer, specifying the interval in milliseconds.</TD>"+
						"<TD><TT>10000</TT> (10 seconds)</TD>"+
						"</TR>"+
						"<TR>"+
						"<TD><TT>session.invalidationtime</TT></TD>"+
						"<TD>Amount of time a session is allowed to be inactive before it is invalidated. "+
						"Value is specified in milliseconds.</TD>"+
						"<TD><TT>1800000</TT> (30 minutes)</TD>"+
						"</TR>"+
						"<TR>"+
						"<TD><TT>enable.sessions</TT></TD>"+
						"<TD>Boolean value specifying whether Session Tracking is active. If <TT>false</TT>,"+
						"then the "+ serverName +" performs no function for extracting or inserting "+
						"session IDs into requests.</TD>"+
						"<TD><TT>true</TT></TD>"+
						"</TR>"+
						"<TR>"+
						"<TD><TT>enable.cookies</TT></TD>"+
						"<TD>Boolean value indicating whether "+ serverName +" uses cookies to carry "+
						"the session ID. If <TT>true</TT>, session IDs arriving as cookies are recognized "+
						"and the "+ serverName +" tries to use cookies as a means for sending the session "+
						"ID.</TD>"+
						"<TD><TT>true</TT></TD>"+
						"</TR>"+
						"<TR>"+
						"<TD><TT>enable.urlrewriting</TT></TD>"+
						"<TD>Boolean value indicating whether "+ serverName +" uses rewritten URLs "+
						"to carry the session ID. If <TT>true</TT>, then session IDs arriving in "+
						"the URL are recognized, and the "+ serverName +" rewrites URLs if necessary "+
						"to send the session ID.</TD>"+
						"<TD><TT>false</TT></TD>"+
						"</TR>"+
						"<TR>"+
						"<TD><TT>enable.protocolswitchrewriting</TT></TD>"+
						"<TD>Boolean value indicating whether the session ID is added to URLs when "+
						"the URL dictates a switch from \"http\" to \"https\" or vice-versa.</TD>"+
						"<TD><TT>false</TT></TD>"+
						"</TR>"+
						"<TR>"+
						"<TD><TT>session.cookie.name</TT></TD>"+
						"<TD>Name of the cookie used to carry the session ID, if cookies are in "+
						"use.</TD>"+
						"<TD><TT>\"wcrsessionid\"</TT></TD>"+
						"</TR>"+
						"<TR>"+
						"<TD><TT>session.cookie.comment</TT></TD>"+
						"<TD>Comment of the cookie used to carry the session ID, if cookies are "+
						"in use.</TD>"+
						"<TD><TT>\""+ serverName +" Session Tracking Cookie\"</TT></TD>"+
						"</TR>"+
						"<TR>"+
						"<TD><TT>session.cookie.domain</TT></TD>"+
						"<TD>If present, this defines the value of the <TT>domain</TT> field that "+
						"is sent for session cookies.</TD>"+
						"<TD>\"\"</TD>"+
						"</TR>"+
						"<TR>"+
						"<TD><TT>session.cookie.maxage</TT></TD>"+
						"<TD>If present, this defines the value of the maximum age of the cookie. "+
						"The value is the number of seconds the cookie shall be used by the browser.</TD>"+
						"<TD><TT>-1</TT></TD>"+
						"</TR>"+
						"<TR>"+
						"<TD><TT>session.cookie.path</TT></TD>"+
						"<TD>If present, this defines the value of the <TT>path</TT> field that "+
						"will be sent for session cookies.</TD>"+
						"<TD><TT>\"/\"</TT></TD>"+
						"</TR>"+
						"<TR>"+
						"<TD><TT>session.cookie.secure</TT></TD>"+
						"<TD>If <TT>true</TT>, then session cookies will include the <TT>secure</TT> "+
						"field.</TD>"+
						"<TD><TT>false</TT></TD>"+
						"</TR>"+
						"</TABLE>");

	}

	/**
	 * Unlike the other lists there is no Add form and no Delete box: only keys already in the file
	 * are shown for editing.
	 */
	private void doSessionList(HttpServletRequest req,
			@SuppressWarnings("unused") HttpServletResponse res,
			ServletOutputStream out) throws IOException {
		out.println("<H2>Session Configuration</H2>");
		Properties p = new Properties();
		if (loadProperties("session.properties", p)) {
			Enumeration keys = sortedKeys(p);
			out.println("<P>");
			out
					.println("Change the <A HREF="+req.getRequestURI()+"?$session$=help>Session "+
							"parameters</A> and click Update to apply the modifications.");
			out.println("<P>");
			out.println("<FORM ACTION=\"" + req.getRequestURI()
					+ "\" METHOD=POST>");
			out
					.println("<INPUT TYPE=HIDDEN NAME=\"$session$\" VALUE=\"update\">");
			out.println("<TABLE>");
			while (keys.hasMoreElements()) {
				String name = ((String)keys.nextElement()).trim();
				out
						.println("<TR><TD ALIGN=RIGHT>" + escapeHtml(name) + ":</TD>"+
								"<TD><INPUT TYPE=TEXT SIZE=35 NAME=\"" + escapeHtml(name) + "\""+
								" VALUE=\"" + escapeHtml(p.getProperty(name).trim()) + "\"></TD></TR>");
			}
			out.println("</TABLE>");
			out.println("<CENTER>");
			out.println("<P><INPUT TYPE=SUBMIT VALUE=\"Update\">");
			out.println("</CENTER>");
			out.println("</FORM>");
		}
		else {
			out.println("Can not access the "+ "session.properties" +" file");
		}

	}

	/**
	 * There is no define action here, so this page offers no way to add a new session key.
	 */
	private void doSessionRequest(String req, HttpServletRequest reqIn,
			HttpServletResponse resIn, ServletOutputStream out)
			throws IOException {
		if (req.equalsIgnoreCase("list")) {
			doSessionList(reqIn, resIn, out);
			return;
		}
		if (req.equalsIgnoreCase("update") && isPost(reqIn)) {
			doSessionUpdate(reqIn, resIn, out);
			return;
		}
		if (req.equalsIgnoreCase("help")) {
			doSessionHelp(out);
			return;
		}
	}

	/**
	 * Every non-$ parameter is written back as given, including empty strings, then the file is
	 * saved, setSessionProps is called and the browser is redirected to the list.
	 */
	private void doSessionUpdate(HttpServletRequest request,
			HttpServletResponse response, ServletOutputStream out)
			throws IOException {
		String value;
		Properties p = new Properties();
		if (!loadProperties("session.properties", p)) {
			out.println("<H2>Error updating the Session configuration</H2>");
			out.println("Can not access the " + "session.properties" + " file");
			return;
		}
		Enumeration params = request.getParameterNames();
		while (params.hasMoreElements()) {
			String key = (String) params.nextElement();
			value = request.getParameter(key);
			if (!key.startsWith("$")) {
				p.put(key, value);
			}
		}
		saveProperties("session.properties", p);
		runner.setSessionProps(p);
		sendRedirect(response, request.getRequestURI() + "?$session$=list");
	}

	/**
	 * Names come from runner.getExecuting(), copied and sorted by sortedElements, so each element
	 * must be a String; the META tag makes the browser reload the page every 5 seconds.
	 */
	private void doStatExecuting(@SuppressWarnings("unused") HttpServletRequest req,
			@SuppressWarnings("unused") HttpServletResponse res,
			ServletOutputStream out) throws IOException {
		out.println("<META http-equiv=\"refresh\" content=\"5\">");
		out.println("This page is refreshed automatically every 5 seconds.");
		out.println("<H2>Currently executing Servlets</H2>");
		Enumeration servlets = sortedElements(runner.getExecuting());
		out.println("<UL TYPE=SQUARE>");
		while (servlets.hasMoreElements()) {
			out.println("<LI><B>" + servlets.nextElement());
		}
		out.println("</UL>");
	}

	/**
	 * Same page as the executing view, listing runner.getLoadedServlets() instead.
	 */
	private void doStatLoaded(@SuppressWarnings("unused") HttpServletRequest req,
			@SuppressWarnings("unused") HttpServletResponse res,
			ServletOutputStream out) throws IOException {
		out.println("<META http-equiv=\"refresh\" content=\"5\">");
		out.println("This page is refreshed automatically every 5 seconds.");
		out.println("<H2>Currently loaded Servlets</H2>");
		Enumeration servlets = sortedElements(runner.getLoadedServlets());
		out.println("<UL TYPE=SQUARE>");
		while (servlets.hasMoreElements()) {
			out.println("<LI><B>" + servlets.nextElement());
		}
		out.println("</UL>");
	}

	/**
	 * Memory figures are whole kilobytes, e.g. 10,485,760 bytes shows as 10240; the thread figure
	 * is Thread.activeCount for the current thread's group.
	 */
	private void doStatMain(HttpServletRequest req,
			@SuppressWarnings("unused") HttpServletResponse res,
			ServletOutputStream out) throws IOException {
		out.println("<META http-equiv=\"refresh\" content=\"5\">");
		out.println("This page is refreshed automatically every 5 seconds.");
		out.println("<H2>Java VM statistics</H2>");
		Runtime r = Runtime.getRuntime();
		out.println("<TABLE>");
		out
				.println("<TR><TD ALIGN=RIGHT><B>Total Memory (KB):</B></TD>"+
						"<TD ALIGN=RIGHT>" + r.totalMemory() / 1024 + "</TD></TR>");
		out
				.println("<TR><TD ALIGN=RIGHT><B>Free Memory (KB):</B></TD>"+
						"<TD ALIGN=RIGHT>" + r.freeMemory() / 1024 + "</TD></TR>");
		out.println("<TR><TD ALIGN=RIGHT><B>Active Threads:</B></TD>"+
				"<TD ALIGN=RIGHT>" + Thread.activeCount() + "</TD></TR>");
		out.println("</TABLE>");
		out.println("<H2>"+ serverName +" statistics</H2>");
		out.println("<TABLE>");
		out
				.println("<TR><TD ALIGN=RIGHT><B>Start time:</B></TD>"+
						"<TD>" + new Date(runner.getStartTime()) + "</TD></TR>");
		// toUptime formats the milliseconds elapsed since the stored start time.
		out.println("<TR><TD ALIGN=RIGHT><B>Up time:</B></TD>"+
				"<TD>" + toUptime(runner.getStartTime()) + "</TD></TR>");
		out
				.println("<TR><TD ALIGN=RIGHT><B>Sessions:</B></TD>"+
						"<TD>" + runner.getSessions().size() + "</TD></TR>");
		out.println("<TR><TD ALIGN=RIGHT><B>Servlets executed:</B></TD>"+
				"<TD>" + runner.getTotalExecuted() + "</TD></TR>");
		out.println("<TR><TD ALIGN=RIGHT><B><A HREF="
				+ req.getRequestURI()
				+ "?$stat$=executing>"+
				"Servlets executing:</A></B></TD>"+
				"<TD>" + runner.getExecuting().size() + "</TD></TR>");
		out.println("<TR><TD ALIGN=RIGHT><B><A HREF="+ req.getRequestURI()
				+ "?$stat$=loaded>"+
				"Servlets loaded:</A></B></TD>"+
				"<TD>" + runner.getLoadedServlets().size() + "</TD></TR>");
		out.println("</TABLE>");
	}

	/**
	 * Unknown values produce a framed page with no content.
	 */
	private void doStatRequest(String req, HttpServletRequest reqIn,
			HttpServletResponse resIn, ServletOutputStream out)
			throws IOException {
		if (req.equalsIgnoreCase("main")) {
			doStatMain(reqIn, resIn, out);
			return;
		}
		if (req.equalsIgnoreCase("loaded")) {
			doStatLoaded(reqIn, resIn, out);
			return;
		}
		if (req.equalsIgnoreCase("executing")) {
			doStatExecuting(reqIn, resIn, out);
			return;
		}
	}

	/**
	 * verify only shows a confirmation form; the actual shutdown needs $stop$=shutdown sent by
	 * POST.
	 */
	private void doStopRequest(String req, HttpServletRequest reqIn,
			@SuppressWarnings("unused") HttpServletResponse resIn,
			ServletOutputStream out) throws IOException {
		if (req.equalsIgnoreCase("verify")) {
			out.println("<H2>Shutdown</H2>");
			out.println("<FORM ACTION=\"" + reqIn.getRequestURI()
					+ "\" METHOD=POST>");
			out.println("Click Stop to shutdown the server.");
			out.println("<INPUT TYPE=HIDDEN NAME=\"$stop$\" "
					+ "VALUE=\"shutdown\">");
			out.println("<INPUT TYPE=SUBMIT VALUE=\"Stop\">");
			out.println("</FORM>");
			return;
		}
		if (req.equalsIgnoreCase("shutdown") && isPost(reqIn)) {
			out.println("<H2>Shutdown initiated</H2>");
			out
					.println("When all servlets have been shutdown, "+
							"the server process will exit.");
			// The thread is started after the message is written, so this response is produced
			// while run asks the context to shut the server down.
			new Thread(this).start();
		}
	}

	/**
	 * Returns true with p untouched when the file is missing but the directory is readable and
	 * writable, so a later save can create it; false when the directory or file lacks those rights
	 * or reading throws IOException. Keys already in p are kept unless the file overwrites them.
	 */
	private boolean loadProperties(String file, Properties p) {
		// Reads the directory from the context on each call rather than from the confDir field.
		ServletContextImpl context = (ServletContextImpl)getServletContext();
		File conf = context.getConfDir();
		File in = new File(conf, file);
		if (!in.exists()) {
			if (conf.exists() && conf.canRead() && conf.canWrite()) {
				return true;
			}
			return false;
		}
		// The file must be both readable and writable; otherwise list views show the access error
		// and updates stop.
		if (in.canRead() && in.canRead() && in.canWrite()) {
			try {
				FileInputStream input = new FileInputStream(in);
				// Properties.load parses key=value lines in ISO-8859-1 and adds them to p.
				p.load(input);
				input.close();
			}
			catch (FileNotFoundException e) {
			}
			catch (IOException e) {
				return false;
			}
			return true;
		}
		return false;
	}

	/**
	 * Replaces the whole file with p in properties format; returns false when opening the stream,
	 * writing or closing it throws IOException.
	 */
	private boolean saveProperties(String file, Properties p) {
		File out = new File(confDir, file);
		try {
			FileOutputStream output = new FileOutputStream(out);
			p.save(output, null);
			output.close();
			return true;
		}
		catch (IOException e) {
			return false;
		}
	}

	/**
	 * Replaces the five characters that carry meaning in HTML text and quoted attributes with
	 * entities, e.g. a<b&"c" becomes a&lt;b&amp;&quot;c&quot;; null is returned as null.
	 */
	private String escapeHtml(String s) {
		if (s == null) {
			return null;
		}
		StringBuffer buf = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '&': buf.append("&amp;"); break;
				case '<': buf.append("&lt;"); break;
				case '>': buf.append("&gt;"); break;
				case '"': buf.append("&quot;"); break;
				case '\'': buf.append("&#39;"); break;
				default: buf.append(c);
			}
		}
		return buf.toString();
	}

	/**
	 * An IOException is dropped, so the caller carries on as if the redirect had been sent.
	 */
	private void sendRedirect(HttpServletResponse response, String location) {
		try {
			response.sendRedirect(location);
		}
		catch (IOException e) {
		}
	}

	/**
	 * Copies the keys into an array, sorts it with sort and returns an enumeration over a new
	 * Vector; with fewer than two entries the dictionary's own enumeration is returned. Every key
	 * must be a String.
	 */
	private Enumeration sortedKeys(Dictionary dict) {
		if (dict.size() < 2) {
			return dict.keys();
		}
		String[] keys = new String[dict.size()];
		Enumeration e = dict.keys();
		for (int i = 0; e.hasMoreElements(); ++i) {
			keys[i] = (String) e.nextElement();
		}
		sort(0, keys.length - 1, keys);
		Vector vect = new Vector(keys.length);
		for (int i = 0; i < keys.length; ++i) {
			vect.addElement(keys[i]);
		}

		return vect.elements();
	}

	/**
	 * Same approach as sortedKeys for a Vector's elements; the caller's vector is not reordered.
	 */
	private Enumeration sortedElements(Vector vect) {
		if (vect.size() < 2) {
			return vect.elements();
		}
		String[] keys = new String[vect.size()];
		Enumeration e = vect.elements();
		for (int i = 0; e.hasMoreElements(); ++i) {
			keys[i] = (String) e.nextElement();
		}
		sort(0, keys.length - 1, keys);
		Vector vect2 = new Vector(keys.length);
		for (int i = 0; i < keys.length; ++i) {
			vect2.addElement(keys[i]);
		}

		return vect2.elements();
	}

	// in-place quicksort of array[start..end]
	private void sort(int start, int end, String[] array) {
		int i = start;
		int j = end;
		// The first element is the pivot; each scan fills the free slot from the other end, e.g.
		// [c, a, d, b] with pivot c: b fills slot 0, d fills slot 3, the pointers meet at 2 and c
		// lands there, giving [b, a, c, d] before recursing on 0..1 and 3..3.
		String tmp = array[start];
		while (i < j) {
			// Elements equal to the pivot are passed by the j scan, so they stay to its right.
			while (i < j
					&& array[j].compareTo(tmp) >= 0) {
				j--;
			}
			if (i < j)
				array[i] = array[j];
			while (i < j
					&& array[i].compareTo(tmp) < 0) {
				i++;
			}
			if (i < j)
				array[j] = array[i];
		}
		array[j] = tmp;
		int p = j;
		// A one-element range such as sort(3, 3, a) skips the loop and both recursions.
		if (start < p) {
			sort(start, p - 1, array);
		}
		if (end > p) {
			sort(p + 1, end, array);
		}
	}

	/**
	 * Joins the elements with a space after each one; a null or empty vector gives an empty
	 * string.
	 */
	private String toList(Vector vect) {
		StringBuffer buf = new StringBuffer();
		int i;
		if (vect != null)
			for (i = 0; i < vect.size(); i++) {
				buf.append(vect.elementAt(i) + " ");
			}
		return buf.toString();
	}

	/**
	 * Breaks elapsed milliseconds into days, hours, minutes and seconds and omits zero parts, e.g.
	 * 90,061,000 ms gives "1 Days 1 Hours 1 Min 1 Sec" and 3,600,000 gives "1 Hours "; less than
	 * one second gives an empty string.
	 */
	private String toUptime(long start) {
		long uptime = System.currentTimeMillis() - start;
		int day = 86400000;
		int hour = 3600000;
		int min = 60000;
		int numDays = (int) (uptime / day);
		// The casts to long keep numDays * day from overflowing int once uptime passes about 24
		// days.
		int numHours = (int) ((uptime - ((long) numDays * day)) / hour);
		int numMin = (int) ((uptime - ((long) numDays * day) - (numHours * hour))
				/ min);
		int numSec = (int) ((uptime - ((long) numDays * day) - (numHours * hour) - (numMin * min)) / 1000);

		return (numDays == 0 ? ""
				: String.valueOf(numDays) + " Days ")
				+ (numHours == 0 ? ""
						: String.valueOf(numHours) + " Hours ")
				+ (numMin == 0 ? ""
						: String.valueOf(numMin) + " Min ")
				+ (numSec == 0 ? ""
						: String.valueOf(numSec) + " Sec");
	}

	/**
	 * Splits on whitespace and keeps the first occurrence of each name, e.g. "a b a " gives [a,
	 * b]; null gives an empty vector.
	 */
	private Vector toVector(String list) {
		Vector r = new Vector();
		if (list != null) {
			StringTokenizer st = new StringTokenizer(
					list);
			while (st.hasMoreElements()) {
				String v = st.nextToken().trim();
				if (!r.contains(v)) {
					r.addElement(v);
				}
			}
		}
		return r;
	}

	/**
	 * Closes the page opened by writeHeader; doRequest calls it after every handler.
	 */
	private void writeFooter(ServletOutputStream out) throws IOException {
		out.println("</BODY></HTML>");
	}

	/**
	 * Opens the page and repeats the title as a heading; the title is inserted without escaping.
	 */
	private void writeHeader(ServletOutputStream out, String title)
			throws IOException {
		out.println("<HTML><HEAD>");
		out.println("<TITLE>"+ serverName +" Administration - " + title + "</TITLE>");
		out.println("<BODY>");
		out.println("<H1>"+ serverName +" Administration - " + title + "</H1>");
	}

}
