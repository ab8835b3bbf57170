/*
 * Stand-in for the native engine (libR66Native), not the engine. A Robolectric shadow of the
 * engine's own JNI natives (startup, map, device state, licence calls) in
 * com.zenrelor.maps5.engine.Native: every native below records its call in EngineStandIn and
 * answers from it (a plain answer, a screen model or the default 0/false/null). One method per
 * native, with the native's exact name and parameter types.
 */
package com.zenrelor.maps5.standin;

import android.content.Context;
import com.zenrelor.maps5.engine.Native;
import com.zenrelor.maps5.map.data.WGSPoint;
import com.zenrelor.maps5.navigation.R66CommonUIRoute;
import com.zenrelor.maps5.statistics.R66TripStatistics;

import java.nio.ByteBuffer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.internal.DoNotInstrument;

@DoNotInstrument
@Implements(value = Native.class, isInAndroidSdk = false)
public class ShadowNative {
    private static final String OWNER = "Native";

    @Implementation
    protected static boolean JNICanHandleUrl(String url) {
        return EngineStandIn.asBoolean(EngineStandIn.called(OWNER, "JNICanHandleUrl", boolean.class, url));
    }

    @Implementation
    protected static void JNITTSPlayerNotifyFinished() {
        EngineStandIn.called(OWNER, "JNITTSPlayerNotifyFinished", void.class);
    }

    @Implementation
    protected static void JNITTSPlayerNotifyCancel() {
        EngineStandIn.called(OWNER, "JNITTSPlayerNotifyCancel", void.class);
    }

    @Implementation
    protected static void JNIMp3PlayerNotifyFinished() {
        EngineStandIn.called(OWNER, "JNIMp3PlayerNotifyFinished", void.class);
    }

    @Implementation
    protected static void JNIMp3PlayerNotifyCancel() {
        EngineStandIn.called(OWNER, "JNIMp3PlayerNotifyCancel", void.class);
    }

    @Implementation
    protected static void JNIStartRendering() {
        EngineStandIn.called(OWNER, "JNIStartRendering", void.class);
    }

    @Implementation
    protected static void JNIStopRendering() {
        EngineStandIn.called(OWNER, "JNIStopRendering", void.class);
    }

    @Implementation
    protected static boolean JNIIsRendererActive() {
        return EngineStandIn.asBoolean(EngineStandIn.called(OWNER, "JNIIsRendererActive", boolean.class));
    }

    @Implementation
    protected static void JNISetTopBarHeight(int topBarHeight) {
        EngineStandIn.called(OWNER, "JNISetTopBarHeight", void.class, topBarHeight);
    }

    @Implementation
    protected static void JNISetBottomBarHeight(int bottomBarHeight) {
        EngineStandIn.called(OWNER, "JNISetBottomBarHeight", void.class, bottomBarHeight);
    }

    @Implementation
    protected static void JNISetLeftBarWidth(int leftBarWidth) {
        EngineStandIn.called(OWNER, "JNISetLeftBarWidth", void.class, leftBarWidth);
    }

    @Implementation
    protected static void JNISetRightBarWidth(int rightBarWidth) {
        EngineStandIn.called(OWNER, "JNISetRightBarWidth", void.class, rightBarWidth);
    }

    @Implementation
    protected static void JNISetPhoneCallState(int phoneCallState) {
        EngineStandIn.called(OWNER, "JNISetPhoneCallState", void.class, phoneCallState);
    }

    @Implementation
    protected static void JNISetMute(boolean bMute) {
        EngineStandIn.called(OWNER, "JNISetMute", void.class, bMute);
    }

    @Implementation
    protected static void JNISetLastKnownLocation(double latitude, double longitude, double accuracy, long fixTime, int method) {
        EngineStandIn.called(OWNER, "JNISetLastKnownLocation", void.class, latitude, longitude, accuracy, fixTime, method);
    }

    @Implementation
    protected static void JNISetDpi(int xDpi, int yDpi) {
        EngineStandIn.called(OWNER, "JNISetDpi", void.class, xDpi, yDpi);
    }

    @Implementation
    protected static void JNIEngineNotifyWhenUiReadyForNextConfirmation(boolean value) {
        EngineStandIn.called(OWNER, "JNIEngineNotifyWhenUiReadyForNextConfirmation", void.class, value);
    }

    @Implementation
    protected static void JNISetUsePhoneme(boolean usePhoneme) {
        EngineStandIn.called(OWNER, "JNISetUsePhoneme", void.class, usePhoneme);
    }

    @Implementation
    protected static void JNISetWebAppData(String data) {
        EngineStandIn.called(OWNER, "JNISetWebAppData", void.class, data);
    }

    @Implementation
    protected static void JNISetAPILanguage(String iso3Language, String iso3Country) {
        EngineStandIn.called(OWNER, "JNISetAPILanguage", void.class, iso3Language, iso3Country);
    }

    @Implementation
    protected static int JNIGetMapColorSetting() {
        return EngineStandIn.asInt(EngineStandIn.called(OWNER, "JNIGetMapColorSetting", int.class));
    }

    @Implementation
    protected static boolean JNIGetUseMetric() {
        return EngineStandIn.asBoolean(EngineStandIn.called(OWNER, "JNIGetUseMetric", boolean.class));
    }

    @Implementation
    protected static void JNITTSVoiceUpdated() {
        EngineStandIn.called(OWNER, "JNITTSVoiceUpdated", void.class);
    }

    @Implementation
    protected static void JNIMediaCardEvent(boolean mounted) {
        EngineStandIn.called(OWNER, "JNIMediaCardEvent", void.class, mounted);
    }

    @Implementation
    protected static void JNISaveLastKnownPosition() {
        EngineStandIn.called(OWNER, "JNISaveLastKnownPosition", void.class);
    }

    @Implementation
    protected static String JNIGetEmailSubject(String uiRevision, int emailType) {
        return (String) EngineStandIn.called(OWNER, "JNIGetEmailSubject", String.class, uiRevision, emailType);
    }

    @Implementation
    protected static void JNIUninitializePlatform() {
        EngineStandIn.called(OWNER, "JNIUninitializePlatform", void.class);
    }

    @Implementation
    protected static void JNIInitializePlatform(int displayWidth, int displayHeight, boolean useOGL, boolean inPhoneMode, boolean is3DDevice, String dataPath, String userBridgeDataPath, String cachePath, String tmpPath, String mapsPath, String voicesPath, String specificFontsPath, String logFilePath, String userTempPath, Context androidContext, String androidPackageName) {
        EngineStandIn.called(OWNER, "JNIInitializePlatform", void.class, displayWidth, displayHeight, useOGL, inPhoneMode, is3DDevice, dataPath, userBridgeDataPath, cachePath, tmpPath, mapsPath, voicesPath, specificFontsPath, logFilePath, userTempPath, androidContext, androidPackageName);
    }

    @Implementation
    protected static void JNISetEglSurface(int width, int height, int dpiWidth, int dpiHeight) {
        EngineStandIn.called(OWNER, "JNISetEglSurface", void.class, width, height, dpiWidth, dpiHeight);
    }

    @Implementation
    protected static void JNISetEglSurfaceWithoutRendering(int width, int height, int dpiWidth, int dpiHeight) {
        EngineStandIn.called(OWNER, "JNISetEglSurfaceWithoutRendering", void.class, width, height, dpiWidth, dpiHeight);
    }

    @Implementation
    protected static void JNIResetRenderingArea() {
        EngineStandIn.called(OWNER, "JNIResetRenderingArea", void.class);
    }

    @Implementation
    protected static void JNISetOGLParameters(byte[] parameters) {
        EngineStandIn.called(OWNER, "JNISetOGLParameters", void.class, parameters);
    }

    @Implementation
    protected static void JNISetSurfaceOrientation(int orientation, int displayWidth, int displayHeight, int statusBarHeight) {
        EngineStandIn.called(OWNER, "JNISetSurfaceOrientation", void.class, orientation, displayWidth, displayHeight, statusBarHeight);
    }

    @Implementation
    protected static boolean JNIEngineIsSimulationActive() {
        return EngineStandIn.asBoolean(EngineStandIn.called(OWNER, "JNIEngineIsSimulationActive", boolean.class));
    }

    @Implementation
    protected static boolean JNIEngineIsNavigationActive() {
        return EngineStandIn.asBoolean(EngineStandIn.called(OWNER, "JNIEngineIsNavigationActive", boolean.class));
    }

    @Implementation
    protected static void JNISetLogFilePath(String logPath) {
        EngineStandIn.called(OWNER, "JNISetLogFilePath", void.class, logPath);
    }

    @Implementation
    protected static boolean JNIIsFirstAppRun() {
        return EngineStandIn.asBoolean(EngineStandIn.called(OWNER, "JNIIsFirstAppRun", boolean.class));
    }

    @Implementation
    protected static void JNISynchronizeKeys() {
        EngineStandIn.called(OWNER, "JNISynchronizeKeys", void.class);
    }

