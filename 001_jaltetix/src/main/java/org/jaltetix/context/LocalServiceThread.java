package org.jaltetix.context;

import java.io.EOFException;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;
import java.net.SocketException;
import java.util.Collections;

import org.jaltetix.io.LogWriter;

/**
 * Each LocalServiceThread instance handles a single connection with a client.
 * The LocalServiceThread accepts input from the socket associated with the
 * client session, and passes results back through the connected socket. When
 * instances are initialized, timeout is used to determine when the client
 * session will be closed automatically.
 */
public class LocalServiceThread extends Thread
{
    // default timeout after 5 minutes
    private static final int TIMEOUT = 5 * 60 * 1000;

    private static final String tagName = "LocalServiceThread";

    /**
     * The classes that requests and answers hold: strings, context elements and
     * the objects that they carry. Any other class in the stream is refused.
     */
    static final ObjectInputFilter CONTEXT_CLASSES = ObjectInputFilter.Config
            .createFilter("java.lang.*;java.util.*;org.jaltetix.**;!*");

    private Socket theSocket = null;
    private ContextServiceIF service = null;
    private boolean active;
    private int timeout = TIMEOUT;

    /**
     * Instantiate a new session with the specified socket. The connection times
     * out automatically if it is inactive for the system wide default period of
     * time.
     */
    public LocalServiceThread(Socket theSocket, ContextServiceIF provider)
    {
        this(theSocket, provider, TIMEOUT);
    }

    /**
     * Instantiate a new session with the specified socket. The connection times
     * out automatically if it is inactive for a timeout period of milliseconds.
     */
    public LocalServiceThread(Socket theSocket, ContextServiceIF provider,
            int timeout)
    {
        super("LocalServiceThread");
        this.theSocket = theSocket;
        this.service = provider;
        this.timeout = timeout;
        active = true;
        LogWriter.write(tagName, "Started: "
                + this.theSocket.getInetAddress().toString());
    }

    /**
     * Close the connection with the client. The connection is closed
     * automatically when the client closes the connection, or when a given
     * interval elapses without the client sending a request. The default
     * inactive interval is 5 minutes.
     */
    public void endThread()
    {
        active = false;
    }

    /**
     * Read and fulfill requests from the client, with the context provider of
     * this thread. After the timeout interval elapses, or the client closes the
     * connection, the thread closes the connection automatically.
     */
    public void run()
    {
        try
        {
            // Get I/O streams
            ObjectOutputStream out = new ObjectOutputStream(theSocket
                    .getOutputStream());
            ObjectInputStream in = new ObjectInputStream(theSocket
                    .getInputStream());
            in.setObjectInputFilter(CONTEXT_CLASSES);

            // Set a timeout for input
            theSocket.setSoTimeout(timeout);

            String request;

            // Loop until the active flag is set to false
            while (active)
            {
                try
                {
                    // Read a request
                    request = (String) in.readObject();

                    if (request != null)
                    {
                        if (request.equals("PUT"))
                            service.put((ContextElement) in.readObject());
                        else if (request.equals("GET"))
                        {
                            String category, type;
                            category = (String) in.readObject();
                            type = (String) in.readObject();
                            out.writeObject(service.get(category, type));
                        } else if (request.equals("GETALL"))
                        {
                            String category = (String) in.readObject();
                            String type = (String) in.readObject();

                            if("null".equals(category) || "".equals(category))
                                category = null;
                            if("null".equals(type) || "".equals(type))
                                type = null;

                            out.writeObject(Collections.list(service.getAll(category, type)));
                        } else if (request.equals("REM"))
                        {
                            String category, type;
                            category = (String) in.readObject();
                            type = (String) in.readObject();
                            out.writeObject(service.remove(category, type));
                        } else if (request.equals("REMALL"))
                        {
                            String category = (String) in.readObject();
                            String type = (String) in.readObject();

                            if("null".equals(category))
                                category = null;
                            if("null".equals(type))
                                type = null;

                            out.writeObject(Collections.list(service.removeAll(category, type)));
                        } else
                        {
                            LogWriter.write(tagName, "invalid command: "
                                    + request);
                            active = false;
                        }
                        // answers are written anew, not as references to
                        // objects sent earlier
                        out.reset();
                    }
                } catch (java.io.InterruptedIOException iioe)
                {
                    // no data within the timeout interval
                    active = false;
                    LogWriter.write(tagName, "connection timeout: "
                            + theSocket.getInetAddress().toString());
                } catch (SocketException se)
                {
                    // unexpected shutdown
                    active = false;
                    LogWriter.write(tagName, "SocketException: "
                            + se.getMessage());
                } catch (EOFException eofe)
                {
                    // client closed the connection
                    active = false;
                } catch (ClassNotFoundException cnfe)
                {
                    // object serialization error
                    LogWriter.write(tagName, "ClassNotFoundException: "
                            + cnfe.getMessage());
                } catch (Exception e)
                {
                    // unexpected exception
                    LogWriter
                            .write(tagName, "unexpected Exception: "
                                    + e.getMessage());
                }
            }

            out.close();
            in.close();
            theSocket.close();
            LogWriter.write(tagName, "Connection closed: "
                    + theSocket.getInetAddress().toString());
        } catch (IOException e)
        {
            LogWriter.write(tagName, e.getMessage());
        }
    }
}
