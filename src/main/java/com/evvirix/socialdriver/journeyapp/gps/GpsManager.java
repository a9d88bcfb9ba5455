package com.evvirix.socialdriver.journeyapp.gps;

import android.content.Context;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

import com.evvirix.socialdriver.journeyapp.JourneyConfig;
import com.evvirix.socialdriver.journeyapp.events.NewLocationEvent;
import com.evvirix.socialdriver.journeyapp.events.SpeedEvent;
import com.evvirix.socialdriver.journeyapp.loggers.Logging;
import com.evvirix.socialdriver.journeyapp.timeouts.AlarmTimeouts;
import com.evvirix.socialdriver.journeyapp.utils.Utils;

import de.greenrobot.event.EventBus;

import java.util.Timer;
import java.util.TimerTask;

/**
 * This class is responsible for automatically manage the GPS in background. It
 * will grab frequently a location and notify event bus with it.
 */

public class GpsManager implements LocationListener, GpsStatus.Listener, GpsStatus.NmeaListener {
	private static final String TAG = "GpsManager";

	/**
	 * These fields are static and reset by every constructor call, so the static methods need a
	 * GpsManager built first; getLastGps returns null until then.
	 */
	private static JourneyConfig.GpsConfig gpsConfig = null;
	private static float lastSpeed = 0.0f;
	private static LocationManager gpsLocationManager = null;
	protected String latestHdop;
	protected String latestPdop;
	protected String latestVdop;
	protected String geoIdHeight;
	protected String ageOfDgpsData;
	protected String dgpsId;
	protected Timer timerTimeout = null;
	private int lastSatellitesInFix = 0;
	private volatile int elapsedSeconds = 0;
	/**
	 * Seconds to wait for a usable fix, counted by elapsedSeconds ticks; reset to fixTimeoutLow on
	 * each start.
	 */
	private int gpsTimeoutForFix = 120;
	private static long updateInterval = 0;		// current update interval
	/**
	 * Zero means no pending request; intervals are in seconds.
	 */
	private static long newUpdateInterval = 0;	// requested, but not yet set, update interval
    private long lastTimeLocUsed = 0;
	protected Context mContext;

	public GpsManager(Context context) {
		mContext = context;
		gpsLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		gpsConfig = JourneyConfig.getGpsConfiguration();
	}

	@Override
	public void onLocationChanged(Location loc) {
		try {
			// Only gps provider fixes are used. With a 120 s fix timeout, a fix without bearing is
			// accepted from elapsedSeconds 119, one tick before the timer gives up.
			if (loc == null || loc.getProvider().equals(LocationManager.GPS_PROVIDER) == false)
				return;

			// Use the location only if it has a bearing or the wait for a fix
			// is about to time out
			if ((true == loc.hasBearing()) || (elapsedSeconds + 2 > gpsTimeoutForFix)) {
				// If we are performing the configured update, stop listening and
				// wake up again via an alarm after the update interval
				if(gpsConfig.updateInterval == updateInterval) {
			        // At any other interval GPS keeps listening continuously instead of sleeping
			        // between fixes.
			        removeGpsListener();
			        AlarmTimeouts.startGpsTimeout(mContext, gpsConfig.updateInterval * 1000);
				}

				// set extra data in Location object
		        Bundle b = new Bundle();
		        // These extras replace any the location carried; DOP values stay null until a
		        // matching NMEA sentence arrives.
		        b.putString("HDOP", latestHdop);
		        b.putString("PDOP", latestPdop);
		        b.putString("VDOP", latestVdop);
		        b.putString("GEOIDHEIGHT", geoIdHeight);
		        b.putString("AGEOFDGPSDATA", ageOfDgpsData);
		        b.putString("DGPSID", dgpsId);
		        b.putBoolean("PASSIVE", false);
		        b.putString("LISTENER", "GPS");
		        b.putInt("SATSUSED", lastSatellitesInFix);
		        loc.setExtras(b);
				
				// If previous location was received within specified interval, we will ignore current reading
				if (SystemClock.elapsedRealtime() - lastTimeLocUsed >= gpsConfig.updateInterval * 1000) {
					// elapsedRealtime is unaffected by wall-clock changes, so the throttle
					// survives time adjustments.
					lastTimeLocUsed = SystemClock.elapsedRealtime();
					EventBus.getDefault().post(new NewLocationEvent(loc));
				}

				// Clear the dilution of precision values so the next location
				// only carries freshly received data
				latestHdop = "";
				// Geoid height and DGPS fields are not cleared and carry over to later locations.
				latestPdop = "";
				latestVdop = "";

				if (loc.hasSpeed()) {
					// The event gets speed rounded to whole m/s, e.g. 13.6 becomes 14, while
					// lastSpeed keeps the unrounded value.
					EventBus.getDefault().post(
							new SpeedEvent(Math.round(loc.getSpeed())));
					lastSpeed = loc.getSpeed();
				}
				
			}
		} catch (Exception ex) {
    		// Failures are logged and swallowed so they do not propagate out of the listener
    		// callback.
    		Log.e(TAG, "GeneralLocationListener.onLocationChanged", ex);
		}
	}

