/*
 * Serializable handle to one engine-side license purchase view, identified by viewId. Every getter
 * wraps one or more native calls in an EngineCall and returns its result, so the activity reads
 * title, name, icon, summary, price, label and paragraphs on demand. getParagraph turns each
 * paragraph into an HTML fragment that the activity joins and renders. A static activity
 * reference, set by the activity, lets JNICallback_releaseGenericLicensesBuy close the screen from
 * the UI thread.
 */
package com.zenrelor.maps5.mvc;

import android.app.Activity;
import android.graphics.Bitmap;

import com.zenrelor.maps5.app.R66Application;
import com.zenrelor.maps5.engine.EngineCall;
import com.zenrelor.maps5.util.UIUtils;

import java.io.Serializable;

public class GenericLicensesBuyData implements Serializable {
	/**
	 * Static, so it is shared by all instances and is not part of the serialized state; only the
	 * last activity set is tracked.
	 */
	private static Activity activity = null;
	private long viewId = -1;

	public GenericLicensesBuyData(long aViewId) {
		this.viewId = aViewId;
	}

	public void setActivity(Activity aActivity) {
		activity = aActivity;
	}

	/**
	 * Finishing leads to the activity's onDestroy, which clears this field and sends
	 * notifyCloseView.
	 */
	public static void releaseGenericLicensesBuy() {
		if (activity != null) {
			activity.finish();
		}
	}

	public String getTitle() {
		EngineCall<String> call = new EngineCall<String>() {
			@Override
			protected String callEngine() {
				return jniGetTitle(viewId);
			}
		};
		return call.execute();
	}

	public String getName() {
		EngineCall<String> call = new EngineCall<String>() {
			@Override
			protected String callEngine() {
				return jniGetName(viewId);
			}
		};
		return call.execute();
	}

	/**
	 * The engine returns raw image bytes for the requested size, which UIUtils turns into a Bitmap
	 * of the same size.
	 */
	public Bitmap getIcon(final int width, final int height) {
		EngineCall<byte[]> call = new EngineCall<byte[]>() {
			@Override
			protected byte[] callEngine() {
				return jniGetIcon(viewId, width, height);
			}
		};
		final byte[] img = call.execute();
		return UIUtils.createBitmap(img, width, height);
	}

	public String getSummary() {
		EngineCall<String> call = new EngineCall<String>() {
			@Override
			protected String callEngine() {
				return jniGetSummary(viewId);
			}
		};
		return call.execute();
	}

	public String getPrice() {
		EngineCall<String> call = new EngineCall<String>() {
			@Override
			protected String callEngine() {
				return jniGetPrice(viewId);
			}
		};
		return call.execute();
	}

	public String getSubmitButtonLabel() {
		EngineCall<String> call = new EngineCall<String>() {
			@Override
			protected String callEngine() {
				return jniGetSubmitButtonLabel(viewId);
			}
		};
		return call.execute();
	}

	public int getParagraphsCount() {
		EngineCall<Integer> call = new EngineCall<Integer>() {
			@Override
			protected Integer callEngine() {
				return jniGetParagraphsCount(viewId);
			}
		};
		return call.execute().intValue();
	}

	public String getParagraph(final int paragraphIndex, final int color) {
		EngineCall<String> call = new EngineCall<String>() {

			@Override
			protected String callEngine() {
				// The regex "\\n" matches real newline characters, so each line break becomes
				// <br>.
				String paragraphText = jniGetParagraph(viewId, paragraphIndex);
				paragraphText = paragraphText.replaceAll("\\n", "<br>");
				int textColor = jniGetTextColor(viewId, paragraphIndex);
				// An engine colour of 0 means use the fallback; for example a fallback of
				// 0xff000000 with text "A" gives <font color ="0xff000000">A</font><br>.
				paragraphText = "<font color =\"0x" + Integer.toHexString(textColor != 0 ? textColor : color) + "\">" + paragraphText;
				paragraphText += "</font><br>";
				// Bold wraps the whole fragment, font tag and trailing <br> included.
				if (jniIsBoldText(viewId, paragraphIndex)) {
					paragraphText = "<b>" + paragraphText + "</b>";
				}
				return paragraphText;
			}
		};
		return call.execute();
	}
	
	/**
	 * Reads the same colour getParagraph uses internally, without the fallback applied.
	 */
	public int getTextColor(final int paragraphIndex) {
		EngineCall<Integer> call = new EngineCall<Integer>() {
			@Override
			protected Integer callEngine() {
				return jniGetTextColor(viewId, paragraphIndex);
			}
		};
		return call.execute().intValue();
	}
	
	public boolean isBoldText(final int paragraphIndex) {
		EngineCall<Boolean> call = new EngineCall<Boolean>() {
			@Override
			protected Boolean callEngine() {
				return jniIsBoldText(viewId, paragraphIndex);
			}
		};
		return call.execute().booleanValue();
	}

	/**
	 * Posts the release to the UI handler so finish runs on the UI thread whichever thread makes
	 * this call.
	 */
	private static void JNICallback_releaseGenericLicensesBuy() {
		R66Application.getInstance().getUIHandler().post(new Runnable() {

			public void run() {
				releaseGenericLicensesBuy();
			}
		});
	}

	public boolean didPushBuyButton() {
		EngineCall<Boolean> call = new EngineCall<Boolean>() {
			@Override
			protected Boolean callEngine() {
				jniDidPushBuyButton(viewId);
				// Always true; the result only signals that the native call returned.
				return true;
			}
		};
		return call.execute().booleanValue();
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

	public Boolean onHardwareButtonPressed(final int button) {
		EngineCall<Boolean> call = new EngineCall<Boolean>() {

			@Override
			protected Boolean callEngine() {
				// Converts the native primitive into a Boolean for the generic EngineCall.
				return jniOnHardwareButtonPressed(viewId, button) ? Boolean.TRUE : Boolean.FALSE;
			}
		};
		return call.execute();
	}

	public native String jniGetTitle(long viewId);

	public native String jniGetName(long viewId);

	public native byte[] jniGetIcon(long viewId, int width, int height);

	public native String jniGetSummary(long viewId);

	public native String jniGetPrice(long viewId);

	public native String jniGetSubmitButtonLabel(long viewId);

	public native int jniGetParagraphsCount(long viewId);

	public native String jniGetParagraph(long viewId, int i);

	public native int jniGetTextColor(long viewId, int i);

	public native boolean jniIsBoldText(long viewId, int i);

	public native void jniDidPushBuyButton(long viewId);

	/**
	 * Static, so closing the view and passing hardware buttons need only the id, not an instance.
	 */
	public static native void jniNotifyCloseView(long viewId);

	public static native boolean jniOnHardwareButtonPressed(long viewId, int button);
}
