package com.evvirix.socialdriver.journeyapp.events;

/**
 * This event is generated if a high accel is detected
 */
public class HighAccelerationEvent {

	public final float value;
	
    public HighAccelerationEvent( float accelValue ) {
        value = accelValue;
    }
    
    // Override toString method.
    public String toString() {
    	// The text is fixed and does not include the measured value.
    	return "High Acceleration detected!";
    }
}
