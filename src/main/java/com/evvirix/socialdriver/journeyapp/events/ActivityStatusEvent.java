package com.evvirix.socialdriver.journeyapp.events;

/**
 * This event is generated from the activity recognition.
 */
public class ActivityStatusEvent {

	/**
	 * Unlike most events here, the status is not final and can be reassigned.
	 */
	public String mStatus;

    public ActivityStatusEvent(String status) {
        mStatus = status;
    }
    
    public String toString() {
    	return "";
    }
    
}
