/*
 * Passes the BSSID and SSID of the current Wi-Fi connection to a native method. This happens when
 * a broadcast arrives, or when Update is called with either the WifiManager fetched at
 * construction or one passed in.
 */
package com.zenrelor.dam;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

public class WifiInfoSensor extends BroadcastReceiver {
private String m_SSID;
private String m_BSSID;
private Context m_Context;
private WifiManager m_wifiManager;

	public WifiInfoSensor(Context ctx)
	{
		m_Context = ctx;
		WifiManager wifiManager = (WifiManager)m_Context.getSystemService(Context.WIFI_SERVICE);
		m_wifiManager = wifiManager;
	}
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		WifiInfoSensor.PutWifiInfo(wifiManager.getConnectionInfo().getBSSID(), 
			wifiManager.getConnectionInfo().getSSID());
	}

	public void Update(WifiManager iWifiManager)
	{
		WifiInfoSensor.PutWifiInfo(iWifiManager.getConnectionInfo().getBSSID(), 
			iWifiManager.getConnectionInfo().getSSID());
	}

	public void Update()
	{
		WifiInfoSensor.PutWifiInfo(m_wifiManager.getConnectionInfo().getBSSID(), 
			m_wifiManager.getConnectionInfo().getSSID());
	}

	/**
	 * Implemented in native code, so the library that provides it must be loaded before any call,
	 * or the call throws UnsatisfiedLinkError.
	 */
	public static native void PutWifiInfo(String iBSSID, String iSSID);
}
