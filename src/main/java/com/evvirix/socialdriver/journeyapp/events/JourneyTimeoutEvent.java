package com.evvirix.socialdriver.journeyapp.events;

/**
 * 
 * Event indicating that a journey timeout was reached
 * 
 */
public class JourneyTimeoutEvent {


    /**
     * No payload; the event type alone reports the timeout.
     */
    public JourneyTimeoutEvent() {
    }

    public String toString() {
    	return "Journey Timeout reached";
    }
}
