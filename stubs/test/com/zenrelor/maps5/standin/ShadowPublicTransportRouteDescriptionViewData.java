/*
 * Stand-in for the native engine (libR66Native), not the engine. A Robolectric shadow of the
 * natives through which PublicTransportRouteDescriptionViewData reads its screen from the engine
 * and reports the user's actions in
 * com.zenrelor.maps5.mvc.PublicTransportRouteDescriptionViewData: every native below records its
 * call in EngineStandIn and answers from it (a plain answer, a screen model or the default
 * 0/false/null). One method per native, with the native's exact name and parameter types.
 */
package com.zenrelor.maps5.standin;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.internal.DoNotInstrument;

@DoNotInstrument
@Implements(className = "com.zenrelor.maps5.mvc.PublicTransportRouteDescriptionViewData", isInAndroidSdk = false)
public class ShadowPublicTransportRouteDescriptionViewData {
    private static final String OWNER = "PublicTransportRouteDescriptionViewData";

    @Implementation
    protected static String jniGetTitle(long viewId) {
        return (String) EngineStandIn.called(OWNER, "jniGetTitle", String.class, viewId);
    }

    @Implementation
    protected static int jniGetViewOpenStyle(long view_id) {
        return EngineStandIn.asInt(EngineStandIn.called(OWNER, "jniGetViewOpenStyle", int.class, view_id));
    }

    @Implementation
    protected static int jniGetItemsCount(long viewId) {
        return EngineStandIn.asInt(EngineStandIn.called(OWNER, "jniGetItemsCount", int.class, viewId));
    }

    @Implementation
    protected static int jniGetItemStyle(long viewId, int itemIndex) {
        return EngineStandIn.asInt(EngineStandIn.called(OWNER, "jniGetItemStyle", int.class, viewId, itemIndex));
    }

    @Implementation
    protected static String jniGetTripTimeInterval(long viewId) {
        return (String) EngineStandIn.called(OWNER, "jniGetTripTimeInterval", String.class, viewId);
    }

    @Implementation
    protected static String jniGetTripDuration(long viewId) {
        return (String) EngineStandIn.called(OWNER, "jniGetTripDuration", String.class, viewId);
    }

    @Implementation
    protected static String jniGetNumberOfChanges(long viewId) {
        return (String) EngineStandIn.called(OWNER, "jniGetNumberOfChanges", String.class, viewId);
    }

    @Implementation
    protected static int jniGetRouteSegmentsCount(long viewId) {
        return EngineStandIn.asInt(EngineStandIn.called(OWNER, "jniGetRouteSegmentsCount", int.class, viewId));
    }

    @Implementation
    protected static boolean jniIsRouteSegmentVisible(long viewId, int segmentIndex) {
        return EngineStandIn.asBoolean(EngineStandIn.called(OWNER, "jniIsRouteSegmentVisible", boolean.class, viewId, segmentIndex));
    }

    @Implementation
    protected static String jniGetRouteSegmentName(long viewId, int segmentIndex) {
        return (String) EngineStandIn.called(OWNER, "jniGetRouteSegmentName", String.class, viewId, segmentIndex);
    }

    @Implementation
    protected static byte[] jniGetRouteSegmentIcon(long viewId, int segmentIndex, int width, int height) {
        return (byte[]) EngineStandIn.called(OWNER, "jniGetRouteSegmentIcon", byte[].class, viewId, segmentIndex, width, height);
    }

    @Implementation
    protected static float jniGetRouteSegmentIconAspectRatio(long viewId, int segmentIndex) {
        return EngineStandIn.asFloat(EngineStandIn.called(OWNER, "jniGetRouteSegmentIconAspectRatio", float.class, viewId, segmentIndex));
    }

    @Implementation
    protected static int jniGetRouteSegmentBackgroundColor(long viewId, int segmentIndex) {
        return EngineStandIn.asInt(EngineStandIn.called(OWNER, "jniGetRouteSegmentBackgroundColor", int.class, viewId, segmentIndex));
    }

