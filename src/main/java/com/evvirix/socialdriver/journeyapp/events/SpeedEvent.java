package com.evvirix.socialdriver.journeyapp.events;

/**
 * Event carrying the current speed in mph, km/h and m/s.
 */
public class SpeedEvent {

	public final int mph;
	public final int kph;
	public final float mps;
	
    public SpeedEvent( float speed ) {
    	// Input is m/s and the casts truncate, e.g. 10 m/s gives 22 mph and 36 km/h.
    	mph = (int) (2.23694f * speed);
        kph = (int) (3.6f * speed);
        mps = speed;
    }

    // Override toString method.
    public String toString() {
    	return "";
    }
}
