/*
 * Signs a user in to Twitter through OAuth and posts status updates with twitter4j. authorize
 * fetches a request token on a background thread and, through mHandler, opens a TwitterDialog at
 * the authentication URL. The dialog's callback URL feeds processToken, which exchanges the
 * verifier for an access token, verifies the user, saves the token in TwitterSession and reports
 * through the TwDialogListener. Status posts and credential checks run in TwitterNetworkTask,
 * which builds a client from the saved token on each call; when a check fails, the task clears the
 * token and asks the activity to log in again. The request token and the client that issued it are
 * static, so authorize must finish before processToken runs.
 */
package com.zenrelor.maps5.twitter;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.webkit.CookieManager;

import com.zenrelor.maps5.actionbar.R66ActionBarActivity;
import com.zenrelor.maps5.engine.Native;
import com.zenrelor.maps5.logging.R66Log;
import com.zenrelor.maps5.network.NetworkingManager;
import com.zenrelor.maps5.network.OnlineModeHandler;
import com.zenrelor.maps5.network.ProxyConfiguration;
import com.zenrelor.maps5.util.AppUtils;
import com.zenrelor.maps5.util.CommonUIConstants;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.User;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

public class TwitterManager {
	/**
	 * Redirect target sent with the request token; TwitterDialog treats any URL starting with it
	 * as the end of sign-in.
	 */
	public static final String CALLBACK_URL = "oauth://t4jsample";
	public static final String TWITTER_AUTHORZE_URL = "https://api.twitter.com/oauth/authorize";
	static final String URL_TWITTER_AUTH = "auth_url";
	static final String URL_TWITTER_OAUTH_VERIFIER = "oauth_verifier";
	static final String URL_TWITTER_OAUTH_TOKEN = "oauth_token";
	
	
	/**
	 * Static so that processToken can use the same request token and client that authorize
	 * created; the access-token exchange needs that pair.
	 */
	private static RequestToken requestToken;
	private static Twitter twitter;
	
	/**
	 * Client that processToken uses to verify the signed-in user; configureToken replaces it once
	 * an access token is known.
	 */
	private Twitter mTwitter;
	private TwitterSession mSession;
	private TwitterDialog loginDialog;
	private String mConsumerKey;
	private String mSecretKey;

	private AccessToken mAccessToken;
	
	/**
	 * User details filled by tVerifyCredentials and processToken; they stay empty until one of
	 * them succeeds.
	 */
	private String mUserName = "";
	private String mUserNickName = "";
	private String mUserId = "";
	private String mEmail = "";
	
	private TwDialogListener mListener;
	/**
	 * Status text kept when a verify-and-update attempt fails, so that updatePostponedStatus can
	 * post it after the user signs in again.
	 */
	private String postponedStatus = null;
	
	/**
	 * TNTTUpdate posts a status, TNTTVerify checks the saved token and tells the native engine,
	 * and TNTTVerifyAndUpdate checks the token and then posts the message.
	 */
	public enum TwitterNetworkTaskType{
		TNTTUpdate,
		TNTTVerify,
		TNTTVerifyAndUpdate
	}
	
	private class TwitterNetworkTask extends AsyncTask<String, Void, Boolean>{
		private TwitterNetworkTaskType taskType;
		private String message;
		
		public TwitterNetworkTask(TwitterNetworkTaskType type){
			taskType = type;
		}
		
		public TwitterNetworkTask(TwitterNetworkTaskType type, String msg){
			taskType = type;
			message = msg;
		}

		@Override
		protected Boolean doInBackground(String... params) {
			if(taskType == null)
				return false;
			
			switch(taskType){
				case TNTTUpdate:
					if(params != null && params.length >= 1){
						String status = params[0];
						
						return tUpdateStatus(status);
					}
					
					break;
				case TNTTVerifyAndUpdate:
					if(params != null && params.length == 2){
						String cKey = params[0];
						String cSecret = params[1];
						
						return tVerifyCredentials(cKey, cSecret);
					}
					
					break;
				case TNTTVerify:
					if(params != null && params.length == 2){
						String cKey = params[0];
						String cSecret = params[1];
						
						return tVerifyCredentials(cKey, cSecret);
					}
					
					break;
			}
			
			return false;
		}
		
