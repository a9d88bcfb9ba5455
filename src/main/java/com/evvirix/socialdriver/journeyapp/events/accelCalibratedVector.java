package com.evvirix.socialdriver.journeyapp.events;

import com.evvirix.socialdriver.journeyapp.accel.accelData;

/**
 * Event carrying a calibrated acceleration vector.
 */
public class accelCalibratedVector {

	public final accelData data;
	
    public accelCalibratedVector( accelData mdata ) {
    	// Copies the components into a new accelData rather than keeping the caller's object.
    	data = new accelData(mdata.x, mdata.y, mdata.z);
    }
    
    // Override toString method.
    public String toString() {
    	return "";
    }
}
