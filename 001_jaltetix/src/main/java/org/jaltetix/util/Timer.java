package org.jaltetix.util;

/**
 * Timer class
 *
 */
public class Timer implements Runnable {

    /**
     * Timer thread object
     */
    protected Thread timerThread;

    /**
     * Timer expiry period in msec
     */
    protected long timeout = 10000;

    /**
     * Timer listener for timer expiry event
     */
    protected TimerListener listener;

    
    /**
     * Constructor
     *
     * @param timeout Timer expiry period
     * @param listener Timer listener for timer expiry event
     */
    public Timer(long timeout, TimerListener listener) {
        this.timeout = timeout;
        this.listener = listener;
        this.timerThread = new Thread(this,"timer");
        // The timer starts on construction and fires once.
        this.timerThread.start();
    }

    /**
     * Thread run function
     */
    public void run() {
        // wait
        try {Thread.sleep(this.timeout);} 
        catch(InterruptedException ie) {}

        // notify the listener that timer expired
        this.timerThread = null;
        // Runs on the timer thread. An interrupt ends the wait early, but the listener still
        // fires.
        this.listener.timerExpired();
    }

}
