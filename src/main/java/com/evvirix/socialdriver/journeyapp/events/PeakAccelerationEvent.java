/*
 * Snapshots an acceleration sample and works out its magnitude once, both raw and in units of
 * accelCalibration.gVal.
 */
package com.evvirix.socialdriver.journeyapp.events;

import com.evvirix.socialdriver.journeyapp.accel.accelCalibration;
import com.evvirix.socialdriver.journeyapp.accel.accelData;

/**
 * Event carrying a peak acceleration vector and its magnitude.
 */
public class PeakAccelerationEvent {

	public final accelData data;
	public final float value;
	public final float valueG;
	
    public PeakAccelerationEvent( accelData mdata ) {
    	// Copies the components so later changes to the caller's sample don't alter this event.
    	data = new accelData(mdata.x, mdata.y, mdata.z);
        // Euclidean norm, e.g. (3, 4, 0) gives 5.
        value = (float) Math.sqrt( (data.x * data.x) + (data.y * data.y) + (data.z * data.z) );
        valueG = value / accelCalibration.gVal;
    }
    
    // Override toString method.
    public String toString() {
        return "";
    }
}
