/*
 * A progress dialog that, after it is dismissed, keeps forwarding touches to the map's
 * MapViewTouchListener until the current gesture ends. While a touch is down, dismiss only hides
 * the dialog. The later ACTION_UP calls dismiss again, which then really closes it.
 * setTouchListener must be called before touches arrive after dismissal, because
 * dispatchTouchEvent uses touchHandler and v.
 */
package com.zenrelor.maps5.map;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

public class StartupProgressDialog extends ProgressDialog
{
    MapViewTouchListener touchHandler;

    View v;

    private boolean firstTime = true;
    private boolean isVisible = true;
    private int crtTouchEvent = MotionEvent.ACTION_UP;

    public StartupProgressDialog(Context context, int theme)
    {
        super(context, theme);
    }

    public StartupProgressDialog(Context context)
    {
        super(context);
    }

    public void dismiss()
    {
        isVisible = false;

        // only really dismiss once no touch gesture is in progress
        if (crtTouchEvent == MotionEvent.ACTION_UP)
        {
            super.dismiss();
        }
        else
            super.hide();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        boolean ret = true;

        crtTouchEvent = ev.getAction();

        if (!isVisible)
        {
            if (firstTime)
            {
                firstTime = false;

                // The original down event was consumed while the dialog was visible. Rewriting the
                // first forwarded move as a down gives the map a gesture start.
                if (crtTouchEvent == MotionEvent.ACTION_MOVE)
                    ev.setAction(MotionEvent.ACTION_DOWN);
            }

            if (crtTouchEvent == MotionEvent.ACTION_UP)
            {
                dismiss();
            }

            ret = touchHandler.onTouch(v, ev);
        }

        return ret;
    }

    public void setTouchListener(MapViewTouchListener touchHandler, View v)
    {
        this.touchHandler = touchHandler;
        this.v = v;
    }

}
