package com.gallavio.server;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.RequestDispatcher;
import javax.servlet.Servlet;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.SingleThreadModel;
import javax.servlet.UnavailableException;
import javax.servlet.http.HttpServletResponse;

public class ServletContextImpl implements ServletContext
{
    /*
     * Name of this context.
     */
    private String name;

    /*
     * Conf directory for this context.
     */
    private File confDir;

    /*
     * "Root" path mapped to this context.
     */
    private String uriRoot;

    /*
     * The temp directory for this context.
     */
    private File workDir;

    /*
     * The parent server.
     */
    private Server srv;

    /*
     * Context initialization parameters.
     */
    private Hashtable initParams;

    /*
     * Hashtable to store attributes for this context.
     */
    private Hashtable attributes = new Hashtable();

    /*
     * The context properties file.
     */
    private Properties contextProps = new Properties();

    /*
     * The mime properties file.
     */
    private Properties mimeProps = new Properties();

    /*
     * The rules properties file.
     */
    private Properties rulesProps = new Properties();

    /*
     * The servlet properties file.
     */
    private Properties servletProps = new Properties();

    /*
     * The session properties file.
     */
    private Properties sessionProps = new Properties();

    /*
     * Document root for this context (falls back to the server's document root).
     */
    private String docRoot;

    /*
     * Used to resolve the Servlet that is mapped to a request.
     */
    private PathResolver resolver = null;

    /*
     * Hashtable of loaded servlets for this context, by servlet name.
     */
    private Hashtable servlets = new Hashtable();

    /*
     * The session manager for this ServletContext.
     */
    private SessionManager sessionManager;

    /*
     * The server is shutting down. No new service requests should be accepted.
     * Already-executing requests should finish.
     */
    private boolean stopped = false;

    /*
     * Keeps track of the total number of requests handled by this ServletContext.
     */
    private int totalExecuted;

    /*
     * Holds the names of the servlets that are currently executing.
     */
    private Vector executing = new Vector();

    // ---------------------------- Constructor ----------------------

    /**
     *
     * @param name the name of the context
     * @param confDir the conf directory for the context
     * @param uriRoot the uri-root that is mapped to the context
     * @param workDir the temp directory for the context
     * @param srv the parent server
     */
    public ServletContextImpl(String name, File confDir, String uriRoot, File workDir,
                              Server srv)
    {
        this.name = name;
        this.confDir = confDir;
        this.uriRoot = uriRoot;
        this.srv = srv;
        this.workDir = workDir;
        init ();
    }


    // ------------------------------- Public Methods -------------------------------

    public Object getAttribute (String name)
    {
        return attributes.get (name);
    }

    public Enumeration getAttributeNames ()
    {
        return attributes.keys ();
    }

    public ServletContext getContext (String contextName)
    {
        return srv.getContext (contextName);
    }

    public String getInitParameter (String param)
    {
        return (String) initParams.get (param);
    }

    public Enumeration getInitParameterNames ()
    {
        return initParams.keys ();
    }

    public int getMajorVersion ()
    {
         return 2;
    }

    public int getMinorVersion ()
    {
         return 2;
    }

    public String getMimeType (String file)
    {
        Properties mimes = getMimeProps ();
        String mimeType = mimes.getProperty ("*");

        String ext = null;
        int pos = file.lastIndexOf (".");
        if (pos != -1)
        {
            ext = file.substring (pos + 1);
        }

        if (ext !=null)
        {
            String tmp =  mimes.getProperty (ext);
            if (tmp !=null)
            {
                mimeType = tmp;
            }
        }
        return mimeType;
    }


    /*
     * Since we don't maintain a real app. resource mapping, do NOT interpret the path at all.
     *
     * Always map the path to the docRoot for the context. Replace all '/' with the file separator
     * for the host OS. Basically the OS specific native path to a file under the docRoot for the
     * context.
     */
    public String getRealPath (String path)
    {
        if (path == null)
        {
            return null;
        }

        if (path.length() == 0)
        {
            return getDocRoot();
        }

        String realPath = null;
        String docRoot = getDocRoot ();
        if (docRoot !=null)
        {
            if (File.separator.equals ("\\"))
            {
                // If we are running on windoze...

                // If the docroot contains any '/', change them to '\'
                docRoot = replaceInString (docRoot, "/", "\\");

                // Replace all '/' in the path with the windoze separator
                path = replaceInString (path, "/", "\\");
            }
            else
            {
                // ... otherwise, if the incoming path contains '\', replace with OS-specific separator
                docRoot = replaceInString (docRoot, "\\", "/");

                // Replace all '\' in the path with the OS-specific separator
                path = replaceInString (path, "\\", "/");
            }

            File root = new File (docRoot);

            if (path.charAt (0) == '/' || path.charAt (0) == '\\')
            {
                // Strip the leading slash, if there is one.
                path = path.substring (1);
            }
            File realFile = new File (root, path);
            if (!isInsideDir (root, realFile))
            {
                return null;
            }
            realPath = realFile.getAbsolutePath ();
        }
        return realPath;
    }