    @Implementation
    protected static void JNIInitializeGps() {
        EngineStandIn.called(OWNER, "JNIInitializeGps", void.class);
    }

    @Implementation
    protected static boolean JNIOnHardwareButtonPressed(int buttonId) {
        return EngineStandIn.asBoolean(EngineStandIn.called(OWNER, "JNIOnHardwareButtonPressed", boolean.class, buttonId));
    }

    @Implementation
    protected static void JNIOnScreenOn() {
        EngineStandIn.called(OWNER, "JNIOnScreenOn", void.class);
    }

    @Implementation
    protected static void JNIOnScreenOff() {
        EngineStandIn.called(OWNER, "JNIOnScreenOff", void.class);
    }

    @Implementation
    protected static void JNIOnEnterBackground() {
        EngineStandIn.called(OWNER, "JNIOnEnterBackground", void.class);
    }

    @Implementation
    protected static void JNIOnEnterForeground() {
        EngineStandIn.called(OWNER, "JNIOnEnterForeground", void.class);
    }

    @Implementation
    protected static void JNISetGpsPosition(long fixTime, long deviceTime, double latitude, double longitude, boolean hasAltitude, double altitude, boolean hasAccuracy, double accuracy, boolean hasBearing, double bearing, boolean hasSpeed, double speed, int method) {
        EngineStandIn.called(OWNER, "JNISetGpsPosition", void.class, fixTime, deviceTime, latitude, longitude, hasAltitude, altitude, hasAccuracy, accuracy, hasBearing, bearing, hasSpeed, speed, method);
    }

    @Implementation
    protected static void JNISetGpsStatus(int status) {
        EngineStandIn.called(OWNER, "JNISetGpsStatus", void.class, status);
    }

    @Implementation
    protected static void JNIStartGpsSatellite() {
        EngineStandIn.called(OWNER, "JNIStartGpsSatellite", void.class);
    }

    @Implementation
    protected static int JNIEngineShowSearchResultOnMap(byte[] landmark, int iconId) {
        return EngineStandIn.asInt(EngineStandIn.called(OWNER, "JNIEngineShowSearchResultOnMap", int.class, landmark, iconId));
    }

    @Implementation
    protected static byte[] JNIEngineGetGpsPosAsLandmark() {
        return (byte[]) EngineStandIn.called(OWNER, "JNIEngineGetGpsPosAsLandmark", byte[].class);
    }

    @Implementation
    protected static byte[] JNIEngineGetOGLRequirements() {
        return (byte[]) EngineStandIn.called(OWNER, "JNIEngineGetOGLRequirements", byte[].class);
    }

    @Implementation
    protected static void JNIEngineNotifyObservers() {
        EngineStandIn.called(OWNER, "JNIEngineNotifyObservers", void.class);
    }

    @Implementation
    protected static void JNISetGpsSatellite(int prn, double azimuth, double elevation, double signal, boolean usedInFix) {
        EngineStandIn.called(OWNER, "JNISetGpsSatellite", void.class, prn, azimuth, elevation, signal, usedInFix);
    }

    @Implementation
    protected static void JNISetCompassData(double heading, double pitch, double roll) {
        EngineStandIn.called(OWNER, "JNISetCompassData", void.class, heading, pitch, roll);
    }

    @Implementation
    protected static void JNISetCompassDataUnavailable() {
        EngineStandIn.called(OWNER, "JNISetCompassDataUnavailable", void.class);
    }

    @Implementation
    protected static String JNIGetURL(int type) {
        return (String) EngineStandIn.called(OWNER, "JNIGetURL", String.class, type);
    }

    @Implementation
    protected static void JNIConfirmCommonUIOperation(int listenerID, int uiResponse) {
        EngineStandIn.called(OWNER, "JNIConfirmCommonUIOperation", void.class, listenerID, uiResponse);
    }

    @Implementation
    protected static void JNISetContactInfo() {
        EngineStandIn.called(OWNER, "JNISetContactInfo", void.class);
    }

    @Implementation
    protected static void JNIStartGroupOfFields() {
        EngineStandIn.called(OWNER, "JNIStartGroupOfFields", void.class);
    }

    @Implementation
    protected static void JNIEndGroupOfFields() {
        EngineStandIn.called(OWNER, "JNIEndGroupOfFields", void.class);
    }

    @Implementation
    protected static void JNICreateContactInfo() {
        EngineStandIn.called(OWNER, "JNICreateContactInfo", void.class);
    }

    @Implementation
    protected static void JNIAddField(int fieldId, String fieldValue) {
        EngineStandIn.called(OWNER, "JNIAddField", void.class, fieldId, fieldValue);
    }

    @Implementation
    protected static void JNICreateUnmanagedViewFailed(int viewType) {
        EngineStandIn.called(OWNER, "JNICreateUnmanagedViewFailed", void.class, viewType);
    }

    @Implementation
    protected static void JNIHandleIntentURI(String intentUri) {
        EngineStandIn.called(OWNER, "JNIHandleIntentURI", void.class, intentUri);
    }

    @Implementation
    protected static String JNIGetEngineUUID() {
        return (String) EngineStandIn.called(OWNER, "JNIGetEngineUUID", String.class);
    }

    @Implementation
    protected static void JNISendLowMemoryInfoReport(String info) {
        EngineStandIn.called(OWNER, "JNISendLowMemoryInfoReport", void.class, info);
    }

    @Implementation
    protected static int JNIValidateTransaction(String transactionData, String itemId) {
        return EngineStandIn.asInt(EngineStandIn.called(OWNER, "JNIValidateTransaction", int.class, transactionData, itemId));
    }

    @Implementation
    protected static void JNIConnectionStatusChanged(int connectionMode, int proxyType, String proxyHost, int proxyPort) {
        EngineStandIn.called(OWNER, "JNIConnectionStatusChanged", void.class, connectionMode, proxyType, proxyHost, proxyPort);
    }

    @Implementation
    protected static void JNISetSimMobileCountryCode(int simMobileCountryCode) {
        EngineStandIn.called(OWNER, "JNISetSimMobileCountryCode", void.class, simMobileCountryCode);
    }

    @Implementation
    protected static void JNISetMobileCountryCode(int mobileCountryCode) {
        EngineStandIn.called(OWNER, "JNISetMobileCountryCode", void.class, mobileCountryCode);
    }

    @Implementation
    protected static void JNISetSimOperator(String simOperator) {
        EngineStandIn.called(OWNER, "JNISetSimOperator", void.class, simOperator);
    }

    @Implementation
    protected static void JNISetNetworkOperator(String networkOperator) {
        EngineStandIn.called(OWNER, "JNISetNetworkOperator", void.class, networkOperator);
    }

    @Implementation
    protected static void JNISetNetworkImsi(String networkImsi) {
        EngineStandIn.called(OWNER, "JNISetNetworkImsi", void.class, networkImsi);
    }

    @Implementation
    protected static void JNICancelDownloadingMissingExtrasContent() {
        EngineStandIn.called(OWNER, "JNICancelDownloadingMissingExtrasContent", void.class);
    }

    @Implementation
    protected static Object JNISetupDirectBuffer(int width, int height) {
        return EngineStandIn.called(OWNER, "JNISetupDirectBuffer", Object.class, width, height);
    }

    @Implementation
    protected static boolean JNIGetIcon(int iconID, int width, int height) {
        return EngineStandIn.asBoolean(EngineStandIn.called(OWNER, "JNIGetIcon", boolean.class, iconID, width, height));
    }

    @Implementation
    protected static boolean JNIGetComposedIcon(int downloadType, int downloadValue, int badgeType, int badgeValue, int width, int height) {
        return EngineStandIn.asBoolean(EngineStandIn.called(OWNER, "JNIGetComposedIcon", boolean.class, downloadType, downloadValue, badgeType, badgeValue, width, height));
    }

    @Implementation
    protected static boolean JNIGetItemStatusIcon(long storeViewItemId, int width, int height) {
        return EngineStandIn.asBoolean(EngineStandIn.called(OWNER, "JNIGetItemStatusIcon", boolean.class, storeViewItemId, width, height));
    }

    @Implementation
    protected static boolean JNIGetCarPreviewIcon(long carStoreItemId) {
        return EngineStandIn.asBoolean(EngineStandIn.called(OWNER, "JNIGetCarPreviewIcon", boolean.class, carStoreItemId));
    }

    @Implementation
    protected static byte[] JNIGetCountryFlagByIso(String iso) {
        return (byte[]) EngineStandIn.called(OWNER, "JNIGetCountryFlagByIso", byte[].class, iso);
    }

    @Implementation
    protected static String JNIGetCountryNameByIso(String iso) {
        return (String) EngineStandIn.called(OWNER, "JNIGetCountryNameByIso", String.class, iso);
    }

    @Implementation
    protected static void JNISetOrientation(int orientation) {
        EngineStandIn.called(OWNER, "JNISetOrientation", void.class, orientation);
    }

    @Implementation
    protected static boolean JNIIsStatusBarShownInMapView() {
        return EngineStandIn.asBoolean(EngineStandIn.called(OWNER, "JNIIsStatusBarShownInMapView", boolean.class));
    }

