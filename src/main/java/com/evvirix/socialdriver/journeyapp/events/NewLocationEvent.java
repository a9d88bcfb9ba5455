/*
 * Wraps one Location for the event bus; GpsManager posts it with DOP, satellite and listener
 * extras already set.
 */
package com.evvirix.socialdriver.journeyapp.events;

import android.location.Location;

/**
 * Event carrying a new location.
 */
    public class NewLocationEvent {

        public final Location loc;

        public NewLocationEvent(Location location) {
        	loc = location;
        }
        
        public String toString() {
        	return "New Location available";
        }
        
    }
