/*
 * Stand-in for the native engine (libR66Native), not the engine. A Robolectric shadow of the
 * natives through which PublicTransportRoutesViewData reads its screen from the engine and reports
 * the user's actions in com.zenrelor.maps5.mvc.PublicTransportRoutesViewData: every native below
 * records its call in EngineStandIn and answers from it (a plain answer, a screen model or the
 * default 0/false/null). One method per native, with the native's exact name and parameter types.
 */
package com.zenrelor.maps5.standin;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.internal.DoNotInstrument;

/**
 * The pattern is the same as the route description shadow: OWNER, the native's name, its return
 * type and every argument go to EngineStandIn.called, with asInt, asFloat or asBoolean for
 * primitive answers and a direct cast for String and byte[]. Most natives here take a route item
 * index after viewId, and that index is recorded like any other argument. The pedestrian and
 * separator icon natives and jniNotifyCloseView take no index.
 */
@DoNotInstrument
@Implements(className = "com.zenrelor.maps5.mvc.PublicTransportRoutesViewData", isInAndroidSdk = false)
public class ShadowPublicTransportRoutesViewData {
    private static final String OWNER = "PublicTransportRoutesViewData";

    @Implementation
    protected static int jniGetItemsCount(long viewId) {
        return EngineStandIn.asInt(EngineStandIn.called(OWNER, "jniGetItemsCount", int.class, viewId));
    }

    @Implementation
    protected static int jniGetItemStyle(long viewId, int index) {
        return EngineStandIn.asInt(EngineStandIn.called(OWNER, "jniGetItemStyle", int.class, viewId, index));
    }

    @Implementation
    protected static String jniGetButtonLabel(long viewId, int index) {
        return (String) EngineStandIn.called(OWNER, "jniGetButtonLabel", String.class, viewId, index);
    }

    @Implementation
    protected static boolean jniIsSelected(long viewId, int index) {
        return EngineStandIn.asBoolean(EngineStandIn.called(OWNER, "jniIsSelected", boolean.class, viewId, index));
    }

    @Implementation
    protected static String jniGetTripTimeInterval(long viewId, int index) {
        return (String) EngineStandIn.called(OWNER, "jniGetTripTimeInterval", String.class, viewId, index);
    }

    @Implementation
    protected static String jniGetTripDuration(long viewId, int index) {
        return (String) EngineStandIn.called(OWNER, "jniGetTripDuration", String.class, viewId, index);
    }

    @Implementation
    protected static String jniGetNumberOfChanges(long viewId, int index) {
        return (String) EngineStandIn.called(OWNER, "jniGetNumberOfChanges", String.class, viewId, index);
    }

    @Implementation
    protected static int jniGetRouteSegmentsCount(long viewId, int index) {
        return EngineStandIn.asInt(EngineStandIn.called(OWNER, "jniGetRouteSegmentsCount", int.class, viewId, index));
    }

    @Implementation
    protected static boolean jniIsRouteSegmentVisible(long viewId, int index, int segmentIndex) {
        return EngineStandIn.asBoolean(EngineStandIn.called(OWNER, "jniIsRouteSegmentVisible", boolean.class, viewId, index, segmentIndex));
    }

    @Implementation
    protected static byte[] jniGetRouteSegmentIcon(long viewId, int index, int segmentIndex, int width, int height) {
        return (byte[]) EngineStandIn.called(OWNER, "jniGetRouteSegmentIcon", byte[].class, viewId, index, segmentIndex, width, height);
    }

    @Implementation
    protected static float jniGetRouteSegmentIconAspectRatio(long viewId, int index, int segmentIndex) {
        return EngineStandIn.asFloat(EngineStandIn.called(OWNER, "jniGetRouteSegmentIconAspectRatio", float.class, viewId, index, segmentIndex));
    }

    @Implementation
    protected static String jniGetRouteSegmentName(long viewId, int index, int segmentIndex) {
        return (String) EngineStandIn.called(OWNER, "jniGetRouteSegmentName", String.class, viewId, index, segmentIndex);
    }

    @Implementation
    protected static int jniGetRouteSegmentBackgroundColor(long viewId, int index, int segmentIndex) {
        return EngineStandIn.asInt(EngineStandIn.called(OWNER, "jniGetRouteSegmentBackgroundColor", int.class, viewId, index, segmentIndex));
    }

    @Implementation
    protected static int jniGetRouteSegmentForegroundColor(long viewId, int index, int segmentIndex) {
        return EngineStandIn.asInt(EngineStandIn.called(OWNER, "jniGetRouteSegmentForegroundColor", int.class, viewId, index, segmentIndex));
    }

    @Implementation
    protected static String jniGetRouteSegmentTravelTimeValue(long viewId, int index, int segmentIndex) {
        return (String) EngineStandIn.called(OWNER, "jniGetRouteSegmentTravelTimeValue", String.class, viewId, index, segmentIndex);
    }

    @Implementation
    protected static String jniGetRouteSegmentTravelTimeUnit(long viewId, int index, int segmentIndex) {
        return (String) EngineStandIn.called(OWNER, "jniGetRouteSegmentTravelTimeUnit", String.class, viewId, index, segmentIndex);
    }

    @Implementation
    protected static String jniGetFrom(long viewId, int index) {
        return (String) EngineStandIn.called(OWNER, "jniGetFrom", String.class, viewId, index);
    }

    @Implementation
    protected static byte[] jniGetPedestrianIcon(long viewId, int width, int height) {
        return (byte[]) EngineStandIn.called(OWNER, "jniGetPedestrianIcon", byte[].class, viewId, width, height);
    }

    @Implementation
    protected static float jniGetPedestrianIconAspectRatio(long viewId) {
        return EngineStandIn.asFloat(EngineStandIn.called(OWNER, "jniGetPedestrianIconAspectRatio", float.class, viewId));
    }

    @Implementation
    protected static byte[] jniGetSeparatorIcon(long viewId, int width, int height) {
        return (byte[]) EngineStandIn.called(OWNER, "jniGetSeparatorIcon", byte[].class, viewId, width, height);
    }

    @Implementation
    protected static float jniGetSeparatorIconAspectRatio(long viewId) {
        return EngineStandIn.asFloat(EngineStandIn.called(OWNER, "jniGetSeparatorIconAspectRatio", float.class, viewId));
    }

    @Implementation
    protected static String jniGetWalkingInfo(long viewId, int index) {
        return (String) EngineStandIn.called(OWNER, "jniGetWalkingInfo", String.class, viewId, index);
    }

    @Implementation
    protected static String jniGetFrequency(long viewId, int index) {
        return (String) EngineStandIn.called(OWNER, "jniGetFrequency", String.class, viewId, index);
    }

    @Implementation
    protected static String jniGetWarning(long viewId, int index) {
        return (String) EngineStandIn.called(OWNER, "jniGetWarning", String.class, viewId, index);
    }

    @Implementation
    protected static String jniGetFare(long viewId, int index) {
        return (String) EngineStandIn.called(OWNER, "jniGetFare", String.class, viewId, index);
    }

    @Implementation
    protected static void jniNotifyCloseView(long viewId) {
        EngineStandIn.called(OWNER, "jniNotifyCloseView", void.class, viewId);
    }

    @Implementation
    protected static void jniDidTapItem(long viewId, int index) {
        EngineStandIn.called(OWNER, "jniDidTapItem", void.class, viewId, index);
    }

    @Implementation
    protected static boolean jniOnHardwareButtonPressed(long viewId, int button) {
        return EngineStandIn.asBoolean(EngineStandIn.called(OWNER, "jniOnHardwareButtonPressed", boolean.class, viewId, button));
    }
}
