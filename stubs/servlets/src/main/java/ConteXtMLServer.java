/*
 * Stand-in for the context exchange server at ContextPrefs.serviceURL (service.http.url), which
 * RemoteClient posts ConteXtML to. It is a plain servlet for the project's own web server, found
 * by the invoker as /servlet/ConteXtMLServer. It keeps the newest element of each name that each
 * device posts, and answers a device with the elements that other devices posted since that
 * device last called, as <context><contextElement dev= name= t= [type=]>...</context>.
 */
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ConteXtMLServer extends HttpServlet {

  // "dev name" -> Stored, the newest element of that name from that device
  private Hashtable elements = new Hashtable();
  // device -> the sequence number at its last call
  private Hashtable lastCall = new Hashtable();
  private long sequence = 0;

  private static class Stored {
    String device;
    Element element;
    long sequence;
  }

  public synchronized void doPost(HttpServletRequest req, HttpServletResponse res) throws IOException {
    try {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
      // read the body first: the parser closes its stream, which would close the connection
      byte[] body = req.getInputStream().readAllBytes();
      Document in = factory.newDocumentBuilder().parse(new ByteArrayInputStream(body));
      NodeList posted = in.getDocumentElement().getChildNodes();
      String device = null;
      for (int i = 0; i < posted.getLength(); i++) {
        Node node = posted.item(i);
        if (node instanceof Element && ((Element)node).getTagName().equals("contextElement")) {
          Stored s = new Stored();
          s.element = (Element)node;
          s.device = device = s.element.getAttribute("dev");
          s.sequence = ++sequence;
          elements.put(device + " " + s.element.getAttribute("name"), s);
        }
      }
      Document out = factory.newDocumentBuilder().newDocument();
      Element root = out.createElement("context");
      out.appendChild(root);
      Long since = (device == null) ? null : (Long)lastCall.get(device);
      for (Enumeration e = elements.elements(); e.hasMoreElements(); ) {
        Stored s = (Stored)e.nextElement();
        if (!s.device.equals(device) && (since == null || s.sequence > since.longValue())) {
          root.appendChild(out.importNode(s.element, true));
        }
      }
      if (device != null) {
        lastCall.put(device, Long.valueOf(sequence));
      }
      res.setContentType("text/xml");
      TransformerFactory.newInstance().newTransformer().transform(new DOMSource(out), new StreamResult(res.getOutputStream()));
    }
    catch (Exception e) {
      res.sendError(HttpServletResponse.SC_BAD_REQUEST, e.toString());
    }
  }
}