    public URL getResource (String path)
    {
        URL url = null;

        if (getRealPath (path) != null)  // Use getRealPath to screen the request
        {
            try
            {
                String realRoot = (new File (getDocRoot ())).getCanonicalPath ();
                url = new URL ("file:" + realRoot + path);
            }
            catch (MalformedURLException e) {
                log (e, "Invalid docroot: " + url + " or path: " + path);
            }
            catch (IOException e) {
                log (e, "Invalid docroot: " + url + " or path: " + path);
            }
        }
        return url;
    }

    public InputStream getResourceAsStream (String path)
    {
        InputStream is = null;
        URL url = getResource (path);
        if (url !=null)
        {
            try
            {
                is = url.openStream ();
            }
            catch (IOException ioe) {
            }
        }
        return is;
    }

    public RequestDispatcher getRequestDispatcher (String path)
    {
        RequestDispatcherImpl dispatch = null;

        ServletMapping map = getServletMapping (path, null, false);  // If path resolution fails, no Servlet does anyway
        if (map !=null)
        {
            ServletHandler handler = null;
            try
            {
                handler = loadServlet (map.getServletName (), null);
            }
            catch (IOException e) {
            }

            if (handler !=null)
            {
                String context = getContextPath ();
                if (context.equals ("/"))
                {
                    // If this is the root context, change to empty string rather than "/"
                    context = "";
                }
                dispatch = new RequestDispatcherImpl (this, map, removeIdAndQuery (context + path));
            }
        }
        return dispatch;
    }

    public String getServerInfo ()
    {
        return srv.getServerInfo ();
    }

    public Servlet getServlet (String name)
    {
        if (srv.isJSDK20Compatible ())
        {
            ServletHandler handler = (ServletHandler) servlets.get (name);
            if (handler != null)
            {
                return handler.getServlet ();
            }
        }
        return null;
    }

    public Enumeration getServletNames ()
    {
        if (srv.isJSDK20Compatible ())
        {
            return servlets.keys ();
        }
        else
        {
            return (new Vector ()).elements ();
        }
    }

    public Enumeration getServlets ()
    {
        if (srv.isJSDK20Compatible ())
        {
            Vector v = new Vector ();
            Enumeration en = getServletNames ();
            while (en.hasMoreElements ())
            {
                v.addElement (getServlet ((String) en.nextElement ()));
            }
            return v.elements ();
        }
        else
        {
            return (new Vector ()).elements ();
        }
    }

    public void log (String msg, Throwable t)
    {
        srv.log ("[" + name + "] " + msg, t);
    }

    public void log (String msg)
    {
        srv.log ("[" + name + "] " + msg);

    }

    public void log (Exception ex, String msg)
    {
        srv.log ("[" + name + "] " + msg, ex);
    }

    public void setAttribute (String name, Object o)
    {
        attributes.put (name, o);
    }

    public void removeAttribute (String attr)
    {
        attributes.remove (attr);
    }


    // ---------------------------- Public Methods not in the Servlet API ----------------------

    /*
     * Returns the File handle of the conf directory for this ServletContext.
     */
    public File getConfDir ()
    {
        return confDir;
    }

    public synchronized Properties getContextProps ()
    {
        return contextProps;
    }

    /*
     * Returns a Vector of names of the servlets currently executing.
     */
    public Vector getExecuting ()
    {
        return executing;
    }

    public Vector getLoadedServlets ()
    {
        Vector v = new Vector ();
        Enumeration en = servlets.keys ();
        while (en.hasMoreElements ())
        {
            String key = (String) en.nextElement ();
            v.addElement (key);
        }
        return v;
    }

    public synchronized Properties getMimeProps ()
    {
        return mimeProps;
    }

    public String getName ()
    {
        return name;
    }


    public RequestDispatcher getNamedDispatcher(String name)
    {
        NamedDispatcherImpl dispatch = null;
        ServletHandler handler = null;
        try
        {
            handler = loadServlet (name, null);
        }
        catch (IOException e) {
        }

        if (handler !=null)
        {
            dispatch = new NamedDispatcherImpl (this, name);
        }
        return dispatch;
    }

