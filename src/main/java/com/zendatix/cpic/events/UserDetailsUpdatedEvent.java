package com.zendatix.cpic.events;

/**
 * Posted when the user's details has changed.
 *
 */
public class UserDetailsUpdatedEvent {
}
