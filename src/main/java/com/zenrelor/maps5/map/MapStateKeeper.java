package com.zenrelor.maps5.map;

import com.zenrelor.maps5.app.R66Application;
import com.zenrelor.maps5.engine.Native;

public class MapStateKeeper
{
    /**
     * -1 means nothing saved; otherwise 1 means follow-GPS was on and 0 means it was off.
     */
    private int wasFollowGps = -1;

    /* ------------------------------------------------------------------
        GPS SetState/GetState
   ------------------------------------------------------------------ */

    /**
     * "Generic" save dynamic state - just for GPS state at the moment.
     */
    public void saveDynamicState()
    {
        // only save dynamic state if engine has been initialised
        if ( R66Application.getInstance().isEngineInitialized() )
            wasFollowGps = Native.isFollowGps() ? 1 : 0;
    }

    /**
     * "Generic" restore dynamic state - just for GPS state at the moment.
     */
    public void restoreDynamicState()
    {
        // only restore dynamic state if we've previously saved it and if engine has been initialised
        if ( wasFollowGps == -1 || !R66Application.getInstance().isEngineInitialized() )
            return;
        // The saved value is kept, so a later restore applies it again until invalidateGPSState
        // clears it.
        Native.setFollowGPS( wasFollowGps == 1 );
    }
    
    public void invalidateGPSState()
    {
        // Makes restoreDynamicState a no-op until the next save that runs with the engine
        // initialised.
        wasFollowGps = -1;
    }
}
