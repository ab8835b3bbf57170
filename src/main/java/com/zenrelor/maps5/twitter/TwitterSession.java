/*
 * Saves the Twitter access token and a signed-in flag in the application's preference store, and
 * rebuilds the token from that store on request.
 */
package com.zenrelor.maps5.twitter;

import com.zenrelor.maps5.app.R66Application;

import twitter4j.auth.AccessToken;

public class TwitterSession {

	static final String PREF_KEY_TWITTER_LOGIN = "isTwitterLogedIn";
	
	static final String PREF_KEY_OAUTH_TOKEN = "oauth_token";
	static final String PREF_KEY_OAUTH_SECRET = "oauth_token_secret";
	
	/**
	 * Fetched once when the session is created. If it is null, every method does nothing, reports
	 * not logged in, or returns null.
	 */
	private R66Application app = R66Application.getInstance();

	public void storeAccessToken(AccessToken accessToken, String username) {
		if (app != null && accessToken != null) {
			app.setPreferenceValue(PREF_KEY_OAUTH_TOKEN, accessToken.getToken());
			app.setPreferenceValue(PREF_KEY_OAUTH_SECRET, accessToken.getTokenSecret());
			// The login flag is written separately from the token pair and is reset together with
			// it.
			app.setPreferenceValue(PREF_KEY_TWITTER_LOGIN, true);
		}
	}

	public void resetAccessToken() {
	    if(app != null) {
	        app.setPreferenceValue(PREF_KEY_OAUTH_TOKEN, null);
	        app.setPreferenceValue(PREF_KEY_OAUTH_SECRET, null);
	        app.setPreferenceValue(PREF_KEY_TWITTER_LOGIN, false);
	    }
	}
	
	public boolean isTwitterLoggedInAlready() {
		return (app == null) ? false : app.getBooleanPreferenceValue(PREF_KEY_TWITTER_LOGIN);
	}
	
	public AccessToken getAccessToken() {
		AccessToken accessToken = null;
		
	    if (app != null) {
    	    String token = app.getStringPreferenceValue(PREF_KEY_OAUTH_TOKEN);
    	    String secret = app.getStringPreferenceValue(PREF_KEY_OAUTH_SECRET);
    	    
    	    // Both the token and the secret must be stored; otherwise the result is null, which
    	    // TwitterManager treats as signed out.
    	    if(token != null && secret != null)
    	    	accessToken = new AccessToken(token, secret);
	    }
	    
	    return accessToken;
	}
}
