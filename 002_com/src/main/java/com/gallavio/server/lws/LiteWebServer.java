/*
 * Runs a basic HTTP server: init loads server.properties from the confDir system property (or
 * user.home) to set the log stream, port, backlog, bind host and thread pool bounds, falling back
 * to defaults. serve binds the listening socket and loops on accept, handing each connection to a
 * pool thread running RequestHandler, which parses it into an HttpServerRequest, passes it to
 * execute and closes the socket. stopProcessing, called from another thread, sets a shutdown flag
 * and closes the listening socket to end the loop; the finally block then kills the pool.
 */
package com.gallavio.server.lws;

import com.gallavio.server.GenericServer;
import com.gallavio.server.Server;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.Properties;

import se.evsatra.util.ThreadPool;

/**
 * Basic Http server that hands each accepted connection to a
 * thread pool. It does not support persistent connections.
 */
public class LiteWebServer extends GenericServer implements Server {
  
    // fields
  private static final String serverInfo = "LiteWebServer 2.2.2";
  private int port;
  private int backlog;
  private String hostName;
  private String hostNameProp;
  private int threadMin;
  private int threadMax;
  private PrintStream logStream;
  private ThreadPool threadPool;
  /**
   * Volatile so the accept thread sees a flag set by stopProcessing on another thread.
   */
  private volatile boolean isShutdown = false;
  private ServerSocket serverSocket;
  
  public LiteWebServer () {
	  super();
	  init ();
  }  

  /**
   * Main startup method.
   */
  public static void main(String[] args) {
	// The constructor runs init, so configuration and the thread pool exist before serve blocks in
	// its accept loop.
	LiteWebServer server = new LiteWebServer ();
    server.serve ();
  }
  
  public String getServerInfo () {
	  return serverInfo;
  }

  public String getServerName () {
	// Resolved lazily and cached: the configured server.host if any, else the local host name,
	// else "localhost" when lookup fails.
	if (hostName == null) {
	  try {
	    hostName = InetAddress.getLocalHost().getHostName();
	  } catch (UnknownHostException e) {
	    hostName = "localhost";
	  }
	}
	return hostName;
  }

  public int getServerPort () {
	return port;
  }
  
  public void serve () {
	if (hostNameProp != null) {
	  try {
		InetAddress address = InetAddress.getByName(hostNameProp);
		serverSocket = new ServerSocket (port, backlog, address);
		// The 5-second accept timeout makes accept throw periodically, so the loop rechecks
		// isShutdown even when no clients connect.
		serverSocket.setSoTimeout (5000);
	  } catch (UnknownHostException ex) {
		log ("Can't get the IP address for the server host name " + hostNameProp + ": " + ex);
		// Each bind failure kills the pool created in init before returning, since no handler will
		// ever run.
		threadPool.kill ();
		return;
      } catch (IOException ex) {
	    log  ("Can't create a Server socket: " + ex);
	    threadPool.kill ();
	    return;
	  }
	} else {
	  try {
	    serverSocket = new ServerSocket (port, backlog);
	    serverSocket.setSoTimeout (5000);
	  } catch (IOException ex) {
	    log ("Can't create a Server socket: " + ex);
	    threadPool.kill ();
	    return;
	  }
	} 
	try {		
	  Socket socket = null;
		
	  while (true) {
		boolean error = false;
		try {
		  socket = serverSocket.accept();
		} catch (InterruptedIOException ex) {
		  // A timeout while running is not a real error: the loop just retries accept, skipping
		  // dispatch because socket holds the previous connection.
		  if (isShutdown) break;		
		  error = true;
		} catch (SocketException ex) {
		  if (isShutdown) break;
		  error = true;
		} 
		if (!error) {
	  	  threadPool.execute (new RequestHandler (socket, this));
		}
	  }
	} catch (IOException ex) {
	  // Any other I/O error ends the loop; it is logged only when it was not caused by a shutdown.
	  if (!isShutdown) log ("I/O error while accepting a connection: " + ex);      
	} finally {
	  try {
	    serverSocket.close ();
		threadPool.kill ();
	  } catch (IOException ex) {}
    }
  }
  
