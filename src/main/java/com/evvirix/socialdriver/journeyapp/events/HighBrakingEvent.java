package com.evvirix.socialdriver.journeyapp.events;

/**
 * This event is generated if a high braking is detected
 */
public class HighBrakingEvent {

	public final float value;
	
    public HighBrakingEvent( float breakValue ) {
        value = breakValue;
    }
    
    // Override toString method.
    public String toString() {
    	// The fixed text leaves out the braking value held here.
    	return "High Braking detected!";
    }
}