		@Override
		protected void onPostExecute(Boolean res){
			R66Log.debug(TwitterManager.class, "TwitterNetworkTask.onPostExecute - result: " + res);
			if(taskType == null)
				return;
			
			if(res != null && res){
				if(taskType == TwitterNetworkTaskType.TNTTVerifyAndUpdate){
					R66Log.debug(TwitterManager.class, "TwitterNetworkTask.onPostExecute - updateStatus: " + message);
					// Posts through a second task, so the status is sent only after the token has
					// been checked.
					updateStatus(message);
				}
				
				if(taskType == TwitterNetworkTaskType.TNTTVerify){
					//notify engine
					Native.sendSocialNetworkConfirmation(true, AppUtils.SocialNetworkType.ESNTTwitter, 
							mUserName, mUserNickName, mUserId, mEmail);
				}
			}else{
				// A failed post alone changes nothing. A failed check wipes the saved token, keeps
				// the message for verify-and-update, and asks the activity to log in again.
				if(taskType != TwitterNetworkTaskType.TNTTUpdate){
					if(taskType == TwitterNetworkTaskType.TNTTVerifyAndUpdate){
						postponedStatus = message;
					}
					
					resetAccessToken();
					
					if(activity != null)
						activity.twitterLogIn(false);
				}
			}
		}
		
	}
	
	/**
	 * Used for progress display and login prompts; the login dialog is shown only while the
	 * activity is not finishing.
	 */
	private R66ActionBarActivity activity;
	
	public interface TwDialogListener {
		public void onComplete(String value);
		public void onError(String value);
	}

	public TwitterManager(R66ActionBarActivity a, String consumerKey, String secretKey) {
		this.activity = a;
		
		ConfigurationBuilder builder = new ConfigurationBuilder();
		// Asks twitter4j to request the user's email along with the profile, as every client built
		// here does.
		builder.setIncludeEmailEnabled(true);
		
		TwitterFactory factory = new TwitterFactory(builder.build());
		mTwitter = factory.getInstance();

		mSession = new TwitterSession();
		mConsumerKey = consumerKey;
		mSecretKey = secretKey;
		
		// A token saved by an earlier sign-in lets the client be configured right away, without
		// going through authorize.
		mAccessToken = mSession.getAccessToken();
		
		configureToken();
	}
		
	public void setListener(TwDialogListener listener) {
		mListener = listener;
	}
	
	/**
	 * Does nothing without an access token; otherwise it rebuilds mTwitter bound to the consumer
	 * key pair and that token.
	 */
	private void configureToken() {
		if (mAccessToken != null) {
		    mTwitter = null;
		    
		    ConfigurationBuilder builder = new ConfigurationBuilder();
		    builder.setIncludeEmailEnabled(true);
		    
		    TwitterFactory factory = new TwitterFactory(builder.build());
		    mTwitter = factory.getInstance();
	      mTwitter.setOAuthConsumer(mConsumerKey, mSecretKey);
	      mTwitter.setOAuthAccessToken(mAccessToken);
		}
	}
	
	public boolean hasAccessToken() {
	    return (mAccessToken == null) ? false : true;
	}
	
	/**
	 * Clears the token in memory and in preferences and removes session cookies, so the login
	 * dialog's WebView starts without the earlier session cookies.
	 */
	public void resetAccessToken() {
	    if (mAccessToken != null) {
	        mAccessToken = null;
	    }
	    
	    if(mSession != null)
	    	mSession.resetAccessToken();
	    
	    CookieManager cManager = CookieManager.getInstance();
	    if(cManager != null)
	    	cManager.removeSessionCookie();
	}
	
	public boolean statusUpdatePostponed() {
	    // An empty kept status still counts as postponed, although updatePostponedStatus does not
	    // post it.
	    return (postponedStatus != null);
	}
	
	/**
	 * Posts a non-empty kept status and then always clears it, so each kept status is tried at
	 * most once.
	 */
	public void updatePostponedStatus() {
	    if(postponedStatus != null && !postponedStatus.isEmpty())
	        updateStatus(postponedStatus);
	    
	    postponedStatus = null;
	}
	
	public boolean isTwitterLoggedInAlready() {
		if(mSession == null)
			mSession = new TwitterSession();
		
		return mSession.isTwitterLoggedInAlready();
	}

	public void verifyAndUpdateStatus(String message){
		R66Log.debug(TwitterManager.class, "verifyAndUpdateStatus - status: " + message);
		
		new TwitterNetworkTask(TwitterNetworkTaskType.TNTTVerifyAndUpdate, message).
		 execute(new String[]{mConsumerKey, mSecretKey});
	}
	
	public void updateStatus(String status){
		new TwitterNetworkTask(TwitterNetworkTaskType.TNTTUpdate).execute(status);
	}

