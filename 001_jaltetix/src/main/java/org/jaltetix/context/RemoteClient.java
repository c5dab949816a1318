package org.jaltetix.context;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.Enumeration;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.jaltetix.io.LogWriter;
import org.jaltetix.util.DeviceDependencies;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A RemoteClient sends and receives context information with a HTTP
 * server, known as a ConteXtMLServer. RemoteClient instances periodically
 * send new local, public context information in background mode, and store
 * the context elements contained in the server response in the local service.
 */
public class RemoteClient implements Runnable, ContextServiceIF,
		ConteXtMLElementHandler {

	private URL serverURL;
	private Thread updateThread;
	private boolean active = false;
	private Date lastUpdate;
	// when the document being sent was built: later changes go with the next one
	private Date lastCheck;
	private long delay = 60 * 1000;
        private ContextServiceIF localService = null;
        private ConteXtMLContentHandler contentHandler;

	/**
	 * Instantiates a new RemoteClient instance. The values defined by the
	 * ContextPrefs class are used to determine the service server-URL, and
	 * the update interval.
	 */
	public RemoteClient(ContextServiceIF localService) throws Exception {
		this(ContextPrefs.serviceURL, ContextPrefs.serviceInterval, localService);
	}

	/**
	 * Instantiates a new RemoteClient instance, with a defined server-URL and
	 * update interval in seconds. The server-URL specifies a HTTP server
	 * executing the ConteXtMLServer. The local device presents its state to
	 * the remote server using the provided update interval.
	 */
	public RemoteClient(String serverURL, int updateInterval, ContextServiceIF localService)
			throws Exception {
		setServiceURL(serverURL);
		setInterval(updateInterval);
                this.localService = localService;
		contentHandler = new ConteXtMLContentHandler(this, "context");
	}

	/**
	 * Used to reset the serverURL before the client is started.
	 */
	public void setServiceURL(String val) throws MalformedURLException {
		serverURL = new URL(val);
	}

	/**
	 * Used to reset the context send interval, in seconds, before the client
	 * is started.
	 */
	public void setInterval(int val) {
		delay = (long) val * (long) 1000;
	}

	/**
	 * Start the operation thread, which contacts the remote server and sends
	 * the device state at each update interval.
	 */
	public boolean start() {
		boolean result = false;

		if (active) {
			result = true;
		} else if (serverURL != null) {
			if (DeviceDependencies.getDeviceDependencies().enableConnection()) {
				updateThread = new Thread(this);
				active = true;
				updateThread.start();
				result = true;
			}
		}
		return result;
	}

	/**
	 * Check whether the thread is active and sending information. If start
	 * returns true, isActive will return true.
	 */
	public boolean isActive() {
		return active;
	}

	/**
	 * Stop the thread and release the connection. The thread can be
	 * re-started after stopping.
	 */
	public void stop() {
		if (active) {
			active = false;
			updateThread.interrupt();
			DeviceDependencies.getDeviceDependencies().releaseConnection();
		}
	}

	/**
	 * Once started, collect new local, public information from the local
	 * service. Create XML messages and send them to the ConteXtMLServer using
	 * the POST method.
	 */
	public void run() {
		Document outdoc;
		while (active) {
			if ((outdoc = checkForUpdates()) != null) {
				try {
					sendContextDocument(outdoc);
				} catch (Exception e) {
					LogWriter.write("RemoteClient.sendContextDocument", e
							.toString());
				}
			}
			try {
				Thread.sleep(delay);
			} catch (InterruptedException e) {
			}
		}
	}

	public void put(ContextElement val) throws Exception {
	}

	public ContextElement get(String category, String type) throws Exception {
		return null;
	}

	public ContextElement remove(String category, String type) throws Exception {
		return null;
	}

	public Enumeration getAll(String category, String type) throws Exception {
		return null;
	}

	public Enumeration removeAll(String category, String type) throws Exception {
		return null;
	}

	// send outdoc to server using URL.openConnection()
	private void sendContextDocument(Document outdoc) throws Exception {
		HttpURLConnection connection;

		connection = (HttpURLConnection) serverURL.openConnection();
		connection.setDoInput(true);
		connection.setDoOutput(true);
		connection.setUseCaches(false);
		connection.setRequestProperty("user-agent",
				"org.jaltetix.context.RemoteClient");
		connection.setRequestProperty("content-type", "text/xml");
		connection.setRequestProperty("accept", "text/xml");
		connection.setRequestProperty("profile",
				"http://www.ctxservice.example/profiles/rc.xml");
		connection.setRequestMethod("POST");
		connection.connect();
		sendDocument(outdoc, connection.getOutputStream());
		int responseCode = connection.getResponseCode();
		if (responseCode == HttpURLConnection.HTTP_OK) {
			handleResponse(connection.getInputStream());
			lastUpdate = lastCheck;
		} else {
			LogWriter.write("RemoteClient.sendContextDocument",
					"Server returned " + responseCode);

		}
		connection.disconnect();
	}

	// send outdoc to os
	private void sendDocument(Document outdoc, OutputStream os) {
		Transformer trans;
		try {
			trans = TransformerFactory.newInstance().newTransformer();
			trans.transform(new DOMSource(outdoc), new StreamResult(os));
		} catch (TransformerConfigurationException tce) {
			LogWriter.write("RemoteClient.sendDocumen",
					"Transformer Factory error " + tce.getMessage());
		} catch (TransformerException te) {
			LogWriter.write("RemoteClient.sendDocument",
					"Transformation error " + te.getMessage());
		} catch (Exception ouch) {
			LogWriter.write("RemoteClient.sendDocument", ouch.toString());
		}

	}

	/**
	 * RemoteClient provides this method to create new, outgoing XML Documents
	 * with the given root tag.
	 */
	public Document createOutputDocument(String root) {
		Document result = null;

		try {
			result = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.newDocument();
			Element docRoot = result.createElement(root);
			docRoot.setAttribute("xmlns", "http://www.ctxservice.example/ConteXtML");
			result.appendChild(docRoot);
		} catch (ParserConfigurationException pce) {
			LogWriter.write("RemoteClient.createOutputDocument", pce.toString());
			result = null;
		} catch (Exception e) {
			LogWriter.write("RemoteClient.createOutputDocument", e.toString());
		}

		return result;
	}

	/**
	 * Check the context service for information to store on the server. Do not
	 * include information that was already sent since the last update. Also,
	 * do not include information that is not public or not local. Returns null
	 * if there is nothing to send.
	 */
	private Document checkForUpdates() {
		Document result = null;
		ContextElement e;

		int updates = 0;
		lastCheck = new Date();
		try {
			Enumeration i = localService.getAll(null, null);
			if (i != null && i.hasMoreElements()) {
				result = createOutputDocument("context");
				Node root = result.getDocumentElement();
				while (i.hasMoreElements()) {
					e = (ContextElement) i.nextElement();
					if ((lastUpdate == null
							|| lastUpdate.getTime() < e.getTimestamp())
							&& e.isPublic() && e.isLocal()) {
						try {
							Element tag = e.toXML(result);
							root.appendChild(tag);
							LogWriter.write("RemoteClient.checkForUpdates",
									"send " + e.toString());
							updates++;
						} catch (Exception ouchh) {
							LogWriter.write("RemoteClient.checkForUpdates",
									ouchh.toString());
						}
					}
				}
			}
		} catch (Exception ouch) {
			LogWriter.write("RemoteClient.checkForUpdates", ouch.toString());
		}
		if (updates == 0)
			result = null;
		return result;
	}

	/**
	 * Parse a server response to client updates. The elements found are
	 * passed to handleElement by the content handler.
	 */
	private void handleResponse(InputStream is) {
		try {
			javax.xml.parsers.SAXParserFactory spf = javax.xml.parsers.SAXParserFactory
					.newInstance();
			// do not resolve external entities in the server response
			try {
				spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception unsupported) {
			}
			javax.xml.parsers.SAXParser sp = spf.newSAXParser();
			sp.parse(is, contentHandler);
		} catch (ParserConfigurationException pce) {
			LogWriter.write("RemoteClient.handleResponse", pce.toString());
		} catch (org.xml.sax.SAXException se) {
			LogWriter.write("RemoteClient.handleResponse", se.toString());
		} catch (java.io.IOException ioe) {
			LogWriter.write("RemoteClient.handleResponse", ioe.toString());
		} catch (Exception ouch) {
			LogWriter.write("RemoteClient.handleResponse", ouch.toString());
		}
	}

	/**
	 * Elements are handled by the RemoteClient to process remote responses to
	 * its own requests.
	 */
	public void handleElement(Element e) {
		if (e != null) {
			LogWriter.write("RemoteClient.handleElement: ", e.getTagName());
			if (e.getTagName().equals("contextElement")) {
				ContextElement toStore = new ContextElement();
				if (toStore.fromXML(e)) {
					try {
						localService.put(toStore);
					} catch (Exception ouch) {
						LogWriter.write("RemoteClient.handleElement", ouch
								.toString());
					}
				}
			}
		}
	}
}
