/*
 * Event carrying a single mutable int time; toString returns an empty string.
 */
package com.evvirix.socialdriver.journeyapp.events;

public class RemoveAccelBrakeEvent {

	public int mTime;

    public RemoveAccelBrakeEvent(int time) {
        mTime = time;
    }

    public String toString() {
    	return "";
    }

}
