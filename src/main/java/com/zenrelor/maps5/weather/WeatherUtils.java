/*
 * Opens the weather screen for a landmark, either reusing data already loaded for the same
 * coordinates or first downloading it behind a cancellable progress dialog. It also builds the
 * intents and display strings that the weather screens use. The static operationWasCanceled flag
 * is shared by the dialog's cancel listener and the completion callback and is reset on each
 * start. Sky descriptions are read from a resource array once, when the class loads.
 */
package com.zenrelor.maps5.weather;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;

import com.zenrelor.maps5.R;
import com.zenrelor.maps5.app.R66Activity;
import com.zenrelor.maps5.app.R66Application;
import com.zenrelor.maps5.map.data.R66Landmark;
import com.zenrelor.maps5.search2.MainSearchActivity;
import com.zenrelor.maps5.util.R66Error;
import com.zenrelor.maps5.weather.model.CityWeatherEntry;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public final class WeatherUtils {
	
	/**
	 * Array of sky descriptions obtained from resources
	 */
	private static CharSequence[] SKY_DESCRIPTIONS = R66Application.getInstance().getResources()
			.getTextArray(R.array.weather_sky_descs);
	
	/**
	 * Set when the dialog is cancelled and read by the completion runnable, so a download that
	 * finishes after a cancel opens no screen.
	 */
	private static boolean operationWasCanceled = false;
	
	public static final void startWeatherActivity(final R66Activity fromActivity,
			final R66Landmark fromLandmark) {
		final WeatherManager weatherManager = WeatherManager.getInstance();
		
		final double latitude = fromLandmark.latitude;
		final double longitude = fromLandmark.longitude;
		
		operationWasCanceled = false;
		
		// Stored data is reused only for exactly the same coordinates and only if the last reply
		// parsed.
		if (weatherManager.isCurrentLocation(latitude, longitude)
				&& weatherManager.isDataAvailable()) {
			fromActivity.startActivity(makeWeatherIntent(fromActivity, fromLandmark));
		} else {
			// The landmark's one-line details name the place, with its formatted name used when
			// the details are empty.
			String name = fromLandmark.getFormattedOneLineDetails();
			if (name.equals("")) {
				name = fromLandmark.getFormattedName();
			}
			
			weatherManager.setLocation(name, latitude, longitude);
			int requestResult = weatherManager
					.downloadWeather(new WeatherManager.IWeatherUpdateListener() {
						
						@Override
						public void onWeatherUpdateStart(boolean isIndeterminate) {
							// Not used in this implementation
						}
						
						@Override
						public void onWeatherUpdateProgress(int progress) {
							// Not used in this implementation
						}
						
						@Override
						public void onWeatherUpdateComplete(final int result,
								final String errorMessage, CityWeatherEntry data) {
							// Dialog and activity changes are posted to the application's UI
							// handler so they run on that handler's thread, whichever thread
							// reports completion.
							R66Application.getInstance().getUIHandler().post(new Runnable() {
								@Override
								public void run() {
									fromActivity.setDlgProgressVisibility(false);
									// Success opens the screen unless the user cancelled, KCancel
									// is silent, and any other code shows an error dialog with the
									// engine's message.
									if (result == R66Error.KNoError.intValue) {
										if (!operationWasCanceled) {
											fromActivity.startActivity(makeWeatherIntent(
													fromActivity, fromLandmark));
										}
									} else if (result != R66Error.KCancel.intValue) {
										fromActivity.showDialog(result, errorMessage);
									}
								}
							});
						}
					});
			// The progress dialog is shown only when the request was accepted; otherwise the error
			// code is shown at once with no message.
			if (requestResult == R66Error.KNoError.intValue) {
				fromActivity.showIndeterminateProgress(R.string.eStrDownloading,
						new DialogInterface.OnCancelListener() {
							
							@Override
							public void onCancel(DialogInterface dialog) {
								// The flag is set before the cancel call so a completion arriving
								// in between still sees the cancel.
								operationWasCanceled = true;
								weatherManager.cancelDownloadWeather();
								dialog.dismiss();
							}
						});
			} else {
				fromActivity.showDialog(requestResult, (String) null);
			}
		}
	}
	
	public final static Intent makeDayListIntent(final Context c) {
		Intent i = new Intent(c, WeatherDayListActivity.class);
		// Both list intents open the same activity and differ only in this boolean extra.
		i.putExtra("com.r66.weather.daily", true);
		return i;
	}
	
	public final static Intent makeHourlyListIntent(final Context c) {
		Intent i = new Intent(c, WeatherDayListActivity.class);
		i.putExtra("com.r66.weather.daily", false);
		return i;
	}
	
	public final static Intent makeGraphIntent(final Context c) {
		return new Intent(c, WeatherGraphActivity.class);
	}
	
	public final static Intent makeTodayCommonUIIntent(final Context c) {
		Intent i = new Intent(c, WeatherGraphActivity.class);
		// Today's view uses the graph activity with its graph extra set to false.
		i.putExtra("com.R66.weather.graph", false);
		return i;
	}
	
	/**
	 * Makes intent which called search activity where user may select other location
	 * 
	 * @param c
	 *            context
	 * @return intent
	 */
	public final static Intent makeAddCitySearchIntent(final Context c) {
		Intent i = new Intent(c, MainSearchActivity.class);
		i.putExtra("REQUEST_RESPONSE", true);
		return i;
	}
	
	/**
	 * The landmark is not put into the intent; the screen reads the manager's shared location
	 * instead.
	 */
	public static Intent makeWeatherIntent(final Context c, final R66Landmark landmark) {
		Intent i = new Intent(c, WeatherShowActivity.class);
		return i;
	}
	
	public final static String formatTitle(Resources res, int head, int tail) {
		StringBuffer sb = new StringBuffer();
		// Joins the two resource texts with a spaced dash, for example head text, " - ", tail
		// text.
		sb.append(res.getText(head)).append(" - ").append(res.getText(tail));
		return sb.toString();
	}
	
	public final static String formatDate(final long time, final String pattern) {
		String str = "";
		// A time of 0 means no time and gives an empty string; any other value is formatted with
		// the pattern in the default locale.
		if (time == 0) {
			str = "";
		} else {
			SimpleDateFormat simpleDateFormat = null;
			simpleDateFormat = new SimpleDateFormat(pattern);
			str = simpleDateFormat.format(new Date(time));
		}
		return str;
	}
	
	/**
	 * Format Updated Time to version: dd MMMMM h:mm AM/PM
	 */
	public static final String formatUpdatedTime(final long time) {
		StringBuffer sb = new StringBuffer();
		String tempUpdatedTime = R66Application.getInstance().getResources()
				.getString(R.string.eStrTempUpdated);
		sb.append(tempUpdatedTime);
		sb.append(": ");
		
		// A time of 0 shows a dash after the label instead of a date.
		if (time == 0) {
			sb.append("-");
		} else {
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMMMM h:mm a");
			
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(time);
			
			sb.append(simpleDateFormat.format(c.getTime()));
		}
		
		return sb.toString();
	}
	
	/**
	 * @param icon
	 *            id
	 * @return textual description of image
	 */
	public static final CharSequence getSkyDescription(final int icon) {
		// Ids outside the array, negative ones included, give null rather than an exception.
		return (icon >= 0 && icon < SKY_DESCRIPTIONS.length) ? SKY_DESCRIPTIONS[icon] : null;
	}
}
