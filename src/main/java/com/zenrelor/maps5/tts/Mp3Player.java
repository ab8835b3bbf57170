package com.zenrelor.maps5.tts;

import android.media.AudioManager;
import android.media.MediaPlayer;

import com.zenrelor.maps5.engine.Native;
import com.zenrelor.maps5.logging.R66Log;

/**
 * Plays the MP3 prompts the engine writes to a file, and reports the end of each one back to
 * Native as either finished or cancelled, as PicoPlayer does for spoken prompts.
 * <p>
 * play and cancel are called on the UI thread (Native.JNICallback_Mp3_OnPlayerPlay and
 * OnPlayerCancel), so the player's completion and error callbacks arrive there too. The prompt
 * plays on the music stream, the stream the application's speech uses; audio focus and Bluetooth
 * routing are handled around it by R66Application.playSoundBegin/playSoundEnd, which the engine
 * triggers.
 */
public class Mp3Player implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    /**
     * Player of the current prompt, null when nothing is playing.
     */
    private MediaPlayer player = null;

    /**
     * Read from the engine thread by isPlaying().
     */
    private volatile boolean playing = false;

    public Mp3Player() {
    }

    /**
     * Plays the file. A prompt still playing is cancelled first. If the file cannot be played,
     * finished is reported at once so the native side is not left waiting.
     * 
     * @param tmpMp3Path path of the MP3 file
     * @param volume engine volume, 0 to 10
     */
    public void play(String tmpMp3Path, int volume) {
        R66Log.info(this, "Mp3Player.play(): path = {0}, volume = {1}", tmpMp3Path, volume);

        if (playing) {
            cancel();
        }

        // Same volume steps as PicoPlayer.speak: 3 or below gives 0.3, 10 or above gives 1.0,
        // and 4 to 9 give 0.6.
        float playerVolume;
        if (volume <= 3)
            playerVolume = 0.3f;
        else if (volume >= 10)
            playerVolume = 1.0f;
        else
            playerVolume = 0.6f;

        MediaPlayer mp = new MediaPlayer();
        try {
            mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mp.setDataSource(tmpMp3Path);
            mp.setVolume(playerVolume, playerVolume);
            mp.setOnCompletionListener(this);
            mp.setOnErrorListener(this);
            mp.prepare();
            player = mp;
            playing = true;
            mp.start();
        } catch (Exception e) {
            R66Log.error(this, "Mp3Player.play(): e = "
                    + ((e != null) ? e.getMessage() : ""));
            player = null;
            playing = false;
            mp.release();
            // signal play finished
            Native.mp3PlayerNotifyFinished();
        }
    }

    /**
     * Stops the prompt being played and reports it cancelled. Does nothing when nothing is
     * playing.
     */
    public void cancel() {
        if (playing) {
            R66Log.info(this, "Mp3Player.cancel(): stopping player !");
            releasePlayer();
            Native.mp3PlayerNotifyCancel();
        }
    }

    public boolean isPlaying() {
        return playing;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // A player already replaced or released by cancel() reports nothing more.
        if (mp == player) {
            releasePlayer();
            Native.mp3PlayerNotifyFinished();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        R66Log.error(this, "Mp3Player.onError(" + what + ", " + extra + "): an error occured !");
        if (mp == player) {
            releasePlayer();
            Native.mp3PlayerNotifyFinished();
        }
        // Handled: no completion callback follows.
        return true;
    }

    private void releasePlayer() {
        playing = false;
        MediaPlayer mp = player;
        player = null;
        if (mp != null) {
            try {
                mp.stop();
            } catch (Exception e) {
                R66Log.error(this, "Mp3Player.releasePlayer(): e = "
                        + ((e != null) ? e.getMessage() : ""));
            }
            mp.release();
        }
    }
}
