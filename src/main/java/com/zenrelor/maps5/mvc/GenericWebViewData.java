/*
 * Connects a native engine to Android web-view screens, each keyed by a numeric view id. The
 * static create and reload methods build an Intent for GenericWebViewActivity with the view id,
 * activity id, title, a preload flag and optionally a URL. They start it from
 * Native.getTopActivity(), running inline when already on the UI handler's thread and posting
 * otherwise. Each instance holds one view id and the Activity showing it, and the static map lets
 * the engine's release callback find and finish that activity. The instance getters each wrap one
 * native query in an EngineCall and return what execute() yields.
 */
package com.zenrelor.maps5.mvc;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;

import com.zenrelor.maps5.app.R66Application;
import com.zenrelor.maps5.engine.EngineCall;
import com.zenrelor.maps5.engine.Native;
import com.zenrelor.maps5.util.UIUtils;

import java.util.HashMap;

public class GenericWebViewData {
	private long viewId;
	
	/**
	 * Maps view id to instance. registerWebViewData fills it, and
	 * JNICallback_releaseGenericWebView reads it on the UI thread.
	 */
	private static HashMap<Long, GenericWebViewData> _webViewsData = new HashMap<Long, GenericWebViewData>();
	
	/**
	 * Keys for the Intent extras written by the create and reload methods below.
	 */
	public static final String PRE_LOADED = "preloaded";
	public static final String TITLE = "TITLE";
	public static final String URL = "URL";
	
