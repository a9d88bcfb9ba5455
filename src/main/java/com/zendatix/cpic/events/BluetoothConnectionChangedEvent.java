package com.zendatix.cpic.events;

/**
 * Posted when a bluetooth device has connected or disconnected.
 */
public class BluetoothConnectionChangedEvent {
}
