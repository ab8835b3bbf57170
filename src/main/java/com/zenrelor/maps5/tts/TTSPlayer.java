package com.zenrelor.maps5.tts;

import android.content.Context;

import java.util.Locale;

/**
 * Speech output for the native side. initialize() may return before the engine is ready, so
 * callers check isInitialized() before relying on languages or phonemes. Each speak, stop or
 * cancel is expected to end in a finished or cancel notification to the native side, including
 * when nothing can be spoken. Language queries use three-letter ISO codes, while setLanguage takes
 * two-letter codes.
 */
public interface TTSPlayer {
    /**
     * Initializes the player
     */
    void initialize(Context context);
    
    /**
     * Checks if a TTS engine is present
     * @return true if a default TTS engine is set, false otherwise
     */
    public boolean isTTSEnginePresent();
    
    /**
     * Checks if the player is already initialized
     * @return true if the player is initialized, false otherwise
     */
    public boolean isInitialized();

    /**
     * Checks if the player is already speaking
     * @return true if the player is currently speaking something, false otherwise
     */
    public boolean isSpeaking();

    /**
     * Closes the player.
     */
    void close();
    
	/**
	 * Stops the TTS speech
	 */
    void stop();
    
	/**
	 * Cancels a speech started through TTS
	 */
	void cancel();

    /**
     * Checks if the player supports phonemes.
     * @return true if the player supports phonemes, false otherwise.
     */
    boolean isPhonemeSupported();

    /**
     * Speaks
     * @param text text to be spoken
     * @param volume volume level
     */
    void speak(String text, int volume);

    /**
     * Sets the language for the player.
     * @param languageISO2Code ISO-2 language code
     * @param countryISO2Code ISO-2 country code 
     */
    void setLanguage(String languageISO2Code, String countryISO2Code);

    /**
     * Gets the current language of the player.
     * @return Locale of the current language
     */
	Locale getLanguage();

    /**
     * Checks if the player supports a specific language by the language and country ISO-3 code given as parameter.
     * @param languageISO3Code ISO-3 language code
     * @param countryISO3Code ISO-3 country code
     * @return Locale of the language if it is supported, null otherwise
     */
    Locale isLanguageSupported(String languageISO3Code, String countryISO3Code);

    /**
     * Gets a list of supported languages
     * @return list of supported languages
     */
    Locale[] getSupportedLanguages();
    
    /**
     * Gets the selected language
     * @return selected language as Locale
     */
    Locale getSelectedLanguage();
    
    /**
     * Notifies the player that the TTS voice has changed
     */
	public void ttsVoiceChanged(boolean restartPlayer);
}
