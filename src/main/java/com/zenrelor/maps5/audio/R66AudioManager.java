package com.zenrelor.maps5.audio;

import android.content.Context;
import android.media.AudioManager;

import com.zenrelor.maps5.app.R66Application;
import com.zenrelor.maps5.settings.GeneralSettings;
import com.zenrelor.maps5.settings.SettingsManager;

/**
 * Contains application audio settings
 * 
 */
public final class R66AudioManager {

	/**
	 * Android constant 
	 */
	private static final int APPLICATION_AUDIO_STREAM = AudioManager.STREAM_MUSIC;

	/**
	 * Android's audio manager
	 */
	private final AudioManager androidAudioManager;

	/**
	 * Singleton instance
	 */
	private static R66AudioManager instance = null;

	/**
	 * Maximum volume that can be set
	 */
	final private int MAX_MUSIC_VOLUME;
	final private int MAX_VOICE_VOLUME_ANDROID;
	final private int MAX_VOICE_VOLUME_ENGINE;
	/**
	 * Factor for scaling the maximum volume between Android and Engine
	 */
	private final float ENGINE_TO_ANDROID_VOLUME_FACTOR;

	private final SettingsManager settingsManager;

	/**
	 * Constructor
	 */
	private R66AudioManager(R66Application application) {
		settingsManager = application.getSettingsManger();
		androidAudioManager = (AudioManager) application
				.getSystemService(Context.AUDIO_SERVICE);

		MAX_MUSIC_VOLUME = androidAudioManager
				.getStreamMaxVolume(APPLICATION_AUDIO_STREAM);

		// Reads the same stream as MAX_MUSIC_VOLUME, so both maxima are always equal.
		MAX_VOICE_VOLUME_ANDROID = androidAudioManager
				.getStreamMaxVolume(APPLICATION_AUDIO_STREAM);
		MAX_VOICE_VOLUME_ENGINE = 10;
		// Maps the engine range 0..10 onto the Android stream range. For example, an Android
		// maximum of 15 gives a factor of 1.5, so engine volume 7 becomes round(10.5) = 11.
		ENGINE_TO_ANDROID_VOLUME_FACTOR = (float) MAX_VOICE_VOLUME_ANDROID
				/ (float) MAX_VOICE_VOLUME_ENGINE;
	}

	/**
	 * Method to get the singleton instance of this class
	 * 
	 * @return
	 */
	public final static R66AudioManager getInstance() {
		// Created on the first call from the application instance. Later calls return the same
		// object.
		if (instance == null) {
			instance = new R66AudioManager(R66Application.getInstance());
		}
		return instance;
	}

	public AudioManager getAndroidAudioManager() {
		return androidAudioManager;
	}

	public final void onVolumeDown() {
		GeneralSettings generalSettings = settingsManager.general;
		int engineVolume = generalSettings.getVolume();

		// Keeps the setting at or above 0. At the lower limit nothing is written.
		if (engineVolume > 0) {
			engineVolume--;
			generalSettings.setVolume(engineVolume);
		}

	}

	public final void onVolumeUp() {
		GeneralSettings generalSettings = settingsManager.general;
		int engineVolume = generalSettings.getVolume();

		// Keeps the setting at or below MAX_VOICE_VOLUME_ENGINE. At the limit nothing is written.
		if (engineVolume < MAX_VOICE_VOLUME_ENGINE) {
			engineVolume++;
			generalSettings.setVolume(engineVolume);
		}

	}

	/** Synchronize android volume with the one set in the application settings. */
	public final void synchronizeAndroidVolume() {
		final int androidVolume = Math.round(settingsManager.general.getVolume() * ENGINE_TO_ANDROID_VOLUME_FACTOR);
		
		// FLAG_PLAY_SOUND has Android play a sound at the new level.
		androidAudioManager.setStreamVolume(APPLICATION_AUDIO_STREAM, androidVolume, AudioManager.FLAG_PLAY_SOUND);
	}
	
	/** Get application volume. */
	public int getVolume()
	{
		// The setting is an int, so rounding leaves engine volumes 0..10 unchanged.
		return Math.round(settingsManager.general.getVolume());
	}
	
	/** Detects volume at maximum level */
	public boolean isVolumeAtMax()
	{
		int engineVolume = settingsManager.general.getVolume();
		return engineVolume == MAX_VOICE_VOLUME_ENGINE;
	}

	/** Detects volume at minimum level */
	public boolean isVolumeAtMin()
	{
		int engineVolume = settingsManager.general.getVolume();
		return engineVolume == 0;
	}
}
