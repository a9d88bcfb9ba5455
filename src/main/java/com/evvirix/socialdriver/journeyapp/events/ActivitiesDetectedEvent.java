package com.evvirix.socialdriver.journeyapp.events;

import com.google.android.gms.location.DetectedActivity;

import java.util.ArrayList;

/**
 * This event is generated from the activity recognition when activities
 * are detected.
 */
public class ActivitiesDetectedEvent {

	public final ArrayList<DetectedActivity> mDetectedActivities;
	
    public ActivitiesDetectedEvent( ArrayList<DetectedActivity> detectedActivities ) {
        // The list is kept by reference, not copied, so later changes by the caller show up in
        // this event.
        mDetectedActivities = detectedActivities;
    }
    
    // Override toString method.
    public String toString() {
        return "";
    }

}
