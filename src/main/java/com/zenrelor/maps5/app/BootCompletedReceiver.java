/*
 * Broadcast receiver whose onReceive ignores each delivery; its helper matches an action against
 * boot-completed and the quick-boot power-on action.
 */
package com.zenrelor.maps5.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootCompletedReceiver extends BroadcastReceiver {
	
    @Override
	public void onReceive(Context context, Intent intent) {
	}

	private boolean isDesiredAction(String action) {
		return action.equals(Intent.ACTION_BOOT_COMPLETED) || action.equals("android.intent.action.QUICKBOOT_POWERON");
	}
	
}
