/*
 * Asks an update server whether a newer application package exists and records what it offers.
 * check first builds a GET query from app, device, locale and SIM details in buildServerRequest.
 * It sends the query and hands the text body to parseResult, which reads the version, download
 * link and size from key=value tokens separated by spaces or line breaks. These three results are
 * static, so all instances share them, and check resets them before each request. A reply that
 * starts with "OK" carries update data, one that starts with "ERR" carries a hex-encoded message,
 * and any other reply counts as a failed check.
 */
package com.zenrelor.maps5.update2.model;

import android.content.Context;
import android.os.Build;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import com.zenrelor.maps5.app.R66Application;
import com.zenrelor.maps5.engine.Native;
import com.zenrelor.maps5.logging.R66Log;
import com.zenrelor.maps5.util.AppUtils;

import java.lang.reflect.Field;
import java.net.URL;
import java.util.Locale;
import java.util.StringTokenizer;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Connects to the update server and checks if there is a new update available.
 * 
 */
public class UpdateChecker {

	// ---------------------------------------------------------------------
    private static final String UPDATE_BASE_URL_OFFICIAL ="http://updates.example/update/";
    private static final String UPDATE_BASE_URL_TEST ="http://staging.example/app_update/";


    /**
     * The official address is a non-null constant, so the test address would be chosen only if
     * that constant were null.
     */
    private static final String BASE_URL  = UPDATE_BASE_URL_OFFICIAL != null ? UPDATE_BASE_URL_OFFICIAL : UPDATE_BASE_URL_TEST;

    /** Setting (default preferences) naming another update server; BASE_URL when not set. */
    public static final String UPDATE_SERVER_SETTING = "update_server_url";

	public static final String SERVER_RESPONSE_OK = "OK";
	public static final String SERVER_RESPONSE_ERROR = "ERR";

	/**
	 * Platform version sent to the server, worked out once when the class loads.
	 */
	private static final String ANDROID_PLATFORM_VERSION;
	static {
		String version = android.os.Build.VERSION.RELEASE;

		try {
			Class<Build.VERSION> BUILD_VERSION_CLASS = Build.VERSION.class;
			// The call will fail on release prior to SDK_INT constant
			Field SDK_INT_FIELD = BUILD_VERSION_CLASS.getDeclaredField("SDK_INT");
			// The field is static, so the object passed to get is ignored; on a platform without
			// SDK_INT, this line or the lookup above throws, and RELEASE is kept.
			Integer apiLevel = (Integer)(SDK_INT_FIELD.get(BUILD_VERSION_CLASS));
			// API levels 4 to 8 map to fixed version names, so level 7 sends "2.1" whatever
			// RELEASE says; any other level keeps the reported release string.
			switch(apiLevel) {
				case 4:
					version = "1.6";
					break;
				case 5:
					version = "2.0";
					break;
				case 6:
					version = "2.0.1";
					break;
				case 7:
					version = "2.1";
					break;
				case 8:
					version = "2.2";
					break;					
				default:
					version = android.os.Build.VERSION.RELEASE;	
			}
		} catch (Exception e) {
			// getDeclaredField may throw NoSuchFieldException
			// SDK_INT_FIELD.get(..) may throw IllegalAccessException
			// do nothing because version already set
		} finally {
			// Assigning in finally sets the final field exactly once, whether or not the lookup
			// threw.
			ANDROID_PLATFORM_VERSION  = version;
		}
	}

	/**
	 * Advertised size from the size= token; -1 when none has been parsed.
	 */
	private static long updateSize;

	/**
	 * -1 means no update, and isUpdateAvailable tests only this value.
	 */
	private static int updateVersion;

	/**
	 * Download location from the url= token; UpdateManager refuses to download while this is null.
	 */
	private static URL updateLink;
	/**
	 * Decoded text from the errmsg token of the last ERR reply.
	 */
	private String errorMessage;


	public UpdateChecker() {		
		updateVersion   = -1;
		updateSize		= -1;
	}

