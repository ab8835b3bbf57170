package com.zenrelor.maps5.util;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * Service that is bound and started before the application posts a notification
 * (AppUtils.showNotification / showHeadUpNotification).
 * <p>
 * When the application's task is removed (the user swipes the application away) or the
 * service is destroyed, it removes the application's notifications, so none is left
 * in the status bar once the application is gone. The callers give no notification
 * ids, so all the application's notifications are cancelled.
 */
public class KillNotificationsService extends Service {

  /**
   * Binder handed to the connections of AppUtils; they start the service through it.
   */
  public class KillBinder extends Binder {
    public final KillNotificationsService service;

    public KillBinder(KillNotificationsService service) {
      this.service = service;
    }
  }

  /**
   * The running instance, <code>null</code> when the service is not running
   */
  private static KillNotificationsService instance;

  private final IBinder binder = new KillBinder(this);

  /**
   * Stops the service if it is running. Called when the application terminates.
   */
  public static void stop() {
    KillNotificationsService service = instance;
    if (service != null) {
      service.stopSelf();
    }
  }

  @Override
  public void onCreate() {
    super.onCreate();
    instance = this;
  }

  @Override
  public IBinder onBind(Intent intent) {
    return binder;
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // Not restarted after the process was killed: that would restart the application.
    return START_NOT_STICKY;
  }

  @Override
  public void onTaskRemoved(Intent rootIntent) {
    cancelNotifications();
    stopSelf();
    super.onTaskRemoved(rootIntent);
  }

  @Override
  public void onDestroy() {
    cancelNotifications();
    if (instance == this) {
      instance = null;
    }
    super.onDestroy();
  }

  private void cancelNotifications() {
    NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    if (nm != null) {
      nm.cancelAll();
    }
  }
}
