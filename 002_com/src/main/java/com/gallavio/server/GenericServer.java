package com.gallavio.server;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.servlet.ServletContext;

/**
 * An abstract Server class that serves as template for servers.
 */
public abstract class GenericServer implements Server {
	
	/** the directory where the servers config files are located. */
	private File confDir;

	/** the time in ms server was started*/
	private long startTime;

	/** the contexts serviceable by this engine. */
	private Hashtable servletCtxs = new Hashtable();

	/** the config properties for this server. */
	private Properties serverProps = new Properties();

	/** are we acting as a JSDK 2.0 compatible server? */
	private boolean isJSDK20Compatible = false;

	/** root directory for static pages. */
	private String docRoot;

	/** root work directory. Work directories for contexts are located under the root. */
	private File workDirRoot;

	/**
	 * Executes the request in the context that handles its URI, see
	 * <code>getContext</code>. If no context is found, a server error is sent
	 * back to the client.
	 * 
	 * @param request the request to execute.
	 */
	public void execute(ServerRequest request) {
		ServletContextImpl ctx = null;
		String errmsg;

		// Once init has run, a default context is always registered under the empty key. A null
		// here therefore only comes from getContext rejecting the URI format.
		ctx = (ServletContextImpl) getContext(request.getRequestURI());
		if( ctx == null ) {
			errmsg = new StringBuffer().append( "No context defined that can handle " )
					.append( request.getRequestURI() ).toString();
			try {
				// The message repeats the client's request URI inside an HTML page, so it is
				// escaped before it is sent.
				sendServerError( request, escapeHtml( errmsg ) );
			} catch (IOException e) {
				// A failed write to the client is ignored; the message below is still logged.
				;
			}
			log( errmsg );
		} 
		else {
			ctx.execute(request);
		}
	}
	
	/**
	 * @return File the directory in which config files for the server is located.
	 */
	public File getConfDir() {
		return this.confDir;
	}

	/**
	 * Gets the document root directory used for this server. The default
	 * root is the current directory.
	 * @return the document root for static documents.
	 */
	public String getDocRoot() {
		return docRoot;
	}

	/**
	 * Finds the context for a request URI. If no context handles the URI
	 * exactly, the last path segment is successively removed and the rest
	 * compared with the contexts again. If still no match, the default
	 * context is used.
	 * 
	 * @return the context that can handle the request.
	 */
	public ServletContext getContext(String reqURI) {
		String ctxURI;
		ServletContext svlCtx = null;
		boolean foundContext = false;

		// Session id and query are cut first so that they never take part in the context key
		// comparison.
		ctxURI = this.removeIdAndQuery( reqURI );
		// Trims one segment per pass, for example "/db/testser/x" then "/db/testser" then "/db".
		// Cutting "/db" gives "", whose length ends the loop. A bare "/" skips the loop and goes
		// straight to the default context.
		while( !foundContext && ctxURI.length() > 1 ) {
			svlCtx = (ServletContext) servletCtxs.get(ctxURI);
			if (svlCtx != null) {
				foundContext = true;
			} else {
				int pos = ctxURI.lastIndexOf( "/" );
				// A URI with no slash at all, such as "abc", cannot be shortened any further and
				// yields null.
				if( pos == -1 ) {
					log("Invalid URI format: " + reqURI, true);
					return null;
				}
				ctxURI = ctxURI.substring( 0, pos );
			}
		}
		if (!foundContext) {
			// The default context is registered under the empty string by initContexts.
			svlCtx = (ServletContext) servletCtxs.get("");
		}
		return svlCtx;
	}

	/**
	 * Returns the time that the server was started.
	 * 
	 * @return Time in ms, when the server was started.
	 */
	public long getStartTime() {
		return startTime;
	}

	/**
	 * Are we acting as a JSDK 2.0 compatible server?
	 * 
	 * @return true if servlets should be JSDK 2.0 compatible, false otherwise.
	 */
	public boolean isJSDK20Compatible() {
		return isJSDK20Compatible;
	}

	/**
	 * Log the <code>ex</code>ception throwable and <code>msg</code>.
	 */
	public void log(String msg, Throwable ex) {
		log(msg + " Exception: " + System.getProperty("line.separator") + toTrace(ex), true);
	}

	/**
	 * Log a message.
	 * 
	 * @param msg The message to log.
	 */
	public void log(String msg) {
		this.log(msg, false);
	}

	/**
	 * Outputs a message to the server log.
	 */
	protected abstract void log( String msg, boolean error);


	/**
	 * Shut the server down.
	 */
	public void shutdown() {
		// Every context is shut down before request processing is stopped.
		Enumeration e = servletCtxs.elements();
		while (e.hasMoreElements()) {
			((ServletContextImpl) e.nextElement()).shutdown();
		}
		log(getServerInfo() + " shutdown completed");
		stopProcessing();
	}

