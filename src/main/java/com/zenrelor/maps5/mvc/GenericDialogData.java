/*
 * Exposes a native dialog, identified by the view id given at construction, to Java callers. Each
 * public accessor or notifier wraps one native call in an anonymous EngineCall and returns what
 * execute() yields. Native methods are only reached from inside callEngine(). Queries read the
 * title, message, button labels, busy indicator and checkbox; notifiers pass button presses,
 * checkbox changes and closing back to the native side.
 */
package com.zenrelor.maps5.mvc;

import com.zenrelor.maps5.engine.EngineCall;

public class GenericDialogData {

	/**
	 * Passed as the dialogId argument to every native call made by this class.
	 */
	private long viewId;

	public GenericDialogData(long viewId) {

		this.viewId = viewId;
	}

	public long getViewId() {

		return viewId;
	}

	public native String jniGetTitle(long dialogId);

	public String getTitle() {
		EngineCall<String> call = new EngineCall<String>() {
			protected String callEngine() {
				return jniGetTitle(viewId);
			}};
		return call.execute();
	}

	public native String jniGetMessage(long dialogId);

	public String getMessage() {
		EngineCall<String> call = new EngineCall<String>() {
			protected String callEngine() {
				return jniGetMessage(viewId);
			}};
		return call.execute();
	}

	public native int jniGetButtonsCount(long dialogId);

	public int getButtonsCount() {
		EngineCall<Integer> call = new EngineCall<Integer>() {
			protected Integer callEngine() {
				return jniGetButtonsCount(viewId);
			}};
		return call.execute();
	}

	public native String jniGetButtonLabel(long dialogId, int id);

	/**
	 * buttonId is final so the anonymous class can capture it; the id goes to the native side
	 * without any range check here.
	 */
	public String getButtonLabel(final int buttonId) {
		EngineCall<String> call = new EngineCall<String>() {
			protected String callEngine() {
				return jniGetButtonLabel(viewId, buttonId);
			}};
		return call.execute();
	}

	/**
	 * Returning TRUE is only a placeholder, because EngineCall needs a result while the native
	 * call returns nothing.
	 */
	public void notifyButtonPressed(final int buttonId) {
		EngineCall<Boolean> call = new EngineCall<Boolean>() {
			protected Boolean callEngine() {
				jniNotifyButtonPressed(viewId, buttonId);
				return Boolean.TRUE;
			}};
		call.execute();
	}

	public native void jniNotifyButtonPressed(long dialogId, int buttonId);

	/**
	 * Shares its name with the native overload declared below; this no-argument version supplies
	 * viewId itself.
	 */
	public void jniNotifyClosedDialog() {
		EngineCall<Boolean> call = new EngineCall<Boolean>() {
			protected Boolean callEngine() {
				jniNotifyClosedDialog(viewId);
				return Boolean.TRUE;
			}};
		call.execute();
	}

	public native void jniNotifyClosedDialog(long dialogId);

	public native boolean jniHasBusyIndicator(long dialogId);

	public Boolean hasBusyIndicator() {
		EngineCall<Boolean> call = new EngineCall<Boolean>() {
			protected Boolean callEngine() {
				return jniHasBusyIndicator(viewId);
			}};
		return call.execute();
	}

	public static native boolean jniOnHardwareButtonPressed(long dialogId, int buttonId);

	/**
	 * The native method is static, so this instance only contributes viewId; the primitive result
	 * is mapped to the Boolean constants.
	 */
	public Boolean onHardwareButtonPressed(final int buttonId) {
		EngineCall<Boolean> call = new EngineCall<Boolean>() {
			protected Boolean callEngine() {
				return jniOnHardwareButtonPressed(viewId, buttonId) ? Boolean.TRUE : Boolean.FALSE;
			}};
		return call.execute();
	}

	public native boolean jniHasCheckBox(long dialogId);

	public Boolean hasCheckBox() {
		EngineCall<Boolean> call = new EngineCall<Boolean>() {
			protected Boolean callEngine() {
				return jniHasCheckBox(viewId);
			}};
		return call.execute();
	}

	public native String jniGetCheckBoxText(long dialogId);

	public String getCheckBoxText() {
		EngineCall<String> call = new EngineCall<String>() {
			protected String callEngine() {
				return jniGetCheckBoxText(viewId);
			}};
		return call.execute();
	}

	public native boolean jniIsCheckBoxChecked(long dialogId);

	public boolean isCheckBoxChecked() {
		EngineCall<Boolean> call = new EngineCall<Boolean>() {
			protected Boolean callEngine() {
				return jniIsCheckBoxChecked(viewId);
			}};
		Boolean result = call.execute();
		// A null from execute() reads as unchecked, so if the engine call yields no value this
		// returns false rather than throwing on unboxing.
		return result != null ? result.booleanValue() : false;
	}

	public native void jniNotifyCheckBoxStateChanged(long dialogId, boolean checked);

	public void notifyCheckBoxStateChanged(final boolean isChecked) {
		EngineCall<Boolean> call = new EngineCall<Boolean>() {
			protected Boolean callEngine() {
				jniNotifyCheckBoxStateChanged(viewId, isChecked);
				return Boolean.TRUE;
			}};
		call.execute();
	}
}
