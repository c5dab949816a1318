package com.gallavio.util;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.Socket;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * This class allows for simple connecting to a http url.
 */
public class SimpleHttpURLConnection
{
	private URL url;

	private Socket socket;

	private String method= "GET";

	private String protocol= "HTTP/1.0";

	private InputStream responseBody;

	/**
	 * The body is buffered in memory and sent only at connect, after the headers. No
	 * Content-Length header is added here, so a caller sets it with addRequestHeader if the server
	 * needs it.
	 */
	private ByteArrayOutputStream requestBody;

	/**
	 * Header names map to Vectors of values. Names compare case-insensitively and keep the
	 * spelling first added.
	 */
	private Hashtable requestHeaders;

	private Hashtable responseHeaders;

	private boolean connected= false;

	/**
	 * Stays -1 until a status line has been parsed.
	 */
	private int responseCode= -1;

	public static void main(String[] args) throws IOException
	{
		SimpleHttpURLConnection c= new SimpleHttpURLConnection("http://www.server.example/index.html");
		c.setRequestMethod("POST");
		c.addRequestHeader("Content-Type", "application/x-www-form-urlencoded");
		OutputStream out= c.getOutputStream();
		PrintWriter pw= new PrintWriter(new OutputStreamWriter(out, "ISO-8859-1"));
		pw.print("foo=bar&fee=baz");
		pw.close();
		System.out.println("Response code: "+ c.getResponseCode());
		System.out.println("Response headers:");
		for (Enumeration e= c.getResponseHeaderNames(); e.hasMoreElements(); )
		{
			String name= (String)e.nextElement();
			String[] vals= c.getResponseHeaderValues(name);
			for (int q= 0; q < vals.length; q++)
			{
				System.out.println(" "+ name +": "+ vals[q]);
			}
		}
		
		System.out.println("Response body:");
		InputStream in= new BufferedInputStream(c.getInputStream());
		byte[] buf= new byte[1024];
		int bytesRead= -1;
		while ((bytesRead= in.read(buf, 0, buf.length)) != -1)
		{
			System.out.write(buf, 0, bytesRead);
		}
		c.disconnect();
	}

	public SimpleHttpURLConnection(String url) throws MalformedURLException
	{
		this(new URL(url));
	}

	public SimpleHttpURLConnection(URL url) throws MalformedURLException
	{
		this.url= url;
	}

	// ============================
	// Public connection building methods
	// ============================

	/**
	 * Sets the request method for this connection. The default request method is <code>"GET"</code>.
	 */
	public void setRequestMethod(String method)
	{
		if (method != null)
		{
			// Uppercased so the POST/PUT check in getOutputStream matches any case the caller
			// used.
			this.method= method.toUpperCase();
		}
	}

	/**
	 * Sets the HTTP request protocol for this connection as "HTTP/1.0" or "HTTP/1.1".
	 */
	public void setRequestProtocol(String protocol)
	{
		if (protocol != null)
		{
			this.protocol= protocol.toUpperCase();
		}
	}

	/**
	 * Adds the specified name/value pair to the request headers.
	 */
	public void addRequestHeader(String name, String value) throws ProtocolException
	{
		// Headers and body are fixed once the request has been sent.
		if (connected)
		{
			throw new ProtocolException("Already connected");
		}
		
		if (name == null || value == null)
		{
			return;
		}		
		
		if (requestHeaders == null)
		{
			requestHeaders= new Hashtable();
		}
		
		// Find the existing (case) name of the header field.
		// If the name is not found use the supplied one!
		String correctName= name;
		for (Enumeration e= requestHeaders.keys(); e.hasMoreElements(); )
		{
			String en= (String)e.nextElement();
			if (en.equalsIgnoreCase(name))
			{
				correctName= en;
				break;
			}
		}
		
		Vector val= (Vector)requestHeaders.get(correctName);
		if (val == null)
		{
			val= new Vector();
			requestHeaders.put(correctName, val);
		}
		val.addElement(value);
	}

