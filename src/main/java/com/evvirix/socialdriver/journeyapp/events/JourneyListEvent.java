package com.evvirix.socialdriver.journeyapp.events;

import com.evvirix.socialdriver.journeyapp.JourneyData;

import java.util.ArrayList;

/**
 * 
 * This is just a basic wrapper object for a list of journey data.
 *
 */

public class JourneyListEvent {

    public final ArrayList<JourneyData> journeyList;

    public JourneyListEvent(ArrayList<JourneyData> journeys) {
    	// The list is kept by reference; adding or removing journeys afterwards changes this
    	// event's contents too.
    	journeyList = journeys;
    }
    
    public String toString() {
    	return "";
    }
}