    public synchronized Properties getRulesProps ()
    {
        return rulesProps;
    }

    public synchronized Properties getSessionProps ()
    {
        return sessionProps;
    }

    /*
     * Returns a Hashtable of sessions.
     */
    public Hashtable getSessions()
    {
        return sessionManager.getSessions ();
    }

    public synchronized Properties getServletProps ()
    {
        return servletProps;
    }

    /**
     * Returns the server's start time as reported by the parent server.
     */
    public long getStartTime ()
    {
        return srv.getStartTime ();
    }

    /*
     * Returns the total number of Servlets executed for this context since it was started.
     */
    public int getTotalExecuted ()
    {
        return totalExecuted;
    }

    public void resetServlet (String name) throws ServletException
    {
        ServletHandler handler = (ServletHandler) servlets.get (name);
        if (handler != null)
        {
            handler.reset ();
        }

    }

    public synchronized void setMimeProps (Properties mimeProps)
    {
        this.mimeProps = mimeProps;
    }

    public synchronized void setRulesProps (Properties rulesProps)
    {
        this.rulesProps = rulesProps;
        resolver = new PathResolver (this.rulesProps);  // Re-initialize the PathResolver
    }

    public synchronized void setServletProps (Properties servletProps)
    {
        this.servletProps = servletProps;
    }


    public synchronized void setSessionProps (Properties sessionProps)
    {
        this.sessionProps = sessionProps;

        // Pass the properties to the sesesion manager so it can update its settings.
        sessionManager.setSessionProps (sessionProps);
    }

    public void shutdownServer ()
    {
        srv.shutdown ();
    }

    public void shutdownServlet (String name)
    {
        ServletHandler handler = (ServletHandler) servlets.get (name);
        if (handler != null)
        {
            handler.shutdown ();
        }
    }


    // ---------------------------- Package Protected Methods ----------------------

    /*
     * Handles the given request.
     */
    void execute (ServerRequest request)
    {
        // Create the HTTP response object
        ServletOutputStreamImpl out = new ServletOutputStreamImpl (request);
        HttpServletResponseImpl response = new HttpServletResponseImpl (request,
                                                                        out, sessionManager);


        // Create the request object
        ServletInputStreamImpl in = new ServletInputStreamImpl (request);
        HttpServletRequestImpl req = new HttpServletRequestImpl (request, in, this,
                                                                 sessionManager, response);
        response.setRequest (req);

        // Get the servlet path (rule or extension) for this request.
        String path = request.getRequestURI ().substring (uriRoot.length ());

        if (path.length () == 0)
        {
            path = "/";
        }

        ServletMapping map = getServletMapping (path, response, true);
        if (map == null)
        {
            // No Servlet defined for this request.  getServletMapping handled the status code.
            return;
        }

        req.setRequestURI (removeIdAndQuery (request.getRequestURI ()));
        req.setServletPath (map.getServletPath ());
        req.setPathInfo (map.getPathInfo ());
        req.setQueryString (map.getQueryString ());

        String servletName = map.getServletName ();
        try
        {
            executeServlet (servletName, req, response);
        }
        catch (IOException iox)
        {
            // Connection lost with client probably
        }
        catch (UnavailableException unEx)
        {
            int secondsLeft = unEx.getUnavailableSeconds ();
            String errMsg = "The Servlet " + servletName + " is unavailable. " + "Message: " +
                            unEx.getMessage () +
                            (secondsLeft == -1 ? ""
                                               : " Try again in " + secondsLeft + " seconds");
            log (errMsg);
            sendError (response, HttpServletResponse.SC_SERVICE_UNAVAILABLE, errMsg);
        }
        catch (ServletException e)
        {
            Throwable rootCause = e.getRootCause ();
            if (rootCause != null)
            {
                log ("Exception in " + servletName + ": " + e.getMessage (), rootCause);
                sendError (response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
                           "Exception in " + servletName);
            }
            else
            {
                log ("Exception in " + servletName, e);
                sendError (response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
                           "Exception in " + servletName);
            }
        }
        catch (Throwable t)
        {
            // Handle any other exceptions that are not ServletExceptions. (e.g.
            // NullPointerException)
            log ("Exception in " + servletName, t);
            sendError (response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
                       "Exception in " + servletName);
        }
        finally
        {
            closeResponse (response);
            try
            {
                in.close ();
            }
            catch (IOException e){}
        }
    }