    @Implementation
    protected static boolean JNIIsFullScreenApp() {
        return EngineStandIn.asBoolean(EngineStandIn.called(OWNER, "JNIIsFullScreenApp", boolean.class));
    }

    @Implementation
    protected static boolean JNIUpdateMapControl(int evt, int penId, int x, int y) {
        return EngineStandIn.asBoolean(EngineStandIn.called(OWNER, "JNIUpdateMapControl", boolean.class, evt, penId, x, y));
    }

    @Implementation
    protected static void JNIGpsAvailabilityUpdated() {
        EngineStandIn.called(OWNER, "JNIGpsAvailabilityUpdated", void.class);
    }

    @Implementation
    protected static void JNIPrintLog(int severity, String message) {
        EngineStandIn.called(OWNER, "JNIPrintLog", void.class, severity, message);
    }

    @Implementation
    protected static void JNIWebLBSNotifyBrowserClosed() {
        EngineStandIn.called(OWNER, "JNIWebLBSNotifyBrowserClosed", void.class);
    }

    @Implementation
    protected static byte[] JNIFormatLandmarkForMessage(byte[] messageDataBuffer) {
        return (byte[]) EngineStandIn.called(OWNER, "JNIFormatLandmarkForMessage", byte[].class, messageDataBuffer);
    }

    @Implementation
    protected static void JNISetDeviceScreenProperties(int displayWidth, int displayHeight, int statusBarHeight, int naturalDeviceOrientation) {
        EngineStandIn.called(OWNER, "JNISetDeviceScreenProperties", void.class, displayWidth, displayHeight, statusBarHeight, naturalDeviceOrientation);
    }

    @Implementation
    protected static boolean JNIIsTTSVoice() {
        return EngineStandIn.asBoolean(EngineStandIn.called(OWNER, "JNIIsTTSVoice", boolean.class));
    }

    @Implementation
    protected static boolean JNIIsRoute66UriScheme(String url) {
        return EngineStandIn.asBoolean(EngineStandIn.called(OWNER, "JNIIsRoute66UriScheme", boolean.class, url));
    }

    @Implementation
    protected static void JNISetRemoteNotificationId(String id) {
        EngineStandIn.called(OWNER, "JNISetRemoteNotificationId", void.class, id);
    }

    @Implementation
    protected static void JNISetBackgroundViewVisibilityState(boolean visibilityState) {
        EngineStandIn.called(OWNER, "JNISetBackgroundViewVisibilityState", void.class, visibilityState);
    }

    @Implementation
    protected static void JNISetPopoverGridViewVisibilityState(boolean visibilityState) {
        EngineStandIn.called(OWNER, "JNISetPopoverGridViewVisibilityState", void.class, visibilityState);
    }

    @Implementation
    protected static void JNICreateBackgroundView() {
        EngineStandIn.called(OWNER, "JNICreateBackgroundView", void.class);
    }

    @Implementation
    protected static void JNIHourNotationChanged() {
        EngineStandIn.called(OWNER, "JNIHourNotationChanged", void.class);
    }

    @Implementation
    protected static int JNIGetScreenBrightnessLevel() {
        return EngineStandIn.asInt(EngineStandIn.called(OWNER, "JNIGetScreenBrightnessLevel", int.class));
    }

    @Implementation
    protected static void JNISetNavigationTextSize(int size) {
        EngineStandIn.called(OWNER, "JNISetNavigationTextSize", void.class, size);
    }

    @Implementation
    protected static boolean JNIMagneticFieldDetectionIsDesired() {
        return EngineStandIn.asBoolean(EngineStandIn.called(OWNER, "JNIMagneticFieldDetectionIsDesired", boolean.class));
    }

    @Implementation
    protected static boolean JNIMakeKeyboardVisible() {
        return EngineStandIn.asBoolean(EngineStandIn.called(OWNER, "JNIMakeKeyboardVisible", boolean.class));
    }

    @Implementation
    protected static void JNISetDefaultScreenState(boolean defaultScreenState) {
        EngineStandIn.called(OWNER, "JNISetDefaultScreenState", void.class, defaultScreenState);
    }

    @Implementation
    protected static void JNISetDefaultApplicationState(boolean defaultApplicationState) {
        EngineStandIn.called(OWNER, "JNISetDefaultApplicationState", void.class, defaultApplicationState);
    }

    @Implementation
    protected static boolean JNIShowCarModeGridView() {
        return EngineStandIn.asBoolean(EngineStandIn.called(OWNER, "JNIShowCarModeGridView", boolean.class));
    }

    @Implementation
    protected static void JNISmartMagneticCarKitState(boolean state, boolean withAction) {
        EngineStandIn.called(OWNER, "JNISmartMagneticCarKitState", void.class, state, withAction);
    }

    @Implementation
    protected static void JNISendSocialNetworkConfirmation(boolean canUseSocialNetwork, int networkType, String userName, String userNickName, String userId, String userEmail) {
        EngineStandIn.called(OWNER, "JNISendSocialNetworkConfirmation", void.class, canUseSocialNetwork, networkType, userName, userNickName, userId, userEmail);
    }

    @Implementation
    protected static void JNISendPermissionRequestConfirmation(boolean permissionGranted, int permissionType) {
        EngineStandIn.called(OWNER, "JNISendPermissionRequestConfirmation", void.class, permissionGranted, permissionType);
    }

    @Implementation
    protected static void JNINotifyUpdateDuringNightTriggered() {
        EngineStandIn.called(OWNER, "JNINotifyUpdateDuringNightTriggered", void.class);
    }

    @Implementation
    protected static void JNINotifyDownloadStatus(long id, int status, long downloadedBytes, long totalBytesToDownload) {
        EngineStandIn.called(OWNER, "JNINotifyDownloadStatus", void.class, id, status, downloadedBytes, totalBytesToDownload);
    }

    @Implementation
    protected static void JNINotifySCOAvailable() {
        EngineStandIn.called(OWNER, "JNINotifySCOAvailable", void.class);
    }

    // The older generation's natives (search2, downloadmaps, classic licences, settings, weather,
    // navigation, shortcuts, send/receive, statistics, map/camera).

    @Implementation
    protected static boolean JNISettingsIsCameraFieldOfViewAutomatic() {
        return EngineStandIn.asBoolean(EngineStandIn.called(OWNER, "JNISettingsIsCameraFieldOfViewAutomatic", boolean.class));
    }

    @Implementation
    protected static double JNISettingsGetCameraHorizontalFieldOfView() {
        return EngineStandIn.asDouble(EngineStandIn.called(OWNER, "JNISettingsGetCameraHorizontalFieldOfView", double.class));
    }

    @Implementation
    protected static double JNISettingsGetCameraVerticalFieldOfView() {
        return EngineStandIn.asDouble(EngineStandIn.called(OWNER, "JNISettingsGetCameraVerticalFieldOfView", double.class));
    }

    @Implementation
    protected static void JNISettingsSetCameraFieldOfViewAutomatic(boolean automatic) {
        EngineStandIn.called(OWNER, "JNISettingsSetCameraFieldOfViewAutomatic", void.class, automatic);
    }

    @Implementation
    protected static void JNISettingsSetCameraFieldsOfView(int horizontalFov, int verticalFov) {
        EngineStandIn.called(OWNER, "JNISettingsSetCameraFieldsOfView", void.class, horizontalFov, verticalFov);
    }

    @Implementation
    protected static void JNIShowSafetyCameras(boolean show) {
        EngineStandIn.called(OWNER, "JNIShowSafetyCameras", void.class, show);
    }

    @Implementation
    protected static void JNISetMapStyle(int style) {
        EngineStandIn.called(OWNER, "JNISetMapStyle", void.class, style);
    }

    @Implementation
    protected static void JNIAlarmsSetForLandmarksStore(int storeType, boolean enabled) {
        EngineStandIn.called(OWNER, "JNIAlarmsSetForLandmarksStore", void.class, storeType, enabled);
    }

    @Implementation
    protected static void JNIAlarmsSetForLandmarkCategory(int storeType, int categoryId, boolean enabled) {
        EngineStandIn.called(OWNER, "JNIAlarmsSetForLandmarkCategory", void.class, storeType, categoryId, enabled);
    }

    @Implementation
    protected static void JNIAlarmsWarningOnlyAlongRoute(boolean onlyAlongRoute) {
        EngineStandIn.called(OWNER, "JNIAlarmsWarningOnlyAlongRoute", void.class, onlyAlongRoute);
    }

    @Implementation
    protected static void JNIAlarmsSetDistance(int distance) {
        EngineStandIn.called(OWNER, "JNIAlarmsSetDistance", void.class, distance);
    }

    @Implementation
    protected static void JNISetAlarmOnSpeed(boolean enabled) {
        EngineStandIn.called(OWNER, "JNISetAlarmOnSpeed", void.class, enabled);
    }

