/*
 * Exercises the licence purchase screen against EngineStandIn and a StandInStore service bound
 * through Robolectric. Each test opens the screen after the engine's answers are set, taps Buy and
 * plays the engine's BuyItem call back into the program. It then checks which error dialog shows
 * and whether the engine was asked to validate a transaction. A store exists only when connect has
 * registered one, so the outcome depends on that store's buy intent and on the activity result fed
 * back.
 */
package com.zenrelor.maps5.mvc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.widget.LinearLayout;

import com.android.vending.billing.StandInStore;
import com.zenrelor.maps5.R;
import com.zenrelor.maps5.standin.DeviceRunner;
import com.zenrelor.maps5.standin.EngineStandIn;
import com.zenrelor.maps5.standin.ScreenModel;
import com.zenrelor.maps5.start.StartHost;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(DeviceRunner.class)
public class GenericLicensesBuyActivityTest {
    private static final String NATIVE = "com.zenrelor.maps5.engine.Native";
    private static final String SKU = "pro.year";
    private EngineScreens host;

    /**
     * Runs before each test: it starts the app to the map and stubs the name, price, button label
     * and single paragraph, which must be in place before host.open builds the screen.
     */
    @Before
    public void openBuyScreen() throws Exception {
        host = new EngineScreens().startToMap();
        EngineStandIn.answer("GenericLicensesBuyData.jniGetName", "Maps Pro");
        EngineStandIn.answer("GenericLicensesBuyData.jniGetPrice", "4.99");
        EngineStandIn.answer("GenericLicensesBuyData.jniGetSubmitButtonLabel", "Buy");
        EngineStandIn.answer("GenericLicensesBuyData.jniGetParagraphsCount", 1);
        EngineStandIn.answer("GenericLicensesBuyData.jniGetParagraph", "All maps, offline");
    }

    @Test
    public void storeAnswersUnpaidAndTheEngineRefusesWhatTheStoreHolds() throws Exception {
        StandInStore store = new StandInStore();
        connect(store);
        GenericLicensesBuyActivity screen = host.open("mvc.GenericLicensesBuyActivity", new ScreenModel("Licence"), GenericLicensesBuyActivity.class);
        List<String> texts = StartHost.visibleTexts(screen.getWindow().getDecorView());
        // The paragraph is shown with a trailing newline, so the check looks for the text ending
        // in a newline.
        assertTrue(texts.toString(), texts.contains("Maps Pro") && texts.contains("4.99") && texts.contains("All maps, offline\n"));

        buy(screen);
        // With a plain StandInStore the buy ends in the generic error and nothing is sent for
        // validation.
        assertShown(R.string.eNStrError);
        assertNull(EngineStandIn.lastCall("JNIValidateTransaction"));

        // A purchase the store holds goes to the engine when the shop connects; its licence
        // check refuses it, the user is told, and the purchase is not consumed.
        store.addPurchaseForTest(SKU, "inapp");
        EngineStandIn.callJava(NATIVE, "OnShopConnectionStatusChanged", true);
        awaitCall("JNIValidateTransaction");
        // The engine gets the product id as args[1] and purchase data containing that id as
        // args[0].
        assertEquals(SKU, EngineStandIn.lastCall("JNIValidateTransaction").args[1]);
        assertTrue(((String) EngineStandIn.lastCall("JNIValidateTransaction").args[0]).contains(SKU));
        assertShown(R.string.eStrErrMsgKAccessDenied);
        // Asking the store directly for owned inapp items still lists the product first.
        Bundle owned = store.getPurchases(3, screen.getPackageName(), "inapp", null);
        assertEquals(SKU, owned.getStringArrayList("INAPP_PURCHASE_ITEM_LIST").get(0));
    }

    @Test
    public void withoutAStoreBillingIsUnavailable() throws Exception {
        // No connect call here, so no store binder is registered for the bind.
        GenericLicensesBuyActivity screen = host.open("mvc.GenericLicensesBuyActivity", new ScreenModel("Licence"), GenericLicensesBuyActivity.class);
        buy(screen);
        assertShown(R.string.eStrBillingServiceUnavailable);
        assertNull(EngineStandIn.lastCall("JNIValidateTransaction"));
    }

    @Test
    public void cancelledPurchaseAndAnEmptyStoreAnswer() throws Exception {
        // A store that shows its buy screen, where the user can only cancel or leave.
        connect(new StandInStore() {
            @Override
            public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
                Bundle bundle = new Bundle();
                bundle.putInt("RESPONSE_CODE", 0);
                bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0,
                        new Intent("com.android.vending.billing.PURCHASE"), PendingIntent.FLAG_IMMUTABLE));
                return bundle;
            }
        });
        GenericLicensesBuyActivity screen = host.open("mvc.GenericLicensesBuyActivity", new ScreenModel("Licence"), GenericLicensesBuyActivity.class);

        buy(screen);
        // A cancelled result on request code 1001 ends in the generic error, and nothing is
        // validated.
        shadowOf(screen).callOnActivityResult(1001, Activity.RESULT_CANCELED, new Intent());
        assertShown(R.string.eNStrError);
        assertNull(EngineStandIn.lastCall("JNIValidateTransaction"));

        // The store's screen comes back without purchase data: the engine gets an empty
        // transaction and refuses it.
        buy(screen);
        // RESULT_OK with null data is still passed on, as an empty transaction string.
        shadowOf(screen).callOnActivityResult(1001, Activity.RESULT_OK, null);
        assertEquals("", EngineStandIn.lastCall("JNIValidateTransaction").args[0]);
        assertEquals(SKU, EngineStandIn.lastCall("JNIValidateTransaction").args[1]);
        assertShown(R.string.eStrErrMsgKAccessDenied);
    }

    /**
     * Makes the given binder the service the app gets when it binds to that component. Tests that
     * skip this have no store to bind.
     */
    private static void connect(IBinder store) {
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName("com.android.vending", "StandInStore"), store);
    }

    /** The user taps Buy; the engine asks the program to buy its product. */
    private void buy(GenericLicensesBuyActivity screen) {
        ((LinearLayout) screen.findViewById(R.id.buyButtonLayout)).getChildAt(1).performClick();
        // The tap must reach the engine with this screen's view id before the engine's reply is
        // played back.
        assertEquals(host.viewId, EngineStandIn.lastCall("jniDidPushBuyButton").args[0]);
        // Plays back the engine asking to buy SKU, then idles so the program's store handling
        // runs.
        EngineStandIn.callJava(NATIVE, "BuyItem", SKU, false);
        EngineScreens.idle();
    }

    /**
     * Idles first so dialogs posted by the purchase flow are showing. On failure the expected
     * message text is reported.
     */
    private static void assertShown(int message) {
        EngineScreens.idle();
        assertTrue(RuntimeEnvironment.getApplication().getString(message), shown(message));
    }

    /**
     * Only the most recent dialog counts, and it must still be showing and contain the message's
     * text.
     */
    private static boolean shown(int message) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing()
                && StartHost.visibleTexts(dialog.getWindow().getDecorView()).contains(RuntimeEnvironment.getApplication().getString(message));
    }

    /**
     * Polls every 10 ms for up to 30 seconds, idling between sleeps so queued work can make the
     * call. Fails with the call name if the call never comes.
     */
    private static void awaitCall(String name) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (EngineStandIn.lastCall(name) == null && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            EngineScreens.idle();
        }
        assertNotNull(name, EngineStandIn.lastCall(name));
    }
}
