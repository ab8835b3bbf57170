/*
 * Singleton that shows the engine volume as a short toast at the top of the screen, with a
 * progress bar from 0 to 10. The toast is built once from the application context and its inflated
 * view is reused. The view is inflated again only when the configuration locale changes, so the
 * layout's text follows the current language.
 */
package com.zenrelor.maps5.audio;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.zenrelor.maps5.R;
import com.zenrelor.maps5.app.R66Application;

import java.util.Locale;

public class R66VolumePanel{
	private static R66VolumePanel instance;
	private Toast toast;
	private Locale locale; 
	private View toastView;
	final private int MAX_VOICE_VOLUME_ENGINE;

	private R66VolumePanel() {
		toast = new Toast(R66Application.getInstance().getApplicationContext());
		MAX_VOICE_VOLUME_ENGINE = 10;
	}

	public void showVolumeAdjustment(int adjustment) {
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(getVolumeProgressBarView(adjustment));
		toast.setGravity(Gravity.TOP, 0, 0);
		toast.show();
	}

	/**
	 * Returns the view for showing the volume bar
	 * 
	 * @return
	 */
	private View getVolumeProgressBarView(int adjustment) {
		// checks for language changes
		Locale newLocale = R66Application.getInstance().getApplicationContext()
				.getResources().getConfiguration().locale;

		// Locales are compared by reference, so any new Locale object from the configuration
		// causes a fresh inflate.
		if (toastView == null || locale != newLocale) {
			LayoutInflater inflater = (LayoutInflater) R66Application
					.getInstance().getApplicationContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			toastView = inflater.inflate(R.layout.volume_toast, null);
			locale = newLocale;
		}

		final ProgressBar pb = (ProgressBar) toastView.findViewById(R.id.level);
		pb.setMax(MAX_VOICE_VOLUME_ENGINE);
		// adjustment is the level itself, not a step: 7 fills seven of ten.
		pb.setProgress(adjustment);

		return toastView;
	}

	public static R66VolumePanel getInstance() {
		if (instance == null) {
			instance = new R66VolumePanel();
		}
		return instance;
	}
}
