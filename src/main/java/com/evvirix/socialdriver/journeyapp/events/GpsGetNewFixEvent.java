/*
 * Event type with no fields, so only its class carries meaning.
 */
package com.evvirix.socialdriver.journeyapp.events;

public class GpsGetNewFixEvent {

    public GpsGetNewFixEvent() {
    }
    
    public String toString() {
    	return "";
    }
    
}