    @Implementation
    protected static void JNISetAlarmOnSafetyCameras(boolean enabled) {
        EngineStandIn.called(OWNER, "JNISetAlarmOnSafetyCameras", void.class, enabled);
    }

    @Implementation
    protected static void JNISetVolume(int volume) {
        EngineStandIn.called(OWNER, "JNISetVolume", void.class, volume);
    }

    @Implementation
    protected static void JNISetDynamicVolume(boolean enabled) {
        EngineStandIn.called(OWNER, "JNISetDynamicVolume", void.class, enabled);
    }

    @Implementation
    protected static int[] JNIGetMinMaxVolumeValues() {
        return (int[]) EngineStandIn.called(OWNER, "JNIGetMinMaxVolumeValues", int[].class);
    }

    @Implementation
    protected static void JNISetColorScheme(String colorScheme) {
        EngineStandIn.called(OWNER, "JNISetColorScheme", void.class, colorScheme);
    }

    @Implementation
    protected static String JNIGetCurrentColorSchemeName() {
        return (String) EngineStandIn.called(OWNER, "JNIGetCurrentColorSchemeName", String.class);
    }

    @Implementation
    protected static void JNISetMapColors(int colors) {
        EngineStandIn.called(OWNER, "JNISetMapColors", void.class, colors);
    }

    @Implementation
    protected static void JNISetShowMapScale(boolean show) {
        EngineStandIn.called(OWNER, "JNISetShowMapScale", void.class, show);
    }

    @Implementation
    protected static void JNISet3DPerspective(boolean enabled, boolean animated) {
        EngineStandIn.called(OWNER, "JNISet3DPerspective", void.class, enabled, animated);
    }

    @Implementation
    protected static boolean JNIIs3DPerspective() {
        return EngineStandIn.asBoolean(EngineStandIn.called(OWNER, "JNIIs3DPerspective", boolean.class));
    }

    @Implementation
    protected static void JNISet3DObjectsTransparency(int transparency, int surfaceHeight) {
        EngineStandIn.called(OWNER, "JNISet3DObjectsTransparency", void.class, transparency, surfaceHeight);
    }

    @Implementation
    protected static void JNIEnableBuildings() {
        EngineStandIn.called(OWNER, "JNIEnableBuildings", void.class);
    }

    @Implementation
    protected static void JNIDisableBuildings() {
        EngineStandIn.called(OWNER, "JNIDisableBuildings", void.class);
    }

    @Implementation
    protected static void JNISetUseMetric(boolean metric) {
        EngineStandIn.called(OWNER, "JNISetUseMetric", void.class, metric);
    }

    @Implementation
    protected static void JNISetARCameraElevation(float elevation) {
        EngineStandIn.called(OWNER, "JNISetARCameraElevation", void.class, elevation);
    }

    @Implementation
    protected static void JNISetBacklight(int backlight) {
        EngineStandIn.called(OWNER, "JNISetBacklight", void.class, backlight);
    }

    @Implementation
    protected static void JNISetTrafficInterval(int interval) {
        EngineStandIn.called(OWNER, "JNISetTrafficInterval", void.class, interval);
    }

    @Implementation
    protected static void JNIShowTraffic(boolean show) {
        EngineStandIn.called(OWNER, "JNIShowTraffic", void.class, show);
    }

    @Implementation
    protected static void JNIShowWiki(boolean show) {
        EngineStandIn.called(OWNER, "JNIShowWiki", void.class, show);
    }

    @Implementation
    protected static void JNIShowWeather(boolean show) {
        EngineStandIn.called(OWNER, "JNIShowWeather", void.class, show);
    }

    @Implementation
    protected static void JNISetTravelMode(int mode) {
        EngineStandIn.called(OWNER, "JNISetTravelMode", void.class, mode);
    }

    @Implementation
    protected static void JNIDisplayLaneInformation(boolean display) {
        EngineStandIn.called(OWNER, "JNIDisplayLaneInformation", void.class, display);
    }

    @Implementation
    protected static void JNISetNavBarTransparency(int transparency) {
        EngineStandIn.called(OWNER, "JNISetNavBarTransparency", void.class, transparency);
    }

    @Implementation
    protected static void JNISetAutomaticZooming(boolean enabled) {
        EngineStandIn.called(OWNER, "JNISetAutomaticZooming", void.class, enabled);
    }

    @Implementation
    protected static void JNISetAvoidMotorways(boolean avoid) {
        EngineStandIn.called(OWNER, "JNISetAvoidMotorways", void.class, avoid);
    }

    @Implementation
    protected static void JNISetAvoidTollRoads(boolean avoid) {
        EngineStandIn.called(OWNER, "JNISetAvoidTollRoads", void.class, avoid);
    }

    @Implementation
    protected static void JNISetAvoidFerries(boolean avoid) {
        EngineStandIn.called(OWNER, "JNISetAvoidFerries", void.class, avoid);
    }

    @Implementation
    protected static void JNISetMapLanguage(boolean nativeLanguage) {
        EngineStandIn.called(OWNER, "JNISetMapLanguage", void.class, nativeLanguage);
    }

    @Implementation
    protected static boolean JNIGetOnlineMode() {
        return EngineStandIn.asBoolean(EngineStandIn.called(OWNER, "JNIGetOnlineMode", boolean.class));
    }

    @Implementation
    protected static boolean JNIIsOnline() {
        return EngineStandIn.asBoolean(EngineStandIn.called(OWNER, "JNIIsOnline", boolean.class));
    }

    @Implementation
    protected static String JNIGetVoiceNameByFileName(String fileName) {
        return (String) EngineStandIn.called(OWNER, "JNIGetVoiceNameByFileName", String.class, fileName);
    }

    @Implementation
    protected static boolean JNIGetVoiceIcon(long voiceId, int width, int height, boolean night) {
        return EngineStandIn.asBoolean(EngineStandIn.called(OWNER, "JNIGetVoiceIcon", boolean.class, voiceId, width, height, night));
    }

    @Implementation
    protected static int JNICancelVoiceDownload(long voiceId) {
        return EngineStandIn.asInt(EngineStandIn.called(OWNER, "JNICancelVoiceDownload", int.class, voiceId));
    }

    @Implementation
    protected static int JNIOpenColorSchemesCatalog() {
        return EngineStandIn.asInt(EngineStandIn.called(OWNER, "JNIOpenColorSchemesCatalog", int.class));
    }

    @Implementation
    protected static void JNICancelCurrentOpeningColorSchemeOperation() {
        EngineStandIn.called(OWNER, "JNICancelCurrentOpeningColorSchemeOperation", void.class);
    }

    @Implementation
    protected static int JNIDownloadColorSchemeItem(long itemId) {
        return EngineStandIn.asInt(EngineStandIn.called(OWNER, "JNIDownloadColorSchemeItem", int.class, itemId));
    }

    @Implementation
    protected static int JNICancelColorSchemeDownload(long itemId) {
        return EngineStandIn.asInt(EngineStandIn.called(OWNER, "JNICancelColorSchemeDownload", int.class, itemId));
    }

    @Implementation
    protected static int JNIDeleteColorSchemeItem(long itemId) {
        return EngineStandIn.asInt(EngineStandIn.called(OWNER, "JNIDeleteColorSchemeItem", int.class, itemId));
    }

    @Implementation
    protected static boolean JNIIsColorSchemeItemDldComplete(long itemId) {
        return EngineStandIn.asBoolean(EngineStandIn.called(OWNER, "JNIIsColorSchemeItemDldComplete", boolean.class, itemId));
    }

    @Implementation
    protected static byte[] JNIGetDownloadedActiveColorSchemes() {
        return (byte[]) EngineStandIn.called(OWNER, "JNIGetDownloadedActiveColorSchemes", byte[].class);
    }

    @Implementation
    protected static int JNIOpenVoicesCatalog() {
        return EngineStandIn.asInt(EngineStandIn.called(OWNER, "JNIOpenVoicesCatalog", int.class));
    }

    @Implementation
    protected static int JNIDownloadVoiceItem(long voiceId) {
        return EngineStandIn.asInt(EngineStandIn.called(OWNER, "JNIDownloadVoiceItem", int.class, voiceId));
    }

    @Implementation
    protected static int JNIDeleteVoiceItem(long voiceId) {
        return EngineStandIn.asInt(EngineStandIn.called(OWNER, "JNIDeleteVoiceItem", int.class, voiceId));
    }

    @Implementation
    protected static byte[] JNIGetDownloadedVoices() {
        return (byte[]) EngineStandIn.called(OWNER, "JNIGetDownloadedVoices", byte[].class);
    }

    @Implementation
    protected static void JNISetVoice(String voiceFileName) {
        EngineStandIn.called(OWNER, "JNISetVoice", void.class, voiceFileName);
    }

    @Implementation
    protected static boolean JNIIsVoiceFileRequired() {
        return EngineStandIn.asBoolean(EngineStandIn.called(OWNER, "JNIIsVoiceFileRequired", boolean.class));
    }

    @Implementation
    protected static void JNISetUserDownloadedVoice(boolean downloaded) {
        EngineStandIn.called(OWNER, "JNISetUserDownloadedVoice", void.class, downloaded);
    }

