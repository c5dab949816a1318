package org.jaltetix.context;

import java.util.Stack;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * A SAX content handler which parses a well-formed ConteXtML message into
 * a Document and passes each portion to a handler.
 */
public class ConteXtMLContentHandler extends DefaultHandler {

    // the name of the "root" element expected
    private String rootName = null;

	// Keep track of start/stop positions
	private boolean inRoot = false;

	// a temporary DOM Document
	private Document tmpDoc = null;
	/**
	 * Open elements below the root. The bottom entry is the current direct child of the root.
	 */
	private Stack elStack = null;

	// handler
	private ConteXtMLElementHandler elementHandler=null;

    /**
     * Constructor
     */
    public ConteXtMLContentHandler(ConteXtMLElementHandler handler, String rootName) {

		elementHandler = handler;

		this.rootName = rootName;
	
		DocumentBuilderFactory factory;
		factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder;
		try {
			builder = factory.newDocumentBuilder();
			tmpDoc = builder.newDocument();
			elStack = new Stack();
		}
		catch (ParserConfigurationException e) {
			tmpDoc = null;
			elStack = null;
		}
	}


	/**
	 * Handle document start event; nothing to do.
     */
    public void startDocument() throws SAXException { }

	/**
     * Handle document end event.
     */
    public void endDocument() throws SAXException {

    	// remove all nodes on stack
    	elStack.removeAllElements();
    }


	/**
     * Handle element start event.
     */
    public void startElement( String nsURI, String localName, String qName, Attributes attrs )
       	throws SAXException {

		// process element name
		String eName = localName;
		// Parsers that are not namespace aware pass an empty localName, so qName is used instead.
		if ( "".equals( eName ) )
		    eName = qName; // not namespace-aware

		// The root only switches collection on or off and never enters the tree. Anything outside
		// it is ignored.
		if (rootName.equals(eName))
			inRoot = true;
		else if (inRoot) {

			if (eName != null) {

				Element el = tmpDoc.createElement(eName);

        		int len = attrs.getLength();
        		for (int i=0; i < len; i++) {

					// Get names and values for each attribute
		    		String aName = attrs.getLocalName(i);
					if ( "".equals( aName ) )
		    			aName = attrs.getQName(i);  // not namespace-aware
					el.setAttribute (aName, attrs.getValue(i));
				}


				// append to previous element
				if (elStack.empty() == false) {
					Element prev = (Element) elStack.peek();
					prev.appendChild(el);
				}
				elStack.push(el);
			}
		}
    }



    /**
     * Handle element end event.
     */
    public void endElement( String nsURI, String localName, String qName )
       	throws SAXException {

		// process element name
		String eName = localName;
		if ( "".equals( eName ) )
		    eName = qName; // not namespace-aware

		if (rootName.equals(eName))
			inRoot = false;
		else if (inRoot && (elStack.empty() == false)) {

			Element el = (Element) elStack.pop();
			// An empty stack means a whole direct child of the root is complete, so it is handed
			// over with its subtree.
			if (elStack.empty()) {
				elementHandler.handleElement(el);
			}
		}
    }



    /**
     * Handle character data event.
     */
    public void characters( char[] ch, int start, int length )
        throws SAXException {

		// Text outside any collected element is dropped. SAX may split one run of text into
		// several calls, which gives several adjacent text nodes.
		if (tmpDoc != null && elStack.empty() == false) {
			String s = new String(ch, start, length);
			((Element) elStack.peek()).appendChild(tmpDoc.createTextNode(s));
		}
    }
}
