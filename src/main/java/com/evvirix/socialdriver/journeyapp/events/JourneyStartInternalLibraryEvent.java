package com.evvirix.socialdriver.journeyapp.events;

/**
 * 
 * Event indicating that a journey has started or stopped
 * 
 */
public class JourneyStartInternalLibraryEvent {

    /**
     * Same meaning as JourneyStartEvent: true for start, false for stop.
     */
    public final boolean start;

    public JourneyStartInternalLibraryEvent(boolean status) {
    	start = status;
    }

    public String toString() {
    	return (start ? "Start": "Stop");
    }
}
