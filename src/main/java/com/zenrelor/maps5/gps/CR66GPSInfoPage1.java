/*
 * Shows a live GPS status screen: time, coordinates, altitude, speed, accuracy, bearing with a
 * rotating compass arrow, satellites used, and sunrise and sunset. A Handler runnable calls
 * onTimer about once a second. Each call reads the GPS service's last location and either fills
 * every field or resets them through setValuesAsNoData. onCreate binds the views and schedules the
 * first tick, onResume sizes the compass bitmap and runs a tick immediately, and onPause and
 * onDestroy remove pending ticks. Sunrise and sunset are cached across ticks and cleared whenever
 * the fix is lost.
 */
package com.zenrelor.maps5.gps;

import android.location.GpsSatellite;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrelor.maps5.R;
import com.zenrelor.maps5.app.R66Activity;
import com.zenrelor.maps5.app.R66Application;
import com.zenrelor.maps5.engine.Native;
import com.zenrelor.maps5.gen.IconIDs;
import com.zenrelor.maps5.map.data.R66Icon;
import com.zenrelor.maps5.util.UIUtils;

import java.util.Calendar;
import java.util.TimeZone;

public class CR66GPSInfoPage1 extends R66Activity {

    /**
     * Fields are month abbreviation, day, year, hour, minute, second and the UTC label, in that
     * order, as filled by time_ToStr.
     */
    public static final String DATE_FORMAT = "%s %02d, %4d, %02d:%02d:%02d %s";
    public static final String TIME_FORMAT = "%02d:%02d:%02d";
    public static final String SPEED_FORMAT = " : %d %s";
    public static final String ALTITUDE_FORMAT = " : %.1f %s";
    public static final String ACCURACY_FORMAT = " : %.1f %s";
    public static final String DIRECTION_FORMAT = "%d\u00B0";
    public static final String SATELITTES_FORMAT = " : %d";
    public static final String COORDINATES_FORMAT_1 = " : %d\u00B0%02d'%02d\" %s";
    /**
     * Fields are degrees, minutes, whole seconds, hundredths of a second and the hemisphere
     * letter.
     */
    public static final String COORDINATES_FORMAT_2 = " : %d\u00B0%02d'%02d.%02d\" %s";
    public static final String SUN_SET_RISE_FORMAT = " : %s";

    // Value: 1 meter = 3,2808399 foots
    private static final double METERS_TO_FT = 3.2808399;
    /**
     * Applied to km/h after the m/s conversion in onTimer, giving mph.
     */
    private static final double KM_TO_MILES = 0.621371192;
    private static final String SEPARATOR = ": ";

    private TextView itsLatitudeValue;
    private TextView itsLongitudeValue;
    private TextView itsUTCDateTime;
    private TextView itsAltitudeValue;
    private TextView itsSpeedValue;
    private TextView itsDirectionValue;
    private TextView itsSatellitesValue;
    private TextView itsPositionAccuracyValue;
    private TextView itsSunsetValue;
    private TextView itsSunriseValue;
    private TextView its2d3dValue;
    private TextView itsOrientation;
    /**
     * Indexed directly by Calendar.MONTH, so it must hold exactly 12 entries in
     * January-to-December order.
     */
    private CharSequence[] months;
    /**
     * Computed once per stretch of valid fixes. A null value means "not computed yet" and triggers
     * a retry on the next tick.
     */
    private String sSunrise;
    private String sSunset;
    private String sUnknown;

    private Handler mHandler = new Handler();
    private GpsService gpsService;

    private ImageView image;
    private R66Icon iconCompass;
    /**
     * Start angle of the next rotation, so each animation continues from where the arrow last
     * pointed.
     */
    private int previousAngle = 0;
    /**
     * Makes the GPS restart check in onTimer run only on the first tick after creation.
     */
    private boolean bFirstTime;

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        sUnknown = getString(R.string.eStrUnknown);
        setContentView(R.layout.gps_info_view);
        setTitle(R.string.eStrGpsInformation);
        months = new CharSequence[] {
                getText(R.string.eStrMonAbbJan),
                getText(R.string.eStrMonAbbFeb),
                getText(R.string.eStrMonAbbMar),
                getText(R.string.eStrMonAbbApr),
                getText(R.string.eStrMonAbbMay),
                getText(R.string.eStrMonAbbJun),
                getText(R.string.eStrMonAbbJul),
                getText(R.string.eStrMonAbbAug),
                getText(R.string.eStrMonAbbSep),
                getText(R.string.eStrMonAbbOct),
                getText(R.string.eStrMonAbbNov),
                getText(R.string.eStrMonAbbDec)};
        gpsService = ((R66Application)getApplication()).getGPSService();
        image = (ImageView)findViewById(R.id.itsArrow);
        iconCompass = new R66Icon(IconIDs.CUiGeneral.gCompass.getIconId());

