/*
 * Event holding its own copy of an acceleration vector, built component by component from the
 * sample passed in.
 */
package com.evvirix.socialdriver.journeyapp.events;

import com.evvirix.socialdriver.journeyapp.accel.accelData;

public class gFoundEvent {

	public final accelData data;
	
    public gFoundEvent( accelData mdata ) {
    	data = new accelData(mdata.x, mdata.y, mdata.z);
    }
    
    // Override toString method.
    public String toString() {
    	return "";
    }
}