	@Override
	public void onProviderDisabled(String provider) {
		Log.i(TAG, "Provider disabled: " + provider);
	}

	@Override
	public void onProviderEnabled(String provider) {
		Log.i(TAG, "Provider enabled: " + provider);
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

		if (status == LocationProvider.OUT_OF_SERVICE)
			Log.i(TAG, provider + " is out of service");

		if (status == LocationProvider.AVAILABLE)
			Log.i(TAG, provider + " is available");

		if (status == LocationProvider.TEMPORARILY_UNAVAILABLE)
			Log.i(TAG, provider + " is temporarily unavailable");
	}

	@Override
	public void onGpsStatusChanged(int event) {
		int prevSat = 0;
		int fix = 0;
		int satOverlimit = 0;
		String satList = "";

		switch (event) {
		case GpsStatus.GPS_EVENT_STARTED:
			Log.i(TAG, "GPS started, waiting for fix");
			break;

		case GpsStatus.GPS_EVENT_STOPPED:
			Log.i(TAG, "GPS Event Stopped");
			break;

		case GpsStatus.GPS_EVENT_FIRST_FIX:
			Log.i(TAG, "GPS Event First Fix");
			break;

		case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
                GpsStatus status = gpsLocationManager.getGpsStatus(null);

                // Counts restart on each status report; only satellites above SNR 3 count toward
                // fix and the list.
                for (GpsSatellite sat : status.getSatellites()) {
                	// If SNR is 3 or less then it's not counted at all. This is to clear out "duds"
                	if (sat.getSnr() > 3.0f) {
                		if(sat.usedInFix())
	                		fix++;
	
	                	satList+=sat.getPrn();
	                	satList+="-";
	                	satList+=sat.getSnr();
	                	if(sat.hasAlmanac())
	                		satList+="A";
	                	if(sat.hasEphemeris())
	                		satList+="E";
	                	satList+=", ";
	                	prevSat++;
                	}
                	// This count skips the SNR 3 filter and depends only on snrThreshold.
                	if(sat.getSnr() >= gpsConfig.snrThreshold)
                		satOverlimit++;
                }
                
                // Once past the SNR check time with enough strong satellites, switch to the high timeout
                if((elapsedSeconds > gpsConfig.timeCheckSnr) && (satOverlimit >= gpsConfig.minSatsCnt) ) {
                	// Once raised, it stays high until the next startTimeoutForFix resets it.
                	gpsTimeoutForFix = gpsConfig.fixTimeoutHigh;
                }

                if (fix > 0) {
                	// A report with no used satellites leaves the previous count in place.
                	lastSatellitesInFix = fix;
                }
             
			break;

		}
	}

	@Override
	public void onNmeaReceived(long timestamp, String nmeaSentence) {
        // Pending intervals take effect here, so only while a listener is active and NMEA
        // sentences arrive.
        if ((newUpdateInterval != updateInterval) && (newUpdateInterval != 0)) {
        	updateInterval = newUpdateInterval;
        	changeUpdateInterval(newUpdateInterval);
        }
        
		if (!Utils.IsNullOrEmpty(nmeaSentence)) {
			String[] nmeaParts = nmeaSentence.split(",");

			// GSA fields 15 to 17 are PDOP, HDOP and VDOP; e.g. 2.32,2.18,0.81*0B gives 2.32, 2.18
			// and 0.81.
			if (nmeaParts[0].equalsIgnoreCase("$GPGSA")) {
				if (nmeaParts.length > 15 && !Utils.IsNullOrEmpty(nmeaParts[15]))
					latestPdop = nmeaParts[15];
				if (nmeaParts.length > 16 && !Utils.IsNullOrEmpty(nmeaParts[16]))
					latestHdop = nmeaParts[16];
				// A field starting with '*' is only the checksum, so VDOP is left unchanged.
				if (nmeaParts.length > 17 && !Utils.IsNullOrEmpty(nmeaParts[17]) && !nmeaParts[17].startsWith("*")) {
					String[] parts = nmeaParts[17].split("\\*");
					// "$GPGSA,A,3,10,05,04,47,,,,,,,,,2.32,2.18,0.81*0B"
					latestVdop = parts[0];
				}
			}
			
			// GGA HDOP overwrites the GSA value, so whichever sentence came last wins; fields 11,
			// 13 and 14 are geoid separation, DGPS age and station id.
			if (nmeaParts[0].equalsIgnoreCase("$GPGGA")) {
				if (nmeaParts.length > 8 && !Utils.IsNullOrEmpty(nmeaParts[8]))
					latestHdop = nmeaParts[8];
				if (nmeaParts.length > 11 && !Utils.IsNullOrEmpty(nmeaParts[11]))
					geoIdHeight = nmeaParts[11];
				if (nmeaParts.length > 13 && !Utils.IsNullOrEmpty(nmeaParts[13]))
					ageOfDgpsData = nmeaParts[13];
				if (nmeaParts.length > 14 && !Utils.IsNullOrEmpty(nmeaParts[14]) && !nmeaParts[14].startsWith("*")) {
					String[] parts = nmeaParts[14].split("\\*");
					dgpsId = parts[0];
				}
			}
		}

	}

