/*
 * Holds one shared weather location and the state of its download, passes requests to the native
 * engine and hands the answers to a single listener. setLocation replaces the entry and clears the
 * cached bitmaps and the data flag. downloadWeather stores the listener and asks the engine for
 * that entry's coordinates; the engine then reports through the three onWeatherUpdate methods, the
 * last of which parses the byte reply into the entry, sets the data flag and drops the listener.
 * Two renderers turn engine pixel buffers into bitmaps and keep one per screen orientation until
 * the next setLocation. downloadWeather and cancelDownloadWeather need a location with a city, so
 * setLocation must have run since any invalidateCurrentLocation.
 */
package com.zenrelor.maps5.weather;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.location.Location;

import com.zenrelor.maps5.R;
import com.zenrelor.maps5.app.R66Application;
import com.zenrelor.maps5.engine.EngineCall;
import com.zenrelor.maps5.engine.Native;
import com.zenrelor.maps5.logging.R66Log;
import com.zenrelor.maps5.util.R66Error;
import com.zenrelor.maps5.weather.model.CityWeatherEntry;
import com.zenrelor.maps5.weather.model.DescriptionLocItem;
import com.zenrelor.maps5.widgets.IEngineImageRenderer;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;

/**
 * Manager that handles all about weather. Has one instance that recieves weather updates and
 * fitch it for UI update
 * 
 */
public final class WeatherManager {
	
	public static final int NO_FORECAST_IMAGE = 0;
	public static final String FULL_DATE_FORMAT = "EEEEEEE, dd MMMMM yyyy";
	public static final String SHORT_DATE_FORMAT = "EEE, dd MMMMM yyyy";
	/**
	 * Shared resources, set by the private constructor, so the field is null until getInstance
	 * first runs; setLocation and both renderers read it.
	 */
	public static Resources res;
	
	/**
	 * Callbacks relayed one to one by the manager's public onWeatherUpdate methods; the complete
	 * callback receives the engine's result code and message plus the shared location entry,
	 * whether or not its reply parsed.
	 */
	public static interface IWeatherUpdateListener {
		public void onWeatherUpdateStart(boolean isIndeterminate);
		
		public void onWeatherUpdateProgress(int progress);
		
		public void onWeatherUpdateComplete(int error, String errorDesc, CityWeatherEntry data);
		
	}
	
	/**
	 * True only after a completed update whose reply parsed; setLocation and
	 * invalidateCurrentLocation clear it.
	 */
	private boolean dataAvailable;
	
	private CityWeatherEntry location;
	
	private static WeatherManager instance;
	
	/**
	 * Renders the weather graph image obtained from the engine
	 */
	protected WeatherRenderer graphRenderer = new WeatherRenderer() {
		// Number of days of forecast the engine is asked to draw in the graph.
		private static final int DAYS_COUNT = 14;
		
		@Override
		protected byte[] getImage(final int width, final int height) {
			// The native call is wrapped in an EngineCall, and whatever execute returns is passed
			// straight to render, which reads it as raw pixels.
			EngineCall<byte[]> call = new EngineCall<byte[]>() {
				@Override
				protected byte[] callEngine() {
					return Native.JNIWeatherGetGraph(DAYS_COUNT, width, height);
				}
			};
			return call.execute();
		}
	};
	
	/**
	 * Renders today's forecast image obtained from the engine
	 */
	protected WeatherRenderer todayForecastRenderer = new WeatherRenderer() {
		@Override
		protected byte[] getImage(final int width, final int height) {
			EngineCall<byte[]> call = new EngineCall<byte[]>() {
				@Override
				protected byte[] callEngine() {
					return Native.JNIWeatherGetTodayForecast(width, height);
				}
			};
			return call.execute();
		}
	};
	
	/**
	 * Constructor
	 */
	private WeatherManager() {
		res = R66Application.getInstance().getResources();
	}
	
	/**
	 * Singleton getter
	 * 
	 * @return singleton reference
	 */
	public static WeatherManager getInstance() {
		// Created on the first call and kept in a static field for every later caller.
		if (instance == null) {
			instance = new WeatherManager();
		}
		return instance;
	}
	
	/**
	 * Sets the location for which weather forecast is handled and resets cached data
	 * 
	 * @param locationName
	 * @param latitude
	 * @param longtitude
	 */
	public void setLocation(String locationName, double latitude, double longtitude) {
		// The new entry carries only the name, coordinates, a zero short and the no-data text, so
		// weather loaded for the previous place is dropped with the old entry.
		location = new CityWeatherEntry(new DescriptionLocItem(locationName, latitude, longtitude,
				(short) 0, res.getString(R.string.eStrNoData)));
		dataAvailable = false;
		// The cached images belong to the old place, so both renderers are cleared and must render
		// again.
		graphRenderer.reset();
		todayForecastRenderer.reset();
	}
	
	public CityWeatherEntry getLocation() {
		return location;
	}
	
	public boolean isCurrentLocation(double latitude, double longtitude) {
		// Coordinates are compared with exact double equality, so they match only the same values
		// that were passed to setLocation, for example from the same landmark.
		return (location != null && location.city != null
				&& location.city.getLocation().getLatitude() == latitude && location.city
				.getLocation().getLongitude() == longtitude);
	}
	
	public boolean isDataAvailable() {
		return dataAvailable;
	}
	
