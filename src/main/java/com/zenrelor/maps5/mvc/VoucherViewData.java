/*
 * Connects VoucherActivity to the native engine for one voucher view id, with no values kept in
 * Java. Each getter makes a fresh engine call through EngineCall, and the submitted code and the
 * close event go back the same way. A static map from view id to activity lets the engine-invoked
 * closeView finish the open screen. createView starts that screen on the UI thread with the ids
 * that VoucherActivity.initData reads.
 */
package com.zenrelor.maps5.mvc;

import android.content.Intent;

import com.zenrelor.maps5.engine.EngineCall;
import com.zenrelor.maps5.engine.Native;
import com.zenrelor.maps5.util.AppUtils;

import java.util.HashMap;

public class VoucherViewData {

  private long viewId;
  
  /**
   * Shared across instances and locked on itself for every access; registering under an existing
   * id replaces the earlier activity.
   */
  private static HashMap<Long, VoucherActivity> voucherActivitiesMap = new HashMap<Long, VoucherActivity>();

  
  public VoucherViewData(long viewId) {
    this.viewId = viewId;
  }
  
  public long getViewId() {
    return viewId;
  }
  
  
  @SuppressWarnings("unused") /* called from jni */
  private static void createView(final long activityId, final long viewId) {
    
    Runnable r = new Runnable() {
      
      @Override
      public void run() {
        Intent intent = new Intent(Native.getTopActivity(), VoucherActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("r66.viewId", viewId);
        intent.putExtra("r66.activityId", activityId);
        // The extra keys must match the ones read in VoucherActivity.initData, or the activity
        // would read a view id of 0.
        GenericViewsManager.getInstance().display(intent);
      }
    };
    AppUtils.runOnUIThread(r);
  }
  
  public void registerVoucherActivity(VoucherActivity activity) {
    synchronized (voucherActivitiesMap) {
      voucherActivitiesMap.put(viewId, activity);
    }
  }
  
  public void unregisterVoucherActivity(long viewId) {
    synchronized (voucherActivitiesMap) {
      voucherActivitiesMap.remove(viewId);
    }
  }
  
  @SuppressWarnings("unused") /* called from jni */
  private static void closeView(long viewId) {
    VoucherActivity activity;
    synchronized (voucherActivitiesMap) {
      activity = voucherActivitiesMap.get(viewId);
    }
    // The lookup is done under the lock and finish() is called outside it. A missing or
    // already-finishing activity is left alone.
    if (activity != null && !activity.isFinishing()) {
      activity.finish();
    }
  }
  
  /**
   * Nothing is cached here, so each call, including the ones from VoucherActivity.onCreate,
   * queries the engine again.
   */
  public String getTitle() {
    
    EngineCall<String> call = new EngineCall<String>() {
      
      @Override
      protected String callEngine() {
        return jniGetTitle(getViewId());
      }
    };
    
    return call.execute();
  }
  
  public String getButtonLabel() {
    
    EngineCall<String> call = new EngineCall<String>() {
      
      @Override
      protected String callEngine() {
        return jniGetButtonLabel(getViewId());
      }
    };
    
    return call.execute();
  }
  
  public String getVoucherCode() {
    
    EngineCall<String> call = new EngineCall<String>() {
      
      @Override
      protected String callEngine() {
        return jniGetVoucherCode(getViewId());
      }
    };
    
    return call.execute();
  }
  
  /**
   * Passes the joined code as given; any length checks are left to the engine.
   */
  public void didPushButton(final String voucherCode) {
    
    EngineCall<Void> call = new EngineCall<Void>() {
      
      @Override
      protected Void callEngine() {
        
        jniDidPushButton(getViewId(), voucherCode);
        
        return null;
      }
    };
    call.execute();
  }
  
  public void notifyCloseView() {
    
    EngineCall<Void> call = new EngineCall<Void>() {
      
      @Override
      protected Void callEngine() {
        
        jniNotifyCloseView(getViewId());
        
        return null;
      }
    };
    call.execute();
  }
  
  public static native String jniGetTitle(long viewId);
  public static native String jniGetButtonLabel(long viewId);
  public static native String jniGetVoucherCode(long viewId);
  public static native void jniDidPushButton(long viewId, String voucherCode);
  public static native void jniNotifyCloseView(long viewId);

}
