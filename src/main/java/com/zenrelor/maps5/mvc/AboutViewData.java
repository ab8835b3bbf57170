/*
 * Gives the About screen its content from the native engine for a single view id. Each getter
 * wraps one static JNI function in a one-off EngineCall and returns execute()'s result, and each
 * notify method passes a user event back the same way. A static map from view id to AboutActivity,
 * used only inside blocks synchronized on the map, lets static helpers reach the live screen:
 * createView launches it on the UI thread, releaseAboutView finishes it and sendEmail hands it an
 * address.
 */
package com.zenrelor.maps5.mvc;

import android.content.Intent;
import android.graphics.Bitmap;

import com.zenrelor.maps5.engine.EngineCall;
import com.zenrelor.maps5.engine.Native;
import com.zenrelor.maps5.util.AppUtils;
import com.zenrelor.maps5.util.UIUtils;

import java.util.HashMap;

public class AboutViewData {

	/**
	 * Identifies this screen to the engine and is passed to every JNI call.
	 */
	private long viewId;

    /**
     * Shared by all instances and touched only while holding its own lock.
     */
    private static HashMap<Long, AboutActivity> aboutActivitiesMap = new HashMap<Long, AboutActivity>();

	public AboutViewData(long viewId) {
		this.viewId = viewId;
	}
    public long getViewId() {
        return viewId;
    }

