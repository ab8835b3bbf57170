package com.zenrelor.maps5.taskscheduler;

/**
 * Result of AlarmReceiver.getNetworkType. Only UNMETERED allows a scheduled job to run.
 */
enum NetworkType {
    NETTYPE_ANY, //No active connection
    NETTYPE_UNMETERED, //WiFi
    NETTYPE_ROAMING,
    NETWORK_NOTROAMING
};
