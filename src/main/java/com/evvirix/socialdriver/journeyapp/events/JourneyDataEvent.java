package com.evvirix.socialdriver.journeyapp.events;

import com.evvirix.socialdriver.journeyapp.JourneyData;

/**
 * 
 * This is just a basic wrapper object for the journey data.
 *
 */

public class JourneyDataEvent {

    public final JourneyData journey;

    public JourneyDataEvent(JourneyData newJourney) {
        // Keeps the given journey object itself, so later changes to it stay visible.
        journey = newJourney;
    }
    
    public String toString() {
    	return "";
    }
}