	public OutputStream getOutputStream() throws ProtocolException
	{
		if (connected)
		{
			throw new ProtocolException("Already connected");
		}
		// Only POST and PUT may carry a body.
		if (!method.equals("POST") && !method.equals("PUT"))
		{
			throw new ProtocolException("Invalid HTTP method for OutputStream");
		}
		// Repeated calls return the same buffer, so writes accumulate.
		if (requestBody == null)
		{
			requestBody= new ByteArrayOutputStream();
		}
		return requestBody;
	}

	// ============================
	// Public connection methods
	// ============================

	/**
	 * Returns the HTTP status code sent from the server.
	 */
	public int getResponseCode() throws IOException
	{
		// Getters connect lazily; the first one to run sends the request.
		if (!connected)
		{
			connect();
		}
		return responseCode;
	}

	/**
	 * Returns an enumeration of header field names in the response received from the server.
	 */
	public Enumeration getResponseHeaderNames() throws IOException
	{
		if (!connected)
		{
			connect();
		}
		Enumeration headers= null;
		// Null when the response had no headers.
		if (responseHeaders != null)
		{
			headers= responseHeaders.keys();
		}
		return headers;
	}

	/**
	 * Returns an array of the response values of the specified response header field.
	 */
	public String[] getResponseHeaderValues(String name) throws IOException
	{
		if (!connected)
		{
			connect();
		}
		
		// a response with no header lines has no table
		if (name == null || responseHeaders == null)
		{
			return null;
		}

		// Find the correct (case) name of the response header field
		// If not found use supplied name
		String correctName= name;
		for (Enumeration e= responseHeaders.keys(); e.hasMoreElements(); )
		{
			String en= (String)e.nextElement();
			if (en.equalsIgnoreCase(name))
			{
				correctName= en;
				break;
			}
		}		
		
		Vector values= (Vector)responseHeaders.get(correctName);
		String[] vals= null;
		if (values != null)
		{
			vals= new String[values.size()];
			values.copyInto(vals);
		}
		return vals;
	}

	/**
	 * Returns the value of the named header field.
	 */
	public String getResponseHeader(String name) throws IOException
	{
		
		String[] vals= getResponseHeaderValues(name);
		String val= null;
		// First value of a repeated header, or null if the header is absent.
		if (vals != null && vals.length != 0)
		{
			val= vals[0];
		}
		return val;
	}

	/**
	 * Returns a InputStream that provides access to the contents of the response.
	 */
	public InputStream getInputStream() throws IOException
	{
		if (!connected)
		{
			connect();
		}
		return responseBody;
	}

	// ============================
	// Public high level connection methods
	// ============================

	/**
	 * Connects to the specified URL.
	 */
	public void connect() throws IOException
	{
		if (connected)
		{
			return;
		}
		String host= url.getHost();
		int port= url.getPort();
		// getPort returns -1 when the URL names no port, so 80 is used.
		if (port == -1)
		{
			port= 80;
		}

		socket= new Socket(host, port);
		// The request is sent in full before the response is read. The status line and headers are
		// consumed from the same buffered stream, so responseBody starts at the first body byte.
		sendRequest(socket.getOutputStream());
		BufferedInputStream response= new BufferedInputStream(socket.getInputStream());
		parseResponse(response);
		responseBody= response;

		// Set only after the response head is parsed. If connect throws, connected stays false and
		// a later getter tries again with a new socket.
		connected= true;
	}

	/**
	 * Closes the connection to the server.
	 */
	public void disconnect() throws IOException
	{
		if (!connected)
		{
			return;
		}

		socket.close();

		connected= false;

		// url is cleared, so this object has no target after disconnect.
		url= null;
		socket= null;
		method= "GET";
		protocol= "HTTP/1.1";
		responseBody= null;
		requestBody= null;
		requestHeaders= null;
		responseHeaders= null;

		connected= false;
		responseCode= -1;
	}

	// ============================
	// Private transmission support methods
	// ============================