    /*
     * Execute the given servlet for the given servlet request/response pair.  If the named servlet
     * is not loaded, an attempt will be made to load it.
     */
    void executeServlet (String name, ServletRequest request, ServletResponse response)
        throws ServletException, IOException
    {
        // If shutting down, do not accept any more servlet requests.
        if (stopped)
        {
            sendError (response, HttpServletResponse.SC_SERVICE_UNAVAILABLE,
                       "The server is shutting down. No servlet requests can be processed.");
        }
        else
        {
            ServletHandler handler = null;
            try
            {
                // Get the handle to the servlet
                handler = loadServlet (name, response);
                if (handler !=null)
                {
                    executing.addElement (name);  // Remember which servlet is executing
                    handler.call (request, response);
                    executing.removeElement (name);
                    totalExecuted++;
                }
            }
            finally
            {
                executing.removeElement (name);
            }
        }
    }


    /*
     * Returns the uri-root to which this ServletContext is mapped.
     */
    String getContextPath ()
    {
        return uriRoot;
    }

    /**
     * Returns the servlet associated with the given name.  Errors are sent to the given
     * response (this may be <i>null</i>).  If necessary, the servlet will have its constructor
     * and init() methods called.
     */
    ServletHandler loadServlet (String name, ServletResponse response)
        throws IOException
    {
        Properties sp = getServletProps ();

        // If the servlet is suspended, do not accept the request
        if (sp.getProperty ("servlet." + name + ".suspended", "false").equals ("true"))
        {
            sendError (response, HttpServletResponse.SC_CONFLICT,
                       name + " is supended. Request not accepted.");
        }
        else
        {
            ServletHandler handler = (ServletHandler) servlets.get (name);
            if (handler !=null)
            {
                return handler;
            }

            String code = sp.getProperty ("servlet." + name + ".code", name);
            Hashtable initArgs = parseInitParams (sp.getProperty ("servlet." + name + ".initArgs"));

            ServletConfigImpl config = new ServletConfigImpl (this, name, initArgs);

            try
            {
                Servlet servlet = (Servlet) (Class.forName (code)).newInstance ();
                log ("Loading " + name + "(" + code + ") " +
                     "with init parameters: " + initArgs);
                servlet.init (config);
                handler = new ServletHandler (servlet, name , this);
                servlets.put (name, handler);

                return handler;
            }
            catch (ClassNotFoundException e)
            {
                log ("Servlet " + name + " not found");
                sendError (response, HttpServletResponse.SC_NOT_FOUND,
                           "Servlet " + name + " not found");
            }
            catch (InstantiationException e)
            {
                log (e, "Invalid Servlet class " + code);
                sendError (response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
                           "Invalid Servlet class " + code);
            }
            catch (IllegalAccessException e)
            {
                log (e, "Invalid Servlet class " + code);
                sendError (response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
                           "Invalid Servlet class " + code);
            }
            catch (UnavailableException e)
            {
                int secondsLeft = e.getUnavailableSeconds ();
                String errMsg = "The Servlet " + name + " is unavailable. " + "Message: " +
                                e.getMessage () +
                                (secondsLeft == -1 ? "" : " Try again in " + secondsLeft
                                                          + " seconds");
                log (errMsg);
                sendError (response, HttpServletResponse.SC_SERVICE_UNAVAILABLE, errMsg);
            }
            catch (Throwable t)
            {
                log ("Exception for " + name + " in init()", t);
                sendError (response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
                           "Servlet exception for " + name + " in init()");
            }
        }
        // Could not load the servlet
        return null;
    }

    /*
     * Removes the servlet handler for the named servlet from this context
     */
    void removeServlet (String name)
    {
        servlets.remove (name);
    }

    /*
     * Prepares to stop the ServletContext.
     */
    void shutdown ()
    {
        // Prepare to shutdown. At this point no new servlet requests are accepted. Existing
        // requests will continue to process.
        stopped = true;

        // Stop the session manager
        sessionManager.shutdown ();

        // Roll through all loaded servlets and shut them down.
        Enumeration servlets = this.servlets.elements ();
        while (servlets.hasMoreElements ())
        {
            ServletHandler handler = (ServletHandler) servlets.nextElement ();
            log ("Shutting down " + handler.getName ());
            handler.shutdown ();
        }
    }


    // ---------------------------- Private Methods ----------------------