	/**
	 * Builds a fresh client from the consumer keys and the token saved in TwitterSession. Returns
	 * false for an empty message, a missing saved token, or a TwitterException.
	 */
	private boolean tUpdateStatus(String message){
		R66Log.debug(TwitterManager.class, "TwitterManager.UpdateStatus");
		
		boolean res = false;
		
		if(message != null && !message.isEmpty())
		{
			try {
				if(mSession != null)
				{
					ConfigurationBuilder builder = new ConfigurationBuilder();
					builder.setOAuthConsumerKey(mConsumerKey);
					builder.setOAuthConsumerSecret(mSecretKey);
					builder.setIncludeEmailEnabled(true);
					
					AccessToken accessToken = mSession.getAccessToken();
					
			        if(accessToken != null){
				        TwitterFactory factory = new TwitterFactory(builder.build());
						Twitter myTwitter = factory.getInstance(accessToken);
						
						twitter4j.Status response = myTwitter.updateStatus(message);
						R66Log.debug(TwitterManager.class, "TwitterManager.UpdateStatus - response: " + (response != null ? response.getText() : "null"));
						res = true;
			        }
				}
			}catch(TwitterException e){
				R66Log.error(TwitterManager.class, "TwitterManager.UpdateStatus - Error: " + e.getMessage());
			}
		}
		
		return res;
	}

	/**
	 * Returns true only when both keys and the saved token and secret are non-empty and Twitter
	 * returns the user. The user's details then fill the fields that onPostExecute reads later.
	 */
	private boolean tVerifyCredentials(String cKey, String cSecret){
		R66Log.debug(TwitterManager.class, "tVerifyCredentials");
		
		boolean res = false;
		
		if(cKey != null && !cKey.isEmpty() && cSecret != null && !cSecret.isEmpty() && mSession != null)
		{
			AccessToken accessToken = mSession.getAccessToken();

	        if(accessToken != null && accessToken.getToken() != null 
	         && !accessToken.getToken().isEmpty() && accessToken.getTokenSecret() != null 
	         && !accessToken.getTokenSecret().isEmpty())
	        {
	        	ConfigurationBuilder builder = new ConfigurationBuilder();
	        	
	    		builder.setOAuthConsumerKey(cKey);
	    		builder.setOAuthConsumerSecret(cSecret);
	    		builder.setOAuthAccessToken(accessToken.getToken());
	    		builder.setOAuthAccessTokenSecret(accessToken.getTokenSecret());
	    		builder.setIncludeEmailEnabled(true);
	    		
	    		TwitterFactory factory = new TwitterFactory(builder.build());
	    		Twitter myTwitter = factory.getInstance();
	    		try {
	    		    User twUser = myTwitter.verifyCredentials();
	    			if(twUser != null){
	    				mUserName = twUser.getName();
	    				mUserNickName = twUser.getScreenName();
	    				mUserId = String.valueOf(twUser.getId());
	    				mEmail = twUser.getEmail();
	    				res = true;
	    			}
	    		} catch (TwitterException e) {
					R66Log.error(TwitterManager.class, "TwitterManager.VerifyCredentials error: " + e.getMessage());
	    			e.printStackTrace();
	    		} 
	        }
		}
		
		return res;
	}
	
	public void verifyTwitterCredentials(){
		verifyTwitterCredentials(mConsumerKey, mSecretKey);
	}
	
	public void verifyTwitterCredentials(String cKey, String cSecret){
		new TwitterNetworkTask(TwitterNetworkTaskType.TNTTVerify).execute(new String[]{cKey, cSecret});
	}
	
