package com.zenrelor.dam;

/**
 * Type of GPSSensor's geofence listener field. Nothing implements or calls it: area entries and
 * exits reach native code through ProximityReceiver.
 */
public interface AreaAlertListener {
}