	public void changeUpdateInterval(long interval) {
		Log.i(TAG, "changing update interval");

        // Stop current GPS listener and start a new one with the new update interval
		stopGpsMonitoring();
		startGpsMonitoring(interval);
	}
	
	public void startGpsMonitoring() {
		startGpsMonitoring(gpsConfig.updateInterval);
	}

	/**
	 * Interval is in seconds; a pending request overrides the argument and is consumed here.
	 */
	public void startGpsMonitoring(long interval) {
		// If a new update interval has been requested, use that instead
        if ((newUpdateInterval != interval) && (newUpdateInterval != 0)) {
        	interval = newUpdateInterval;
        }
		updateInterval = interval;
        newUpdateInterval = 0;
        
		Log.i(TAG, "Requesting GPS location updates: " + interval);
         
		// Minimum distance 0, so only time limits how often updates arrive.
		gpsLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, interval * 1000, 0, this);
		gpsLocationManager.addGpsStatusListener(this);
		gpsLocationManager.addNmeaListener(this);

		// We setup a timeout to force wake up in case we don't receive anything
		startTimeoutForFix();
	}

	/**
	 * Also cancels the GPS alarm timeout; removeGpsListener alone leaves it in place.
	 */
	public void stopGpsMonitoring() {
		AlarmTimeouts.stopGpsTimeout();
		removeGpsListener();
	}
	
	private void removeGpsListener() {
		Log.i(TAG, "Stopping GPS location updates");
		stopTimeoutForFix();
		
		gpsLocationManager.removeUpdates(this);
		gpsLocationManager.removeGpsStatusListener(this);
		gpsLocationManager.removeNmeaListener(this);
	}

	public static Location getLastGps() {

		if (gpsLocationManager == null)
			return null;

		Location loc = gpsLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		
        // A stale or missing fix comes back with zero latitude, longitude and speed, never null; a
        // stale one keeps its provider and time.
        if (false == isLocationValid(loc)) {
        	// Null or old location retained, use a blank location as a fallback
        	if(loc == null) {
        		loc = new Location("NOPROVIDER");
        	}
        	loc.setSpeed(0.0f);
        	loc.setLatitude(0);
        	loc.setLongitude(0);
			Logging.i(TAG, "GPS location not available");
		}
        return loc;
    }
	
	private static boolean isLocationValid(Location loc) {
        boolean isValid = false;

        if (loc != null) {
	        // Compares wall-clock time with the fix time; oldGpsValidTime is in seconds.
	        long timediff = System.currentTimeMillis() - loc.getTime();
	        
	        if (timediff <= gpsConfig.oldGpsValidTime * 1000L)
	        	isValid = true;            
        }

        return isValid;
    }
	
	public static float getCurrentSpeed() {
		return lastSpeed;
	}
    
    /**
     * Request a new update interval (even if current interval is being used).
     * The new update interval is applied on the next NMEA sentence or when
     * monitoring is started again.
     * 
     * @param interval
     *            The new update interval in seconds
     */
    public static void requestNewUpdateInterval(long interval) {
    	Log.i(TAG, "new interval requested: " + interval);
        newUpdateInterval = interval;
    }
    
    /**
     * Indicates that the original GPS update interval should be used again.
     */
    public static void requestOriginalUpdateInterval() {
    	Log.i(TAG, "old config interval requested");
        newUpdateInterval = gpsConfig.updateInterval;
    }
    
    /**
     * Always starts from a fresh Timer with the elapsed count reset.
     */
    private synchronized void startTimeoutForFix() {
    	// Creates a timer which is used to wake up normally if we cannot achieve a reading
    	if(timerTimeout == null) {

            timerTimeout = new Timer();
    	}
    	else {
    		stopTimeoutForFix();
            timerTimeout = new Timer();
    	}

		// Start with the low fix timeout; it may be raised to the high one
		// once enough strong satellites are seen
		elapsedSeconds = 0;
		gpsTimeoutForFix = gpsConfig.fixTimeoutLow;
		
		// Ticks once a second after a one-second delay, on the timer's own thread.
		timerTimeout.schedule(new TimerTask() {
			@Override
			public void run() {
				elapsedSeconds++;
				// The wait gives up only at the configured interval; otherwise it keeps waiting.
				// removeGpsListener then cancels this timer from inside its own task.
				if ((elapsedSeconds >= gpsTimeoutForFix) && (gpsConfig.updateInterval == updateInterval)) {
					Log.i(TAG, "wait for fix timeout reached, no location available");
					removeGpsListener();
			        AlarmTimeouts.startGpsTimeout(mContext, gpsConfig.updateInterval * 1000);
				}
			}
		}, 1000, 1000);
    }

    private synchronized void stopTimeoutForFix() {
    	if(timerTimeout != null) {
    		// A cancelled Timer cannot be rescheduled, so it is nulled and startTimeoutForFix
    		// builds a new one.
    		timerTimeout.cancel();
    		timerTimeout.purge();
    		timerTimeout = null;
    	}
    }    
}