    /**
     * Deletes directory and all of it's files.
     *
     */
    private void removeDir (File dir) throws IOException
    {
        if (!dir.exists () || !dir.isDirectory ())
        {
            throw new FileNotFoundException (dir.getAbsolutePath () +
                                            " doesn't exist or is not a directory.");
        }

        File d = null;
        String[] files = dir.list ();

        for (int i = 0; i < files.length; i++)
        {
            d = new File (dir, files [i]);
            if (d.isDirectory ())
            {
                removeDir (d);
            }
            else
            {
                if (!d.delete ())
                {
                    throw new IOException ("File " + d.getAbsolutePath () +
                                            " could not be deleted.");
                }
            }
        }
        if (!dir.delete ())
        {
            throw new IOException ("Directory " + dir.getAbsolutePath () +
                                    " could not be deleted.");
        }
    }

    /*
     * If the given response is an instance of ServletResponseImpl, then call it's close method.
     * This signals to the response object that it can flush it's buffers and close the stream.
     */
    private void closeResponse (ServletResponse response)
    {
        if (response instanceof ServletResponseImpl)
        {
            ((ServletResponseImpl) response).close ();
        }
    }

    /*
     * Returns the ServletMapping for the given request URL path.
     */
    private ServletMapping getServletMapping (String path, ServletResponse response,
                                              boolean reportErrors)
    {
        ServletMapping map = null;

        // Separate the path from the query string
        String reqPath = path;
        String queryStr = null;

        int pos = reqPath.indexOf ("?");
        if (pos != -1)
        {
            queryStr = path.substring (pos + 1);
            reqPath = path.substring (0, pos);
        }

        pos = reqPath.indexOf (";");
        if (pos != -1)
        {
            reqPath = reqPath.substring (0, pos);
        }

        map = resolver.getMappingForPath (reqPath, queryStr);

        if (map == null && reportErrors)
        {
            log ("The path " + path + " does not match any Servlet");
            sendError (response, HttpServletResponse.SC_NOT_FOUND,
                       "The path " + path + " does not match any Servlet");
        }
        return map;
    }

    /**
     * Returns the value of the "context.docroot" property for this context
     * via context.properties. If that property is not set, the server's document root
     * is returned.
     *
     * @return docroot for the context or server
     */
    private String getDocRoot ()
    {
        if (docRoot != null)
        {
            return docRoot;
        }

        Properties p = getContextProps ();
        docRoot = (String) p.get ("context.docroot");
        if (docRoot == null)
        {
            docRoot = srv.getDocRoot ();
        }
        return docRoot;
    }



    /**
     * Loads default properties.
     */
    private void init ()
    {
        // Load the properties files

        // 1. Context properties
        loadProperties (confDir, "context.properties", contextProps,
                        "Default document root and context root are used.");

        // 2. Mime type associations
        loadProperties (confDir, "mime.properties", mimeProps,
                             "Mime type matching is disabled.");

        // 3. Path rules
        loadProperties (confDir, "rules.properties", rulesProps,
                             "Path mapping is disabled.");

        // 4. Servlet properties
        loadProperties (confDir, "servlets.properties", servletProps,
                             "Servlet names and auto-load are disabled.");

        // Parse the initialization parameters for this context
        initParams = parseInitParams (contextProps.getProperty ("context.initArgs"));

        // Initialize the path resolver
        resolver = new PathResolver (rulesProps);

        // Wipe out the work directory only if they DON'T want to persist.
        if (!"true".equals (contextProps.getProperty ("context.workdirpersistent")))
        {
            if (workDir.exists ())
            {
                try
                {
                    removeDir (workDir);
                }
                catch (IOException e)
                {
                    log (e, "Could not clear work directory " + workDir);
                }
            }
        }

        // Make sure the work dir is available
        if (!workDir.exists ())
        {
            workDir.mkdir ();
        }

        // Make it available to servlets via the ServletContext attribute
        // "javax.servlet.context.tempdir"
        setAttribute ("javax.servlet.context.tempdir", workDir);

        // Session properties
        loadProperties (confDir, "session.properties", sessionProps,
                        "Session tracking is disabled.");

        // Initialize the session manager
        sessionManager = new SessionManager (sessionProps, srv, uriRoot);

        // Load any servlets that are configured to start at launch time
        String startServlets = servletProps.getProperty ("servlets.startup");
        if (startServlets != null)
        {
            StringTokenizer st = new StringTokenizer (startServlets);
            while (st.hasMoreElements ())
            {
                try
                {
                    loadServlet (st.nextToken ().trim (), null);
                }
                catch (IOException ioe) {
                }
            }
        }
    }

