/*
 * Stand-in for the native engine (libR66Native), not the engine. A Robolectric shadow of the
 * natives through which PublicTransportTimeViewData reads its screen from the engine and reports
 * the user's actions in com.zenrelor.maps5.mvc.PublicTransportTimeViewData: every native below
 * records its call in EngineStandIn and answers from it (a plain answer, a screen model or the
 * default 0/false/null). One method per native, with the native's exact name and parameter types.
 */
package com.zenrelor.maps5.standin;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.internal.DoNotInstrument;

@DoNotInstrument
@Implements(className = "com.zenrelor.maps5.mvc.PublicTransportTimeViewData", isInAndroidSdk = false)
public class ShadowPublicTransportTimeViewData {
    private static final String OWNER = "PublicTransportTimeViewData";

    @Implementation
    protected static int jniGetItemsCount(long viewId) {
        return EngineStandIn.asInt(EngineStandIn.called(OWNER, "jniGetItemsCount", int.class, viewId));
    }

    @Implementation
    protected static String jniGetItemLabel(long viewId, int itemIndex) {
        return (String) EngineStandIn.called(OWNER, "jniGetItemLabel", String.class, viewId, itemIndex);
    }

    @Implementation
    protected static String jniGetLeftButtonLabel(long viewId) {
        return (String) EngineStandIn.called(OWNER, "jniGetLeftButtonLabel", String.class, viewId);
    }

    @Implementation
    protected static String jniGetRightButtonLabel(long viewId) {
        return (String) EngineStandIn.called(OWNER, "jniGetRightButtonLabel", String.class, viewId);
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
    protected static void jniNotifyCloseView(long viewId) {
        EngineStandIn.called(OWNER, "jniNotifyCloseView", void.class, viewId);
    }

    @Implementation
    protected static void jniSetArrivalTime(long viewId, long arrivalTime, boolean last) {
        EngineStandIn.called(OWNER, "jniSetArrivalTime", void.class, viewId, arrivalTime, last);
    }

    @Implementation
    protected static void jniSetDepartureTime(long viewId, long departureTime) {
        EngineStandIn.called(OWNER, "jniSetDepartureTime", void.class, viewId, departureTime);
    }

    @Implementation
    protected static int jniGetSelectedItem(long viewId) {
        return EngineStandIn.asInt(EngineStandIn.called(OWNER, "jniGetSelectedItem", int.class, viewId));
    }

    @Implementation
    protected static byte[] jniGetReferenceTime(long viewId) {
        return (byte[]) EngineStandIn.called(OWNER, "jniGetReferenceTime", byte[].class, viewId);
    }
}