    @Implementation
    protected static int jniGetRouteSegmentForegroundColor(long viewId, int segmentIndex) {
        return EngineStandIn.asInt(EngineStandIn.called(OWNER, "jniGetRouteSegmentForegroundColor", int.class, viewId, segmentIndex));
    }

    @Implementation
    protected static String jniGetRouteSegmentTravelTimeValue(long viewId, int segmentIndex) {
        return (String) EngineStandIn.called(OWNER, "jniGetRouteSegmentTravelTimeValue", String.class, viewId, segmentIndex);
    }

    @Implementation
    protected static String jniGetRouteSegmentTravelTimeUnit(long viewId, int segmentIndex) {
        return (String) EngineStandIn.called(OWNER, "jniGetRouteSegmentTravelTimeUnit", String.class, viewId, segmentIndex);
    }

    @Implementation
    protected static String jniGetFrom(long viewId) {
        return (String) EngineStandIn.called(OWNER, "jniGetFrom", String.class, viewId);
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
    protected static String jniGetWalkingInfo(long viewId) {
        return (String) EngineStandIn.called(OWNER, "jniGetWalkingInfo", String.class, viewId);
    }

    @Implementation
    protected static String jniGetFrequency(long viewId) {
        return (String) EngineStandIn.called(OWNER, "jniGetFrequency", String.class, viewId);
    }

    @Implementation
    protected static String jniGetWarning(long viewId) {
        return (String) EngineStandIn.called(OWNER, "jniGetWarning", String.class, viewId);
    }

    @Implementation
    protected static String jniGetFare(long viewId) {
        return (String) EngineStandIn.called(OWNER, "jniGetFare", String.class, viewId);
    }

    @Implementation
    protected static String jniGetStartStationName(long viewId, int index) {
        return (String) EngineStandIn.called(OWNER, "jniGetStartStationName", String.class, viewId, index);
    }

    @Implementation
    protected static String jniGetStopStationName(long viewId, int index) {
        return (String) EngineStandIn.called(OWNER, "jniGetStopStationName", String.class, viewId, index);
    }

    @Implementation
    protected static String jniGetStationTimeInfo(long viewId, int index) {
        return (String) EngineStandIn.called(OWNER, "jniGetStationTimeInfo", String.class, viewId, index);
    }

    @Implementation
    protected static int jniGetStationTimeInfoColor(long viewId, int index) {
        return EngineStandIn.asInt(EngineStandIn.called(OWNER, "jniGetStationTimeInfoColor", int.class, viewId, index));
    }

    @Implementation
    protected static String jniGetStationPlatform(long viewId, int index) {
        return (String) EngineStandIn.called(OWNER, "jniGetStationPlatform", String.class, viewId, index);
    }

    @Implementation
    protected static String jniGetStationDepartureTime(long viewId, int index) {
        return (String) EngineStandIn.called(OWNER, "jniGetStationDepartureTime", String.class, viewId, index);
    }

    @Implementation
    protected static String jniGetStationArrivalTime(long viewId, int index) {
        return (String) EngineStandIn.called(OWNER, "jniGetStationArrivalTime", String.class, viewId, index);
    }

    @Implementation
    protected static byte[] jniGetTimeScheduleIcon(long viewId, int index, int width, int height) {
        return (byte[]) EngineStandIn.called(OWNER, "jniGetTimeScheduleIcon", byte[].class, viewId, index, width, height);
    }

    @Implementation
    protected static String jniGetAtoBLineName(long viewId, int index) {
        return (String) EngineStandIn.called(OWNER, "jniGetAtoBLineName", String.class, viewId, index);
    }

    @Implementation
    protected static String jniGetToBLineName(long viewId, int index) {
        return (String) EngineStandIn.called(OWNER, "jniGetToBLineName", String.class, viewId, index);
    }

    @Implementation
    protected static String jniGetSupportLineInfo(long viewId, int index) {
        return (String) EngineStandIn.called(OWNER, "jniGetSupportLineInfo", String.class, viewId, index);
    }

    @Implementation
    protected static boolean jniCanExpand(long viewId, int index) {
        return EngineStandIn.asBoolean(EngineStandIn.called(OWNER, "jniCanExpand", boolean.class, viewId, index));
    }

    @Implementation
    protected static boolean jniIsExpanded(long viewId, int index) {
        return EngineStandIn.asBoolean(EngineStandIn.called(OWNER, "jniIsExpanded", boolean.class, viewId, index));
    }

    @Implementation
    protected static boolean jniIsWalking(long viewId, int index) {
        return EngineStandIn.asBoolean(EngineStandIn.called(OWNER, "jniIsWalking", boolean.class, viewId, index));
    }

    @Implementation
    protected static int jniGetNumberOfStops(long viewId, int index) {
        return EngineStandIn.asInt(EngineStandIn.called(OWNER, "jniGetNumberOfStops", int.class, viewId, index));
    }

    @Implementation
    protected static String jniGetStopName(long viewId, int index, int stopIndex) {
        return (String) EngineStandIn.called(OWNER, "jniGetStopName", String.class, viewId, index, stopIndex);
    }

    @Implementation
    protected static String jniGetTimeToNextStation(long viewId, int index) {
        return (String) EngineStandIn.called(OWNER, "jniGetTimeToNextStation", String.class, viewId, index);
    }

    @Implementation
    protected static String jniGetDistanceToNextStation(long viewId, int index) {
        return (String) EngineStandIn.called(OWNER, "jniGetDistanceToNextStation", String.class, viewId, index);
    }

    @Implementation
    protected static String jniGetStayOnSameVehicle(long viewId, int index) {
        return (String) EngineStandIn.called(OWNER, "jniGetStayOnSameVehicle", String.class, viewId, index);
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
    protected static void jniDidExpandItem(long viewId, int index) {
        EngineStandIn.called(OWNER, "jniDidExpandItem", void.class, viewId, index);
    }

    @Implementation
    protected static String jniGetAgencyInfo(long viewId) {
        return (String) EngineStandIn.called(OWNER, "jniGetAgencyInfo", String.class, viewId);
    }

    @Implementation
    protected static int jniGetInstructionsListCount(long viewId, int index) {
        return EngineStandIn.asInt(EngineStandIn.called(OWNER, "jniGetInstructionsListCount", int.class, viewId, index));
    }

    @Implementation
    protected static String jniGetInstructionListSimpleText(long viewId, int index, int routeInstructionIndex) {
        return (String) EngineStandIn.called(OWNER, "jniGetInstructionListSimpleText", String.class, viewId, index, routeInstructionIndex);
    }

    @Implementation
    protected static String jniGetInstructionListDetailText(long viewId, int index, int routeInstructionIndex) {
        return (String) EngineStandIn.called(OWNER, "jniGetInstructionListDetailText", String.class, viewId, index, routeInstructionIndex);
    }

    @Implementation
    protected static String jniGetInstructionListSimpleStatusText(long viewId, int index, int routeInstructionIndex) {
        return (String) EngineStandIn.called(OWNER, "jniGetInstructionListSimpleStatusText", String.class, viewId, index, routeInstructionIndex);
    }

    @Implementation
    protected static String jniGetInstructionListDetailStatusText(long viewId, int index, int routeInstructionIndex) {
        return (String) EngineStandIn.called(OWNER, "jniGetInstructionListDetailStatusText", String.class, viewId, index, routeInstructionIndex);
    }

    @Implementation
    protected static byte[] jniGetInstructionListImage(long viewId, int index, int routeInstructionIndex, int width, int height) {
        return (byte[]) EngineStandIn.called(OWNER, "jniGetInstructionListImage", byte[].class, viewId, index, routeInstructionIndex, width, height);
    }
}
