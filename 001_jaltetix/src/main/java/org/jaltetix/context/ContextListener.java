/*
 * Receives ContextEvent notifications about put and remove changes to context elements.
 */
package org.jaltetix.context;

import java.util.EventListener;

public interface ContextListener extends EventListener {

    public void contextEvent(ContextEvent event);
}