        itsUTCDateTime = (TextView)findViewById(R.id.itsDateTimeValue);
        itsLongitudeValue = (TextView)findViewById(R.id.itsLongitudeValue);
        itsLatitudeValue = (TextView)findViewById(R.id.itsLatitudeValue);
        itsAltitudeValue = (TextView)findViewById(R.id.itsAltitudeValue);
        itsSpeedValue = (TextView)findViewById(R.id.itsSpeedValue);
        itsDirectionValue = (TextView)findViewById(R.id.itsDirectionValue);
        itsSatellitesValue = (TextView)findViewById(R.id.itsSatellitesValue);
        itsSunriseValue = (TextView)findViewById(R.id.itsSunriseValue);
        itsSunsetValue = (TextView)findViewById(R.id.itsSunsetValue);
        itsPositionAccuracyValue = (TextView)findViewById(R.id.itsPositionAccuracyValue);
        itsOrientation = (TextView)findViewById(R.id.itsOrientation);
        findViewById(R.id.done_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v)
            {
                finish();
            }
        });

        // Fills every field with placeholders before the first tick, so the screen never shows
        // layout defaults.
        setValuesAsNoData();

        bFirstTime = true;
        // Removing before posting keeps a single pending first tick, 100 ms after creation.
        mHandler.removeCallbacks(mUpdateTimeTask);
        mHandler.postDelayed(mUpdateTimeTask, 100);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        int size = UIUtils.IconSizes.compass.size;
        iconCompass.setSize(size, size);
        image.setImageBitmap(iconCompass.createBitmap());
        // Runs a tick at once instead of waiting for the delay. run() reposts itself, so the loop
        // continues until onPause removes it.
        mUpdateTimeTask.run();
    }

    protected void onPause()
    {
        super.onPause();
        // Stops the refresh loop while the screen is not in the foreground.
        mHandler.removeCallbacks(mUpdateTimeTask);
    }

    protected void onDestroy()
    {
        mHandler.removeCallbacks(mUpdateTimeTask);
        super.onDestroy();
    }

    private void updateArrow(final int gpsDirection)
    {
        if (image != null) {
            // The net effect maps bearing b to (360 - b) mod 360, so the arrow turns against the
            // heading. For example, 90 gives 90-180 = -90, then 270; 270 gives 270-180 = 90; 0
            // stays 0.
            int itsAngle = gpsDirection % 360;

            // calculate sky map direction
            itsAngle = (180 < itsAngle ? 360 - (itsAngle - 180) : 180 - itsAngle) - 180;

            // calculate rotation angle taking in consideration [0..360[ domain
            itsAngle = 0 <= itsAngle ? itsAngle : 360 + itsAngle;

            // Create a RotateAnimation object
            RotateAnimation anim = new RotateAnimation(previousAngle, itsAngle, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);

            anim.setDuration(200);
            image.startAnimation(anim);
            previousAngle = itsAngle;
        }
    }

    /**
     * Reads every field in the calendar's own time zone. onTimer sets that zone to GMT, so the UTC
     * label matches.
     */
    private String time_ToStr(final java.util.Calendar cal, final boolean bOnlyTime)
    {

        String str;

        if (bOnlyTime) {
            str = String.format(TIME_FORMAT, cal.get(Calendar.HOUR_OF_DAY),
                    cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND));
        } else {
            str = String.format(DATE_FORMAT, months[cal.get(Calendar.MONTH)],
                    cal.get(Calendar.DAY_OF_MONTH), cal.get(Calendar.YEAR),
                    cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE),
                    cal.get(Calendar.SECOND), getText(R.string.eStrTempUtc));
        }

        return str;
    }

    private Runnable mUpdateTimeTask = new Runnable()
    {
        private static final int DELAY = 1000;  //1sec

        @Override
        public void run()
        {
            onTimer();
            // Schedule the next update
            mHandler.postDelayed(this, DELAY);
        }
    };

    private void onTimer()
    {

        // The location is read before the restart check, so the first tick shows whatever the
        // service already held.
        R66Location lastLoc = gpsService.getLastLocation();
        if (bFirstTime) {
            // A service that is not running gets a full stop-then-start cycle of both service and
            // GPS, on the main looper.
            if (!gpsService.isStarted()) {
                gpsService.stopGps();
                gpsService.stopService();
                gpsService.startService();
                gpsService.startGps(getApplication().getMainLooper());
            }
            bFirstTime = false;
        }
        if (lastLoc.isValid()) {

            // A GMT calendar makes the displayed fields UTC, matching the label appended by
            // time_ToStr.
            java.util.Calendar cal = java.util.Calendar.getInstance();
            TimeZone timeZone = TimeZone.getTimeZone("GMT"); //$NON-NLS-1$
            cal.setTimeZone(timeZone);
            cal.setTimeInMillis(lastLoc.getTime());
            // Malformed dates from the GPS receiver are shown as unknown
            final int year = cal.get(Calendar.YEAR);
            // Shifted to 1-based so the sentinel checks below compare real month numbers.
            final int month = cal.get(Calendar.MONTH) + 1;
            final int day = cal.get(Calendar.DAY_OF_MONTH);

            // Any year before 1980 also shows Unknown, along with the two explicit patterns.
            if ((day == 0 && month == 0 && year == 0)
                    || (day == 1 && month == 1 && year == 1601)
                    || year < 1980) {
                itsUTCDateTime.setText(getString(R.string.eStrUnknown));
            } else {
                itsUTCDateTime.setText(time_ToStr(cal, false));
            }
            // The native call is expected to return sunrise and sunset in milliseconds, in that
            // order. Any other result leaves both null, so the next tick tries again.
            if (sSunrise == null || sSunset == null) {
                // Calculate Sunrise/Sunset times
                long[] sunTimes = Native.getSunsetAndSunriseTimes(lastLoc.getLatitude(), lastLoc.getLongitude());
                if (sunTimes != null && sunTimes.length == 2) {
                    // FORMAT_UTC shows the sun times in UTC, consistent with the date line above.
                    sSunrise = DateUtils.formatDateTime(R66Application.getInstance(), sunTimes[0],
                            DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_CAP_AMPM | DateUtils.FORMAT_UTC);
                    sSunset = DateUtils.formatDateTime(R66Application.getInstance(), sunTimes[1],
                            DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_CAP_AMPM | DateUtils.FORMAT_UTC);
                }
            }
            itsSunriseValue.setText(String.format(SUN_SET_RISE_FORMAT, sSunrise != null ? sSunrise : sUnknown));
            itsSunsetValue.setText(String.format(SUN_SET_RISE_FORMAT, sSunset != null ? sSunset : sUnknown));

            // Longitude
            double longitude = lastLoc.getLongitude();
            // The hemisphere comes from the sign, and the magnitude is then made positive for the
            // degree split.
            int nLgtD = R.string.eStrCardPointE; //E
            if (longitude < 0) {
                nLgtD = R.string.eStrCardPointW; //W
                longitude = -longitude;
            }

            // Each part is truncated, not rounded. For example, 10.0625 gives D=10, 0.0625*60=3.75
            // so M=3, 0.75*60=45.0 so S=45, Z=0, and the text is " : 10°03'45.00\" E".
            final int nLongD = (int)longitude;
            longitude = (longitude - nLongD) * 60;

            final int nLongM = (int)longitude;
            longitude = (longitude - nLongM) * 60;
            final int nLongS = (int)longitude;
            final int nLongZ = (int)((longitude - nLongS) * 100);

            String sLong = String.format(COORDINATES_FORMAT_2, nLongD, nLongM, nLongS, nLongZ, getText(nLgtD));
            // A value whose degrees, minutes, seconds and hundredths are all zero is shown as
            // Unknown. The degree and seconds checks also accept 200.
            if (((nLongD == 0 || nLongD == 200) && nLongM == 0 && nLongZ == 0) &&
                    (nLongS == 0 || nLongS == 200)) {
                sLong = getString(R.string.eStrUnknown);
            }
            itsLongitudeValue.setText(sLong);

            // Latitude
            double latitude = lastLoc.getLatitude();
            // Same split and unknown test as longitude, using N or S.
            int nLatD = R.string.eStrCardPointN; //N
            if (latitude < 0) {
                nLatD = R.string.eStrCardPointS; //S
                latitude = -latitude;
            }

            final int nLatDeg = (int)latitude;
            latitude = (latitude - nLatDeg) * 60;

            final int nLatM = (int)latitude;
            latitude = (latitude - nLatM) * 60;
            final int nLatS = (int)latitude;
            final int nLatZ = (int)((latitude - nLatS) * 100);

            String sLat = String.format(COORDINATES_FORMAT_2, nLatDeg, nLatM, nLatS, nLatZ, getText(nLatD));
            if (((nLatDeg == 0 || nLatDeg == 200) && nLatM == 0 && nLatZ == 0) &&
                    (nLatS == 0 || nLatS == 200)) {
                sLat = getString(R.string.eStrUnknown);
            }

            itsLatitudeValue.setText(sLat);

            // Altitude
            final boolean bUseMetrics = ((R66Application)getApplication()).getSettingsManger().isMetric();
            double altitude = lastLoc.getAltitude();
            String sAlt;
            if (bUseMetrics) {
                sAlt = String.format(ALTITUDE_FORMAT, altitude, getString(R.string.eStrMeter));
            } else {
                // Altitude is in metres and converted for display. For example, 100 m becomes
                // 328.1 ft.
                altitude *= METERS_TO_FT;
                sAlt = String.format(ALTITUDE_FORMAT, altitude, getString(R.string.eStrFt));
            }
            itsAltitudeValue.setText(sAlt);

            // Speed
            float speed = (float)(lastLoc.getSpeed() * 3600 / 1000.0);
            String sSpeed = String.format(SPEED_FORMAT, bUseMetrics ? (int)speed : (int)(speed * KM_TO_MILES),
                    bUseMetrics ? getText(R.string.eStrKmH).toString() : getText(R.string.eStrMph));
            itsSpeedValue.setText(sSpeed);

            // Accuracy
            if (lastLoc.hasAccuracy()) {
                float accuracy = lastLoc.getAccuracy();
                if (bUseMetrics) {
                    sSpeed = String.format(ACCURACY_FORMAT, accuracy, getText(R.string.eStrMeter));
                } else {
                    accuracy *= METERS_TO_FT;
                    sSpeed = String.format(ACCURACY_FORMAT, accuracy, getText(R.string.eStrFt));
                }
                itsPositionAccuracyValue.setText(sSpeed);
            } else {
                // Without accuracy data the text has only a leading space, not the " : " prefix
                // the formats use.
                sSpeed = " " + getText(R.string.eStrUnknown); //$NON-NLS-1$

                itsPositionAccuracyValue.setText(sSpeed);

            }

            // Direction
            final int itsAngle = (int)lastLoc.getBearing();
            sAlt = String.format(DIRECTION_FORMAT, itsAngle);
            itsDirectionValue.setText(sAlt);
            updateArrow(itsAngle);

            // Without a bearing the orientation text is left as it was on the previous tick.
            if (lastLoc.hasBearing()) {
                final BearingDirection bDir = new BearingDirection(lastLoc.getBearing());
                itsOrientation.setText(bDir.getDirection());
            }

            // No. Of Satellites
            int nrOfSatellites = 0;
            if (gpsService != null) {
                Iterable<GpsSatellite> satelites = gpsService.getSattelites();
                if (satelites != null) {
                    for (GpsSatellite s : satelites) {
                        // Only satellites with a positive PRN that took part in the fix are
                        // counted.
                        nrOfSatellites += (s.getPrn() > 0 && s.usedInFix()) ? 1 : 0;
                    }
                }
            }
            itsSatellitesValue.setText(String.format(SATELITTES_FORMAT, nrOfSatellites));
        } else {
            // Clearing the cache forces sunrise and sunset to be recomputed for the position of
            // the next valid fix.
            sSunrise = null;
            sSunset = null;
            setValuesAsNoData();
        }
    }

    /**
     * Shows zero values with the current unit labels and turns the arrow back to 0 degrees. The
     * date and orientation are blanked.
     */
    private void setValuesAsNoData()
    {
        itsUTCDateTime.setText(""); //$NON-NLS-1$
        itsLongitudeValue.setText(" : " + sUnknown);
        itsLatitudeValue.setText(" : " + sUnknown);
        itsOrientation.setText(""); //$NON-NLS-1$

        final boolean bUseMetrics = ((R66Application)getApplication()).getSettingsManger().isMetric();
        String sAlt;

        // Altitude
        sAlt = String.format(ALTITUDE_FORMAT, 0.0f, getText(bUseMetrics ? R.string.eStrMeter : R.string.eStrFt));
        itsAltitudeValue.setText(sAlt);

        // Speed
        sAlt = String.format(SPEED_FORMAT, 0, getText(bUseMetrics ? R.string.eStrKmH : R.string.eStrMph));
        itsSpeedValue.setText(sAlt);

        // Direction
        sAlt = String.format(DIRECTION_FORMAT, 0);
        itsDirectionValue.setText(sAlt);
        updateArrow(0);
        // Satellites
        sAlt = String.format(SATELITTES_FORMAT, 0);
        itsSatellitesValue.setText(sAlt);
        // Sunrise
        sAlt = String.format(SUN_SET_RISE_FORMAT, sUnknown);
        itsSunriseValue.setText(sAlt);
        // Sunset
        sAlt = String.format(SUN_SET_RISE_FORMAT, sUnknown);
        itsSunsetValue.setText(sAlt);
        // Accuracy
        String sSpeed = String.format(ACCURACY_FORMAT, 0.0f, getText(!bUseMetrics ? R.string.eStrFt : R.string.eStrMeter));
        itsPositionAccuracyValue.setText(sSpeed);

    }
}
