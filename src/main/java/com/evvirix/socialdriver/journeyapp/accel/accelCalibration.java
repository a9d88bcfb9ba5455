/*
 * Turns a stream of accelerometer samples, each tagged with speed and a millisecond time, into two
 * calibration results: a steady gravity vector and, after that, the gravity-free acceleration or
 * braking vector seen during a clear speed change. Samples collect in feedBuffer, and
 * updateWindowBuffer then moves them into windowBuffer, which keeps about the last 4 s in time
 * order. lookForG and lookForAccelVector both smooth that window, take statistics over the last 2
 * s, and store their results in gVect, gVal, calibrationVector and calibrationIsAcceleration. Call
 * updateWindowBuffer before each lookup, and call lookForG before lookForAccelVector, because the
 * latter subtracts gVect. testAccelCalibration replays a CSV file through the same steps and posts
 * EventBus events.
 */
package com.evvirix.socialdriver.journeyapp.accel;

import android.os.Environment;
import android.util.Log;

import com.evvirix.socialdriver.journeyapp.events.accelCalibratedVector;
import com.evvirix.socialdriver.journeyapp.events.gFoundEvent;
import com.evvirix.socialdriver.journeyapp.loggers.Logging;

import de.greenrobot.event.EventBus;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class accelCalibration {

	private static final String TAG = "AccelCalibration";
	/**
	 * Static, so every instance shares it: each constructor resets it to 0, and each successful
	 * lookForG overwrites it with the magnitude of gVect.
	 */
	public static float gVal = 0.0f;

    /**
     * Test CSV files are looked up directly under the root of external storage.
     */
    private static final String testFilePath = Environment.getExternalStorageDirectory() + "/";

    // to lookup steady g vector
    private static final float steadyAccelVariation = 1.0f;
    /**
     * Speed must stay within this amount above and below its average for a steady reading; speed
     * is checked over the whole window buffer, not only the 2 s window.
     */
    private static final float steadySpeedVariation = 1.0f;

    // to set calibrated vector
    private static final float calibrationSpeedVariation = 2.5f;

	/**
	 * Expected speed change must fall within ±20% of the measured one: a measured change of 5
	 * gives the range [4, 6].
	 */
	private static final float calibrationSpeedCorrelationVariance = 0.20f; // 20%

    // accel sample interval in ms
    public static final int accelSampleInterval = 40;

    // maximum delay between expected gps speed update and accel sample
    private static final long timeGpsBefore = 0; // 0sec
    /**
     * With both at zero, the upper bound of each search window is currentTime itself.
     */
    private static final long timeGpsAfter = 0; // 0sec

    /**
     * At the 40 ms interval, 90 samples span about 3.6 s, so a lookup needs most of the 4 s window
     * to be filled.
     */
    private static final int minValidSampleCount = 90;

    // time window to look for steady accel to set gVect
    private static final long timeAccelWindow = 2000; // 2sec

    // time window to look for gps speed change, to set calibrationVector
    private static final long timeGpsWindow = 2000; // 2sec

    // to identify accel/ breaking vector vs. g vector
    private static final float calibrationAccMagnitudeThresh = 4.0f;
    private static final float calibrationHeadingLimit = 10.0f;

    // output value containing g vector
    public accelData gVect = new accelData(0,0,0,0);
    /**
     * Holds the averaged gravity-free vector from the last successful lookForAccelVector, and the
     * next field records whether speed rose (true) or fell (false) then.
     */
    public accelData calibrationVector = new accelData(0,0,0);
    public boolean calibrationIsAcceleration = true;

    // feed and lookup buffers
    private ArrayList<accelData> feedBuffer = new ArrayList<accelData>();
    /**
     * feedBuffer holds samples that have arrived since the last updateWindowBuffer; windowBuffer
     * holds time-ordered samples going back about 4 s.
     */
    private ArrayList<accelData> windowBuffer = new ArrayList<accelData>();

    public accelCalibration()
    {
        // clear zeroes only the axes, so speed and time keep their old values.
        gVect.clear();
        calibrationVector.clear();
        feedBuffer.clear();
        windowBuffer.clear();
        calibrationIsAcceleration = true;
        // Resetting the shared static also clears the value seen by any other instance.
        gVal = 0;
    }

    /**
     * The sample's time comes from accelData's field initializer, and its speed from GpsManager at
     * construction; it takes no part in any lookup until updateWindowBuffer moves it.
     */
    public void newAccelData(float x, float y, float z)
    {
        // new data arrives at 25Hz
        accelData data = new accelData(x,y,z);
        feedBuffer.add(data);
    }

    public void updateWindowBuffer(long currentTime)
    {
        // maintain a window of accelDatas covering the last (2* window time)
        int cnt = 0;
        // Threshold is currentTime minus 4 s, e.g. currentTime 10000 gives 6000, so samples
        // stamped before 6000 are dropped.
        long timeThreshold = currentTime - timeAccelWindow - timeAccelWindow;
        boolean remove = true;
        // Trimming only from the front assumes windowBuffer is in time order; the loop stops at
        // the first sample that is not too old.
        while (windowBuffer.size() > 0 && remove)
        {
            accelData rData = windowBuffer.get(0);
            if (rData.time < timeThreshold)
            {
                remove = true;
                windowBuffer.remove(0);
                cnt++;

            } else {
                remove = false;
            }
        }

        // add the feeds
        for (accelData data : feedBuffer)
        {
            windowBuffer.add(data);
        }
        // Clearing after the copy ensures each fed sample enters the window exactly once.
        feedBuffer.clear();
    }
	
	// - window buffer is [time - 4sec, time]
	// - accel pulse window is [time - 2sec, time]
	// - look fo rpulse at time 
    public accelData lookForG(long currentTime)
    {
		accelData retVal = null;
	
		// Below 90 samples no decision is made and null is returned.
		if (windowBuffer.size() < minValidSampleCount)
			return null;
			
        long timeThresholdUpper = currentTime - timeGpsBefore;
        // Search window is [currentTime − 2000, currentTime]; e.g. 10000 gives [8000, 10000].
        long timeThresholdLower = timeThresholdUpper - timeAccelWindow;

        // IIR filter the data
        ArrayList<accelData> filteredBuffer = getFilteredArray(windowBuffer, windowBuffer.get(0), 0.99f);

        // Axis statistics use only in-window samples, while the speed min, max and average cover
        // the whole filtered buffer.
        accelData avgData = getAvgValues(filteredBuffer, timeThresholdLower, timeThresholdUpper);
        accelData minData = getMinValues(filteredBuffer, timeThresholdLower, timeThresholdUpper);
        accelData maxData = getMaxValues(filteredBuffer, timeThresholdLower, timeThresholdUpper);

        if ((maxData != null) && (avgData != null) && (minData != null))
        {
			// Steady means each axis stays within 1.0 of its average in both directions, and speed
			// does too; e.g. x average 9.6 with max 10.3 and min 9.0 passes (0.7 and 0.6).
			if (    ((maxData.speed - avgData.speed) <= steadySpeedVariation) &&
                    ((avgData.speed - minData.speed) <= steadySpeedVariation) &&
                    ((maxData.x - avgData.x) <= steadyAccelVariation) &&
                    ((avgData.x - minData.x) <= steadyAccelVariation) &&
                    ((maxData.y - avgData.y) <= steadyAccelVariation) &&
                    ((avgData.y - minData.y) <= steadyAccelVariation) &&
                    ((maxData.z - avgData.z) <= steadyAccelVariation) &&
                    ((avgData.z - minData.z) <= steadyAccelVariation) )
            {
                // copy all data
                gVect.copy(avgData);
                // gVal is the length of the averaged vector, e.g. (0, 0, 9.8) gives 9.8; copy also
                // restamps gVect.time to now.
                gVal = (float)Math.sqrt(gVect.x*gVect.x + gVect.y*gVect.y + gVect.z*gVect.z);
                retVal = avgData;
            }
        }
		
        return retVal;
    }
	
	// - accel pulse window is [time - 2sec, time]
	// - look for pulse at time 
    public accelData lookForAccelVector(long currentTime)
    {
        accelData retVal = null;

        // Same 90-sample minimum as lookForG; it also guarantees the average computed below is not
        // null.
        if (windowBuffer.size() < minValidSampleCount)
            return null;

        long timeThresholdUpper = currentTime - timeGpsBefore;
        long timeThresholdLower = timeThresholdUpper - timeAccelWindow;

        // IIR filter the data
        ArrayList<accelData> filteredBuffer = getFilteredArray(windowBuffer, windowBuffer.get(0), 0.99f);
        // remove steady g vector
        ArrayList<accelData> filteredBufferWithoutG = removeGvectFromArray(filteredBuffer, gVect.x, gVect.y, gVect.z);

        // get avg of steady values
        accelData avgAccel = getAvgValues(filteredBufferWithoutG, timeThresholdLower, timeThresholdUpper);
        // Speed change uses the raw, unfiltered first and last samples of the whole window (about
        // 4 s), e.g. 12 − 8 = 4.
        float speedDiff = windowBuffer.get(windowBuffer.size() - 1).speed - windowBuffer.get(0).speed;

		// Changes smaller than 2.5 in either direction are too small to calibrate from, e.g. 2.0
		// returns null.
		if (Math.abs(speedDiff)<calibrationSpeedVariation)
            return null;

        // magnitude of the avg acceler value
        float accelValue = (float)Math.sqrt(avgAccel.x * avgAccel.x + avgAccel.y * avgAccel.y + avgAccel.z * avgAccel.z);

        Logging.i(TAG, "speed and accel change detected at " + currentTime + ": " + speedDiff + ", " + accelValue);

		// expect speed change expectedSpeedDelta = accel.m/s^2 * timeGpsWindow.ms 
        float expectedSpeedChange = (accelValue * timeGpsWindow) / 1000;

		float minVal = Math.abs(speedDiff) * (1-calibrationSpeedCorrelationVariance);
		float maxVal = Math.abs(speedDiff) * (1+calibrationSpeedCorrelationVariance);
		
		if (!((expectedSpeedChange >= minVal) && (expectedSpeedChange <= maxVal)))
		{
			Logging.i(TAG, "speed does not correlate with accel: " + speedDiff + ", " + accelValue);
			return null;
		}

        // update vector and coherent speed sign
        calibrationVector.copy(avgAccel);
        // Magnitude is unsigned, so only the sign of the measured speed change tells acceleration
        // from braking.
        if (speedDiff > 0)
        {
            calibrationIsAcceleration = true;
        } else {
            calibrationIsAcceleration = false;
        }
        retVal = avgAccel;
		
        return retVal;
    }

    // get rid of g vector
    public ArrayList<accelData> removeGvectFromArray(ArrayList<accelData> array, float gx, float gy, float gz)
    {
        // Returns new objects and leaves the input untouched; each sample keeps its speed and
        // time, and an empty input gives an empty list.
        ArrayList<accelData> retArray = new ArrayList<accelData>();

        if (array.size() > 0)
        {
            accelData newValue;
            for (accelData data : array)
            {
                newValue = new accelData();
                newValue.x = data.x - gx;
                newValue.y = data.y - gy;
                newValue.z = data.z - gz;
                newValue.speed = data.speed;
                newValue.time = data.time;
                retArray.add(newValue);
            }
        }
        return retArray;
    }
	
	// get min data of array
	private accelData getMinValues(ArrayList<accelData> array, long timeThresholdLower, long timeThresholdUpper)
	{
		// Returns null for an empty list; axes are seeded at 100 and speed at 300, so larger
		// values can never become the minimum, and with no in-window sample the axes stay at 100.
		accelData minValue = null;
		
		if (array.size() > 0)
		{
			minValue = new accelData(100,100,100, 300);
			
			for (accelData data : array)
			{
				if ((data.time >= timeThresholdLower) && (data.time <= timeThresholdUpper))
				{
					if (data.x < minValue.x) minValue.x = data.x;
					if (data.y < minValue.y) minValue.y = data.y;
					if (data.z < minValue.z) minValue.z = data.z;	
				}
                if (data.speed < minValue.speed) minValue.speed = data.speed;
			}
		}
		return minValue;
	}
	
	private accelData getMaxValues(ArrayList<accelData> array, long timeThresholdLower, long timeThresholdUpper)
	{
		accelData maxValue = null;
		
		if (array.size() > 0)
		{
			// Axes are seeded at −100 and speed at 0; only in-window samples update the axes, but
			// every sample updates speed.
			maxValue = new accelData(-100,-100,-100, 0);
			
			for (accelData data : array)
			{
				if ((data.time >= timeThresholdLower) && (data.time <= timeThresholdUpper))
				{			
                    if (data.x > maxValue.x) maxValue.x = data.x;
					if (data.y > maxValue.y) maxValue.y = data.y;
					if (data.z > maxValue.z) maxValue.z = data.z;
                }

                if (data.speed > maxValue.speed) maxValue.speed = data.speed;
			}
		}
		return maxValue;
	}

	// get avg data of array
	private accelData getAvgValues(ArrayList<accelData> array, long timeThresholdLower, long timeThresholdUpper)
	{
		accelData avgData = null;
		
		if (array.size() > 0)
		{
			// Axes are divided by the in-window count, while speed is averaged over the whole
			// list; e.g. speeds 10, 11 and 12 give 11.
			avgData = new accelData(0,0,0, 0);
			int dataCount = 0;
			for (accelData data : array)
			{
				if ((data.time >= timeThresholdLower) && (data.time <= timeThresholdUpper))
				{
					avgData.x += data.x;
					avgData.y += data.y;
					avgData.z += data.z;
					dataCount++;
				}
                avgData.speed += data.speed;
			}
			avgData.x /= dataCount;
			avgData.y /= dataCount;
			avgData.z /= dataCount;
			avgData.speed /= array.size();
		}
		
		return avgData;
	}
	
	// filter the array 	
	private ArrayList<accelData> getFilteredArray(ArrayList<accelData> array, accelData prevValue, float weight)
	{
		// Each output starts from prevValue; callers pass the first window sample, so the first
		// output equals that sample (0.01a + 0.99a = a). New objects are returned, and each keeps
		// its input's time.
		ArrayList<accelData> retArray = new ArrayList<accelData>();
		accelData newValue;
		
		// With weight 0.99 each output is 1% of the previous output and 99% sample: prev x 0 and
		// sample x 10 give 9.9. Speed is filtered the same way.
		float weightPrev = 1.0f - weight;
		
		if (array.size() > 0)
		{
			for (accelData data : array)
			{
				newValue = new accelData();
				newValue.x = prevValue.x * weightPrev + data.x * weight;
				newValue.y = prevValue.y * weightPrev + data.y * weight;
				newValue.z = prevValue.z * weightPrev + data.z * weight;
                newValue.speed = prevValue.speed * weightPrev + data.speed * weight;
                newValue.time = data.time;
                retArray.add(newValue);
                // Feeding back the filtered output, not the raw sample, is what makes this a
                // recursive (IIR) filter.
                prevValue = newValue;
			}
		}
		return retArray;
	}
	
	public void testAccelCalibration(String filename)
	{
        Log.i(TAG, "start csv pharse...");

        // Gravity must be found before calibration is tried, and each result is found and posted
        // at most once per run.
        boolean gFound = false;
		boolean calibrationDone = false;

        File initialFile = new File(testFilePath + filename);
		if (initialFile.exists()) {
			InputStream targetStream = null;
			int record_count = 0;
			long firstRecordTime = 0;

            // Clears the buffers but not gVect or calibrationVector, which keep earlier values
            // until overwritten.
            windowBuffer.clear();
            feedBuffer.clear();

			try {
				targetStream = new FileInputStream(initialFile);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			if (targetStream != null) {

				BufferedReader reader = new BufferedReader(
						new InputStreamReader(targetStream));
				String line = "";

				try {
					while ((line = reader.readLine()) != null) {
						// Split the line into different tokens (using the comma as a separator).
						String[] RowData = line.split(",");
						// Row 0 is skipped as a header; columns 4–6 give the axes, 7 the speed and
						// 10 the time in ms.
						if (record_count > 0) {
                            accelData data = new accelData();
                            data.x = Float.parseFloat(RowData[4]);
                            data.y = Float.parseFloat(RowData[5]);
                            data.z = Float.parseFloat(RowData[6]);
                            data.speed = Float.parseFloat(RowData[7]);
                            long currentTime = Long.parseLong(RowData[10]);
                            data.time = currentTime;


							if (record_count == 1) firstRecordTime = currentTime;

                            // incoming data
                            feedBuffer.add(data);

                            // Lookups start only once more than 4 s of data has been fed, e.g.
                            // first record at 1000 means processing begins at 5001.
                            if (currentTime - firstRecordTime > 4000)
                            {
                                // avg all data, update expired ones
                                updateWindowBuffer(currentTime);

                                if (!gFound)
                                {
                                    accelData calibrationValue = lookForG(currentTime);
                                    if (calibrationValue != null)
                                    {
                                        gVect.copy(calibrationValue);
                                        gFound = true;
                                        Logging.i(TAG, "g vector found: " + currentTime + ", x: " + calibrationValue.x + ", y: " + calibrationValue.y + ", z: " + calibrationValue.z);
                                        // Posts to greenrobot EventBus's default bus so
                                        // subscribers learn gravity is known.
                                        EventBus.getDefault().post(new gFoundEvent(calibrationValue));
                                    }
                                } else if (!calibrationDone)
                                {
                                    // lookup acceleration vector
                                    accelData calibrationValue = lookForAccelVector(currentTime);
                                    if (calibrationValue != null)
                                    {
                                        if (calibrationIsAcceleration)
                                        {
                                            Logging.i(TAG, "acceleration vector found:" + currentTime + ", x: " + calibrationVector.x + ", y: " + calibrationVector.y + ", z: " + calibrationVector.z);
                                        } else {
                                            Logging.i(TAG, "braking vector found:" + currentTime + ", x: " + calibrationVector.x + ", y: " + calibrationVector.y + ", z: " + calibrationVector.z);
                                        }
										calibrationDone = true;
										// Marks calibration done before posting, so later rows
										// skip the accel lookup.
										EventBus.getDefault().post(new accelCalibratedVector(calibrationVector));
                                    }
                                }
                            }
                        }

						record_count++;

						// The count includes the header row.
						if (record_count % 1000 == 0) Log.i(TAG, record_count + " processed");
					}
				} catch (IOException e1) {
				} finally {
					// The finally block closes the stream whether reading finishes or an
					// IOException ends it; that exception is ignored.
					try {
						targetStream.close();
					} catch (IOException e) {
					}
				}
			}
		}
	}

}
