/*
 * Listener that reports its social network type and receives the authorization result with a
 * status id.
 */
package com.zenrelor.maps5.app;

import com.zenrelor.maps5.util.AppUtils;

public interface ISocialNetworkListener {
	public AppUtils.SocialNetworkType getType();
	public void onSocialNetworkConfirmation(boolean isAuthorized,
			String statusID);
}