    /**
     * Loads a property file.
     *
     * @param confDir the conf directory to load the properties from
     * @param propsFile the actual properties file to load
     * @param props the Properties object to place the loaded properties
     * @param msg Message to display upon error
     */
    private void loadProperties (File confDir, String propsFile, Properties props,
                                 String msg)
    {
        File propFile = new File (confDir, propsFile);
        if (!propFile.exists ())
        {
            log ("Property file " + propsFile + " does not exist. " + msg);
            return;
        }
        if (!propFile.canRead ())
        {
            log ("Property file " + propsFile + " can not be read. " + msg);
            return;
        }
        try
        {
            FileInputStream in = new FileInputStream (propFile);
            props.load (in);
            in.close ();
        }
        catch (FileNotFoundException ex)  // Should not happen - check exists and canRead
        {
        }
        catch (IOException ioe)
        {
            log ("Exception reading property file " + propsFile + ". " + msg);
        }
    }


    /**
     * Parses initialization parameters from the given string.  The specification for this string
     * format is that the arguments are comma separated and that the names and values
     * are separated by equal signs.
     *
     * @param arguments the parameters as a comma separated string
     * @return param names as keys and there values as strings
     */
    private Hashtable parseInitParams (String arguments)
    {
        Hashtable initArgs = new Hashtable ();

        if (arguments !=null)
        {
            // Break up the arguments into separate comma separated tokens
            StringTokenizer parms = new StringTokenizer (arguments, ",");

            while (parms.hasMoreElements ())
            {
                StringTokenizer nameAndValue =
                    new StringTokenizer (parms.nextToken (), "=");
                if (nameAndValue.countTokens () != 2)
                {
                    log ("Invalid init parameter list: " + arguments);
                }
                else
                {
                    initArgs.put (nameAndValue.nextToken ().trim (),
                                  nameAndValue.nextToken ().trim ());
                }
            }
        }
        return initArgs;
    }

    /*
     * Chops off any '?' query strings as well as ';' sessionID parms that may be in a the request
     * URL.
     */
    private String removeIdAndQuery(String reqURL)
    {
        String path = reqURL;
        int qPos = path.indexOf("?");
        int sPos = path.indexOf(";");
        if (sPos != -1)
        {
            path = path.substring (0, sPos);
        }
        else if (qPos != -1)
        {
            path = path.substring (0, qPos);
        }
        return path;
    }

    /**
     * Convenience method to replace all occurances of "oldStr" in an
     * incoming String with "newStr".
     *
     * @param inString String in which the replacement will occurr.
     * @param oldStr String being replaced.
     * @param newStr String used to replace the old.
     * @return modified String.
     */
    private String replaceInString (String inString, String oldStr, String newStr)
    {
        if (inString == null || oldStr == null || newStr == null)
        {
            return inString;
        }

        StringBuffer out = new StringBuffer ();
        char [] inChars = inString.toCharArray ();
        int inLen = inChars.length;
        char [] oldChars = oldStr.toCharArray ();
        int oldLen = oldChars.length;

        for (int cnt = 0; cnt < inLen; cnt++)
        {
            if (inChars [cnt] == oldChars [0] && ((cnt + oldLen) <= inLen))
            {
                boolean found = true;

                // Starting with the 1st array entry (already matched),
                // iterate and compare the arrays.
                for (int innerCnt = 1; innerCnt < oldLen; innerCnt++)
                {
                    if (inChars [cnt+innerCnt] != oldChars [innerCnt])
                    {
                        found = false;
                        break;
                    }
                }
                if (found)
                {
                    // Append the new string sequence
                    out.append (newStr);

                    // Increment over the inner loop cnt + the current cnt increment
                    cnt = cnt + oldLen - 1;
                }
                else
                {
                    // Append the char
                    out.append (inChars [cnt]);
                }
            }
            else
            {
                // Append the char
                out.append (inChars [cnt]);
            }
        }
        return out.toString ();
    }

    /*
     * Returns true if the given file resolves to the given directory or to a location below it.
     */
    private boolean isInsideDir (File dir, File file)
    {
        try
        {
            String dirPath = dir.getCanonicalPath ();
            String filePath = file.getCanonicalPath ();
            if (filePath.equals (dirPath))
            {
                return true;
            }
            String prefix = dirPath.endsWith (File.separator) ? dirPath : dirPath + File.separator;
            return filePath.startsWith (prefix);
        }
        catch (IOException e)
        {
            return false;
        }
    }

