package org.jaltetix.util;

/**
 * Timer listener handling timer expiry events
 *
 */
public interface TimerListener {
    
    /**
     * Process timer expiry event
     */
    public void timerExpired();

}