	/**
	 * Returns the work directory root. Falls back to the user directory if
	 * <code>workdir</code> is null or not a readable and writable directory.
	 */
	protected File createWorkDirRoot( String workdir) {
		File workdirRoot = null;

		if (workdir != null) {
			workdirRoot = new File(workdir);
		}

		// A workdir that is given but unusable falls back to user.dir just as a missing one does.
		if (workdirRoot == null || !workdirRoot.exists() || !workdirRoot.isDirectory() || !workdirRoot.canRead()
			|| !workdirRoot.canWrite()) {
			String userdir = System.getProperty("user.dir");
			workdirRoot = new File(userdir);
			log("No work directory specified, or the specified directory doesn't exist or " + "can not be read or written to. Using " + workdirRoot + " as work directory");
		}
		return workdirRoot;
	}

	/**
	 * Initialize support for static resources and servlets.
	 */
	protected void init() {
		String confDirName = System.getProperty("confDir");
		if (confDirName == null) {
			confDirName = System.getProperty("user.home");
			log("No configuration directory specified (-DconfDir=<conf-dir>).\nUsing default: " + confDirName);
		}
		// confDir must be set before any properties are loaded, because both loads read from it.
		confDir = new File(confDirName);

		loadProperties(confDir, "server.properties", serverProps,
				"Using default server properties.");

		// Only the exact lowercase value "true" turns compatibility on. Any other value leaves it
		// off.
		String jsdkcomp = serverProps.getProperty("server.jsdk20compatible", "false");
		if (jsdkcomp.equals("true")) {
			isJSDK20Compatible = true;
		}

		docRoot = serverProps.getProperty("server.docroot", ".");
		// workDirRoot must exist before initContexts, which places each context's work directory
		// beneath it.
		workDirRoot = createWorkDirRoot(serverProps.getProperty( "server.workdir" ));
		initContexts(confDir);
		// The start time is taken only after all contexts are set up.
		startTime = System.currentTimeMillis();
		log(getServerInfo() + " started on " + getServerName() + ":" + getServerPort());
	}

	/**
	 * Get the properties for this server.
	 * 
	 * @return the properties for this server.
	 */
	protected Properties getServerProps() {
		return serverProps;
	}
	
	/**
	 * Loads the properties of a property file into <code>propertyObj</code>.<br>
	 * @param folder the folder where the property file is located.
	 * @param propertyFileName the name of the property file.
	 * @param propertyObj <code>Properties</code> object that will contain the properties loaded from <code>propertyFileName</code>.
	 * @param dfltMsg the dfltMsg to log if the property file cannot be found or if an exception occurs when loading properties. 
	 */
	protected void loadProperties(File folder, String propertyFileName, Properties propertyObj, String dfltMsg) {
		FileInputStream istr;
		File propertyFile = new File(folder, propertyFileName);
		// On a missing or unreadable file, propertyObj is left exactly as it was, so callers keep
		// their defaults.
		if (!propertyFile.exists()) {
			log("Property file " + propertyFileName + " does not exist. " + dfltMsg);
			return;
		}

		if (!propertyFile.canRead()) {
			log("Property file " + propertyFileName + " can not be read. " + dfltMsg);
			return;
		}

		try {
			istr = new FileInputStream(propertyFile);
			propertyObj.load(istr);
			istr.close();
		} catch (FileNotFoundException ex) {
			// This can only happen if the file disappears between the checks above and the open;
			// defaults are kept silently.
			;
		} catch (IOException ex) {
			log("Exception reading property file " + propertyFileName + ". " + dfltMsg, ex);
		}
	}

	/**
	 * Sends a server error, 500 INTERNAL SERVER ERROR, back to the client.
	 * 
	 * @param request <code>ServerRequest</code> to send the error to.
	 * @param description String describing the server error, for example the exception
	 */
	protected void sendServerError( ServerRequest request, String description ) throws IOException { 
		// Status, type and length are set before commitResponse so that they are part of the
		// committed response. The body is written only after the commit.
		request.setResponseStatus( 500,"INTERNAL SERVER ERROR" );
		request.setResponseContentType("text/html");
		String resp = new StringBuffer().append("<html>\n")
				.append("<title>500 INTERNAL SERVER ERROR</title>\n")
				.append("<body>\n")
				.append(description).append("\n")
				.append("</body>\n")
				.append("</html>")
				.toString();
		request.setResponseContentLength(resp.length());
		request.commitResponse();
		request.writeClient(resp.getBytes());
	}