    /*
     * If the given response is an instance of HttpServletResponse, then call it's sendError method passing
     * the statusCode. If the given response is NOT an instance of HttpServletResponse, then just log the
     * the error (since we don't know where to send it). If response is null, then simply return without
     * logging. The assumption is that upstream processing will handle the error.
     */
    protected void sendError (ServletResponse response, int statusCode)
    {
        if (response == null)
        {
            // Maybe this error is going to handled by something upstream, not given a valid response
            return;
        }

        if (response instanceof HttpServletResponse)
        {
            try
            {
                ((HttpServletResponse) response).sendError (statusCode);
            }
            catch (IOException ioe)
            {
                // Client connection probably closed
            }
        }
        else
        {
            log ("Error handling request with a non-HttpServletResponse: " +
                 "Status Code is " + statusCode);
        }
    }

    /*
     * If the given response is an instance of HttpServletResponse, then call it's sendError method passing
     * the statusCode and message. If the given response is NOT an instance of HttpServletResponse, then
     * just log the the error (since we don't know where to send it). If response is null, then simply
     * return without logging. The assumption is that upstream processing will handle the error.
     */
    protected void sendError (ServletResponse response, int statusCode, String message)
    {
        if (response == null)
        {
            // Maybe this error is going to handled by something upstream, not given a valid response
            return;
        }

        if (response instanceof HttpServletResponse)
        {
            try
            {
                ((HttpServletResponse) response).sendError (statusCode, message);
            }
            catch (IOException ioe)
            {
                // Client connection probably closed
            }
        }
        else
        {
            log ("Error handling request with a non-HttpServletResponse: " +
                 "Status Code is " + statusCode + " Message is: " + message);
        }
    }

    // ---------------------------------------------- Internal Classes -----------------------------------

    /**
     * Wraps a loaded servlet and makes the service() calls.
     */
    public class ServletHandler
    {
        private ServletContextImpl srv;
        private Servlet servlet;
        private String name;
        private boolean resetInProgress = false;
        private boolean callInProgress = false;
        private boolean valid = true;
        private boolean singleThreadModel = false;

        public ServletHandler (Servlet servlet, String name, ServletContextImpl srv)
        {
            this.servlet = servlet;
            this.name = name;
            this.srv  = srv;

            if (this.servlet instanceof SingleThreadModel)
            {
                singleThreadModel = true;
            }
        }

        /**
         * Calls the service method on the servlet.
         *
         * If the servlet is implementing SingleThreadModel, then this takes ownership of the Ojbect
         * pointed to by this.getServlet() for this servlet. All requests are serialized to this object.
         *
         * Also, reset calls are disabled while a call() is in progress.
         *
         * @param request ServletRequest to pass to the servlet.
         * @param response ServletResponse to pass to the servlet.
         */
        public void call (ServletRequest request, ServletResponse response)
            throws ServletException, IOException
        {
            // Prevent resets while call() is executing
            preventReset ();
            try
            {
                if (valid)
                {
                    if (singleThreadModel)
                    {
                        synchronized (servlet)
                        {
                            servlet.service (request, response);
                        }
                    }
                    else
                    {
                        servlet.service (request, response);
                    }
                }
                else
                {
                    // The servlet has been shut down.
                    sendError (response,  HttpServletResponse.SC_CONFLICT);
                }
            }
            finally
            {
                // Allow a reset to occurr now, after an exception too
                allowReset ();
            }
        }

        /**
         * Gets the servlet class name
         */
        public String getClassName ()
        {
            return servlet.getClass ().toString ();
        }

        /**
         * Returns the servlet name.
         */
        public String getName ()
        {
            return name;
        }

        /**
         * Returns the servlet instance for this servlet.
         *
         * @return the servlet
         */
        public Servlet getServlet ()
        {
            return servlet;
        }

        /**
         * Shuts down the servlet, then loads a new instance under the same name.
         * Waits for a call() in progress to complete first.
         */
        public void reset () throws ServletException
        {
            if (isResetAllowed () && valid)
            {
                shutdown ();

                try
                {
                    srv.loadServlet (name, null);
                }
                catch (IOException e) {
                }
            }
            // Allow further call() calls now
            allowCall ();
        }

        /**
         * Calls the destroy method on the servlet and unregisters the servlet.
         * After that, this ServletHandler is invalidated.
         */
        public synchronized void shutdown ()
        {
            // Don't try and shutdown twice
            if (valid)
            {
                servlet.destroy ();
                srv.removeServlet (name);
                valid = false;
            }
        }

        /*
         * Allow a call
         */
        private synchronized void allowCall ()
        {
            resetInProgress = false;
            notifyAll ();
        }

        /*
         * Allow a reset to occur
         */
        private synchronized void allowReset ()
        {
            callInProgress = false;
            notifyAll ();
        }

