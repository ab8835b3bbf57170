package com.zenrelor.maps5.settings.voices;

import com.zenrelor.maps5.tts.Mp3Player;
import com.zenrelor.maps5.tts.PicoPlayer;
import com.zenrelor.maps5.tts.TTSPlayer;

/**
 * This is a lazy singleton. Each player is created on first request and then shared, and the
 * synchronized getters keep concurrent first calls from creating two.
 */
public class VoicesManager {

	private TTSPlayer ttsPlayer;
	private Mp3Player mp3Player;
	private static VoicesManager instance;
	
	private VoicesManager(){		
	}
	
	public static synchronized VoicesManager getInstance()	{
		if (instance == null)
			instance = new VoicesManager();
		
		return instance;
	}
	
	
	public final synchronized TTSPlayer getTTSPlayer() {
		
		if (ttsPlayer == null) {
			ttsPlayer = new PicoPlayer();			
		}
		return ttsPlayer;		
	}	
	
	public final synchronized Mp3Player getMp3Player() {
		
		if (mp3Player == null) {
			mp3Player = new Mp3Player();			
		}
		return mp3Player;		
	}	
}