	public boolean isUpdateAvailable() {
		// True after any OK reply with a parsable ver= token; the version is not compared with the
		// installed one.
		return updateVersion != -1;
	}

	public boolean check() {
		
		// Becomes false if the body is missing, if any exception occurs, or if parseResult rejects
		// the reply. A non-numeric size= value is one such exception: it escapes parseResult and
		// is caught below.
		boolean result = true;

		// Reset update fields			
		updateLink      = null;
		updateVersion   = -1;
		updateSize      = -1;

		HttpClient client = null;
		try {
            String request = buildServerRequest();

            client = new DefaultHttpClient();
            HttpGet get = new HttpGet(request);
            HttpResponse  responseGet = client.execute(get);   
            HttpEntity resEntityGet = responseGet.getEntity();

            if (resEntityGet != null){    
           		String resultFromServer = EntityUtils.toString(resEntityGet);     
           		
           		result = parseResult(resultFromServer);
            } else {
            	result = false;
            }
        } catch  (Exception e) {
			R66Log.error(this, "Error when checking for updates");

			result = false;

        } finally {
            if (client != null) {
                client.getConnectionManager().shutdown();
            }
        }

		return result;
	}


	/************************************************************************************************
	 * Utility methods                                                                                *
	 ************************************************************************************************/
	
	
	private String buildServerRequest() {

		StringBuffer buffer = new StringBuffer();	

        final R66Application app = R66Application.getInstance();
       
		final TelephonyManager tm = ((TelephonyManager)app.getSystemService(Context.TELEPHONY_SERVICE));
		
		// The base address comes from UPDATE_SERVER_SETTING if that setting is present, otherwise
		// from BASE_URL; each parameter below is appended to it as a query string.
		buffer.append(PreferenceManager.getDefaultSharedPreferences(app).getString(UPDATE_SERVER_SETTING, BASE_URL));

        buffer.append("?platform=Android_").append(ANDROID_PLATFORM_VERSION);
		
		// Names and other free text are sent hex-encoded behind a "0x" prefix instead of as raw
		// text.
		buffer.append("&app_name=").append("0x" + AppUtils.stringToHexadecimal(app.getDisplayName()));
		buffer.append("&app_package=").append("0x" + AppUtils.stringToHexadecimal(app.getPackageName()));
        buffer.append("&app_ver=").append(2014042412);
        buffer.append("&app_var=").append(R66Application.VARIANT.VALUE);
        
        
		// The constant build identifiers are lower-cased before sending.
		buffer.append("&ui_ver=").append("B9568AC".toLowerCase());
		buffer.append("&sdk_ver=").append("337864D".toLowerCase());
		buffer.append("&client=").append("0x" + AppUtils.stringToHexadecimal(R66Application.CLIENT));

		final Locale locale = app.getResources().getConfiguration().locale;
		
        // Uses the three-letter ISO country code, for example "DEU", sent lower-cased; lang is
        // left out when the locale is null or has no country.
        String country = (locale == null ? null : locale.getISO3Country());	

        if ((country != null) && (country.length() > 0)) {
	        buffer.append("&lang=").append("0x" + AppUtils.stringToHexadecimal(country.toLowerCase()));
        }

		buffer.append("&manufacturer=").append("0x" + AppUtils.stringToHexadecimal(android.os.Build.MANUFACTURER));
		buffer.append("&target=").append("0x" + AppUtils.stringToHexadecimal(android.os.Build.MODEL));
		
		buffer.append("&arm_arch=ARMv").append(Native.getLibraryArmVersion());
		buffer.append("&devid=").append(app.getDeviceIdentification());
		
		// Subscriber ID, SIM operator and network name are each added only when the telephony
		// service reports a non-empty value. Unlike the fields above, they are hex-encoded without
		// a "0x" prefix.
		final String IMSI = tm.getSubscriberId();

		if ((IMSI != null) && (IMSI.length() > 0)) {
			buffer.append("&imsi=").append(AppUtils.stringToHexadecimal(IMSI));
		}
		
		final String simOperator = tm.getSimOperatorName();

		if ((simOperator != null) && (simOperator.length() > 0)) {

			buffer.append("&simop=").append(AppUtils.stringToHexadecimal(simOperator));

		}
		
		final String networkName = tm.getNetworkOperatorName();

		if ((networkName != null) && (networkName.length() > 0)) {

			buffer.append("&netname=").append(AppUtils.stringToHexadecimal(networkName));

		}		
		
		// Asks for an application package; RequestType.getString turns APK into "apk".
		buffer.append("&res_type=").append(UpdateManager.RequestType.getString(UpdateManager.RequestType.APK));

		String request = buffer.toString();
        R66Log.info(this, "Request string is : " + request);
        return request;		
	}