  /**
   * Prints the supplied message followed by a newline.
   * If the server logfile has not yet been initialized 
   * the message is printed to stderr using System.err
   */
  public void log (String message, boolean systemEvent) {
	if (logStream == null) {
	  logStream = System.err;
	}
	Date date = new Date ();
	// The flag picks the label, e.g. true prints "[<date>]  error: msg" and false prints "info".
	logStream.println ("[" + date.toString () + "] " + (systemEvent ? " error: " : " info: ") + message);
  }

  /**
   * This method stops processing in accept loop.
   */
  public void stopProcessing () {
	// The flag is set before closing so the SocketException that close triggers in accept is read
	// as shutdown and breaks the loop.
	isShutdown = true;
    try {
	  serverSocket.close ();
	} catch (IOException ex) {}
  }

  /**
   * Initializes the server properties, the log stream and the
   * thread pool used by the server.
   */
  protected void init () {
    String configDirProperty = System.getProperty ("confDir");    
    String configDir;
	
	if (configDirProperty == null) {
	  configDir = System.getProperty("user.home");
	  log (
	    "No configuration directory specified (-DconfDir=<conf-dir>).\n" +
		"Using default: " + configDir);
	} else {
      configDir = configDirProperty;
	}
    File confFile = new File (configDir);
    Properties properties = new Properties ();
	// Properties stay empty when loading fails, so every setting below falls back to its default.
	loadProperties (confFile, "server.properties", properties, "Using default server properties.");
	
    String logFilename = properties.getProperty ("server.logfile");
    if (logFilename != null) {
      try {
        logStream = new PrintStream (new FileOutputStream (logFilename, true));
  	  } catch (IOException ex) {
        log ("Can't open log file " + logFilename + ". Using stderr");
        logStream = System.err;
      }
    } else {
      log ("No log file specified. Using stderr");
      logStream = System.err;
    }
    
    String portProperty = properties.getProperty ("server.port");
    if (portProperty != null) {
      // Numeric properties are parsed with Integer; a non-numeric value throws
      // NumberFormatException out of the constructor.
      port = new Integer (portProperty).intValue ();
    } else {
      log ("No port specified. Using 9090");
      port = 9090;
	}

    String backlogProperty = properties.getProperty ("server.backlog");
    if (backlogProperty != null) {
      backlog = new Integer (backlogProperty).intValue ();
    } else {
      log ("No backlog size specified. Using 100");
      backlog = 100;
	}

    hostNameProp = properties.getProperty ("server.host");
    // Copying the configured host lets getServerName answer before serve runs; when unset,
    // getServerName resolves it on first use.
    hostName = hostNameProp;  // set hostname in case we're asked for it 
                              // before server is started 

    String minThreadsProperty = properties.getProperty ("server.threadmin");
    if (minThreadsProperty != null) {
      threadMin = new Integer (minThreadsProperty).intValue ();
    } else {
      log ("No min number of threads specified. Using 10");
      threadMin = 10;
    }
    
    String maxThreadsProperty = properties.getProperty ("server.threadmax");
    if (maxThreadsProperty != null) {
      threadMax = new Integer (maxThreadsProperty).intValue ();
    } else {
      log ("No max number of threads specified. Using 100");
      threadMax = 100;
	}
	threadPool = new ThreadPool (threadMin, threadMax);
    super.init ();
	
	// The startup notice goes to stdout only when logging to a file, so it is not lost among
	// stderr messages.
	if (logStream != System.err) System.out.println (getServerInfo () + " started on " + getServerName () + ":" + getServerPort ());
  }

  class RequestHandler implements Runnable {
    private Socket socket;
    private Server server;
    public RequestHandler (Socket socket, Server server) {
   	  this.socket = socket;
	  this.server = server;
	}

	@Override
	public void run () {
	  HttpServerRequest request;
	  try {
		// A parse failure has already sent an error page; the socket is just closed and the
		// request is never passed to execute.
		request = new HttpServerRequest (socket, server);
	  } catch (Exception ex) {
		try {
		  socket.close ();
		} catch (IOException e) {}
		return;
	  }
	  server.execute (request);
	  try {
		// Closing after execute matches the "Connection: close" header set by commitResponse: one
		// request per connection.
		socket.close ();
	  } catch (IOException e) {}
 	}
  }
}