    @Implementation
    protected static boolean JNIIsVolumeMuted() {
        return EngineStandIn.asBoolean(EngineStandIn.called(OWNER, "JNIIsVolumeMuted", boolean.class));
    }

    @Implementation
    protected static void JNISetVolumeMuted(boolean muted) {
        EngineStandIn.called(OWNER, "JNISetVolumeMuted", void.class, muted);
    }

    @Implementation
    protected static void JNIToggleNightDayColors() {
        EngineStandIn.called(OWNER, "JNIToggleNightDayColors", void.class);
    }

    @Implementation
    protected static boolean JNIIsFollowGps() {
        return EngineStandIn.asBoolean(EngineStandIn.called(OWNER, "JNIIsFollowGps", boolean.class));
    }

    @Implementation
    protected static void JNISetFollowGPS(boolean follow) {
        EngineStandIn.called(OWNER, "JNISetFollowGPS", void.class, follow);
    }

    @Implementation
    protected static boolean JNIIsGpsValid() {
        return EngineStandIn.asBoolean(EngineStandIn.called(OWNER, "JNIIsGpsValid", boolean.class));
    }

    @Implementation
    protected static long[] JNIGetSunsetAndSunriseTimes(double latitude, double longitude) {
        return (long[]) EngineStandIn.called(OWNER, "JNIGetSunsetAndSunriseTimes", long[].class, latitude, longitude);
    }

    @Implementation
    protected static int JNIGetTransportMode() {
        return EngineStandIn.asInt(EngineStandIn.called(OWNER, "JNIGetTransportMode", int.class));
    }

    @Implementation
    protected static void JNIGetCursorWgsPosition(double[] coordinates) {
        EngineStandIn.called(OWNER, "JNIGetCursorWgsPosition", void.class, coordinates);
    }

    @Implementation
    protected static byte[] JNIGetCursorLandmark() {
        return (byte[]) EngineStandIn.called(OWNER, "JNIGetCursorLandmark", byte[].class);
    }

    @Implementation
    protected static boolean JNIIsRouteInfo() {
        return EngineStandIn.asBoolean(EngineStandIn.called(OWNER, "JNIIsRouteInfo", boolean.class));
    }

    @Implementation
    protected static boolean JNIIsPedestrianRoute() {
        return EngineStandIn.asBoolean(EngineStandIn.called(OWNER, "JNIIsPedestrianRoute", boolean.class));
    }

    @Implementation
    protected static boolean JNIZoomToRecentsRoute(int routeIndex) {
        return EngineStandIn.asBoolean(EngineStandIn.called(OWNER, "JNIZoomToRecentsRoute", boolean.class, routeIndex));
    }

    @Implementation
    protected static boolean JNIComputeRoute(int routeIndex, boolean stayInRouting, boolean isDriving) {
        return EngineStandIn.asBoolean(EngineStandIn.called(OWNER, "JNIComputeRoute", boolean.class, routeIndex, stayInRouting, isDriving));
    }

    @Implementation
    protected static boolean JNIIsNavigationDisclaimerAccepted() {
        return EngineStandIn.asBoolean(EngineStandIn.called(OWNER, "JNIIsNavigationDisclaimerAccepted", boolean.class));
    }

    @Implementation
    protected static boolean JNINavigateTo(byte[] landmark, boolean isDriving) {
        return EngineStandIn.asBoolean(EngineStandIn.called(OWNER, "JNINavigateTo", boolean.class, landmark, isDriving));
    }

    @Implementation
    protected static boolean JNINavigateVia(byte[] landmark) {
        return EngineStandIn.asBoolean(EngineStandIn.called(OWNER, "JNINavigateVia", boolean.class, landmark));
    }

    @Implementation
    protected static void JNIStartNavigation() {
        EngineStandIn.called(OWNER, "JNIStartNavigation", void.class);
    }

    @Implementation
    protected static void JNIStartSimulation() {
        EngineStandIn.called(OWNER, "JNIStartSimulation", void.class);
    }

    @Implementation
    protected static void JNIResumeNavigation() {
        EngineStandIn.called(OWNER, "JNIResumeNavigation", void.class);
    }

    @Implementation
    protected static void JNIStopNavigation() {
        EngineStandIn.called(OWNER, "JNIStopNavigation", void.class);
    }

    @Implementation
    protected static void JNIAvoidTrafficIncident(int instructionIndex) {
        EngineStandIn.called(OWNER, "JNIAvoidTrafficIncident", void.class, instructionIndex);
    }

    @Implementation
    protected static void JNISetRoadblock(int distance) {
        EngineStandIn.called(OWNER, "JNISetRoadblock", void.class, distance);
    }

    @Implementation
    protected static boolean JNIIsSearchAlongRoutePossible() {
        return EngineStandIn.asBoolean(EngineStandIn.called(OWNER, "JNIIsSearchAlongRoutePossible", boolean.class));
    }

    @Implementation
    protected static byte[] JNIGetRouteDescription() {
        return (byte[]) EngineStandIn.called(OWNER, "JNIGetRouteDescription", byte[].class);
    }

    @Implementation
    protected static R66CommonUIRoute JNIGetActiveRoute() {
        return (R66CommonUIRoute) EngineStandIn.called(OWNER, "JNIGetActiveRoute", R66CommonUIRoute.class);
    }

    @Implementation
    protected static R66CommonUIRoute[] JNIGetRecentRoutes() {
        return (R66CommonUIRoute[]) EngineStandIn.called(OWNER, "JNIGetRecentRoutes", R66CommonUIRoute[].class);
    }

    @Implementation
    protected static R66TripStatistics JNIStatisticsGetForTrip() {
        return (R66TripStatistics) EngineStandIn.called(OWNER, "JNIStatisticsGetForTrip", R66TripStatistics.class);
    }

    @Implementation
    protected static int JNIGetFavouritesLadmarkStoreId() {
        return EngineStandIn.asInt(EngineStandIn.called(OWNER, "JNIGetFavouritesLadmarkStoreId", int.class));
    }

    @Implementation
    protected static int JNIAddFavourite(byte[] serializedLandmark, int iconId) {
        return EngineStandIn.asInt(EngineStandIn.called(OWNER, "JNIAddFavourite", int.class, serializedLandmark, iconId));
    }

    @Implementation
    protected static int JNIRemoveFavourite(int landmarkId) {
        return EngineStandIn.asInt(EngineStandIn.called(OWNER, "JNIRemoveFavourite", int.class, landmarkId));
    }

    @Implementation
    protected static int JNIUpdateFavourite(int landmarkId, byte[] serializedLandmark) {
        return EngineStandIn.asInt(EngineStandIn.called(OWNER, "JNIUpdateFavourite", int.class, landmarkId, serializedLandmark));
    }

    @Implementation
    protected static byte[] JNIGetFavourites() {
        return (byte[]) EngineStandIn.called(OWNER, "JNIGetFavourites", byte[].class);
    }

    @Implementation
    protected static int JNISearch(String text) {
        return EngineStandIn.asInt(EngineStandIn.called(OWNER, "JNISearch", int.class, text));
    }

    @Implementation
    protected static int JNIWhatsNearby(double latitude, double longitude, double altitude) {
        return EngineStandIn.asInt(EngineStandIn.called(OWNER, "JNIWhatsNearby", int.class, latitude, longitude, altitude));
    }

    @Implementation
    protected static int JNISearchAddress(String country, String county, String settlement, String city, String street, String houseNumber, String postcode, boolean forceFreeTextSearch) {
        return EngineStandIn.asInt(EngineStandIn.called(OWNER, "JNISearchAddress", int.class, country, county, settlement, city, street, houseNumber, postcode, forceFreeTextSearch));
    }

    @Implementation
    protected static int JNISearchNearby(int poiId) {
        return EngineStandIn.asInt(EngineStandIn.called(OWNER, "JNISearchNearby", int.class, poiId));
    }

    @Implementation
    protected static void JNICancelSearch() {
        EngineStandIn.called(OWNER, "JNICancelSearch", void.class);
    }

    @Implementation
    protected static void JNISetSearchReferencePoint(double latitude, double longitude, double altitude) {
        EngineStandIn.called(OWNER, "JNISetSearchReferencePoint", void.class, latitude, longitude, altitude);
    }

    @Implementation
    protected static void JNIUseDefaultReferencePoint() {
        EngineStandIn.called(OWNER, "JNIUseDefaultReferencePoint", void.class);
    }

    @Implementation
    protected static void JNIEnableSearchAlongRoute(boolean enabled) {
        EngineStandIn.called(OWNER, "JNIEnableSearchAlongRoute", void.class, enabled);
    }

    @Implementation
    protected static int JNIRemoveLandmarkAt(int index, boolean history) {
        return EngineStandIn.asInt(EngineStandIn.called(OWNER, "JNIRemoveLandmarkAt", int.class, index, history));
    }