        /*
         * Returns true if reset is allowed to proceed and no other reset is in progress, false
         * otherwise.
         */
        private synchronized boolean isResetAllowed ()
        {
            // Wait until the servlet completes whatever it is doing.
            while (callInProgress)
            {
                try {
                    wait ();
                }
                catch (InterruptedException e) {
                }
            }

            // If another reset is processing, return false
            if (resetInProgress)
            {
                return false;
            }

            // Grab it and proceed.
            resetInProgress = true;
            return true;
        }

        private synchronized void preventReset ()
        {
            // Wait until a reset completes
            while (resetInProgress)
            {
                try {
                    wait ();
                }
                catch (InterruptedException e) {
                }
            }
            // Stop any subsequent calls to reset() from occuring
            callInProgress = true;
        }
    }


    /*
     * This class resolves paths to Servlet names based on the rules specified in the rules.properties
     * file.
     */
    private class PathResolver
    {
        // Exact path matches
        private Hashtable exactMatches = new Hashtable ();

        // Patterns for partial paths (e.g. /archive/*)
        private Hashtable pathPatterns = new Hashtable ();

        // Patterns for extensions (e.g. *.jhtml)
        private Hashtable extPatterns = new Hashtable ();

        // Default servlet
        private String defaultServlet = "file";

        public PathResolver (Properties rulesProps)
        {
            Enumeration rules = rulesProps.keys ();
            while (rules.hasMoreElements ())
            {
                String rule = (String) rules.nextElement ();
                if (rule.startsWith ("*."))
                {
                    // Pattern for a file extension
                    extPatterns.put (rule.substring (1), rulesProps.get (rule));
                }
                else if (rule.startsWith ("/") && rule.endsWith ("/*"))
                {
                    // Pattern for a path prefix
                    pathPatterns.put (rule.substring (0, rule.length () - 2),
                                      rulesProps.get (rule));
                }
                else if (rule.equals ("/"))
                {
                    // This is the default servlet if nothing else matches.
                    defaultServlet = (String) rulesProps.get (rule);
                }
                else
                {
                    // An exact path match
                    exactMatches.put (rule, rulesProps.get (rule));
                }
            }
        }

        /*
         * Returns the ServletMapping for the given request URL path.
         */
        public ServletMapping getMappingForPath (String path, String queryStr)
        {


            ServletMapping map = null;
            String match = null;

            String reqPath = decodeURL (path);

            // Are there any exact matches?
            match = (String) exactMatches.get (reqPath);

            String temp = reqPath;
            if (match == null)
            {
                // No ... try any partial matches
                boolean found = false;
                while (!found && (temp.length () > 1))
                {
                    match = (String) pathPatterns.get (temp);
                    if (match != null)
                    {
                        // A pattern matched the path
                        found = true;
                    }
                    else
                    {
                        // No ... keep looking; a path with no slash left ends the search
                        temp = temp.substring (0, Math.max (0, temp.lastIndexOf ("/")));
                    }
                }
            }
            if (match != null)
            {
                map = new ServletMapping (match, temp,
                                          reqPath.substring (temp.length ()), queryStr);
            }
            else
            {
                // Still no match, try for an extension match
                String ext = null;
                int pos = reqPath.lastIndexOf (".");
                if (pos != -1)
                {
                    ext = reqPath.substring (pos);
                }

                if (ext != null)
                {
                    // Find the Servlet that is mapped to this extension
                    match = (String) extPatterns.get (ext);
                }

                if (match == null)  // Still no match?
                {
                    // Use the default Servlet
                    match = defaultServlet;
                }
                map = new ServletMapping (match, reqPath, null, queryStr);
            }
            return map;
        }

        /*
         * Decodes '%xx' escapes and '+' characters in the given URL path.
         */
        private String decodeURL (String uri)
        {
            if (uri == null) return null;

            char[] tmp = uri.toCharArray ();
            int len = tmp.length;
            StringBuffer decoded = new StringBuffer (2 * len);

            for (int i = 0; i < len; i++)
            {
                switch (tmp[i])
                {
                    case '%':
                        try
                        {
                            decoded.append ((char)Integer.parseInt (String.valueOf (tmp, i +
                                                                                         1, 2),
                                                                    16));
                        }
                        catch (NumberFormatException e)
                        {
                            throw new IllegalArgumentException ();
                        }
                        i += 2;
                        break;

                    case '+':
                        decoded.append ('\u0020');
                        break;

                    default:
                        decoded.append (tmp[i]);
                        break;
                }
            }
            return decoded.toString ();
        }
    }
}
