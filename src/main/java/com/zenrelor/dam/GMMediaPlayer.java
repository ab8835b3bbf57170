/*
 * Subclasses MediaPlayer without adding or overriding anything, so it behaves as MediaPlayer does.
 */
package com.zenrelor.dam;

import android.media.MediaPlayer;

class GMMediaPlayer extends MediaPlayer {

}
