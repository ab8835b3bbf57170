/*
 * Stand-in for the native engine (libR66Native), not the engine. A Robolectric shadow of the
 * natives through which UploadViewData reads its screen from the engine and reports the user's
 * actions in com.zenrelor.maps5.mvc.UploadViewData: every native below records its call in
 * EngineStandIn and answers from it (a plain answer, a screen model or the default 0/false/null).
 * One method per native, with the native's exact name and parameter types.
 */
package com.zenrelor.maps5.standin;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.internal.DoNotInstrument;

@DoNotInstrument
@Implements(className = "com.zenrelor.maps5.mvc.UploadViewData", isInAndroidSdk = false)
public class ShadowUploadViewData {
    private static final String OWNER = "UploadViewData";

    @Implementation
    protected static String jniGetTitle(long viewId) {
        return (String) EngineStandIn.called(OWNER, "jniGetTitle", String.class, viewId);
    }

    @Implementation
    protected static String jniGetUploadInfo(long viewId) {
        return (String) EngineStandIn.called(OWNER, "jniGetUploadInfo", String.class, viewId);
    }

    @Implementation
    protected static String jniGetNameString(long viewId) {
        return (String) EngineStandIn.called(OWNER, "jniGetNameString", String.class, viewId);
    }

    @Implementation
    protected static String jniGetEmailString(long viewId) {
        return (String) EngineStandIn.called(OWNER, "jniGetEmailString", String.class, viewId);
    }

    @Implementation
    protected static String jniGetUploadString(long viewId) {
        return (String) EngineStandIn.called(OWNER, "jniGetUploadString", String.class, viewId);
    }

    @Implementation
    protected static String jniGetIssueDescriptionString(long viewId) {
        return (String) EngineStandIn.called(OWNER, "jniGetIssueDescriptionString", String.class, viewId);
    }

    @Implementation
    protected static String jniGetIssueDescriptionHint(long viewId) {
        return (String) EngineStandIn.called(OWNER, "jniGetIssueDescriptionHint", String.class, viewId);
    }

    @Implementation
    protected static String jniGetName(long viewId) {
        return (String) EngineStandIn.called(OWNER, "jniGetName", String.class, viewId);
    }

    @Implementation
    protected static String jniGetEmail(long viewId) {
        return (String) EngineStandIn.called(OWNER, "jniGetEmail", String.class, viewId);
    }

    @Implementation
    protected static String jniGetNameHint(long viewId) {
        return (String) EngineStandIn.called(OWNER, "jniGetNameHint", String.class, viewId);
    }

    @Implementation
    protected static String jniGetEmailHint(long viewId) {
        return (String) EngineStandIn.called(OWNER, "jniGetEmailHint", String.class, viewId);
    }

    @Implementation
    protected static String jniGetEmailExplanationString(long viewId) {
        return (String) EngineStandIn.called(OWNER, "jniGetEmailExplanationString", String.class, viewId);
    }

    @Implementation
    protected static void jniNotifyCloseView(long viewId) {
        EngineStandIn.called(OWNER, "jniNotifyCloseView", void.class, viewId);
    }

    @Implementation
    protected static void jniDidPushUploadButton(long viewId, String name, String email, String issueDescription) {
        EngineStandIn.called(OWNER, "jniDidPushUploadButton", void.class, viewId, name, email, issueDescription);
    }
}