    @Implementation
    protected static int JNIGetLandmarksCount(boolean history) {
        return EngineStandIn.asInt(EngineStandIn.called(OWNER, "JNIGetLandmarksCount", int.class, history));
    }

    @Implementation
    protected static byte[] JNIGetLandmark(int index, boolean history) {
        return (byte[]) EngineStandIn.called(OWNER, "JNIGetLandmark", byte[].class, index, history);
    }

    @Implementation
    protected static void JNISortLandmarkStore(int criteria, boolean ascending, boolean history) {
        EngineStandIn.called(OWNER, "JNISortLandmarkStore", void.class, criteria, ascending, history);
    }

    @Implementation
    protected static void JNIFilterLandmarkList(String filter, boolean history) {
        EngineStandIn.called(OWNER, "JNIFilterLandmarkList", void.class, filter, history);
    }

    @Implementation
    protected static boolean JNIGetFormattedNameAndDetails(double latitude, double longitude, String name, String country, String countryCode, String county, String settlement, String city, String street, String number, String[] formatted) {
        return EngineStandIn.asBoolean(EngineStandIn.called(OWNER, "JNIGetFormattedNameAndDetails", boolean.class, latitude, longitude, name, country, countryCode, county, settlement, city, street, number, formatted));
    }

    @Implementation
    protected static boolean JNIIsAddressSearchEnabled() {
        return EngineStandIn.asBoolean(EngineStandIn.called(OWNER, "JNIIsAddressSearchEnabled", boolean.class));
    }

    @Implementation
    protected static void JNIPrepareNewGuidedAddressSearch() {
        EngineStandIn.called(OWNER, "JNIPrepareNewGuidedAddressSearch", void.class);
    }

    @Implementation
    protected static void JNICancelGuidedAddressSearch() {
        EngineStandIn.called(OWNER, "JNICancelGuidedAddressSearch", void.class);
    }

    @Implementation
    protected static int JNILoadAddressSearchCoutriesList(String filter) {
        return EngineStandIn.asInt(EngineStandIn.called(OWNER, "JNILoadAddressSearchCoutriesList", int.class, filter));
    }

    @Implementation
    protected static int JNILoadAddressSearchCitiesList(String filter) {
        return EngineStandIn.asInt(EngineStandIn.called(OWNER, "JNILoadAddressSearchCitiesList", int.class, filter));
    }

    @Implementation
    protected static int JNILoadAddressSearchStreetsList(String filter) {
        return EngineStandIn.asInt(EngineStandIn.called(OWNER, "JNILoadAddressSearchStreetsList", int.class, filter));
    }

    @Implementation
    protected static int JNILoadAddressSearchCrossingsList(String filter) {
        return EngineStandIn.asInt(EngineStandIn.called(OWNER, "JNILoadAddressSearchCrossingsList", int.class, filter));
    }

    @Implementation
    protected static int JNILoadAddressSearchHouseNumbersList(String filter) {
        return EngineStandIn.asInt(EngineStandIn.called(OWNER, "JNILoadAddressSearchHouseNumbersList", int.class, filter));
    }

    @Implementation
    protected static byte[] JNIGetCountriesForGuidedAddressSearch() {
        return (byte[]) EngineStandIn.called(OWNER, "JNIGetCountriesForGuidedAddressSearch", byte[].class);
    }

    @Implementation
    protected static byte[] JNIGetSelectedCountryForGuidedAddressSearch() {
        return (byte[]) EngineStandIn.called(OWNER, "JNIGetSelectedCountryForGuidedAddressSearch", byte[].class);
    }

    @Implementation
    protected static byte[] JNIGetCitiesForGuidedAddressSearch() {
        return (byte[]) EngineStandIn.called(OWNER, "JNIGetCitiesForGuidedAddressSearch", byte[].class);
    }

    @Implementation
    protected static byte[] JNIGetStreetsForGuidedAddressSearch() {
        return (byte[]) EngineStandIn.called(OWNER, "JNIGetStreetsForGuidedAddressSearch", byte[].class);
    }

    @Implementation
    protected static byte[] JNIGetCrossingsForGuidedAddressSearch() {
        return (byte[]) EngineStandIn.called(OWNER, "JNIGetCrossingsForGuidedAddressSearch", byte[].class);
    }

    @Implementation
    protected static byte[] JNIGetHouseNumbersForGuidedAddressSearch() {
        return (byte[]) EngineStandIn.called(OWNER, "JNIGetHouseNumbersForGuidedAddressSearch", byte[].class);
    }

    @Implementation
    protected static int JNISetCountryForGuidedAddressSearch(int index) {
        return EngineStandIn.asInt(EngineStandIn.called(OWNER, "JNISetCountryForGuidedAddressSearch", int.class, index));
    }

    @Implementation
    protected static int JNISetCityForGuidedAddressSearch(int index) {
        return EngineStandIn.asInt(EngineStandIn.called(OWNER, "JNISetCityForGuidedAddressSearch", int.class, index));
    }

    @Implementation
    protected static int JNISetStreetForGuidedAddressSearch(int index) {
        return EngineStandIn.asInt(EngineStandIn.called(OWNER, "JNISetStreetForGuidedAddressSearch", int.class, index));
    }

    @Implementation
    protected static int JNISetCrossingForGuidedAddressSearch(int index) {
        return EngineStandIn.asInt(EngineStandIn.called(OWNER, "JNISetCrossingForGuidedAddressSearch", int.class, index));
    }

    @Implementation
    protected static int JNISetHouseNumberForGuidedAddressSearch(int index) {
        return EngineStandIn.asInt(EngineStandIn.called(OWNER, "JNISetHouseNumberForGuidedAddressSearch", int.class, index));
    }

    @Implementation
    protected static byte[] JNIGetSelectedCity() {
        return (byte[]) EngineStandIn.called(OWNER, "JNIGetSelectedCity", byte[].class);
    }

    @Implementation
    protected static byte[] JNIGetSelectedStreet() {
        return (byte[]) EngineStandIn.called(OWNER, "JNIGetSelectedStreet", byte[].class);
    }

    @Implementation
    protected static byte[] JNIGetSelectedCrossing() {
        return (byte[]) EngineStandIn.called(OWNER, "JNIGetSelectedCrossing", byte[].class);
    }

    @Implementation
    protected static byte[] JNIGetSelectedHouseNumber() {
        return (byte[]) EngineStandIn.called(OWNER, "JNIGetSelectedHouseNumber", byte[].class);
    }

    @Implementation
    protected static String JNIGetLastValidSearchCityFilter() {
        return (String) EngineStandIn.called(OWNER, "JNIGetLastValidSearchCityFilter", String.class);
    }

    @Implementation
    protected static String JNIGetLastValidSearchStreetFilter() {
        return (String) EngineStandIn.called(OWNER, "JNIGetLastValidSearchStreetFilter", String.class);
    }

    @Implementation
    protected static String JNIGetLastValidSearchCrossingFilter() {
        return (String) EngineStandIn.called(OWNER, "JNIGetLastValidSearchCrossingFilter", String.class);
    }

    @Implementation
    protected static String JNIGetLastValidSearchHouseNumberFilter() {
        return (String) EngineStandIn.called(OWNER, "JNIGetLastValidSearchHouseNumberFilter", String.class);
    }

    @Implementation
    protected static String JNIExportCurrentPosition(byte format) {
        return (String) EngineStandIn.called(OWNER, "JNIExportCurrentPosition", String.class, format);
    }

    @Implementation
    protected static String JNIExportCursorPosition(byte format) {
        return (String) EngineStandIn.called(OWNER, "JNIExportCursorPosition", String.class, format);
    }

    @Implementation
    protected static String JNIExportCurrentRoute(byte format) {
        return (String) EngineStandIn.called(OWNER, "JNIExportCurrentRoute", String.class, format);
    }

    @Implementation
    protected static String JNIExportSavedRoute(String routeName, byte format) {
        return (String) EngineStandIn.called(OWNER, "JNIExportSavedRoute", String.class, routeName, format);
    }

    @Implementation
    protected static byte[] JNIImportParseFormat(String content, byte format) {
        return (byte[]) EngineStandIn.called(OWNER, "JNIImportParseFormat", byte[].class, content, format);
    }

    @Implementation
    protected static byte[] JNIWeatherGetGraph(int daysCount, int width, int height) {
        return (byte[]) EngineStandIn.called(OWNER, "JNIWeatherGetGraph", byte[].class, daysCount, width, height);
    }

    @Implementation
    protected static byte[] JNIWeatherGetTodayForecast(int width, int height) {
        return (byte[]) EngineStandIn.called(OWNER, "JNIWeatherGetTodayForecast", byte[].class, width, height);
    }

    @Implementation
    protected static int JNIWeatherRequestFor(double latitude, double longitude) {
        return EngineStandIn.asInt(EngineStandIn.called(OWNER, "JNIWeatherRequestFor", int.class, latitude, longitude));
    }

    @Implementation
    protected static void JNIWeatherCancelRequest() {
        EngineStandIn.called(OWNER, "JNIWeatherCancelRequest", void.class);
    }

