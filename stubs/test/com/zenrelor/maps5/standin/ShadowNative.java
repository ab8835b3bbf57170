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
}