	/**
	 * Launches the activity with PRE_LOADED set to true and no URL extra, adding
	 * FLAG_ACTIVITY_NEW_TASK.
	 */
	public static void createView(long activityId, final long viewId, final String title) {
		
		Runnable r = new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(Native.getTopActivity(),  GenericWebViewActivity.class);
				intent.putExtra("r66.viewId", viewId);
				intent.putExtra("r66.activityId", activityId);
				intent.putExtra(TITLE, title);
				intent.putExtra(PRE_LOADED, true);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				Native.getTopActivity().startActivity(intent);
				
				
			}
		};
		
		Handler uiHandler = R66Application.getInstance().getUIHandler();
		
	    // Compares the current thread with the UI looper's thread. When they match, the activity
	    // is started before this method returns. Otherwise the start is posted and happens after
	    // the return.
	    if (Thread.currentThread().getId() == uiHandler.getLooper().getThread().getId()) {
	    	r.run();
	    } else {
	    	uiHandler.post(r);
	    }
	}
	
	/**
	 * Asks preloadPage first. When it is true, the web view is set up and loaded through
	 * R66GenericActivity with the engine's base path and the URL, and no activity is started. When
	 * it is false, the activity is launched with PRE_LOADED false and the URL as an extra.
	 */
	private static void createView(long activityId, final long viewId, final String url, final String title) {

		Runnable r = new Runnable() {
			@Override
			public void run() {
				if(GenericWebViewData.preloadPage(viewId)) {
					R66GenericActivity.initGenericWebView_(null, activityId, viewId, title);
					R66GenericActivity.loadWebViewData_(viewId, activityId, title, jniGetBasePath(viewId), url);
				}
				else {
					Intent intent = new Intent(Native.getTopActivity(),  GenericWebViewActivity.class);
					intent.putExtra("r66.viewId", viewId);
					intent.putExtra("r66.activityId", activityId);
					intent.putExtra(TITLE, title);
					intent.putExtra(PRE_LOADED, false);
					intent.putExtra(URL, url);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					Native.getTopActivity().startActivity(intent);
				}
			}
		};

		Handler uiHandler = R66Application.getInstance().getUIHandler();

		if (Thread.currentThread().getId() == uiHandler.getLooper().getThread().getId()) {
			r.run();
		} else {
			uiHandler.post(r);
		}
	}
	
	/**
	 * Uses FLAG_ACTIVITY_SINGLE_TOP instead of NEW_TASK. If a GenericWebViewActivity is already at
	 * the top of the stack, Android hands it this Intent through onNewIntent instead of creating
	 * another instance.
	 */
	private static void reloadView(long activityId, final long viewId, final String url, final String title) {
		
		Runnable r = new Runnable() {
			@Override
			public void run() {
				
				Intent intent = new Intent(Native.getTopActivity(),  GenericWebViewActivity.class);
				intent.putExtra("r66.viewId", viewId);
				intent.putExtra("r66.activityId", activityId);
				intent.putExtra(TITLE, title);
				intent.putExtra(PRE_LOADED, false);
				intent.putExtra(URL, url);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				Native.getTopActivity().startActivity(intent);
				
				
			}
		};
		
		Handler uiHandler = R66Application.getInstance().getUIHandler();
		
	    if (Thread.currentThread().getId() == uiHandler.getLooper().getThread().getId()) {
	    	r.run();
	    } else {
	    	uiHandler.post(r);
	    }
	}
	
	
	/**
	 * Null until setActivity is called. While it is null, releaseGenericWebView does nothing.
	 */
	private Activity activity;
	
	public GenericWebViewData(long viewId) {
		this.viewId = viewId;
	}
	
	public long getViewId() {
		return viewId;
	}
	
	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public void releaseGenericWebView() {
		if (activity != null) {
			activity.finish();
		}
	}
	
	/**
	 * Re-creates the map if it is null. Registering a second instance under the same id replaces
	 * the first.
	 */
	public static void registerWebViewData(long webViewId, GenericWebViewData webViewData) {
		if(_webViewsData == null) {
			_webViewsData = new HashMap<Long, GenericWebViewData>();
		}
		
		_webViewsData.put(webViewId, webViewData);
	}
	
	/**
	 * Removing an id that is not present leaves the map unchanged.
	 */
	public static void unregisterWebViewData(long webViewId) {
		if(_webViewsData != null) {
			_webViewsData.remove(webViewId);
		}
	}
	
	public void notifyCloseView() {
		EngineCall<Void> call = new EngineCall<Void>() {
			@Override
			protected Void callEngine() {
				jniNotifyCloseView(viewId);
				return null;
			}
		};
		call.execute();
	}
	
	/**
	 * Always posts, even when already on the UI thread. The lookup happens only when the Runnable
	 * runs, so an id unregistered in the meantime is skipped.
	 */
	@SuppressWarnings("unused")
	private static void JNICallback_releaseGenericWebView(final long viewId) {
		/* Not sure about validity of "if (Thread.currentThread().getId() ==" in release view */
		
		R66Application.getInstance().getUIHandler().post(new Runnable() {
					@Override
					public void run() {
						GenericWebViewData webViewData = _webViewsData.get(viewId);
						if (webViewData != null) {
							webViewData.releaseGenericWebView();
						}
					}
				});
	}
	
	public int getScreenOrientation() {
		EngineCall<Integer> call = new EngineCall<Integer>() {
			@Override
			protected Integer callEngine() {
				return jniGetScreenOrientation(viewId);
			}
		};
		// The engine's integer is used as an index into UIUtils.ScreenOrientation.values(). For
		// example, 1 selects the second constant, and its orientation field is returned.
		return UIUtils.ScreenOrientation.values()[call.execute()].orientation;
	}
	
	public String getBasePath() {
		EngineCall<String> call = new EngineCall<String>() {
			@Override
			protected String callEngine() {
				return jniGetBasePath(viewId);
			}
		};
		return call.execute();
	}
	
	public Boolean shouldLoadHtml() {
		EngineCall<Boolean> call = new EngineCall<Boolean>() {
			@Override
			protected Boolean callEngine() {
				// Boxes the native boolean into the shared Boolean constants; the other Boolean
				// getters below do the same.
				return jniShouldLoadHtml(viewId) ? Boolean.TRUE : Boolean.FALSE;
			}
		};
		return call.execute();
	}
	
	public Boolean shouldSetWebViewClient() {
		EngineCall<Boolean> call = new EngineCall<Boolean>() {
			@Override
			protected Boolean callEngine() {
				return jniShouldSetWebViewClient(viewId) ? Boolean.TRUE : Boolean.FALSE;
			}
		};
		return call.execute();
	}
	
	public Boolean shouldPreloadViewBeforeDisplay() {
		EngineCall<Boolean> call = new EngineCall<Boolean>() {
			@Override
			protected Boolean callEngine() {
				return jniShouldPreloadViewBeforeDisplay(viewId) ? Boolean.TRUE : Boolean.FALSE;
			}
		};
		return call.execute();
	}
	
	/**
	 * Returns true only when the engine reports both load-HTML and preload-before-display for the
	 * id. The && short-circuits, so the second query is skipped when the first is false. It is
	 * static so that createView can call it with a bare id before any instance exists.
	 */
	public static Boolean preloadPage(final long _viewId) {
		EngineCall<Boolean> call = new EngineCall<Boolean>() {
			@Override
			protected Boolean callEngine() {
				return 	(jniShouldLoadHtml(_viewId) && jniShouldPreloadViewBeforeDisplay(_viewId)) ? Boolean.TRUE : Boolean.FALSE;
			}
		};
		return call.execute();
	}
	
	public int getTopButtonsCount() {
		EngineCall<Integer> call = new EngineCall<Integer>() {
			@Override
			protected Integer callEngine() {
				return jniGetTopButtonsCount(viewId);
			}
		};
		return call.execute();
	}
	
	public int getTopButtonPosition(final int index) {
		EngineCall<Integer> call = new EngineCall<Integer>() {
			@Override
			protected Integer callEngine() {
				return jniGetTopButtonPosition(viewId, index);
			}
		};
		return call.execute();
	}
	
	public Bitmap getTopButtonIcon(final int index) {
		// The same size is used for the requested width and height and again for the Bitmap. This
		// keeps the byte array and the bitmap dimensions in agreement.
		final int size = UIUtils.IconSizes.genericIcon.size;
		EngineCall<byte[]> call = new EngineCall<byte[]>() {
			@Override
			protected byte[] callEngine() {
				return jniGetTopButtonIcon(viewId, index, size, size);
			}
		};
		byte[] img = call.execute();
		return UIUtils.createBitmap(img, size, size);
	}
	
	/**
	 * Reports a tap on the top button at the given index to the engine; nothing is returned.
	 */
	public void didPushTopButton(final int index) {
		EngineCall<Void> call = new EngineCall<Void>() {
			@Override
			protected Void callEngine() {
				jniDidPushTopButton(viewId, index);
				return null;
			}
		};
		call.execute();
	}
	
	public Boolean shouldHideTitlebar() {
		EngineCall<Boolean> call = new EngineCall<Boolean>() {
			@Override
			protected Boolean callEngine() {
				return jniShouldHideTitlebar(viewId) ? Boolean.TRUE : Boolean.FALSE;
			}
		};
		return call.execute();
	}
	  
	public UIGenericViewData.TViewOpenStyle getViewOpenStyle() {
	 EngineCall<UIGenericViewData.TViewOpenStyle> call = new EngineCall<UIGenericViewData.TViewOpenStyle>() {
	  @Override
	  protected UIGenericViewData.TViewOpenStyle callEngine() {
		  // For example, -1 or any value equal to values().length resolves to values()[0].
		  int positionIndex = GenericWebViewData.JNIGetViewOpenStyle(viewId);
		  // out-of-range values fall back to the first style
		  return (positionIndex >= 0) && (positionIndex < UIGenericViewData.TViewOpenStyle.values().length) ? UIGenericViewData.TViewOpenStyle.values()[positionIndex] : UIGenericViewData.TViewOpenStyle.values()[0];
	  }
	 };
	 return call.execute();
	}
	/**
	 * Native entry points into the engine, each keyed by the view id. buttonIndex selects one of
	 * the top buttons, and width and height size the returned icon bytes.
	 */
	public static native boolean jniShouldHideTitlebar(long viewId);
	public static native boolean jniShouldSetWebViewClient(long viewId);
	public static native boolean jniShouldLoadHtml(long viewId);
	public static native boolean jniShouldPreloadViewBeforeDisplay(long viewId);
	public static native int jniGetScreenOrientation(long viewId);
	public static native String jniGetBasePath(long viewId);
	public static native int jniGetTopButtonsCount(long viewId);
	public static native int jniGetTopButtonPosition(long viewId, int buttonIndex);
	public static native byte[] jniGetTopButtonIcon(long viewId, int buttonIndex, int width, int height);
	public static native void jniDidPushTopButton(long viewId, int buttonIndex);
	public static native int JNIGetViewOpenStyle(long viewId);

	public static native void jniNotifyCloseView(long viewId);
	
}