	/**
	 * Returns true for a well-formed OK reply and for any ERR reply. It returns false for any
	 * other reply, and for an OK reply whose ver= or url= value cannot be parsed.
	 */
	private boolean parseResult(String result) {
		boolean success = false;
		boolean noError = true;
		if (result.startsWith(SERVER_RESPONSE_OK)) {

			StringTokenizer st = new StringTokenizer(result, " \r\n", false);
			
			while (st.hasMoreTokens()) {
				
				String token = st.nextToken();
				
				// Keys can appear in any order; if a key is repeated, the later value overwrites
				// the earlier one.
				if (token.startsWith("ver=")) {
					
					String version = token.substring(4, token.length());					
					
					try {
						updateVersion = Integer.parseInt(version);
					} catch (Exception e) {
						e.printStackTrace();

						noError = false;
					}

                    R66Log.info(this, "Version on server " + updateVersion);

                }
				if (token.startsWith("url=")) {


					try {
						updateLink = new URL(token.substring(4, token.length()));
					} catch (Exception e) {
						e.printStackTrace();
						noError = false;
					}
                    R66Log.info(this, "Update URL is : " + updateLink);

                }
				if (token.startsWith("size=")) {
					
					String size = token.substring(5, token.length());
					
					if ((size != null) && (size.length() != 0)) {
						// Not caught here, so a non-numeric size makes the whole check fail
						// through check's handler.
						updateSize = Long.parseLong(size);
					}
					
					R66Log.info(this, "Update size is : " + size );
					
				}			
			}

            success = noError;

        } else if (result.startsWith(SERVER_RESPONSE_ERROR)){
			StringTokenizer st = new StringTokenizer(result, " \r\n", false);
			
			while (st.hasMoreTokens()) {				

				String token = st.nextToken();

				if (token.startsWith("errmsg=")) {
					
					this.errorMessage = UpdateChecker.decodeStringHex(token.substring("errmsg=".length(), token.length()));

                    R66Log.error(this, "Server returned error " + errorMessage);


                }
            }

            // An ERR reply counts as a completed check: no update is set, and errorMessage keeps
            // the server's text.
            success = true;
        }

        return success;
	}
	
	/**
	 * Skips a two-character prefix, then turns each following hex pair into one char, so "0x4869"
	 * gives "Hi". Input of odd length or shorter than two characters returns an empty string, and
	 * a pair that is not hex throws NumberFormatException.
	 */
	public static final String decodeStringHex(String string) {
		String res="";
		
		if(string.length() % 2 == 0 && string.length() >= 2){
			string.getBytes();
		
			StringBuffer buf = new StringBuffer("");	
			
			// the first two characters are the "0x" prefix
			for(int K = 2; K < string.length(); K+=2){
				
				Integer val = Integer.valueOf(string.substring(K,K+2),16);
				buf.append((char)val.intValue());			
			}	
			
			res = buf.toString();
		}
	
		return res;
	}


    public URL getUpdateLink() {
        return updateLink;
    }


    public int getUpdateVersion() {
        return updateVersion;
    }

    public long getUpdateSize() {
        return updateSize;
    }

    private static String checkAndReplaceBlankSpace(String target) {
        return  target.replaceAll(" ", "%20");
    }


	// ---------------------------------------------------------------------
}
