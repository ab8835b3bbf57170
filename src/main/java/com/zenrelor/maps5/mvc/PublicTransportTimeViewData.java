/*
 * Wraps one engine-side view named by viewId. Each getter or setter runs a native jni call through
 * EngineCall and returns its result, with null numeric results turned into 0. A static map from
 * view id to activity serves the two static UI-thread helpers: createView starts
 * PublicTransportTimeActivity with the view and activity ids as extras, and
 * releasePublicTransportTimeView finishes the registered activity if it is still open. The
 * activity registers itself in onCreate and unregisters in onDestroy.
 */
package com.zenrelor.maps5.mvc;

import android.content.Intent;

import com.zenrelor.maps5.engine.EngineCall;
import com.zenrelor.maps5.engine.Native;
import com.zenrelor.maps5.util.AppUtils;

import java.util.HashMap;

public class PublicTransportTimeViewData{

    // Variables
    private long viewId;

    public PublicTransportTimeViewData(long viewId){
        this.viewId = viewId;
    }

    public long getViewId(){
        return this.viewId;
    }

    /**
     * Starts the activity on the UI thread; the extra keys must match those read in
     * PublicTransportTimeActivity.onCreate.
     */
    private static void createView(final long activityId, final long viewId){
        Runnable r = new Runnable(){
            @Override
            public void run(){
                Intent intent = new Intent(Native.getTopActivity(), PublicTransportTimeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("r66.viewId", viewId);
                intent.putExtra("r66.activityId", activityId);
                GenericViewsManager.getInstance().display(intent);
            }
        };
        AppUtils.runOnUIThread(r);
    }

    /**
     * Shared by all instances and keyed by view id; registering a second activity with the same id
     * replaces the first.
     */
    private static HashMap<Long, PublicTransportTimeActivity> publicTransportTimeActivitiesMap = new HashMap<Long, PublicTransportTimeActivity>();

    public void registerPublicTransportTimeActivity(final PublicTransportTimeActivity activity){
        publicTransportTimeActivitiesMap.put(this.viewId, activity);
    }

    /**
     * Removes by the id passed in rather than this instance's own viewId.
     */
    public void unregisterPublicTransportTimeActivity(final long viewId){
        publicTransportTimeActivitiesMap.remove(viewId);
    }

    private static void releasePublicTransportTimeView(final long viewId){
        Runnable r = new Runnable(){
            @Override
            public void run(){
                PublicTransportTimeActivity activity = publicTransportTimeActivitiesMap.get(viewId);
                // Skips activities already finishing, so finish is not requested twice.
                if (activity != null && !activity.isFinishing()){
                    activity.finish();
                }
            }
        };
        AppUtils.runOnUIThread(r);
    }

    public int getItemsCount(){
        EngineCall<Integer> call = new EngineCall<Integer>(){
            @Override
            protected Integer callEngine(){
                return jniGetItemsCount(getViewId());
            }
        };
        Integer result = call.execute();
        // A null engine result counts as zero items.
        return result != null ? result.intValue() : 0;
    }

    public String getItemLabel(final int itemIndex){
        EngineCall<String> call = new EngineCall<String>(){
            @Override
            protected String callEngine(){
                return jniGetItemLabel(getViewId(), itemIndex);
            }
        };
        String tmp = call.execute();
        // Only labels 1 to 3, the mode buttons, get three spaces on each side; index 0 and any
        // other index are returned as the engine gave them.
        if (itemIndex >= 1 && itemIndex <= 3) {
            tmp = "   " + tmp + "   ";
        }
        return tmp;
    }

    public String getLeftButtonLabel(){
        EngineCall<String> call = new EngineCall<String>(){
            @Override
            protected String callEngine(){
                return jniGetLeftButtonLabel(getViewId());
            }
        };
        return call.execute();
    }

    public String getRightButtonLabel(){
        EngineCall<String> call = new EngineCall<String>(){
            @Override
            protected String callEngine(){
                return jniGetRightButtonLabel(getViewId());
            }
        };
        return call.execute();
    }

    public String getTitle(){
        EngineCall<String> call = new EngineCall<String>(){
            @Override
            protected String callEngine(){
                return jniGetTitle(getViewId());
            }
        };
        return call.execute();
    }

    public UIGenericViewData.TViewOpenStyle getViewOpenStyle(){
        EngineCall<UIGenericViewData.TViewOpenStyle> call = new EngineCall<UIGenericViewData.TViewOpenStyle>(){
            @Override
            protected UIGenericViewData.TViewOpenStyle callEngine(){
                int positionIndex = jniGetViewOpenStyle(viewId);
                // Out-of-range indexes fall back to the first constant, so -1 or values().length
                // both give values()[0].
                return (positionIndex >= 0 && positionIndex < UIGenericViewData.TViewOpenStyle.values().length) ?
                        UIGenericViewData.TViewOpenStyle.values()[positionIndex] : UIGenericViewData.TViewOpenStyle.values()[0];
            }
        };
        return call.execute();
    }

    public void notifyCloseView(){
        EngineCall<Void> call = new EngineCall<Void>(){
            @Override
            protected Void callEngine(){
                jniNotifyCloseView(getViewId());
                return null;
            }
        };
        call.execute();
    }

    /**
     * arrivalTime holds GMT milliseconds; last is true when the last mode was chosen.
     */
    public void setArrivalTime(final long arrivalTime, final boolean last){
        EngineCall<Void> call = new EngineCall<Void>(){
            @Override
            protected Void callEngine(){
                jniSetArrivalTime(getViewId(), arrivalTime, last);
                return null;
            }
        };
        call.execute();
    }

    public void setDepartureTime(final long departureTime){
        EngineCall<Void> call = new EngineCall<Void>(){
            @Override
            protected Void callEngine(){
                jniSetDepartureTime(getViewId(), departureTime);
                return null;
            }
        };
        call.execute();
    }

    public int getSelectedItem(){
        EngineCall<Integer> call = new EngineCall<Integer>(){
            @Override
            protected Integer callEngine(){
                return jniGetSelectedItem(getViewId());
            }
        };
        Integer result = call.execute();
        // A null result becomes 0, which the activity reads as depart mode.
        return result != null ? result.intValue() : 0;
    }

    public byte[] getReferenceTime(){
        EngineCall<byte[]> call = new EngineCall<byte[]>(){
            @Override
            protected byte[] callEngine(){
                return jniGetReferenceTime(viewId);
            }
        };
        byte[] buffer = call.execute();
        // Returned exactly as the engine sent it and possibly null; the activity decodes it as
        // five native-order ints.
        return buffer;
    }

    // Native methods
    static public native int jniGetItemsCount(long viewId);

    static public native String jniGetItemLabel(long viewId, int itemIndex);

    static public native String jniGetLeftButtonLabel(long viewId);

    static public native String jniGetRightButtonLabel(long viewId);

    static public native String jniGetTitle(long viewId);

    static public native int jniGetViewOpenStyle(long viewId);

    static public native void jniNotifyCloseView(long viewId);

    static public native void jniSetArrivalTime(long viewId, long arrivalTime, boolean last);

    static public native void jniSetDepartureTime(long viewId, long departureTime);

    static public native int jniGetSelectedItem(long viewId);

    static public native byte[] jniGetReferenceTime(long viewId);

}
