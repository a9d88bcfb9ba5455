package com.zendatix.cpic.events;

/**
 * Posted when a BLE scanning session is completed.
 */
public class BLEScanningFinished {
}