    @Implementation
    protected static WGSPoint JNIWeatherGetGpsPosition() {
        return (WGSPoint) EngineStandIn.called(OWNER, "JNIWeatherGetGpsPosition", WGSPoint.class);
    }

    @Implementation
    protected static void JNIMapsOpenCatalog(boolean languageChanged) {
        EngineStandIn.called(OWNER, "JNIMapsOpenCatalog", void.class, languageChanged);
    }

    @Implementation
    protected static void JNIMapsOpenSubCatalog(int catalogIndex) {
        EngineStandIn.called(OWNER, "JNIMapsOpenSubCatalog", void.class, catalogIndex);
    }

    @Implementation
    protected static void JNIMapsCancelOpen() {
        EngineStandIn.called(OWNER, "JNIMapsCancelOpen", void.class);
    }

    @Implementation
    protected static void JNIMapsClear() {
        EngineStandIn.called(OWNER, "JNIMapsClear", void.class);
    }

    @Implementation
    protected static byte[] JNIMapsGetData(int catalogIndex) {
        return (byte[]) EngineStandIn.called(OWNER, "JNIMapsGetData", byte[].class, catalogIndex);
    }

    @Implementation
    protected static byte[] JNIMapsGetDownloaded() {
        return (byte[]) EngineStandIn.called(OWNER, "JNIMapsGetDownloaded", byte[].class);
    }

    @Implementation
    protected static boolean JNIMapsStartDownload(int catalog, int index) {
        return EngineStandIn.asBoolean(EngineStandIn.called(OWNER, "JNIMapsStartDownload", boolean.class, catalog, index));
    }

    @Implementation
    protected static boolean JNIMapsPauseDownload(int catalog, int index) {
        return EngineStandIn.asBoolean(EngineStandIn.called(OWNER, "JNIMapsPauseDownload", boolean.class, catalog, index));
    }

    @Implementation
    protected static boolean JNIMapsCancelDownload(int catalog, int index) {
        return EngineStandIn.asBoolean(EngineStandIn.called(OWNER, "JNIMapsCancelDownload", boolean.class, catalog, index));
    }

    @Implementation
    protected static boolean JNIMapsDelete(int catalog, int index) {
        return EngineStandIn.asBoolean(EngineStandIn.called(OWNER, "JNIMapsDelete", boolean.class, catalog, index));
    }

    @Implementation
    protected static int JNIArCarsOpenCatalog() {
        return EngineStandIn.asInt(EngineStandIn.called(OWNER, "JNIArCarsOpenCatalog", int.class));
    }

    @Implementation
    protected static int JNIArCarsCancelOpenCatalog() {
        return EngineStandIn.asInt(EngineStandIn.called(OWNER, "JNIArCarsCancelOpenCatalog", int.class));
    }

    @Implementation
    protected static byte[] JNIArCarsGetAvailable() {
        return (byte[]) EngineStandIn.called(OWNER, "JNIArCarsGetAvailable", byte[].class);
    }

    @Implementation
    protected static byte[] JNIArCarsGetAvailableCarModelByFileName(String fileName) {
        return (byte[]) EngineStandIn.called(OWNER, "JNIArCarsGetAvailableCarModelByFileName", byte[].class, fileName);
    }

    @Implementation
    protected static int JNIArCarsDownload(int shopItemIndex) {
        return EngineStandIn.asInt(EngineStandIn.called(OWNER, "JNIArCarsDownload", int.class, shopItemIndex));
    }

    @Implementation
    protected static boolean JNIArCarsPauseDownload(int shopItemIndex) {
        return EngineStandIn.asBoolean(EngineStandIn.called(OWNER, "JNIArCarsPauseDownload", boolean.class, shopItemIndex));
    }

    @Implementation
    protected static int JNIArCarsCancelDownload(int shopItemIndex) {
        return EngineStandIn.asInt(EngineStandIn.called(OWNER, "JNIArCarsCancelDownload", int.class, shopItemIndex));
    }

    @Implementation
    protected static int JNIArCarsGetDownloadProgress(int shopItemIndex) {
        return EngineStandIn.asInt(EngineStandIn.called(OWNER, "JNIArCarsGetDownloadProgress", int.class, shopItemIndex));
    }

    @Implementation
    protected static boolean JNIArCarsIsDownloading(int shopItemIndex) {
        return EngineStandIn.asBoolean(EngineStandIn.called(OWNER, "JNIArCarsIsDownloading", boolean.class, shopItemIndex));
    }

    @Implementation
    protected static boolean JNIArCarsIsDownloadingPaused(int shopItemIndex) {
        return EngineStandIn.asBoolean(EngineStandIn.called(OWNER, "JNIArCarsIsDownloadingPaused", boolean.class, shopItemIndex));
    }

    @Implementation
    protected static int JNIArCarsDeleteById(long carId) {
        return EngineStandIn.asInt(EngineStandIn.called(OWNER, "JNIArCarsDeleteById", int.class, carId));
    }

    @Implementation
    protected static long JNIArCarsGetActiveCarModelId() {
        return EngineStandIn.asLong(EngineStandIn.called(OWNER, "JNIArCarsGetActiveCarModelId", long.class));
    }

    @Implementation
    protected static String JNIArCarsGetActiveCarModelFileName() {
        return (String) EngineStandIn.called(OWNER, "JNIArCarsGetActiveCarModelFileName", String.class);
    }

    @Implementation
    protected static boolean JNIArCarsSetActiveCarModelByFileName(String fileName) {
        return EngineStandIn.asBoolean(EngineStandIn.called(OWNER, "JNIArCarsSetActiveCarModelByFileName", boolean.class, fileName));
    }

    @Implementation
    protected static void JNIArCarsPreparePreviewDownloader() {
        EngineStandIn.called(OWNER, "JNIArCarsPreparePreviewDownloader", void.class);
    }

    @Implementation
    protected static boolean JNIArCarsDownloadPreview(long carStoreItemId) {
        return EngineStandIn.asBoolean(EngineStandIn.called(OWNER, "JNIArCarsDownloadPreview", boolean.class, carStoreItemId));
    }

    @Implementation
    protected static void JNIArCarsFinalizePreviewDownloader() {
        EngineStandIn.called(OWNER, "JNIArCarsFinalizePreviewDownloader", void.class);
    }

    @Implementation
    protected static void JNIEngineSetCameraPreviewRotation(int previewRotation) {
        EngineStandIn.called(OWNER, "JNIEngineSetCameraPreviewRotation", void.class, previewRotation);
    }

    @Implementation
    protected static void JNIEngineSetCanUseCameraImageBuffer() {
        EngineStandIn.called(OWNER, "JNIEngineSetCanUseCameraImageBuffer", void.class);
    }

    @Implementation
    protected static void JNISetCameraProperties(int previewWidth, int previewHeight, int previewRotation, boolean smoothImageShifting, int horizontalViewAngle, int verticalViewAngle, int previewHorizontalViewAngle, int previewVerticalViewAngle) {
        EngineStandIn.called(OWNER, "JNISetCameraProperties", void.class, previewWidth, previewHeight, previewRotation, smoothImageShifting, horizontalViewAngle, verticalViewAngle, previewHorizontalViewAngle, previewVerticalViewAngle);
    }

    @Implementation
    protected static void JNISetCameraPropertiesWithBuffer(int previewWidth, int previewHeight, int previewRotation, boolean smoothImageShifting, ByteBuffer sharedBuffer, float horizontalViewAngle, float verticalViewAngle, float previewHorizontalViewAngle, float previewVerticalViewAngle) {
        EngineStandIn.called(OWNER, "JNISetCameraPropertiesWithBuffer", void.class, previewWidth, previewHeight, previewRotation, smoothImageShifting, sharedBuffer, horizontalViewAngle, verticalViewAngle, previewHorizontalViewAngle, previewVerticalViewAngle);
    }

    @Implementation
    protected static void JNIReleaseCamSurface() {
        EngineStandIn.called(OWNER, "JNIReleaseCamSurface", void.class);
    }

    @Implementation
    protected static boolean JNIUseSplitView() {
        return EngineStandIn.asBoolean(EngineStandIn.called(OWNER, "JNIUseSplitView", boolean.class));
    }

    @Implementation
    protected static int JNIGetLeftSplitViewSize() {
        return EngineStandIn.asInt(EngineStandIn.called(OWNER, "JNIGetLeftSplitViewSize", int.class));
    }

    @Implementation
    protected static int JNISynchronizeKeysWithObserver() {
        return EngineStandIn.asInt(EngineStandIn.called(OWNER, "JNISynchronizeKeysWithObserver", int.class));
    }

    @Implementation
    protected static int JNIGetExpiringLicensesNumber(long time, int extrasType, int days) {
        return EngineStandIn.asInt(EngineStandIn.called(OWNER, "JNIGetExpiringLicensesNumber", int.class, time, extrasType, days));
    }

    @Implementation
    protected static int JNIOpenExtrasCatalog(int catalogType) {
        return EngineStandIn.asInt(EngineStandIn.called(OWNER, "JNIOpenExtrasCatalog", int.class, catalogType));
    }

