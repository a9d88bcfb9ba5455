package com.zendatix.cpic.events;

/**
 * Posted when the bluetooth list has changed.
 */
public class BluetoothListUpdated {
}
