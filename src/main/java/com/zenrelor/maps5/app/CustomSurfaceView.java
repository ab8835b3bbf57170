/*
 * Surface view that passes its surface lifecycle to a GpuConfigActivity. It registers itself as
 * the callback on its own holder. Once an activity is attached, each surfaceChanged calls that
 * activity's createEgl. destroySurface detaches the callback and asks the activity to tear down
 * EGL.
 */
package com.zenrelor.maps5.app;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.zenrelor.maps5.logging.R66Log;

public class CustomSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
	
    private SurfaceHolder mHolder;
    private GpuConfigActivity activity;
    
    public CustomSurfaceView(Context context) {
        super(context);
        initHolder();
    }

    public CustomSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHolder();
    }
    
    public CustomSurfaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);      
        initHolder();
    }
    
    /**
     * Every constructor ends here, so the callback is registered whichever inflation path is used.
     */
    private void initHolder() {
        mHolder = getHolder();
        
        if (mHolder != null) {
        	mHolder.addCallback(this);        	
        }              
    }

	public void surfaceCreated(SurfaceHolder holder) {

	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if (activity != null) {
			R66Log.debug(this, "CustomSurfaceView.surfaceChanged()");
			activity.createEgl(holder);
		}
	}

	public void surfaceDestroyed(SurfaceHolder holder) {

	}	
	
	/**
	 * Clearing mHolder makes a repeat call skip removeCallback, but destroyEgl still runs again
	 * while an activity is set.
	 */
	public void destroySurface() {
		
        if (mHolder != null) {
        	mHolder.removeCallback(this);
        	mHolder = null;
        }
        
        if (activity != null) {
        	activity.destroyEgl();
        }		
	}
	
	public void setActivity(GpuConfigActivity activity) {
		this.activity = activity;
	}	
}
