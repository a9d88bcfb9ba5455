package com.zendatix.cpic.events;

/**
 * Posted when a BLE scanning session is started.
 */
public class BLEScanningStarted {
}