    /**
     * Builds the intent with the view and activity id extras that AboutActivity.onCreate reads
     * back, and hands it to GenericViewsManager on the UI thread; the top activity is only the
     * context that builds the intent.
     */
    private static void createView(final long activityId, final long viewId) {
        Runnable task = new Runnable() {
            public void run() {
                Intent intent = new Intent(Native.getTopActivity(), AboutActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("r66.viewId", viewId);
                intent.putExtra("r66.activityId", activityId);
                GenericViewsManager.getInstance().display(intent);
            }
        };
        AppUtils.runOnUIThread(task);
    }
    
    public void registerAboutActivity(AboutActivity activity) {
        synchronized (aboutActivitiesMap) {
            // Registering again under the same view id replaces the earlier activity.
            aboutActivitiesMap.put(this.viewId, activity);
        }
    }

    /**
     * Removes by the given id, not by this instance's own viewId.
     */
    public void unregisterAboutActivity(long viewId) {
        synchronized (aboutActivitiesMap) {
            aboutActivitiesMap.remove(viewId);
        }
    }
    
    private static void releaseAboutView(long viewId) {
        AboutActivity activity;
        synchronized (aboutActivitiesMap) {
            // Looked up under the lock but finished outside it; an activity already finishing is
            // left alone.
            activity = aboutActivitiesMap.get(viewId);
        }
        if (activity != null && !activity.isFinishing()) {
        	activity.finish();
        }
    }
    
    /**
     * Hands the address to the registered screen's sendFeedback; does nothing if no screen is
     * registered for the id.
     */
    private static void sendEmail(long viewId, String emailTo, String emailSubject) {
        AboutActivity activity;
        synchronized (aboutActivitiesMap) {
            activity = aboutActivitiesMap.get(viewId);
        }
        if (activity != null) {
        	activity.sendFeedback(emailTo, null);
        } 
    }
    
    public String getTitle() {
		// callEngine runs the JNI function inside the EngineCall, and execute returns whatever it
		// produced.
		EngineCall<String> getTitleCall = new EngineCall<String>() {
			@Override
			protected String callEngine() {
				return jniGetTitle(getViewId());
			}
		};
    	return getTitleCall.execute();
    }
    
    public String getAppName() {
		EngineCall<String> getAppNameCall = new EngineCall<String>() {
			@Override
			protected String callEngine() {
				return jniGetAppName(getViewId());
			}
		};
    	return getAppNameCall.execute();
    }
    
    public String getAppVersion() {
		EngineCall<String> getAppVersionCall = new EngineCall<String>() {
			@Override
			protected String callEngine() {
	            String baseAppVersion = jniGetAppVersion(getViewId());
	            // The engine string is used as a format pattern, and the fixed argument fills its
	            // placeholder; for example, a pattern holding one %s comes back with that text in
	            // place of the %s.
	            return String.format(baseAppVersion, "516AAF6");
			}
		};
    	return getAppVersionCall.execute();
    }
    
    public String getMapVersion() {
		EngineCall<String> getMapVersionCall = new EngineCall<String>() {
			@Override
			protected String callEngine() {
				return jniGetMapVersion(getViewId());
			}
		};
    	return getMapVersionCall.execute();
    }

    public String getDeviceIdName() {
		EngineCall<String> getDeviceIdNameCall = new EngineCall<String>() {
			@Override
			protected String callEngine() {
				return jniGetDeviceIDName(getViewId());
			}
		};
    	return getDeviceIdNameCall.execute();
    }

    public String getDeviceIdValue() {
		EngineCall<String> getDeviceIdNameCall = new EngineCall<String>() {
			@Override
			protected String callEngine() {
				return jniGetDeviceIDValue(getViewId());
			}
		};
    	return getDeviceIdNameCall.execute();
    }

    public String getCopyrightNotice() {
		EngineCall<String> getCopyrightNoticeCall = new EngineCall<String>() {
			@Override
			protected String callEngine() {
				return jniGetCopyrightNotice(getViewId());
			}
		};
    	return getCopyrightNoticeCall.execute();
    }

    public String getThirdPartyLicensesText() {
		EngineCall<String> getThirdPartyLicensesCall = new EngineCall<String>() {
			@Override
			protected String callEngine() {
				return jniGetThirdPartyLicensesText(getViewId());
			}
		};
    	return getThirdPartyLicensesCall.execute();
    }

    public String getSupportEmailHint() {
		EngineCall<String> getSupportEmailHintCall = new EngineCall<String>() {
			@Override
			protected String callEngine() {
				return jniGetSupportEmailHint(getViewId());
			}
		};
    	return getSupportEmailHintCall.execute();
    }

    public String getSupportEmail() {
		EngineCall<String> getSupportEmailCall = new EngineCall<String>() {
			@Override
			protected String callEngine() {
				return jniGetSupportEmail(getViewId());
			}
		};
    	return getSupportEmailCall.execute();
    }

    public Bitmap getAppIcon() {
		// The same size is sent to the engine and given to the bitmap decode, so the requested and
		// decoded dimensions agree.
		final int size = UIUtils.IconSizes.noDataLogo.size;
		EngineCall<byte[]> getAppIconCall = new EngineCall<byte[]>() {
			@Override
			protected byte[] callEngine() {
				return jniGetAppIcon(getViewId(), size, size);
			}
		};
    	byte[] bdata = getAppIconCall.execute();
    	return UIUtils.createBitmap(bdata, size, size);
    }
    
    /**
     * Tells the engine this view is closed; AboutActivity.onDestroy calls it only when its base
     * class allows.
     */
    public void notifyCloseView() {
		EngineCall<Void> notifyCloseViewCall = new EngineCall<Void>() {
			@Override
			protected Void callEngine() {
				jniNotifyCloseView(getViewId());
				return null;
			}
		};
    	notifyCloseViewCall.execute();
    }
    
    /**
     * Sends the licenses tap to the engine, which decides what happens next.
     */
    public void notifyTapThirdPartyLicenses() {
		EngineCall<Void> notifyTapThirdPartyLicensesCall = new EngineCall<Void>() {
			@Override
			protected Void callEngine() {
				jniNotifyTapThirdPartyLicenses(getViewId());
				return null;
			}
		};
    	notifyTapThirdPartyLicensesCall.execute();
    }

    public void notifyTapSupportEmail() {
		EngineCall<Void> notifyTapSupportEmailCall = new EngineCall<Void>() {
			@Override
			protected Void callEngine() {
				jniNotifyTapSupportEmail(getViewId());
				return null;
			}
		};
    	notifyTapSupportEmailCall.execute();
    }

    /**
     * Native functions, each keyed by the view id.
     */
    public native static String jniGetTitle(long viewId);
    public native static String jniGetAppName(long viewId);
    public native static String jniGetAppVersion(long viewId);
    public native static String jniGetMapVersion(long viewId);
    public native static String jniGetCopyrightNotice(long viewId);
    public native static String jniGetThirdPartyLicensesText(long viewId);
    public native static String jniGetSupportEmailHint(long viewId);
    public native static String jniGetSupportEmail(long viewId);
    public native static String jniGetDeviceIDName(long viewId);
    public native static String jniGetDeviceIDValue(long viewId);
    public native static byte[] jniGetAppIcon(long viewId, int resolutionHorizontal,int resolutionVertical);

    public native static void jniNotifyCloseView(long viewId);
    public native static void jniNotifyTapThirdPartyLicenses(long viewId);
    public native static void jniNotifyTapSupportEmail(long viewId);
}