    @Implementation
    protected static int JNIOpenExtrasSubCatalog(int index) {
        return EngineStandIn.asInt(EngineStandIn.called(OWNER, "JNIOpenExtrasSubCatalog", int.class, index));
    }

    @Implementation
    protected static int JNIOpenExtrasParentCatalog() {
        return EngineStandIn.asInt(EngineStandIn.called(OWNER, "JNIOpenExtrasParentCatalog", int.class));
    }

    @Implementation
    protected static void JNICancelOpenExtrasCatalog() {
        EngineStandIn.called(OWNER, "JNICancelOpenExtrasCatalog", void.class);
    }

    @Implementation
    protected static void JNILicensesActivateWithVoucherCode(String voucherCode, String email, String language) {
        EngineStandIn.called(OWNER, "JNILicensesActivateWithVoucherCode", void.class, voucherCode, email, language);
    }

    @Implementation
    protected static void JNILicensesOpenNavigationLicensesBrowser() {
        EngineStandIn.called(OWNER, "JNILicensesOpenNavigationLicensesBrowser", void.class);
    }

    @Implementation
    protected static void JNILicensesOpenTrafficLicensesBrowser() {
        EngineStandIn.called(OWNER, "JNILicensesOpenTrafficLicensesBrowser", void.class);
    }

    @Implementation
    protected static void JNILicensesOpenSafetyLicensesBrowser() {
        EngineStandIn.called(OWNER, "JNILicensesOpenSafetyLicensesBrowser", void.class);
    }

    @Implementation
    protected static void JNILicensesOpenStoreBrowser(int catalogType) {
        EngineStandIn.called(OWNER, "JNILicensesOpenStoreBrowser", void.class, catalogType);
    }

    @Implementation
    protected static void JNILicensesCloseStoreBrowser() {
        EngineStandIn.called(OWNER, "JNILicensesCloseStoreBrowser", void.class);
    }

    @Implementation
    protected static void JNILicensesOpenSubcatalog(int catalogId) {
        EngineStandIn.called(OWNER, "JNILicensesOpenSubcatalog", void.class, catalogId);
    }

    @Implementation
    protected static void JNILicensesCloseSubcatalog(int catalogId) {
        EngineStandIn.called(OWNER, "JNILicensesCloseSubcatalog", void.class, catalogId);
    }

    @Implementation
    protected static void JNILicensesOpenParentCatalog() {
        EngineStandIn.called(OWNER, "JNILicensesOpenParentCatalog", void.class);
    }

    @Implementation
    protected static int JNILicensesStartBuyingLicense(long itemShopId) {
        return EngineStandIn.asInt(EngineStandIn.called(OWNER, "JNILicensesStartBuyingLicense", int.class, itemShopId));
    }

    @Implementation
    protected static int JNILicensesCancelBuyingLicense(long itemShopId) {
        return EngineStandIn.asInt(EngineStandIn.called(OWNER, "JNILicensesCancelBuyingLicense", int.class, itemShopId));
    }

    @Implementation
    protected static int JNILicensesFinishBuyingLicense(long itemShopId, int priceIndex, int cardIndex, String[] cardData) {
        return EngineStandIn.asInt(EngineStandIn.called(OWNER, "JNILicensesFinishBuyingLicense", int.class, itemShopId, priceIndex, cardIndex, cardData));
    }

    @Implementation
    protected static int JNILicensesStartBuyingSubscription(long itemShopId) {
        return EngineStandIn.asInt(EngineStandIn.called(OWNER, "JNILicensesStartBuyingSubscription", int.class, itemShopId));
    }

    @Implementation
    protected static int JNILicensesCancelBuyingSubscription(long itemShopId) {
        return EngineStandIn.asInt(EngineStandIn.called(OWNER, "JNILicensesCancelBuyingSubscription", int.class, itemShopId));
    }

    @Implementation
    protected static int JNILicensesFinishBuyingSubscription(long itemShopId, int priceIndex, int cardIndex, String[] cardData) {
        return EngineStandIn.asInt(EngineStandIn.called(OWNER, "JNILicensesFinishBuyingSubscription", int.class, itemShopId, priceIndex, cardIndex, cardData));
    }

    @Implementation
    protected static int JNILicensesTerminateSubscription(long itemShopId) {
        return EngineStandIn.asInt(EngineStandIn.called(OWNER, "JNILicensesTerminateSubscription", int.class, itemShopId));
    }

    @Implementation
    protected static void JNILicensesConfirmDownloadingItemContent(long itemShopId, boolean confirmed) {
        EngineStandIn.called(OWNER, "JNILicensesConfirmDownloadingItemContent", void.class, itemShopId, confirmed);
    }

    @Implementation
    protected static void JNICancelUpdateTrafficInfo() {
        EngineStandIn.called(OWNER, "JNICancelUpdateTrafficInfo", void.class);
    }

    @Implementation
    protected static void JNICancelUpdateSafetyCameras() {
        EngineStandIn.called(OWNER, "JNICancelUpdateSafetyCameras", void.class);
    }

    @Implementation
    protected static void JNICloseContentStore() {
        EngineStandIn.called(OWNER, "JNICloseContentStore", void.class);
    }

    @Implementation
    protected static int JNIGetContentStoreItem(long itemShopId) {
        return EngineStandIn.asInt(EngineStandIn.called(OWNER, "JNIGetContentStoreItem", int.class, itemShopId));
    }

    @Implementation
    protected static boolean JNIIsAlipayAvailable() {
        return EngineStandIn.asBoolean(EngineStandIn.called(OWNER, "JNIIsAlipayAvailable", boolean.class));
    }

    @Implementation
    protected static String JNIGetItemAlipayUrl(long itemShopId, int priceIndex) {
        return (String) EngineStandIn.called(OWNER, "JNIGetItemAlipayUrl", String.class, itemShopId, priceIndex);
    }

    @Implementation
    protected static void JNILicensesSynchronizeLicenseKeys() {
        EngineStandIn.called(OWNER, "JNILicensesSynchronizeLicenseKeys", void.class);
    }

    @Implementation
    protected static int JNIUpdateTrafficInfo() {
        return EngineStandIn.asInt(EngineStandIn.called(OWNER, "JNIUpdateTrafficInfo", int.class));
    }

    @Implementation
    protected static int JNIUpdateSafetyCameras() {
        return EngineStandIn.asInt(EngineStandIn.called(OWNER, "JNIUpdateSafetyCameras", int.class));
    }

    @Implementation
    protected static boolean JNIComputeRouteBetween(byte[] start, byte[] destination, boolean isDriving, boolean stayInRouting) {
        return EngineStandIn.asBoolean(EngineStandIn.called(OWNER, "JNIComputeRouteBetween", boolean.class, start, destination, isDriving, stayInRouting));
    }

    @Implementation
    protected static int JNIAddLandmark(byte[] landmark, boolean history) {
        return EngineStandIn.asInt(EngineStandIn.called(OWNER, "JNIAddLandmark", int.class, landmark, history));
    }

    @Implementation
    protected static int JNIUpdateLandmark(byte[] landmark) {
        return EngineStandIn.asInt(EngineStandIn.called(OWNER, "JNIUpdateLandmark", int.class, landmark));
    }

    @Implementation
    protected static int JNIRemoveLandmark(byte[] landmark, boolean history) {
        return EngineStandIn.asInt(EngineStandIn.called(OWNER, "JNIRemoveLandmark", int.class, landmark, history));
    }

    @Implementation
    protected static boolean JNIExistsLandmark(byte[] landmark, boolean history, boolean exactMatch) {
        return EngineStandIn.asBoolean(EngineStandIn.called(OWNER, "JNIExistsLandmark", boolean.class, landmark, history, exactMatch));
    }

    @Implementation
    protected static byte[] JNIGetLandmarkStoreCategories(int storeType) {
        return (byte[]) EngineStandIn.called(OWNER, "JNIGetLandmarkStoreCategories", byte[].class, storeType);
    }

    @Implementation
    protected static byte[] JNIGetMapPOICategories(int globalCategoryId) {
        return (byte[]) EngineStandIn.called(OWNER, "JNIGetMapPOICategories", byte[].class, globalCategoryId);
    }

    @Implementation
    protected static void JNISetLandmarkStoreVisibility(int storeType, boolean visible) {
        EngineStandIn.called(OWNER, "JNISetLandmarkStoreVisibility", void.class, storeType, visible);
    }

    @Implementation
    protected static void JNISetGlobalLandmarkCategoryVisibility(int categoryId, boolean visible) {
        EngineStandIn.called(OWNER, "JNISetGlobalLandmarkCategoryVisibility", void.class, categoryId, visible);
    }

    @Implementation
    protected static void JNISetLandmarkCategoriesSetVisibility(int storeType, int count, int[] categoryIds, boolean visible) {
        EngineStandIn.called(OWNER, "JNISetLandmarkCategoriesSetVisibility", void.class, storeType, count, categoryIds, visible);
    }
}
