package org.jaltetix.context;

import java.io.IOException;
import java.net.ServerSocket;

import org.jaltetix.io.LogWriter;

/**
 * LocalService instances accept connections from a LocalClient. The service
 * storage is provided by the ContextCache. The service may be associated with
 * other Conext(Connected)Service instances to extend the available context
 * information to remote devices.
 */
public class LocalService extends ContextCache implements Runnable
{

    private ServerSocket serviceSocket = null;
    private volatile boolean listening = true;
    private int thePort;

    private Thread listenThread;

    /**
     * Instantiate a new LocalService instance. The service is started running
     * immediately as a separate thread.
     */
    public LocalService() throws IOException
    {
        this(ContextPrefs.servicePort);
    }

    /**
     * Instantiate a new LocalService instance. The service listens on the
     * thePort port. The service is started running immediately as a separate
     * thread.
     */
    public LocalService(int thePort) throws IOException
    {
        this.thePort = thePort;

        start();
    }

    /**
     * Start the service thread.
     */
    public boolean start()
    {
        listening = true;
        listenThread = new Thread(this);
        listenThread.start();
        return true;
    }

    /**
     * Accept client connections and read requests. When a client connection is
     * established, a new LocalServiceThread is instantiated to process a
     * connected client. The client is disconnected automatically if it is
     * inactive for a specified interval, or when the client closes the
     * connection. The LocalService continues accepting connections until it is
     * stopped.
     */
    public void run()
    {
        try
        {
            serviceSocket = new ServerSocket(thePort);
            while (listening)
                new LocalServiceThread(serviceSocket.accept(), this).start();
        } catch (Exception e)
        {
            LogWriter.write("LocalService" + "exception in run method "
                    + e.toString());
        }

        try
        {
            serviceSocket.close();
        } catch (Exception e)
        {
        }
    }

    /**
     * Stop the service thread.
     */
    public void stop()
    {
        listening = false;
        listenThread.interrupt();
        // closing the socket ends a wait in accept
        try
        {
            serviceSocket.close();
        } catch (Exception e)
        {
        }
    }

    /**
     * Called when the object is collected by the garbage collector to cleanup
     * any necessary resources.
     */
    protected void finalize() throws Throwable
    {
        this.stop();
        super.finalize();
    }
}