	/**
	 * Sets up the contexts defined in server.properties and a default
	 * context for the empty uri root.
	 */
	private void initContexts( File confDir ) {
		String ctxConfDir;
		String ctxUriRoot;
		Properties props = new Properties();

		// server.properties is read a second time into its own object, so context keys are scanned
		// separately from serverProps.
		loadProperties( confDir, "server.properties",
				props, "No contexts defined. Setting up one default context for the server." );

		Enumeration propKeys = props.keys();
		while( propKeys.hasMoreElements() ) {
			String currPropKey = (String)propKeys.nextElement();
			currPropKey = currPropKey.trim();
			// Expects keys of the form "context.<name>.confdir". The first token is not checked;
			// the name is always taken from the middle token.
			if( currPropKey.indexOf( "confdir" ) != -1 ) {
				StringTokenizer tkz = new StringTokenizer( currPropKey, "." );
				if( tkz.countTokens() == 3 ) {
					tkz.nextToken();
					String ctxName = tkz.nextToken();
					ctxConfDir = props.getProperty( new StringBuffer().append( "context." )
							.append( ctxName ).append( ".confdir" ).toString());
					ctxUriRoot = props.getProperty( new StringBuffer().append( "context." )
							.append( ctxName ).append( ".uriroot" ).toString());
					// An empty uriroot is rejected, so no configured context can take the default
					// context's "" key.
					if( ctxConfDir == null || ctxConfDir.length() == 0 ||
							ctxUriRoot == null || ctxUriRoot.length() == 0 ) {
						log( "Invalid context: " + ctxName + ". Both confdir and uriroot must be defined." );
						continue;
					}
					// When two contexts share a uriroot, the first one enumerated wins. Properties
					// enumerate in hash order, not file order.
					if( servletCtxs.get( ctxUriRoot ) != null ) {
						log( "Invalid context: " + ctxName + ". The " + ctxUriRoot + " uriroot is already handled " +
								"by another context." );
						continue;
					}
					// Each context gets its own work directory, named after it, under workDirRoot.
					ServletContextImpl ctx = new ServletContextImpl( ctxName,
							new File( ctxConfDir ), ctxUriRoot, new File( workDirRoot, ctxName ), this );
					servletCtxs.put( ctxUriRoot, ctx );
				}
			}
		}
		// The default context is added last and always exists. It serves every URI that no
		// configured context matches.
		ServletContextImpl ctx = new ServletContextImpl( "default",
				confDir, "", new File( workDirRoot, "default" ), this );
		servletCtxs.put( "", ctx );
	}
	
	
	/**
	 * @return String request URI with strings after "?" and ";" removed.
	 */
	private String removeIdAndQuery( String reqURI ) {
		String cleanedURI = reqURI;
		int qmPos = cleanedURI.indexOf( "?" );
		int semiColonPos = cleanedURI.indexOf( ";" );
		// Whichever comes first ends the path: "/a/b;$sessionid$X?q=1" and "/a/b?q=1;r" both
		// become "/a/b".
		if( semiColonPos != -1 && ( qmPos == -1 || semiColonPos < qmPos ) ) {
			cleanedURI = cleanedURI.substring( 0, semiColonPos );
		} else if( qmPos != -1 ) {
			cleanedURI = cleanedURI.substring( 0, qmPos );
		}
		return cleanedURI;
	}

	/**
	 * @return String <code>str</code> with HTML special characters escaped.
	 */
	private String escapeHtml( String str ) {
		// Escapes only <, >, & and ". Apostrophes and all other characters pass through unchanged.
		StringBuffer buff = new StringBuffer( str.length() );
		for( int i = 0; i < str.length(); i++ ) {
			char c = str.charAt( i );
			switch( c ) {
			case '<':
				buff.append( "&lt;" );
				break;
			case '>':
				buff.append( "&gt;" );
				break;
			case '&':
				buff.append( "&amp;" );
				break;
			case '"':
				buff.append( "&quot;" );
				break;
			default:
				buff.append( c );
			}
		}
		return buff.toString();
	}
	
	/**
	 * @return String the trace for <code>ex</code>.
	 */			
	private String toTrace( Throwable ex ) {
		// Renders the stack trace into a string so that it can go through the text-only log
		// method.
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		ex.printStackTrace(pw);
		pw.flush();
		return sw.toString();
	}

	/**
	 * Stop processing of client requests.
	 */
	public abstract void stopProcessing();

	/**
	 * Get the port used by this server.
	 * 
	 * @return the server port.
	 */
	public abstract int getServerPort();

	/**
	 * Get the name of this server.
	 * 
	 * @return the server name.
	 */
	public abstract String getServerName();

	/**
	 * Get the server info.
	 * 
	 * @return the server info.
	 */
	public abstract String getServerInfo();
}
