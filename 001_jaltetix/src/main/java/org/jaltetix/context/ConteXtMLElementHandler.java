/*
 * Callback that ConteXtMLContentHandler calls with each completed top-level element under the
 * root.
 */
package org.jaltetix.context;

import org.w3c.dom.Element;

public interface ConteXtMLElementHandler {

	public void handleElement(Element e);
}