	private void sendRequest(OutputStream out) throws IOException
	{
		// Send request line
		PrintWriter pw= new PrintWriter(new OutputStreamWriter(out, "ISO-8859-1"));
		// url.getFile includes the query string, so the query is sent on the request line. A URL
		// with no path asks for "/". Lines end with CR LF, as HTTP needs on every platform.
		String file= url.getFile();
		pw.print(method +" "+ (file.length() > 0 ? file : "/") +" "+ protocol +"\r\n");
		
		// Send user defined request headers
		if (requestHeaders != null)
		{
			for (Enumeration e= requestHeaders.keys(); e.hasMoreElements(); )
			{
				String name= (String)e.nextElement();
				Vector vals= (Vector)requestHeaders.get(name);
				for (int q= 0; q < vals.size(); q++)
				{
					pw.print(name +": "+ vals.elementAt(q) +"\r\n");
				}
			}
		}
		
		// Send empty line -> end of header block
		pw.print("\r\n");
		// Flushed before body bytes go to the raw stream, so the header block reaches the socket
		// first.
		pw.flush();
		
		// Send body (if any)
		if (requestBody != null)
		{
			out.write(requestBody.toByteArray());
		}
		out.flush();
	}

	private void parseResponse(InputStream response) throws IOException
	{
		byte[] buf= new byte[4096];
		int bytesRead= -1;
		
		// Parse status line
		bytesRead= readLine(response, buf, 0, buf.length);
		if (bytesRead == -1 || bytesRead == 0)
		{
			throw new IOException("No response");
		}
		String statusLine= new String(buf, 0, bytesRead, "ISO-8859-1");
		StringTokenizer st= new StringTokenizer(statusLine);
		// A status line such as "HTTP/1.0 200 OK" needs at least two tokens; the second, "200",
		// becomes responseCode.
		if (st.countTokens() < 2)
		{
			throw new IOException("Invalid response status line: "+ statusLine);
		}
		st.nextToken();
		String code= st.nextToken();
		try
		{
			responseCode= new Integer(code).intValue();
		}
		catch (NumberFormatException e)
		{
			throw new IOException("Invalid response status: "+ code);
		}
		
		// Parse header lines
		do
		{
			bytesRead= readLine(response, buf, 0, buf.length);
			// End of stream ends header parsing without error.
			if (bytesRead == -1 || bytesRead == 0)
			{
				return;
			}
			String line= new String(buf, 0, bytesRead, "ISO-8859-1");
			// Only an exact CRLF line ends the header block. Lines without ": " are skipped.
			if (line.equals("\r\n"))
			{
				// Got CRLF => end of header block
				break;
			}
			int p= line.indexOf(": ");
			if (p != -1)
			{
				// Example: "Content-Type: text/html\r\n" gives name "Content-Type" and value
				// "text/html"; trim drops the CRLF.
				addResponseHeader(line.substring(0, p).trim(), line.substring(p+2).trim());
			}
		}
		while (true);
	}
	
	/**
	 * Reads one byte at a time, keeping the '\n' and stopping after it, so no body bytes are taken
	 * from the stream. Returns -1 only when end of stream comes before any byte.
	 */
	private int readLine(InputStream in, byte[] buf, int off, int len) throws IOException
	{
		if (len <= 0)
		{
			return 0;
		}
		int count= 0;
		int c;
		while (count < len && (c= in.read()) != -1)
		{
			buf[off++]= (byte)c;
			count++;
			if (c == '\n')
			{
				break;
			}
		}
		return (count > 0) ? count : -1;
	}

	/**
	 * Adds the specified name/value pair to the response headers.
	 */
	public void addResponseHeader(String name, String value)
	{
		// Null names or values are dropped without notice.
		if (name == null || value == null)
		{
			return;
		}		
		
		if (responseHeaders == null)
		{
			responseHeaders= new Hashtable();
		}

		// Find the existing (case) name of the header field.
		// If the name is not found use the supplied one!
		String correctName= name;
		for (Enumeration e= responseHeaders.keys(); e.hasMoreElements(); )
		{
			String en= (String)e.nextElement();
			if (en.equalsIgnoreCase(name))
			{
				correctName= en;
				break;
			}
		}

		Vector val= (Vector)responseHeaders.get(correctName);
		if (val == null)
		{
			val= new Vector();
			responseHeaders.put(correctName, val);
		}
		val.addElement(value);
	}
}