	/**
	 * Receives the outcome of authorize and processToken on the thread that built this manager.
	 * what is 0 on success and 1 on failure, arg1 is 1 for the request-token stage and 2 for the
	 * access-token stage, and obj carries the authentication URL.
	 */
	private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg){
        	// Hides the progress view that authorize or processToken turned on, before any outcome
        	// is handled.
        	if(activity != null)
        		activity.setProgressViewVisibility(false);
        	
        	if(msg == null){
        		if(mListener != null)
					mListener.onError("Error handling message: message is null");
        		
        		return;
        	}
        	
			if(msg.what == 1){
        		if(msg.arg1 == 1) {
					if(mListener != null)
						mListener.onError("Error getting request token");
        		} else {
					if(mListener != null)
						mListener.onError("Error getting access token");
        		}
        	} else {
        		// Success in the request-token stage opens the login dialog; success in the
        		// access-token stage reports onComplete with an empty string.
        		if(msg.arg1 == 1)
					showLoginDialog((String) msg.obj);
				else
					if(mListener != null)
						mListener.onComplete("");

        	}
        }
    };
    
    /**
     * Shows the progress view and fetches a request token on a new thread, keeping the network
     * call off the main thread; the outcome arrives in mHandler.
     */
    public void authorize() {
    	if(activity != null)
    		activity.setProgressViewVisibility(true);
    
		new Thread() {
			@Override
			public void run() {
				int what = 1;
				
				ConfigurationBuilder builder = new ConfigurationBuilder();
				builder.setOAuthConsumerKey(mConsumerKey);
				builder.setOAuthConsumerSecret(mSecretKey);
				builder.setIncludeEmailEnabled(true);
				
				CommonUIConstants.TConnectionMethod connectionMethod = CommonUIConstants.TConnectionMethod.ENone;
		    	NetworkingManager networkManager = NetworkingManager.getInstance(); 
		    		
		    	if(networkManager != null && networkManager.isConnected()){
		    		connectionMethod = OnlineModeHandler.connectionTypeUiToEngine(networkManager.getConnectionType());
		    	}
		    	
		    	ProxyConfiguration proxyConfiguration = null;
		    	
		    	// E3GConnection and EWifiConnection each take their own proxy settings from
		    	// AppUtils; no connection, or any other type, leaves the client without a proxy.
		    	if(connectionMethod == CommonUIConstants.TConnectionMethod.E3GConnection){
		    		R66Log.debug(TwitterManager.class, "TwitterManager.authorize(): E3GConnection");
		    		
		        	proxyConfiguration = AppUtils.getProxyConfiguration();
		    	}else if(connectionMethod == CommonUIConstants.TConnectionMethod.EWifiConnection){
		    		R66Log.debug(TwitterManager.class, "TwitterManager.authorize(): EWifiConnection");
		    		
		    		proxyConfiguration = AppUtils.getWifiProxyConfiguration();
		    	}
		    	
		    	if(proxyConfiguration != null){
		    		R66Log.debug(TwitterManager.class, "TwitterManager.authorize(): proxy host = " + proxyConfiguration.getProxyHost()
		    				+ ", proxy port = " + proxyConfiguration.getProxyPort());
		    		
		    		builder.setHttpProxyHost(proxyConfiguration.getProxyHost());
		    		builder.setHttpProxyPort(proxyConfiguration.getProxyPort());
		    	}else{
		    		R66Log.debug(TwitterManager.class, "TwitterManager.authorize(): proxyConfiguration is null");
		    	}
				
				Configuration configuration = builder.build();
				
				TwitterFactory factory = new TwitterFactory(configuration);
				twitter = factory.getInstance();
				try {
					if(twitter != null){
						// what becomes 0 only if this call returns, so any exception leads to the
						// request-token error.
						requestToken = twitter.getOAuthRequestToken(CALLBACK_URL);
						what = 0;
					}	
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				if(mHandler != null)
					mHandler.sendMessage(mHandler.obtainMessage(what, 1, 0, requestToken != null ? requestToken.getAuthenticationURL() : null));
			}
		}.start();
		
	}
	
	public void processToken(String verifier) {
		if(activity != null)
			activity.setProgressViewVisibility(true);
		
	    // verifier is the whole callback URL from the dialog, and the oauth_verifier query
	    // parameter is taken from it. A null or empty value skips the exchange and reports
	    // failure.
	    final Uri uri = ((verifier != null) && !verifier.isEmpty()) ? Uri.parse(verifier) : null;
	    
	    final String oauthVerifier = (uri != null) ? uri.getQueryParameter(URL_TWITTER_OAUTH_VERIFIER) : null;

	    new Thread() {
	        @Override
	        public void run() {
				int what = 1;
				
				try{
					if(oauthVerifier != null){
						// Depends on the static client and request token that authorize left
						// behind.
						mAccessToken = twitter.getOAuthAccessToken(requestToken, oauthVerifier);

						// Rebinds mTwitter to the new token before using it to verify the user.
						configureToken();
					    
					    User user = mTwitter.verifyCredentials();
					    
					    if (mSession != null)
					        mSession.storeAccessToken(mAccessToken, user != null ? user.getName() : "");
					    
					    what = 0;
					    
					    if(user != null){
						    mUserName = user.getName();		    
						    mUserNickName = user.getScreenName();
						    mUserId = String.valueOf(user.getId());
						    mEmail = user.getEmail();
					    }
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// arg1 of 2 marks the access-token stage for mHandler.
				mHandler.sendMessage(mHandler.obtainMessage(what, 2, 0));
	        }
		}.start();
	}

	private void showLoginDialog(String url) {
		// Wraps the caller's listener: the dialog's callback URL goes to processToken, while
		// errors and cancellations pass straight through.
		final TwDialogListener listener = new TwDialogListener() {		
			public void onComplete(String value) {
				processToken(value);
			}
			
			public void onError(String value) {
			    if(mListener != null)
			        mListener.onError(value);
			}
		};
		
		if(activity != null && !activity.isFinishing())
		{
			// Kept so that refreshViews can resize the dialog while it is showing.
			loginDialog = new TwitterDialog(activity, url, listener);
			loginDialog.show();
		}
	}
	
	public void refreshViews() {
	    if(loginDialog != null && loginDialog.isShowing())
	        loginDialog.refresh();
	}
	
	public String getUserName() {
		return mUserName;
	}
	
	public String getUserNickName() {
		return mUserNickName;
	}
	
	public String getUserId() {
		return mUserId;
	}
	
	public String getEmail() {
		return mEmail;
	}

}
