package org.jaltetix.context;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

/**
 * LocalClient instances may be used to connect to a ContextService instance
 * listening at a given host and port. Instances may execute on the same device,
 * or on remote devices. A LocalClient must be connected to a ContextService
 * before it may be used. The ContextService must be accepting connections.
 * Connections between a LocalClient and its ContextService are closed by the
 * close method.
 * 
 * This class should be used if multiple ContextService instances are connected
 * allowing clients and services to be located on different devices.
 */
public class LocalClient implements ContextServiceIF
{

    private Socket socket = null;
    private ObjectOutputStream out = null;
    private ObjectInputStream in = null;

    /**
     * Constructs a new local service client using the host and port in
     * ContextPrefs.
     */
    public LocalClient() throws Exception
    {
        this(ContextPrefs.serviceHost, ContextPrefs.servicePort);
    }

    /**
     * Constructs a new local service client connected to the service listening
     * at host and port.
     */
    public LocalClient(String host, int port) throws Exception
    {
        socket = new Socket(host, port);
        out = new ObjectOutputStream(socket.getOutputStream());
        in = new ObjectInputStream(socket.getInputStream());
        in.setObjectInputFilter(LocalServiceThread.CONTEXT_CLASSES);
    }

    /**
     * Stores the ContextElement on the service.
     */
    public void put(ContextElement newElement) throws Exception
    {
        // transmit put command
        out.writeObject("PUT");
        out.writeObject(newElement);
        // a later put of the same, changed element is sent whole again
        out.reset();
    }

    /**
     * Retrieves a ContextElement from the service. The ContextElement must
     * match the given category and type. Wildcard matches may not be used at
     * this time. If null is given for either category or type, null is
     * returned.
     */
    public ContextElement get(String category, String type) throws Exception
    {
        ContextElement result = null;
        if (category != null && type != null)
        {
            out.writeObject("GET");
            out.writeObject(category);
            out.writeObject(type);
            result = (ContextElement) in.readObject();
        }
        return result;
    }

    /**
     * Removes a ContextElement from the service. The ContextElement must match
     * the given category and type. Wildcard matches may not be used at this
     * time. Null is returned if no matching element was found. If null is given
     * for either category or type, null is returned.
     */
    public ContextElement remove(String category, String type) throws Exception
    {
        ContextElement result = null;
        if (category != null && type != null)
        {
            out.writeObject("REM");
            out.writeObject(category);
            out.writeObject(type);
            result = (ContextElement) in.readObject();
        }
        return result;
    }

    /**
     * Retrieves all ContextElement instances that match the given category and
     * type. If null is given as either category, all types match. If null is
     * given as both category and type, all elements are returned.
     */
    public Enumeration getAll(String category, String type) throws Exception
    {
        Enumeration result = null;

        // send getall command
        out.writeObject("GETALL");

        // send category
        out.writeObject((category == null ? "null" : category));

        // send type
        out.writeObject((type == null ? "null" : type));

        // read result
        result = Collections.enumeration((List) in.readObject());

        return result;
    }

    /**
     * Removes all ContextElement instances that match the given category and
     * type. If null is given as either category, all types match. If null is
     * given as both category and type, all elements are removed.
     */
    public Enumeration removeAll(String category, String type) throws Exception {
	Enumeration result = null;

	// first, check for all items in the category:type
	getAll(category, type);

	// now send a remove command
	out.writeObject("REMALL");
	
	// send category
	out.writeObject((category == null ? "null" : category));

	// send type
	out.writeObject((type == null ? "null" : type));

	// read result
	result = Collections.enumeration((List) in.readObject());

	return result;
    }

    /**
     * Close the client resources.
     */
    public void close()
    {
        try
        {
            out.close();
            in.close();
            socket.close();
        } catch (IOException ioe)
        {
        }
    }

    /**
     * Cleanup before garbage collection.
     */
    protected void finalize() throws Throwable
    {
        close();
        super.finalize();
    }
}
