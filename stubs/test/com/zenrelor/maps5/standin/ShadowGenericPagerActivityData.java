/*
 * Stand-in for the native engine (libR66Native), not the engine. A Robolectric shadow of the
 * natives through which GenericPagerActivityData reads its screen from the engine and reports the
 * user's actions in com.zenrelor.maps5.mvc.GenericPagerActivityData: every native below records
 * its call in EngineStandIn and answers from it (a plain answer, a screen model or the default
 * 0/false/null). One method per native, with the native's exact name and parameter types.
 */
package com.zenrelor.maps5.standin;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.internal.DoNotInstrument;

@DoNotInstrument
@Implements(className = "com.zenrelor.maps5.mvc.GenericPagerActivityData", isInAndroidSdk = false)
public class ShadowGenericPagerActivityData {
    private static final String OWNER = "GenericPagerActivityData";

    @Implementation
    protected static int jniGetPagesCount(long viewId) {
        return EngineStandIn.asInt(EngineStandIn.called(OWNER, "jniGetPagesCount", int.class, viewId));
    }

    @Implementation
    protected static int jniGetPageType(long viewId, int pageIndex) {
        return EngineStandIn.asInt(EngineStandIn.called(OWNER, "jniGetPageType", int.class, viewId, pageIndex));
    }

    @Implementation
    protected static int jniGetCurrentPageIndex(long viewId) {
        return EngineStandIn.asInt(EngineStandIn.called(OWNER, "jniGetCurrentPageIndex", int.class, viewId));
    }

    @Implementation
    protected static String jniGetTitle(long viewId) {
        return (String) EngineStandIn.called(OWNER, "jniGetTitle", String.class, viewId);
    }

    @Implementation
    protected static int jniGetViewOpenStyle(long viewId) {
        return EngineStandIn.asInt(EngineStandIn.called(OWNER, "jniGetViewOpenStyle", int.class, viewId));
    }

    @Implementation
    protected static long jniGetListViewId(long viewId, int pageIndex) {
        return EngineStandIn.asLong(EngineStandIn.called(OWNER, "jniGetListViewId", long.class, viewId, pageIndex));
    }

    @Implementation
    protected static void jniDidChangePage(long viewId, int pageIndex) {
        EngineStandIn.called(OWNER, "jniDidChangePage", void.class, viewId, pageIndex);
    }

    @Implementation
    protected static void jniNotifyCloseView(long viewId) {
        EngineStandIn.called(OWNER, "jniNotifyCloseView", void.class, viewId);
    }
}