	/**
	 * Afterwards getLocation returns null and the data flag is false, so setLocation must run
	 * before the next download.
	 */
	public void invalidateCurrentLocation() {
		if (location != null) {
			if (location.city != null) {
				location.city = null;
			}
			location = null;
		}
		dataAvailable = false;
	}
	
	private IWeatherUpdateListener weatherListener;
	
	/**
	 * Sends request to update weather forecast for the current location
	 * 
	 * @param listener
	 * 
	 * @return error code
	 */
	public int downloadWeather(IWeatherUpdateListener listener) {
		// When the engine is not ready, the error code is returned and the stored listener is left
		// unchanged.
		if (!R66Application.getInstance().isEngineInitialized())
			return R66Error.KCouldNotStart.intValue;
		// Only one listener is held; a second call before completion replaces the first.
		weatherListener = listener;
		return requestWeather();
	}
	
	/**
	 * This function just cancels dowload of weather. It doesn't notify that download was canceled.
	 * Dialogs should be closed by fields if notification is needed.
	 */
	public void cancelDownloadWeather() {
		Native.weatherCancelRequest();
		// Setting both coordinates to Integer.MAX_VALUE stops isCurrentLocation from matching any
		// real landmark, so the next start for that place downloads again instead of reusing the
		// entry; the listener is kept, so a completion that still arrives reaches it.
		location.city.getLocation().setLatitude(Integer.MAX_VALUE);
		location.city.getLocation().setLongitude(Integer.MAX_VALUE);
	}
	
	private final int requestWeather() {
		final Location picked = location.city.getLocation();
		// The engine's result code is returned unchanged to downloadWeather's caller.
		return Native.weatherRequestFor(picked.getLatitude(), picked.getLongitude());
	}
	
	/**
	 * The reply starts with an int status code followed by the entry's own data; a null or empty
	 * array, a status other than KNoError, or any exception while reading yields false.
	 */
	private boolean processCityWeatherData(byte[] result) {
		boolean ok = false;
		if (result != null && result.length != 0) {
			final ByteBuffer buffer = ByteBuffer.wrap(result);
			// Native byte order is used because the bytes come straight from the native engine.
			buffer.order(ByteOrder.nativeOrder());
			try {
				int code = buffer.getInt();
				if (code == R66Error.KNoError.intValue) {
					ok = location.loadWeatherFromBuffer(buffer);
				} else {
					return false;
				}
			} catch (UnsupportedEncodingException e) {
				R66Log.error(WeatherManager.class, "UnsupportedEncodingException at buffer position "
						+ buffer.position() + "!", e);
				return false;
			} catch (Exception e) {
				R66Log.error(this, "processCityWeatherData() - Exception cought!", e);
				return false;
			}
		}
		
		return ok;
	}
	
	public final void onWeatherUpdateStart(boolean hasProgress) {
		if (weatherListener != null) {
			weatherListener.onWeatherUpdateStart(hasProgress);
		}
	}
	
	public final void onWeatherUpdateProgress(int progress) {
		if (weatherListener != null) {
			weatherListener.onWeatherUpdateProgress(progress);
		}
	}
	
	public final void onWeatherUpdateComplete(int result, String errorMessage, byte[] weatherData) {
		// The reply is parsed before the listener is called, so it sees the updated flag and
		// entry; the flag follows the parse result, not the result code.
		dataAvailable = processCityWeatherData(weatherData);
		if (weatherListener != null) {
			weatherListener.onWeatherUpdateComplete(result, errorMessage, location);
		}
		// Cleared so callbacks arriving without a new downloadWeather reach no one.
		weatherListener = null;
	}
	
	/**
	 * Class for image loading processing
	 */
	private abstract class WeatherRenderer implements IEngineImageRenderer {
		
		/**
		 * bitmaps for displays
		 */
		private Bitmap landscapeBitmap, portraitBitmap;
		
		/**
		 * Returns the bitmap for the current orientation; it is null if render has not run in that
		 * orientation since the last reset.
		 */
		@Override
		public Bitmap getBitmap() {
			boolean bIsPortrait = res.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? true
					: false;
			return (bIsPortrait ? portraitBitmap : landscapeBitmap);
		}
		
		@Override
		public void render(int width, int height) {
			R66Log.debug(this, "Render Graph request for width = {0} and height = {1}", width,
					height);
			// The engine reply must hold at least width*height 32-bit pixels in native order; for
			// example, 100 by 50 needs 20000 bytes, and fewer makes the IntBuffer read throw.
			byte[] result = getImage(width, height);
			final ByteBuffer buffer = ByteBuffer.wrap(result);
			buffer.order(ByteOrder.nativeOrder());
			
			final int bufferPosition = buffer.position();
			final int array[] = new int[width * height];
			final IntBuffer ibuffer = buffer.asIntBuffer();
			ibuffer.get(array, 0, array.length);
			
			buffer.position(width * height * 4 + bufferPosition);
			boolean bIsPortrait = res.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? true
					: false;
			// The bitmap is stored under the orientation in effect at render time, so each
			// orientation keeps its own size.
			if (bIsPortrait) {
				portraitBitmap = Bitmap.createBitmap(array, width, height, Bitmap.Config.ARGB_8888);
			} else {
				landscapeBitmap = Bitmap.createBitmap(array, width, height, Bitmap.Config.ARGB_8888);
			}
		}
		
		/**
		 * Subclasses return the raw pixel bytes for the requested size from the engine.
		 */
		protected abstract byte[] getImage(final int wight, final int height);
		
		public void reset() {
			landscapeBitmap = portraitBitmap = null;
		}
	}
}
