/*
 * Wraps the Android TextToSpeech engine as a TTSPlayer that speaks turn instructions and reports
 * their end through Native calls. initialize creates the engine, and the asynchronous onInit
 * callback records the status, picks an initial locale with a US fallback, builds the
 * supported-locale cache and registers this object for utterance progress. speak rewrites phoneme
 * and road-code markers and hyphens for the current engine package, sets a volume, and queues one
 * utterance under a fixed id. When speech ends, onDone or a delayed check scheduled by stop reads
 * bSignalCancel and bSignalStop on the UI thread to choose between a cancel and a finished
 * notification, clearing each flag as it is reported.
 */
package com.zenrelor.maps5.tts;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import com.zenrelor.maps5.app.R66Application;
import com.zenrelor.maps5.engine.Native;
import com.zenrelor.maps5.logging.R66Log;
import com.zenrelor.maps5.util.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Serves as its own init listener and utterance progress listener, so engine callbacks arrive in
 * onInit, onDone, onError and onStart of this same instance.
 */
public class PicoPlayer extends UtteranceProgressListener implements TTSPlayer,
        TextToSpeech.OnInitListener {
    /**
     * 1.0 is the engine's normal rate; onDone restores this value after every utterance.
     */
    private static final float PREFERENCE_SPEECH_RATE = 1.0f;
    private static final float PREFERENCE_PITCH = 1.0f;

    private static final String UTTID_TURN_INSTRUCTION = "TURN_INSTRUCTION";
    /**
     * One parameter map is shared by every speak call: the utterance id is fixed in the
     * constructor so onDone can recognise the utterance, and the volume entry is overwritten on
     * each call.
     */
    private final HashMap<String, String> PARAMS_TURN_INSTRUCTION = new HashMap<String, String>();

    /**
     * Null before initialize and after close; every use checks it first or goes through
     * isInitialized.
     */
    private volatile TextToSpeech talker = null;
    /**
     * The engine's default locale captured in onInit, replaced by Locale.US when empty or not in
     * the supported list; getSelectedLanguage returns it.
     */
    private Locale initLocale = null;
    /**
     * Set only by setLanguage and returned by getLanguage; stays null until setLanguage accepts a
     * code pair.
     */
    private Locale currentLocale = null;
    /**
     * Cache filled once by getSupportedLanguages; null means it has not been built yet.
     */
    Locale[] localesArray = null;
    /**
     * Matches a literal backslash, "PHONE=[", a lazy group 1 up to "](", then a lazy group 2 up to
     * ")". For example "\PHONE=[en-US](h@'loU)" gives group 1 "en-US" and group 2 "h@'loU".
     */
    private static final String TTS_PHONE_PATTERN = "\\\\PHONE=\\[((?:.*?))\\]\\((.*?)\\)";
    /**
     * A digit, optional whitespace, then one letter. In "B96a" it matches "6a", so the replacement
     * "$1 . $2 ." yields "B96 . a .".
     */
    private static final String TTS_ROADCODE_PATTERN = "(\\d)\\s*([a-zA-Z])";
    private static final String TTS_HYPHEN_REPLACE_PATTERN = "-";
    /**
     * Whitespace, any single character, then a hyphen. In "exit A-9" the span " A-" becomes one
     * space, giving "exit 9".
     */
    private static final String TTS_HYPHENED_CUT_PATTERN = "(\\s.-)";
    private static final int R66_TTS_PLAYER_STATUS_SUCCESSFUL = 0;
    private static final int R66_TTS_PLAYER_STATUS_INITIALIZING = 1;
    private static final int R66_TTS_PLAYER_STATUS_UNSUCCESSFUL = 2;
    private boolean bSignalCancel = false;
	private boolean bSignalStop = false;
    private static final int CANCEL_STOP_STATUS_CHECK_TIME = 1500;
    /**
     * Starts as INITIALIZING; onInit moves it to SUCCESSFUL or UNSUCCESSFUL, and isInitialized
     * needs SUCCESSFUL.
     */
    private int initStatus = R66_TTS_PLAYER_STATUS_INITIALIZING;

    @Override
    public boolean isTTSEnginePresent() {
        // False before initialize and after close. It does not need onInit to have succeeded, only
        // a non-empty default engine package.
        boolean present = false;
        
        if (talker != null) {
        	String defaultTTSPackage = talker.getDefaultEngine();                   
            present = (defaultTTSPackage != null) && (!defaultTTSPackage.equals("")); 
        }
        
        return present;
    }

    public PicoPlayer() {
        PARAMS_TURN_INSTRUCTION.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID,
                UTTID_TURN_INSTRUCTION);
    }

    @Override
    public void initialize(Context context) {
        // isInitialized also needs onInit to have reported success, so a call made before that
        // callback arrives builds another engine and replaces talker.
        if (!isInitialized()) {
            try {
                // initLocale is set in onInit()
                talker = new TextToSpeech(context, this);
                if (talker != null) {
                    // Pitch and rate are applied right after construction, before onInit has
                    // reported.
                    talker.setPitch(PREFERENCE_PITCH);
                    talker.setSpeechRate(PREFERENCE_SPEECH_RATE);
                }
            } catch (Exception e) {
                R66Log.error(this, "PicoPlayer.initialize(): e = "
                        + ((e != null) ? e.getMessage() : ""));
            }
        }
    }

    @Override
    public void close() {
        if (talker != null) {
            try {
                // stop runs first so a pending utterance is halted and its end notification
                // scheduled before the engine goes away.
                stop();
                talker.shutdown();
                // Clearing talker makes isInitialized false. If shutdown throws, this line is
                // skipped and talker stays set.
                talker = null;
                R66Log.info(PicoPlayer.class, "TTS talker closed !");
            } catch (Exception e) {
                R66Log.error(this, "PicoPlayer.close(): e = "
                        + ((e != null) ? e.getMessage() : ""));
            }
        }
    }

    @Override
    public boolean isInitialized() {
        return talker != null && initStatus == R66_TTS_PLAYER_STATUS_SUCCESSFUL;
    }

    @Override
    public void stop() {
        // Acts only while speaking, so stopping an idle player schedules nothing and sends no
        // notification.
        if(isSpeaking()) {
        	try {
	            talker.stop();
	            R66Log.info(this, "PicoPlayer.stop(): stopping TTS talker !");
	            // Marks the end as a stop, so the check below or onDone reports finished unless
	            // cancel set bSignalCancel.
	            bSignalStop = true;
	            
	            // A delayed check that sends the pending notification itself if the flags are
	            // still set when CANCEL_STOP_STATUS_CHECK_TIME has passed.
	            AppUtils.runDelayedOnUIThread(new Runnable() {
					
					@Override
					public void run() {
						// Cancel is checked first, so when both flags are set this check reports
						// cancel and leaves bSignalStop as it is.
						if (bSignalCancel) {
							R66Log.error(PicoPlayer.class, "PicoPlayer.stop(): Timer expired, notify cancel");
							bSignalCancel = false;
							Native.ttsPlayerNotifyCancel();
						} 
						else if (bSignalStop) {
							R66Log.error(PicoPlayer.class, "PicoPlayer.stop(): Timer expired, notify finished");
							bSignalStop = false;
							Native.ttsPlayerNotifyFinished();
						}
					}
				}, CANCEL_STOP_STATUS_CHECK_TIME);
	        } catch (Exception e) {
	            R66Log.error(this, "PicoPlayer.stop(): e = "
	                    + ((e != null) ? e.getMessage() : ""));
	        }
        }
    }
    
    @Override
    public void cancel() {
    	// The flag is set before stop() so that the notification sent is cancel rather than
    	// finished. If nothing is speaking, the flag is not set, as no notification is scheduled.
    	if (isSpeaking()) {
    		bSignalCancel = true;
    	}
    	stop();
    }

    @Override
    public boolean isPhonemeSupported() {
        if (isInitialized()) {
            String engineName = talker.getDefaultEngine().toString();
            // True only for two engine packages, the same two that formatPhonemes rewrites into
            // markup.
            if (engineName.compareTo("com.svox.pico") == 0
                    || engineName.compareTo("com.ivona.tts") == 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isSpeaking() {
    	// Starts true, so an exception from the engine leaves the method reporting that speech is
    	// still going on.
    	boolean speaking = true;
    	
    	if(talker == null) {
    		speaking = false;
    	} else {
	    	try {
	    		speaking = talker.isSpeaking();
	        } catch (Exception e) {
	            R66Log.error(this, "PicoPlayer.isSpeaking(): e = "
	                    + ((e != null) ? e.getMessage() : ""));
	        }
    	}
    	return speaking;
    }

    @Override
    public void speak(String text, int volume) {
    	// When uninitialized or given null text, nothing is queued and the else branch reports
    	// finished at once.
    	if(isInitialized() && text != null) {
	    	try {
	    		R66Log.info(this, "PicoPlayer.speak(): received text = {0}", text);
	    	} catch (Exception e) {
	    	}
	    	
	        // Phoneme markers are converted before road codes and hyphens, so the later steps also
	        // see any markup that formatPhonemes produced.
	        if (text.contains("\\PHONE=")) {
	            text = formatPhonemes(text);
	        }
	        
	        if (text.contains("\\ROADCODE=")) {
	        	text = formatRoadCodes(text);
	        }
	
	        String text2 = text.replaceAll(TTS_HYPHENED_CUT_PATTERN, " ");
	
	        // Maps the integer volume to a fraction: 3 or below gives "0.3", 10 or above gives
	        // "1.0", and 4 to 9 gives "0.6", so a volume of 7 is sent as "0.6".
	        if (volume <= 3)
	            PARAMS_TURN_INSTRUCTION.put(
	                    TextToSpeech.Engine.KEY_PARAM_VOLUME, "0.3");
	        else if (volume >= 10)
	            PARAMS_TURN_INSTRUCTION.put(
	                    TextToSpeech.Engine.KEY_PARAM_VOLUME, "1.0");
	        else
	            PARAMS_TURN_INSTRUCTION.put(
	                    TextToSpeech.Engine.KEY_PARAM_VOLUME, "0.6");
	
	        String engineName = talker.getDefaultEngine().toString();
	
	        String textToSpeak = text2;
	        // For these two engine packages, every hyphen left after the cut pattern becomes a
	        // space.
	        if (engineName.compareTo("com.google.android.tts") == 0
	        		|| engineName.compareTo("com.samsung.SMT") == 0) {
	            // remove remaining '-' for these engines
	            textToSpeak = text2.replaceAll(TTS_HYPHEN_REPLACE_PATTERN, " ");
	        }
	        
	        try {
	            // QUEUE_FLUSH drops anything still queued, so only this utterance plays.
	            talker.speak(textToSpeak, TextToSpeech.QUEUE_FLUSH,
	                    PARAMS_TURN_INSTRUCTION);
	            // Set after the speak call so that onDone for this utterance reports finished. If
	            // speak throws, the flag is not set.
	            bSignalStop = true;
	        } catch (Exception e) {
	            R66Log.error(this, "PicoPlayer.speak(): e = "
	                    + ((e != null) ? e.getMessage() : ""));
	        }
    	}
    	else {
    		// signal speak finished
    		Native.ttsPlayerNotifyFinished();
    	}
    }

    @SuppressLint("NewApi")
    @Override
    public void onInit(int status) {
        // Pessimistic default; only a SUCCESS status with a live engine upgrades it.
        initStatus = R66_TTS_PLAYER_STATUS_UNSUCCESSFUL;
        if (status == TextToSpeech.SUCCESS && talker != null) {
        	// Set before the locale lookups, so isInitialized is already true inside
        	// isLanguageSupported and getSupportedLanguages below.
        	initStatus = R66_TTS_PLAYER_STATUS_SUCCESSFUL;
            try {
                // Locale source by API level: 17 and below use getLanguage, 18 to 20 use
                // getDefaultLanguage, and 21 and above use the default voice. If that throws, the
                // current voice or getLanguage is used instead.
                if (Build.VERSION.SDK_INT <= 17) {
                    initLocale = talker.getLanguage();
                } else {
                    try {
                        if (Build.VERSION.SDK_INT >= 21) {
                            initLocale = talker.getDefaultVoice().getLocale();
                        } else {
                            initLocale = talker.getDefaultLanguage();
                        }
                    } catch (Throwable t) {
                        R66Log.error(PicoPlayer.class, "PicoPlayer.onInit(): t = "
                				+ ((t != null) ? t.getMessage() : ""));
                        if (Build.VERSION.SDK_INT >= 21) {
                            initLocale = talker.getVoice().getLocale();
                        } else {
                            initLocale = talker.getLanguage();
                        }
                    }
                }
            } catch (Throwable e) {
                R66Log.error(this, "PicoPlayer.onInit(): e = "
                        + ((e != null) ? e.getMessage() : ""));
            }
            if (initLocale == null
                    || initLocale.getLanguage().trim().isEmpty()) {
                initLocale = Locale.US;
            }
            // This call also builds the supported-locale cache. A default locale whose ISO-3 codes
            // are not in that list is replaced by US.
            Locale isSupportedLocale = isLanguageSupported(
                    initLocale.getISO3Language(), initLocale.getISO3Country());
            if (isSupportedLocale == null) {
                initLocale = Locale.US;
            }

            // Posts the voice-updated call to the UI handler rather than running it on the
            // callback thread.
            R66Application.getInstance().getUIHandler().post(new Runnable() {
                @Override
                public void run() {
                    Native.ttsVoiceUpdated();
                }
            });

            // Registered only on success, so a failed init never delivers onDone or onError.
            talker.setOnUtteranceProgressListener(this);
        }
        R66Log.info(PicoPlayer.class, "PicoPlayer.onInit(): status = " + status
                + ", initStatus = " + initStatus + ", language = "
                + ((initLocale != null) ? initLocale.getLanguage() : "")
                + ", country = "
                + ((initLocale != null) ? initLocale.getCountry() : ""));
    }

    @Override
    public void setLanguage(String languageISO2Code, String countryISO2Code) {
        R66Log.debug(this, "PicoPlayer.setLanguage(): languageISO2Code = " + languageISO2Code 
        		+ ", countryISO2Code = " + countryISO2Code);
        
        if (isInitialized()) {

            // Language and country code given
            if (languageISO2Code != null && languageISO2Code.length() == 2
                    && countryISO2Code != null && countryISO2Code.length() == 2) {
                try {
                    currentLocale = new Locale(languageISO2Code, countryISO2Code);
                    talker.setLanguage(currentLocale);
                    R66Log.info(this, "PicoPlayer.setLanguage(): language = "
                            + currentLocale.getLanguage() + ", country = "
                            + currentLocale.getCountry());
                } catch (Exception e) {
                    R66Log.error(this, "PicoPlayer.setLanguage(): e = "
                            + ((e != null) ? e.getMessage() : ""));
                }
            } 
            
            // Only country code given
            else if ((languageISO2Code == null || languageISO2Code.length() != 2)
                    && countryISO2Code != null && countryISO2Code.length() == 2
                    && initLocale != null) {
            	
            	// Case 2: only a two-letter country is given. currentLocale becomes initLocale
            	// only when initLocale carries matching three-letter codes (HK with yue/HKG, TW
            	// with zho/TWN, CN with zho/CHN). For example, "tw" with an initLocale of zho/TWN
            	// adopts initLocale. Every other combination leaves currentLocale unchanged.
            	String strInitCountry = initLocale.getCountry();
            	String strInitLang = initLocale.getLanguage();
            	
            	if (strInitCountry != null & strInitLang != null) {
            		if (countryISO2Code.equalsIgnoreCase("HK")		// Exceptions for ISO-639-2/T language codes
	            			&& strInitCountry != null && strInitCountry.equalsIgnoreCase("HKG")
	            			&& strInitLang != null && strInitLang.equalsIgnoreCase("yue")) {
	                    currentLocale = initLocale;
	                    R66Log.info(this, "PicoPlayer.setLanguage(): yue - HKG, currentLocale = initLocale");
	            	} else if (countryISO2Code.equalsIgnoreCase("TW")
	            			&& strInitCountry != null && strInitCountry.equalsIgnoreCase("TWN")
	            			&& strInitLang != null && strInitLang.equalsIgnoreCase("zho")) {
	                    currentLocale = initLocale;
	                    R66Log.info(this, "PicoPlayer.setLanguage(): zho - TWN, currentLocale = initLocale");
	            	} else if (countryISO2Code.equalsIgnoreCase("CN")
	            			&& strInitCountry != null && strInitCountry.equalsIgnoreCase("CHN")
	            			&& strInitLang != null && strInitLang.equalsIgnoreCase("zho")) {
	                    currentLocale = initLocale;
	                    R66Log.info(this, "PicoPlayer.setLanguage(): zho - CHN, currentLocale = initLocale");
	            	}
            	}
            }
        }
    }

    @Override
    public Locale getLanguage() {
        // Null until setLanguage has assigned a locale. The engine default is read through
        // getSelectedLanguage instead.
        return currentLocale;
    }

    /**
     * Returns null when the player is not initialized or text is null. The first engine uses
     * currentLocale, or initLocale when none is set. For that engine, each marker becomes an
     * X-SAMPA phoneme built from group 2,
     * and the text is wrapped in one speak element tagged language-country, e.g. "en-US". The
     * second engine gets one speak element per marker, with group 1 as its language. Other engines
     * get the text unchanged.
     */
    private String formatPhonemes(String text) {
        String formatedString = null;
        if (isInitialized() && text != null) {
            String engineName = talker.getDefaultEngine().toString();
            if (engineName.compareTo("com.svox.pico") == 0) {
                String replacedString = text.replaceAll(TTS_PHONE_PATTERN,
                        "<phoneme alphabet=\"xsampa\" ph=\"$2\"/>");
                Locale phonemeLocale = (currentLocale != null) ? currentLocale : initLocale;
                if (phonemeLocale != null) {
                    String langISO = phonemeLocale.getLanguage();
                    String countryISO = phonemeLocale.getCountry();
                    // Three-letter codes are turned into two-letter ones through a supported
                    // locale. For example, eng/USA becomes en/US when that locale is in the
                    // supported list; otherwise the three-letter codes are kept.
                    if (langISO != null && langISO.length() == 3
                            && countryISO != null && countryISO.length() == 3) {
                        Locale iso2Locale = getBestMatchingLocale(langISO,
                                countryISO);
                        if (iso2Locale != null) {
                            langISO = iso2Locale.getLanguage();
                            countryISO = iso2Locale.getCountry();
                        }
                    }
                    if (langISO != null && countryISO != null) {
                        langISO = langISO + "-" + countryISO;
                        formatedString = String
                                .format("<speak xml:lang=\"%s\"> %s </speak>",
                                        langISO, replacedString);
                    }
                }
            } else {
                if (engineName.compareTo("com.ivona.tts") == 0) {
                    formatedString = text
                            .replaceAll(
                                    TTS_PHONE_PATTERN,
                                    "<speak xml:lang=\"$1\"><phoneme alphabet=\"x-sampa\" ph=\"$2\"/></speak>");
                } else {
                    formatedString = text;
                }
            }
        }
        return formatedString;
    }

    /**
     * Returns an empty string when uninitialized. Otherwise each "\ROADCODE=(...)" marker is
     * replaced by its uppercased, engine-adjusted content, and the text outside markers is copied
     * unchanged.
     */
    private String formatRoadCodes(String text) {     
    	StringBuilder accum = new StringBuilder();
    	
	    if (isInitialized() && text != null) {
	    	String engineName = talker.getDefaultEngine().toString();
	    	
	        final String open = "\\ROADCODE=(";
	        final String close = ")";
	        
	        int strLen = text.length();
	        int closeLen = close.length();
			int openLen = open.length();
			
			int pos = 0;
			// Trace with an engine outside the named packages: "Take \ROADCODE=(A1,E5) now" copies
			// "Take ", extracts "A1,E5", inserts a space to get "A1 ,E5", uppercases it, then
			// copies " now".
			while(pos < strLen)
			{
				int start = text.indexOf(open, pos);
				
				if(start < 0)
				{
					accum.append(text.substring(pos, strLen));
					break; // no more to do
				}
				
				accum.append(text.substring(pos, start));
				start += openLen;
				int end = text.indexOf(close, start);
				
				// A marker with no closing parenthesis ends the loop, so the marker and everything
				// after it are left out of the result.
				if(end < 0)
					break;
				
				String ruleText = text.substring(start, end);
				
				if(engineName.compareTo("com.samsung.SMT") != 0)
				{
					// insert a space before the first comma
					final int nCommaPos = ruleText.indexOf(",");
					if(nCommaPos != -1)
					{
						// Only the first comma gets a preceding space. Later commas stay as they
						// are.
						ruleText = new StringBuffer(ruleText).insert(nCommaPos, " ").toString();
					}
				}
				
			    if (engineName.compareTo("com.google.android.tts") == 0
			    		|| engineName.compareTo("com.samsung.SMT") == 0) {
			    	// Digit-letter pairs become "digit . letter ." for two engine packages and
			    	// "digit , letter ," for a third; other engines keep the text.
			    	ruleText = ruleText.replaceAll(TTS_ROADCODE_PATTERN, "$1 . $2 .");
			    } else if (engineName.compareTo("com.ivona.tts") == 0) {
			    	ruleText = ruleText.replaceAll(TTS_ROADCODE_PATTERN, "$1 , $2 ,");
			    }
			    
			    accum.append(ruleText.toUpperCase());
			    
			    // Resumes scanning just past the closing parenthesis, so markers are handled left
			    // to right without overlap.
			    pos = end + closeLen;
			}
	    }
	    
	    return accum.toString();
    }

    @Override
    public Locale isLanguageSupported(String languageISO3Code,
            String countryISO3Code) {
        if (isInitialized()) {
            // Returns a new Locale built from the given ISO-3 strings, not the matching entry of
            // the supported list. The result is null when uninitialized or when no entry matches
            // ignoring case.
            Locale locale = new Locale(languageISO3Code, countryISO3Code);
            for (Locale supportedLocale : getSupportedLanguages()) {
                if (languageISO3Code
                        .equalsIgnoreCase(supportedLocale.getISO3Language())
                        && countryISO3Code
                                .equalsIgnoreCase(supportedLocale
                                        .getISO3Country())) {
                    R66Log.info(this,
                            "PicoPlayer.isLanguageSupported(): language is supported = "
                                    + locale.toString());
                    return locale;
                }
            }
            R66Log.info(this,
                    "PicoPlayer.isLanguageSupported(): language is not supported = "
                            + locale.toString());
        }
        return null;
    }

    @Override
    public Locale[] getSupportedLanguages() {
    	// Builds the cache only once after a successful init. While still initializing it returns
    	// whatever is cached, which starts as null.
    	if(isInitialized() && localesArray == null)
    	{
	        ArrayList<Locale> languageList = new ArrayList<Locale>();
	        String engineName = talker.getDefaultEngine().toString();
	        boolean flag = (engineName == null || engineName.compareTo("") == 0);
	        if (!flag) {
	            for (Locale useLocale : Locale.getAvailableLocales()) {
	                try {
	                    // Locales without a country are skipped. A positive isLanguageAvailable
	                    // result means country-level or variant-level availability, so a
	                    // language-only match (0) is rejected.
	                    if (!useLocale.getCountry().isEmpty()) {
	                        int res = talker.isLanguageAvailable(useLocale);
	                        if (res > 0) {
	                            if (engineName.compareTo("com.ivona.tts") == 0) {
	                                // For one engine package, each candidate is also applied with
	                                // setLanguage and must succeed. As a result, building the list
	                                // switches that engine's active language.
	                                res = talker.setLanguage(useLocale);
	                            }
	                            if (res > 0) {
	                                languageList.add(useLocale);
	                            }
	                        }
	                    }
	                } catch (Exception e) {
	                    R66Log.error(
	                            this,
	                            "PicoPlayer.getSupportedLanguages(): e = "
	                                    + ((e != null) ? e.getMessage() : ""));
	                }
	            }
	
	            Locale[] requiredLocales = new Locale[languageList.size()];
	            localesArray = languageList.toArray(requiredLocales);
	        }
    	} else if (initStatus == R66_TTS_PLAYER_STATUS_UNSUCCESSFUL) {
    		// After a failed init, an empty array is cached, so callers receive no locales instead
    		// of null.
    		localesArray = new Locale[0];
    	}
        return localesArray;
    }

    /**
     * Filters the JVM's available locales by ISO-3 codes, ignoring case, with a null argument
     * acting as a wildcard. It returns null rather than an empty list when both codes are null or
     * nothing matches.
     */
    public static final List<Locale> getMatchingLocales(String languageISOCode,
            String countryISOCode) {
        List<Locale> matchingLocales = null;

        if ((languageISOCode != null) || (countryISOCode != null)) {
            matchingLocales = new ArrayList<>();

            for (Locale locale : Locale.getAvailableLocales()) {
                if (((languageISOCode == null) || languageISOCode
                        .equalsIgnoreCase(locale.getISO3Language()))
                        && ((countryISOCode == null) || countryISOCode
                                .equalsIgnoreCase(locale.getISO3Country()))) {
                    matchingLocales.add(locale);
                }
            }

            if (matchingLocales.size() <= 0) {
                matchingLocales = null;
            }
        }

        return matchingLocales;
    }

    /**
     * Walks the matches in availability order and returns the first one equal to a supported
     * locale, comparing the full Locale. getSupportedLanguages is called on each pass but is
     * cached after the first. The result is null when no match is supported.
     */
    public final Locale getBestMatchingLocale(String languageISO3Code,
            String countryISO3Code) {
        Locale bestMatchingLocale = null;
        Locale[] supportedLocales = null;
        boolean bFound = false;

        List<Locale> matchingLocales = getMatchingLocales(languageISO3Code,
                countryISO3Code);
        if (matchingLocales != null) { // found matching or compatible languages
            for (Locale mLocale : matchingLocales) {
                if (bFound) {
                    break;
                }

                supportedLocales = getSupportedLanguages();

                for (Locale sLocale : supportedLocales) {
                    if (mLocale.equals(sLocale)) {
                        bFound = true;
                        bestMatchingLocale = mLocale;
                        break;
                    }
                }
            }
        }

        return bestMatchingLocale;
    }

    @Override
    public void ttsVoiceChanged(boolean restartPlayer) {
    }

    @Override
    public Locale getSelectedLanguage() {
        // Returns the engine default captured in onInit, not currentLocale. The result is null
        // when uninitialized or when both language and country are empty.
        Locale locale = null;
        if (isInitialized()) {
            locale = initLocale;
            if (locale != null
                    && locale.getLanguage().length() == 0
                    && locale.getCountry().length() == 0) {// empty language
                locale = null;
            }
        }
        if (locale != null) {
            R66Log.info(this, "PicoPlayer.getSelectedLanguage(): language = "
                    + locale.getLanguage() + ", country = " + locale.getCountry());
        }
        return locale;
    }

    @Override
    public void onDone(final String utteranceId) {
    	// Restores the preference rate after each utterance.
    	if (talker != null) {
    		talker.setSpeechRate(PREFERENCE_SPEECH_RATE);
    	}
      
        // Only the fixed turn-instruction id triggers a notification. Other utterance ids are
        // ignored.
        if (utteranceId.equals(UTTID_TURN_INSTRUCTION)) {
	        // Posting to the UI handler means the flags are read and cleared on the UI thread,
	        // where stop's delayed check is also scheduled.
	        R66Application.getInstance().getUIHandler().post(new Runnable() {
	            @Override
	            public void run() {
	            	if(bSignalCancel) {
	            		R66Log.error(PicoPlayer.class, "PicoPlayer.onDone(" + utteranceId + "): notify cancel");
	            		bSignalCancel = false;
	                	Native.ttsPlayerNotifyCancel();
	                } else if (bSignalStop) {
	            		R66Log.error(PicoPlayer.class, "PicoPlayer.onDone(" + utteranceId + "): notify finished");
	            		bSignalStop = false;
	                	Native.ttsPlayerNotifyFinished();
	                }
	            }
	        });		
        }
    }

    @Override
    public void onError(String utteranceId) {
    	R66Log.error(this, "PicoPlayer.onError(" + utteranceId + "): an error occured !");
    	// Reports finished directly on the callback thread for any utterance id, and leaves both
    	// flags untouched.
    	Native.ttsPlayerNotifyFinished();
    }

	@Override
	public void onStart(String utteranceId) {
		// Logs only; the start of speech changes no state.
		R66Log.error(this, "PicoPlayer.onStart(" + utteranceId + "): start playing !");		
	}
}
