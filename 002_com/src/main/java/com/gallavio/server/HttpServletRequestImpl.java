package com.gallavio.server;

import com.gallavio.util.QuotedStringTokenizer;

import java.io.IOException;
import java.security.Principal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.ServletContext;
import javax.servlet.ServletInputStream;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Implements the interface for HTTP-specific servlet requests.
 * @see HttpServletRequest
 */
public final class HttpServletRequestImpl extends ServletRequestImpl implements
		HttpServletRequest {

	// RFC 1123
	private static SimpleDateFormat dfRFC822 = new SimpleDateFormat(
			"EEE, dd MMM yyyy HH:mm:ss zzz ", Locale.ENGLISH); 
	// RFC 850
	private static SimpleDateFormat dfRFC850 = new SimpleDateFormat(
			"EEEE, dd-MMM-yy HH:mm:ss zzz ", Locale.ENGLISH);
	// ANSI C's asctime format
	private static SimpleDateFormat dfANSI = new SimpleDateFormat(
			"EEE MMM  d HH:mm:ss yyyy ", Locale.ENGLISH); 

	// Attributes
	/** Session id from the request. */
	private String requestedSessionId = null;
	/** true if session is sent with URL. False otherwise. */
	private boolean isRequestedSessionIdFromURL = false;
	/** true if session is sent as Cookie. False otherwise. */
	private boolean isRequestedSessionIdFromCookie = false;
	/** the client session. */
	private HttpSession session = null;
	/** the session manager to use for handling sessions. */
	private SessionManager sessionManager;
	/** the response used with this request. */
	private HttpServletResponse res;
	/** the HTTP request URI sent to the server, without the session id. */
	private String requestURI;
	/** the HTTP request URI servlet path. */ 
	private String servletPath; 
	/** the HTTP request URI path info. */
	private String pathInfo;


	//////////////////////////////////////////////////////////////////////////
	// Private constructor. Used for unit tests                             //
	//////////////////////////////////////////////////////////////////////////
	private HttpServletRequestImpl() {
		// Only main uses this constructor, to reach parseCookieString without a server request,
		// context or session manager.
		super( null, null, null );
	}

	/**
	 * Creates a request and looks up the session requested by the client.
	 */
	public HttpServletRequestImpl(ServerRequest sreq, ServletInputStream input, ServletContext ctx,
			SessionManager sessionManager, HttpServletResponse res) {
		super( sreq, input, ctx );
		this.sessionManager = sessionManager;
		this.res = res;

		// The requested session id is looked up only while session tracking is enabled. Otherwise
		// it stays null and both "from" flags stay false.
		if (sessionManager.isSessionTrackingEnabled()) {
			if (sessionManager.isCookiesEnabled()) {
				Cookie[] cookies = getCookies();
				if (cookies != null) {
					String cName = sessionManager.getCookieName();
					for (int i = 0; i < cookies.length; i++) {
						// The first cookie whose name equals the session cookie name supplies the
						// id; later ones are ignored.
						if (cookies[i].getName().equals(cName)) {
							requestedSessionId = cookies[i].getValue();
							isRequestedSessionIdFromCookie = true;
							break;
						}
					}
				}
			}
			// A session id in the URL is used only when no session cookie supplied one.
			if (requestedSessionId == null && sessionManager.isUrlRewritingEnabled()) {
				String reqURI = sreq.getRequestURI();
				int pos = reqURI.indexOf(";$sessionid$");
				if (pos != -1) {
					// 12 is the length of ";$sessionid$". For example,
					// "/app/x;$sessionid$AB12?a=1" yields "AB12".
					int start = pos + 12;
					int end = reqURI.lastIndexOf("?");
					if (end != -1) {
						requestedSessionId = reqURI.substring(start, end);
					} else {
						requestedSessionId = reqURI.substring(start);
					}
					isRequestedSessionIdFromURL = true;
				}
			}
			if (requestedSessionId != null) {
				// The session is fetched even if it is no longer valid. Its access time is
				// refreshed only when it exists, and validity is checked later in getSession.
				session = sessionManager.getSessionNoMatterWhat(requestedSessionId);
				if (session != null) {
					((HttpSessionImpl) session).resetLastAccessedTime();
				}
			}
		}
	}

	/**
	 * Parses a set of test cookie strings and prints the resulting cookies.
	 */
	public static void main(String[] args) throws IOException {
		// Prints the parse result of each sample cookie header to standard output.
		HttpServletRequestImpl req = new HttpServletRequestImpl();
		Vector tests = new Vector();
		tests.addElement("foo=bar;bar=baz");
		tests.addElement(" foo = bar ; bar = baz ");
		tests.addElement("MC1=ID=88f3e85e495b11d2b88c0000f842e1a5&UKSTART=True; bar =");
		tests.addElement("cookie1=value1; cookie2=; session=VSGZK5YAAAAADQL1D2TAAAA");
		tests.addElement("MC1=ID=88f3e\"%*+-_85e495b11d2b88c0000f842e1a5&UKSTART=True; bar =");
		tests.addElement("TestVersion=RFC");
		tests.addElement("$Version=1;foo=bar;bar=baz");
		tests.addElement("$Version=1; foo = bar ; bar = baz ");
		tests.addElement("$Version=1;MC1=ID=88f3e85e495b11d2b88c0000f842e1a5&UKSTART=True; bar =");
		tests.addElement("$Version=1;cookie1=value1; cookie2=; session=VSGZK5YAAAAADQL1D2TAAAA");
		tests.addElement("$Version=1;MC1=ID=88f3e\"%*+-_85e495b11d2b88c0000f842e1a5&UKSTART=True; bar =");
		tests.addElement("$Version=1;MC1=\"ID=88f3e85e495b11d2b88c0000f842e1a5&UKSTART=True\"; bar =");
		tests.addElement("$Version=1;MC1=\"ID=88f3e\\\"%*+-_85e495b11d2b88c0000f842e1a5&UKSTART=True\"; bar =");
		tests.addElement("$Version=\"1\"; Customer=\"WILE_E_COYOTE\"; $Path=\"/acme\", Customer2=\"WILE_E_SMITH\"; $Path=\"/disney\"");
		tests.addElement("$Version=\"1\"; session_id=\"1234\"; session_id=\"1111\"; $Domain=\".cracker.edu\"");
		tests.addElement("$Version=\"1\"; session_id=\"1234\", session_id=\"1111\"; $Domain=\".cracker.edu\"");
		for (int i = 0; i < tests.size(); i++) {
			Cookie[] cookies = req.parseCookieString((String) tests.elementAt(i));
			System.out.println("string: " + tests.elementAt(i));
			for (int j = 0; j < cookies.length; j++) {
				System.out.println("name: " + cookies[j].getName() + " value: " + cookies[j].getValue());
				System.out.println("version: " + cookies[j].getVersion() + " path: " + cookies[j].getPath()
						+ " value: " + cookies[j].getDomain());
			}
		}
		// Blocks until a byte arrives on standard input before exiting.
		System.in.read();
	}

	/////////////////////
	// Public methods. //
	/////////////////////

	/**
	 * Returns the name of the authentication scheme used to protect the servlet.
	 * 
	 * @return String the authentication scheme of the request, or null if the
	 *         request was not authenticated.
	 */
	public String getAuthType() {
		return sreq.getRequestAuthType();
	}

	/**
	 * Returns the portion of the request URI that indicates the context of the
	 * request. <br>
	 * <br>
	 * Examples:<br>
	 * - http://localhost:8080/db/testser returns /db <br>
	 * - http://localhost:8080 returns empty string<br>
	 * 
	 * @return String a String specifying the portion of the request URI that
	 *         indicates the context of the request.
	 */
	public String getContextPath() {
		return ((ServletContextImpl) context).getContextPath();
	}

	/**
	 * Returns an array containing all of the cookie objects the client sent
	 */
	public Cookie[] getCookies() {
		Cookie[] cookies;
		String cookieString;

		cookieString = sreq.getCookie();
		if (cookieString != null) {
			cookies = parseCookieString(cookieString);
		} else {
			// An absent Cookie header gives an empty array, never null.
			cookies = new Cookie[0];
		}

		return cookies;
	}

	/**
	 * Returns the value of a request header as a long value that represents a
	 * Date object. Use this method with headers that contain dates.
	 */
	public long getDateHeader(String name) {
		// Returns -1 when the header is absent. An unparsable value throws
		// IllegalArgumentException from parseHttpDate.
		return parseHttpDate(getHeader(name));
	}

	/**
	 * Returns the value of the specified request header as a String. If the
	 * request did not include a header of the specified name, this method
	 * returns null.
	 */
	public String getHeader(String name) {
		return sreq.getRequestHeader(name);
	}

	/**
	 * Returns all the values of the specified request header as an Enumeration of
	 * String objects.
	 */
	public Enumeration getHeaders(String name) {
		return sreq.getRequestHeaders(name);
	}

	/**
	 * Returns an enumeration of all the header names this request contains.
	 */
	public Enumeration getHeaderNames() {
		return sreq.getRequestHeaderNames();
	}

	/**
	 * Returns the value of a request header as an integer. If the request did not
	 * include a header of the specified name, this method returns -1. If the
	 * header can't be converted to an integer, an exception is thrown.
	 */
	public int getIntHeader(String name) {
		int h = -1;
		String s = getHeader(name);
		if (s != null) {
			// A non-numeric header value throws NumberFormatException.
			h = new Integer(s).intValue();
		}
		return h;
	}

	/**
	 * Returns the name of the HTTP method with which this request was made, for
	 * example, GET, POST, or PUT.
	 */
	public String getMethod() {
		return sreq.getRequestMethod();
	}

	/**
	 * Returns any extra path information associated with the URL the client sent
	 * when it made this request. The extra path information follows the servlet
	 * path but precedes the query string and will start with a "/" character.
	 * 
	 * @return a String, decoded by the web container, specifying extra path
	 *         information that comes after the servlet path but before the query
	 *         string in the request URL; or null if the URL does not have any
	 *         extra path information
	 */
	public String getPathInfo() {
		return pathInfo;
	}

	/**
	 * Returns any extra path information after the servlet name but before the
	 * query string, and translates it to a real path. If the URL does not have any
	 * extra path information, this method returns null.
	 */
	public String getPathTranslated() {
		String info = getPathInfo();
		if (info != null) {
			info = getRealPath(info);
		}
		return info;
	}

	/**
	 * Returns the query string that is contained in the request URL after the path.
	 * This method returns null if the URL does not have a query string. The query
	 * string returned by getQueryString is not decoded.
	 */
	public String getQueryString() {
		return queryString;
	}

	/**
	 * Returns the login of the user making this request, if the user has been
	 * authenticated, or null if the user has not been authenticated.
	 */
	public String getRemoteUser() {
		return sreq.getRequestRemoteUser();
	}

	/**
	 * Returns the session ID specified by the client. Note. this may not be the
	 * actual session obtained, if the client specified an invalid session id and
	 * and a new session was created. This method returns null if the request did
	 * not specify a session id.
	 */
	public String getRequestedSessionId() {
		return requestedSessionId;
	}

	/**
	 * Returns the request URI set with <code>setRequestURI</code>, without the
	 * session ID part.
	 */
	public String getRequestURI() {
		return requestURI;
	}

	/**
	 * Returns the part of this request's URL that calls the servlet. This path
	 * starts with a "/" character and includes either the servlet name or a path
	 * to the servlet, but does not include any extra path information or a query
	 * string.
	 */
	public String getServletPath() {
		return servletPath;
	}

	/**
	 * Returns the current session associated with this request, or if the request
	 * does not have a session, it creates one. Same as getSession( true ).
	 * 
	 * @return the current session.
	 */
	public HttpSession getSession() {
		return getSession(true);
	}

	/**
	 * Returns the current session associated with this request, or if the request
	 * does not have a session and <code>create</code> is true, it creates one.<p>
	 * 
	 * The <code>create</code> parameter is used to ensure that we have a valid
	 * session assigned to this <code>HttpServletRequest</code> object. 
	 * A valid session is only created if neccessary, that it only is created
	 * if <code>create</code> is true.<p>
	 * An example is a client request with a session id sent with a URL. To check
	 * that the session id points to a valid client session, getSession( false )
	 * can be executed. A check on the session aginst the session manager can be
	 * done. If the session is not valid, getSession( true ) can be executed to create
	 * a session for the request.
	 * 
	 * @param create if true a session is created if it doesn't already exist,
	 * 				 if false no session is created.
	 * @return HttpSession the current valid session.
	 */
	public HttpSession getSession(boolean create) {
		Cookie cookie;

		// An invalid cached session is dropped, so with create false this returns null rather than
		// an invalidated session.
		if (session == null || !((HttpSessionImpl) session).isValid()) {
			session = null;
			if (create) {
				session = sessionManager.createSession();
				// The session cookie is added to the response only when both tracking and cookies
				// are enabled. Otherwise the new id reaches the client only through URL rewriting.
				if (sessionManager.isSessionTrackingEnabled() && sessionManager.isCookiesEnabled()) {
					cookie = new Cookie(sessionManager.getCookieName(), session.getId());
					cookie.setComment(sessionManager.getCookieComment());
					cookie.setDomain(sessionManager.getCookieDomain());
					cookie.setMaxAge(sessionManager.getCookieMaxAge());
					cookie.setPath(sessionManager.getCookiePath());
					cookie.setSecure(sessionManager.getCookieSecure());
					res.addCookie(cookie);
				}
			}
		}
		return session;
	}

	/**
	 * Returns a java.security.Principal object containing the name of the current
	 * authenticated user. If the user has not been authenticated, the method
	 * returns null.
	 */
	public Principal getUserPrincipal() {
		return null; // Currently authentication is not supported.
	}

	/**
	 * Checks whether the requested session ID came in as a cookie.
	 */
	public boolean isRequestedSessionIdFromCookie() {
		return isRequestedSessionIdFromCookie;
	}

	/**
	 * Checks whether the requested session ID came in as part of the request URL.
	 * 
	 * @return boolean i true if session is was sent as part of url
	 */
	public boolean isRequestedSessionIdFromURL() {
		return isRequestedSessionIdFromURL;
	}

	/**
	 * Checks whether the requested session ID came in as part of the request URL.
	 * 
	 * @return boolean i true if session is was sent as part of url
	 */
	public boolean isRequestedSessionIdFromUrl() {
		return isRequestedSessionIdFromURL;
	}

	/**
	 * Checks whether the session id returned by getRequestedSessionId is still
	 * valid.
	 * 
	 * @return boolean true if session is valid, false otherwise.
	 */
	public boolean isRequestedSessionIdValid() {
		HttpSessionImpl ses;
		if (requestedSessionId != null) {
			// Looks the id up again rather than using the cached session, so the result reflects
			// the session's current state.
			ses = sessionManager.getSessionNoMatterWhat(requestedSessionId);
			if (ses != null) {
				return ses.isValid();
			}
		}
		return false;
	}

	/**
	 * Returns a boolean indicating whether the authenticated user is included in
	 * the specified logical "role".
	 */
	public boolean isUserInRole(String role) {
		return false; // Currently authentication is not supported.
	}

	/**
	 * Sets the path info translated part of the URI.
	 * 
	 * @param path the part of the requestURI that is path info.
	 */
	public void setPathInfo(String path) {
		// Stored decoded, so '+' and "%xx" in the path info are already turned into characters.
		pathInfo = decodeURL(path);
	}

	/**
	 * Sets the request URI. 
	 * 
	 * @param requestURI the request URI to client.
	 */
	public void setRequestURI(String requestURI) {
		// Strip the session ID from the URI
		int lastSlash = requestURI.indexOf(";$sessionid$");
		if (lastSlash != -1) {
			// Everything from the marker onward is dropped, including any query. For example,
			// "/app/x;$sessionid$AB?q=1" becomes "/app/x".
			this.requestURI = requestURI.substring(0, lastSlash);
		} else {
			this.requestURI = requestURI;
		}
	}

	/**
	  * Sets the servlet path.
	  * 
	  * @param path the part of the requestURI that is servlet path.
	  */
	public void setServletPath(String path) {
		// Stored decoded, in the same way as the path info.
		servletPath = decodeURL(path);
	}

	/*
	* Takes some kind of RFC HTTP date string (eg. "30 Jul 1999 18:43:40 GMT")
	* and returns it as milliseconds.
	*
	* The RFC822, RFC850 and ANSI standards all handle similar but not the
	* same date formats.
	*/
	private long parseHttpDate(String dateString) {
		Date fdate;

		if (dateString == null) {
			return -1;
		}

		// Some browsers seems to give extra params after the date
		int pos = dateString.indexOf(";");
		if (pos != -1) {
			dateString = dateString.substring(0, pos);
		}

		// The date formats expect a trailing space
		dateString = dateString + " ";

		context.log( "Got date string: " + dateString );
		fdate = null;
		// The formats are shared by every request thread, so one parse runs at a time.
		synchronized (dfRFC822) {
			// Tried in order RFC 850, then RFC 1123 (dfRFC822), then asctime. The first format that
			// parses wins.
			try {
				fdate = dfRFC850.parse(dateString);
				context.log( "Parsed as 850" );
			} catch (ParseException e) {
				try {
					fdate = dfRFC822.parse(dateString);
					context.log( "Parsed as 822" );
				} catch (ParseException ee) {
					try {
						fdate = dfANSI.parse(dateString);
						context.log( "Parsed as ANSI" );
					} catch (ParseException eee) {
						String err = new StringBuffer("Invalid date: ").append(dateString).toString();
						// Callers such as getDateHeader receive this unchecked exception for an
						// unrecognised date.
						throw new IllegalArgumentException(err);
					}
				}
			}
		}
		context.log( "Date as ms: " + fdate.getTime() );

		return fdate.getTime();
	}

	/**
	 * Decodes an URL encoded string. "%xx" escapes are replaced by the
	 * character with that hex code and '+' by a space.
	 * 
	 * @param url URL encoded string
	 * @return String decoded URL
	 * @exception IllegalArgumentException when a "%" is not followed by two
	 *                                     hex digits
	 */

	private String decodeURL(String url) {
		// Check for null URL
		if (url == null) {
			return null;
		}

		char[] charArray = url.toCharArray();
		int len = charArray.length;
		// Decoding never lengthens the input, so this capacity is always enough.
		StringBuffer buff = new StringBuffer(len * 2);

		int i = 0;
		while (i < len) {
			switch (charArray[i]) {
			case '%':
				try {
					// Reads the two characters after '%' as hex. For example, "a%20b+c" decodes to
					// "a b c".
					int value = Integer.parseInt(String.valueOf(charArray, i + 1, 2), 16);
					buff.append((char) value);
					// Together with the i++ below, this skips the '%' and both hex digits.
					i += 2;
				} catch (NumberFormatException e) {
					throw new IllegalArgumentException();
				}
				break;
			case '+':
				buff.append(' ');
				break;
			default:
				buff.append(charArray[i]);
			}
			i++;
		}
		return buff.toString();
	}

	/*
	 * Parses a cookie string formated according to spec. Supports both
	 * Versionless cookie header format and "RFC2109" format.
	 */
	private Cookie[] parseCookieString( String str ) {
		Cookie cookie = null;
		String name, value, attrName, attrValue, version = null;
		Vector cookies = new Vector();
		
		// Both ';' and ',' end a token here, because RFC 2109 headers may separate several cookies
		// with commas.
		StringTokenizer tokenizer = new StringTokenizer( str, ";,"  );
		if( tokenizer.hasMoreTokens() ) {
			String firstToken = tokenizer.nextToken().trim();
			// The prefix is matched case-insensitively. Only the first token decides which of the
			// two formats is parsed.
			if( firstToken.toLowerCase().startsWith( "$version" ) ) {
				// RFC2109 cookie spec
				version = "0";
				// reset for version attr value
				QuotedStringTokenizer qst = new QuotedStringTokenizer( firstToken,
					"=", "\"", "\\", false );
				// The version stays "0" unless the first token splits into exactly a name and a
				// value.
				if( qst.countTokens() == 2 ) {
					qst.nextToken();
					version = qst.nextToken().trim();
				}
				while( tokenizer.hasMoreTokens() ) {
					String currToken = tokenizer.nextToken();
					qst = new QuotedStringTokenizer( currToken, "=", "\"", "\\", false );
					attrName = qst.nextToken().trim();
					value = "";
					// A "$" attribute applies to the most recently started cookie. Attributes
					// before the first cookie, and any other than $Path and $Domain, are ignored.
					if( attrName.startsWith( "$" ) ) {
						if( cookie != null ) {
							// set attr for previouly obtained cookie
							attrValue = qst.nextToken().trim();
							if( attrName.equalsIgnoreCase( "$path" ) ) {
								cookie.setPath( attrValue );
							} else if( attrName.equalsIgnoreCase( "$domain" ) ) {
								cookie.setDomain( attrValue );
							}
						}
						continue;
					} else {
						if( qst.hasMoreTokens() ) {
							value = qst.nextToken().trim();
						}
						// A cookie is stored only when the next one starts, or after the loop for
						// the last one, so its trailing attributes are attached first.
						if( cookie != null ) {
							cookies.addElement( cookie );
						}
						cookie = new Cookie( attrName.trim(), value );
						try {
							// Every cookie gets the header's version. A value that is not an
							// integer falls back to version 0.
							cookie.setVersion( new Integer( version ).intValue() );
						} catch( NumberFormatException nfe ) {
							cookie.setVersion( 0 );
						}
					}
				}
				if( cookie != null ) {
					cookies.addElement( cookie );
				}
			} else {
				// version less cookie spec
				tokenizer = new StringTokenizer( str, ";" );
				// The string is re-split on ';' alone, so commas stay inside versionless values.
				while( tokenizer.hasMoreElements() ) {
					String currElem = tokenizer.nextToken();
					// Splits at the first '=' only. For example, "MC1=ID=88&UKSTART=True" gives
					// name "MC1" and value "ID=88&UKSTART=True". Elements without '=' are skipped.
					int equalPos = currElem.indexOf( "=" );
					if( equalPos != -1 ) {
						name = currElem.substring( 0, equalPos ).trim();
						value = "";
						// A trailing '=' with nothing after it, as in "bar =", gives an empty
						// value.
						if( equalPos < currElem.length() - 1 ) {
							value = currElem.substring( equalPos + 1 ).trim();
						}
						// The Cookie constructor rejects invalid names, and those elements are
						// skipped without ending the parse.
						try {
							cookie = new Cookie( name, value );
							cookies.addElement( cookie ); 
						} catch( IllegalArgumentException iae ) {
							// Skip cookies with invalid names
						}
					}
				}
			}
		}				

		Cookie[] parsedCookies;
		parsedCookies = new Cookie[cookies.size()];
		for( int j=0;j<cookies.size();j++ ) {
			parsedCookies[j] = (Cookie)cookies.elementAt( j );
		}
		return parsedCookies;
	}
}
