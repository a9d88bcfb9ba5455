package com.zendatix.cpic.events;

/**
 * Posted when the journey details have changed.
 *
 */
public class JourneyDetailsUpdatedEvent {
}
