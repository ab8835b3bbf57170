/*
 * Turns Android MotionEvents into engine pen events (down, move, up) and passes each pointer's id
 * and rounded coordinates to Native.updateMapControl. Down, up and multi-pointer move events go to
 * the engine immediately. A single-pointer move is only stored in last_x, last_y and last_pen_id,
 * which getCurrentTouchEvent later reads and clears. After every recognized action, each
 * registered EngineTouchEventListener is notified.
 */
package com.zenrelor.maps5.map;

import android.view.MotionEvent;
import android.view.View;

import com.zenrelor.maps5.engine.Native;

import java.util.ArrayList;

public class MapViewTouchListener implements View.OnTouchListener  {

    public interface EngineTouchEventListener {
        void onUserTouch();
    }

    protected static final int NONE_EVENT = -1;
    protected static final int PEN_DOWN_EVENT = 0;
    protected static final int PEN_MOVE_EVENT = 1;
    protected static final int PEN_UP_EVENT = 2;

    protected int last_x = -1;
    protected int last_y = -1;
    protected int last_pen_id = -1;

    protected ArrayList<EngineTouchEventListener> touchListenerListeners;

    public MapViewTouchListener() {
        touchListenerListeners = new ArrayList<EngineTouchEventListener>();
    }

    public boolean onTouch(View vv, MotionEvent event) {
        int evt = NONE_EVENT;

        // ACTION_MASK strips the pointer-index bits, so secondary-finger down and up map to the
        // same cases as the first finger. Other actions, such as cancel, stay NONE_EVENT and send
        // nothing.
        int eAction = (event.getAction() & MotionEvent.ACTION_MASK);
        switch (eAction) {
        case MotionEvent.ACTION_DOWN:
        case MotionEvent.ACTION_POINTER_DOWN:
            evt = PEN_DOWN_EVENT;
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_POINTER_UP:
            evt = PEN_UP_EVENT;
            break;
        case MotionEvent.ACTION_MOVE:
            evt = PEN_MOVE_EVENT;
            break;
        default:
            break;
        }
        
        int nEvents = event.getPointerCount();

        // single-pointer moves are only remembered, not sent to the engine
        boolean bSendEvent = true;
        if(evt == PEN_MOVE_EVENT && nEvents <= 1)
            bSendEvent = false;

        // Any event other than a single-pointer move clears the stored position. As a result,
        // getCurrentTouchEvent only reports a move made since the last such event.
        if(bSendEvent) {
            last_x = -1;
            last_y = -1;
            last_pen_id = -1;
        }

        if(evt != NONE_EVENT) {

            if (eAction == MotionEvent.ACTION_POINTER_DOWN || eAction == MotionEvent.ACTION_POINTER_UP) {
                // For a secondary pointer going down or up, only the pointer that changed is sent,
                // and its index comes from the action bits. For example, a second finger down
                // gives index 1 and one call with that pointer's id.
                int index = (event.getAction() & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
                if (index >= 0) {
                    int x = Math.round(event.getX(index));
                    int y = Math.round(event.getY(index));
                    Native.updateMapControl(evt, event.getPointerId(index), x, y);
                }
            } else {
                // A single-pointer move has one pointer, so exactly one position is stored. A
                // multi-pointer move sends every pointer.
                for(int i=0; i<nEvents; i++) {
                    int x = Math.round(event.getX(i));
                    int y = Math.round(event.getY(i));

                    if(bSendEvent) {
                        Native.updateMapControl(evt, event.getPointerId(i), x, y);
                    } else {
                        last_x = x;
                        last_y = y;
                        last_pen_id = event.getPointerId(i);
                    }
                }
            }
            
            for (EngineTouchEventListener l : touchListenerListeners) {
                l.onUserTouch();
            }
        }
        // Returning true for every event keeps the view delivering the rest of the gesture to this
        // listener.
        return true;
    }

    /**
     * A listener that is already registered is not added again, so it is notified once per event.
     */
    public void addEngineTouchListener(EngineTouchEventListener l) {
        if (!touchListenerListeners.contains(l))
            touchListenerListeners.add(l);
    }

    public void removeEngineTouchListener(EngineTouchEventListener l) {
        touchListenerListeners.remove(l);
    }

    /**
     * Returns "id, x, y" and then resets the fields, so a second call returns null until another
     * single-pointer move. For example, pointer 0 at (120, 45) yields "0, 120, 45".
     */
    public String getCurrentTouchEvent() {
        String result = null;
        
        if(last_pen_id != -1 && last_x != -1 && last_y != -1) {
            StringBuffer sb = new StringBuffer();

            sb.append(last_pen_id);
            sb.append(", ");
            sb.append(last_x);
            sb.append(", ");
            sb.append(last_y);

            last_x = -1;
            last_y = -1;
            last_pen_id = -1;

            result = sb.toString();
        }
        return result;
    }

}
