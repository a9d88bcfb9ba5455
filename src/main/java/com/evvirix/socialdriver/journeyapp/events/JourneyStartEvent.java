package com.evvirix.socialdriver.journeyapp.events;

/**
 * 
 * Event indicating that a journey has started or stopped
 * 
 */
public class JourneyStartEvent {

    /**
     * True means the journey started, false that it stopped.
     */
    public final boolean start;

    public JourneyStartEvent(boolean status) {
    	start = status;
    }

    public String toString() {
    	return (start ? "Start": "Stop");
    }
}
