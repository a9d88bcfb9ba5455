package com.evvirix.socialdriver.journeyapp.events;

/**
 * Event carrying a heading value.
 */
public class HeadingEvent {

	public final float mHeading;
	
    /**
     * The heading is stored as given, with no range normalisation.
     */
    public HeadingEvent( float heading ) {
        mHeading = heading;
    }
    
    // Override toString method.
    public String toString() {
        return "";
    }
}
