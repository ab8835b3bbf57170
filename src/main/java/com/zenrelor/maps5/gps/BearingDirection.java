package com.zenrelor.maps5.gps;

import android.content.Context;

import com.zenrelor.maps5.R;
import com.zenrelor.maps5.app.R66Application;
import com.zenrelor.maps5.logging.R66Log;

/**
 * Contains all the possible bearing directions and selects
 * the closest one to the current value
 */
public class BearingDirection
{
    /**
     * Sixteen points 22.5 degrees apart, with N repeated at 360. For example 350 is 10 from 360
     * and 12.5 from 337.5, so it gives N.
     */
    public static float[] bearingsArray = {0, 22.5F, 45, 67.5F, 90, 112.5F, 135, 157.5F, 180, 202.5F, 225, 247.5F, 270, 292.5F, 315, 337.5F, 360};
    /**
     * Must stay index-aligned with bearingsArray.
     */
    public static String[] directions = {"N", "NNE", "NE", "ENE", "E", "ESE", "SE", "SSE", "S", "SSW", "SW", "WSW", "W", "WNW", "NW", "NNW", "N"};

    private String direction;

    public String getDirection()
    {
        return direction;
    }

    public BearingDirection(float bearing)
    {
        direction = determineDirection(bearing);
    }

    // returns the closest direction to the
    // given bearing angle
    private String determineDirection(float bearing)
    {
        // Values outside 0..360 map to the nearest end. For example -30 gives N at index 0.
        float min = Float.MAX_VALUE;
        int index = 0;
        for (int i = 0; i < bearingsArray.length; i++)
        {
            // check which of the possible directions is the closes to the current bearing
            if (Math.abs(bearingsArray[i] - bearing) < min)
            {
                min = Math.abs(bearingsArray[i] - bearing);
                index = i;
            }
        }
        return buildDirection(directions[index]);
    }

    private String buildDirection(String res)
    {
        StringBuffer direction = new StringBuffer();
        char[] comp = res.toCharArray();

        //get all the charts from the suggested
        // string and translate them to the app language
        for (int i = 0; i < comp.length; i++)
        {
            // Each English cardinal letter is replaced by its localized cardinal string.
            // Other letters are dropped, so the result can be shorter than res.
            if (comp[i] == 'N')
            {
                direction.append(getStringRes(R.string.eStrCardPointN));
            }
            if (comp[i] == 'E')
            {
                direction.append(getStringRes(R.string.eStrCardPointE));
            }
            if (comp[i] == 'S')
            {
                direction.append(getStringRes(R.string.eStrCardPointS));
            }
            if (comp[i] == 'W')
            {
                direction.append(getStringRes(R.string.eStrCardPointW));
            }
        }

        return direction.toString();
    }

    /**
     * Returns null without a context. StringBuffer.append then adds the text "null" for that letter.
     */
    private String getStringRes(int resId)
    {
        String result = null;
        final Context context = R66Application.getInstance().getApplicationContext();

        if (context == null)
        {
            R66Log.error(this, "TSettingsItem: the context is null");
        }
        else
        {
            result = context.getResources().getString(resId);
        }
        return result;
    }
}
