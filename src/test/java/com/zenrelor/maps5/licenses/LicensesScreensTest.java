/*
 * Walks the licence screens over a started map, playing the engine's side through EngineStandIn.
 * Calls from the app are read back with lastCall, and the engine's answers are sent with callJava.
 * The first test opens a catalogue from the licence list and feeds it a byte-encoded catalogue. It
 * then follows the buy path through the expandable list and the wizard screen to the engine's
 * refusals. The others cover a failed catalogue opening and a refused voucher code. Each click and
 * screen start is followed by EngineScreens.idle, so the app's main-looper work finishes before
 * the checks.
 */
package com.zenrelor.maps5.licenses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.zenrelor.maps5.R;
import com.zenrelor.maps5.licenses.wizard.ShoppingActivity;
import com.zenrelor.maps5.mvc.EngineScreens;
import com.zenrelor.maps5.search2.address.SelectCountryActivity;
import com.zenrelor.maps5.standin.DeviceRunner;
import com.zenrelor.maps5.standin.EngineStandIn;
import com.zenrelor.maps5.start.StartHost;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(DeviceRunner.class)
public class LicensesScreensTest {
    private static final String NATIVE = "com.zenrelor.maps5.engine.Native";
    private EngineScreens host;

    @Before
    public void startToMap() throws Exception {
        // host is kept for next, which returns the next screen the app started.
        host = new EngineScreens().startToMap();
    }

    @Test
    public void licencesWithValiditiesAndAWizardPurchaseTheEngineRefuses() throws Exception {
        LicensesActivity licences = start(LicensesActivity.class);
        // Item 1 of the licence list asks the engine to open the store for the safety-camera
        // catalogue type, as the assertion shows.
        clickItem((ListView) licences.findViewById(R.id.licenses_list), 1);
        assertEquals(LicensesHelper.TCatalogType.ESafetyCamerasCatalog.value,
                EngineStandIn.lastCall("JNILicensesOpenStoreBrowser").args[0]);

        // Result 0 with the catalogue bytes makes the app open LicensesExpandableActivity. The
        // second test's negative result with null data opens no screen.
        EngineStandIn.callJava(NATIVE, "OnCatalogOpened", 0, catalog());
        LicensesExpandableActivity list = host.next(LicensesExpandableActivity.class);
        List<String> texts = StartHost.visibleTexts(list.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.toString().contains("Speed cameras Europe"));

        // Buying: the engine refuses to start the purchase, and the wizard shows the refusal.
        clickItem(findList(list), 0);
        // 42 is the shop id written into the catalogue bytes, so the buy request names the only
        // item in them.
        assertEquals(42L, EngineStandIn.lastCall("JNILicensesStartBuyingLicense").args[0]);
        // The engine's refusal is shown as the latest dialog.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // The wizard's own screen: price, card type, card details; the engine refuses the payment.
        ShoppingActivity shop = start(ShoppingActivity.class);
        // The price text must be on the wizard screen before its validity and card lists are used.
        assertTrue(StartHost.visibleTexts(shop.getWindow().getDecorView()).toString().contains("9,99"));
        clickItem((ListView) shop.findViewById(R.id.validities_list), 0);
        clickItem((ListView) shop.findViewById(R.id.card_list), 0);
        ((EditText) shop.findViewById(R.id.credit_card_number)).setText("4111111111111111");
        ((EditText) shop.findViewById(R.id.credit_card_holder)).setText("A Driver");
        ((EditText) shop.findViewById(R.id.credit_card_code)).setText("123");
        ((EditText) shop.findViewById(R.id.email_adress)).setText("driver@example.com");
        shop.findViewById(R.id.credit_card_country).performClick();
        // The country field starts SelectCountryActivity for a result, and receiveResult delivers
        // Austria and its ISO code as a user pick would.
        Intent selectCountry = shadowOf(shop).getNextStartedActivityForResult().intent;
        assertEquals(SelectCountryActivity.class.getName(), selectCountry.getComponent().getClassName());
        shadowOf(shop).receiveResult(selectCountry, Activity.RESULT_OK, new Intent().putExtra("COUNTRY", "Austria").putExtra("ISO_CODE", "AUT"));
        // Buying is tried only after every card field and the country are filled.
        shop.findViewById(R.id.buy_button).performClick();
        EngineScreens.idle();
        EngineStandIn.Call finish = EngineStandIn.lastCall("JNILicensesFinishBuyingLicense");
        assertEquals(42L, finish.args[0]);
        // The card details reach the engine as a String array in the fourth argument, which
        // includes the typed number.
        assertTrue(java.util.Arrays.asList((String[]) finish.args[3]).contains("4111111111111111"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void noNetworkWhileOpeningTheCatalogueShowsTheErrorAndNoList() throws Exception {
        LicensesActivity licences = start(LicensesActivity.class);
        clickItem((ListView) licences.findViewById(R.id.licenses_list), 0);
        // Result -23 with null data: no screen is started, so startedIntent is null, and the error
        // shows in a dialog.
        EngineStandIn.callJava(NATIVE, "OnCatalogOpened", -23, null);
        assertNull(EngineScreens.startedIntent());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void voucherCodeGoesToTheEngineWhichRefusesIt() throws Exception {
        VoucherCodeActivity voucher = start(VoucherCodeActivity.class);
        ((EditText) voucher.findViewById(R.id.voucher_code1)).setText("ABCD");
        ((EditText) voucher.findViewById(R.id.voucher_code2)).setText("EFGH");
        ((EditText) voucher.findViewById(R.id.voucher_code3)).setText("IJKL");
        ((EditText) voucher.findViewById(R.id.voucher_code4)).setText("MNOP");
        ((EditText) voucher.findViewById(R.id.email_adress)).setText("driver@example.com");
        voucher.findViewById(R.id.continue_button).performClick();
        EngineScreens.idle();
        // The four voucher fields are joined without separators into one 16-character code.
        assertEquals("ABCDEFGHIJKLMNOP", EngineStandIn.lastCall("JNILicensesActivateWithVoucherCode").args[0]);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(StartHost.visibleTexts(dialog.getWindow().getDecorView()).toString()
                .contains(RuntimeEnvironment.getApplication().getString(R.string.eNStrActivationFailed)));
    }

    /**
     * Finds the first ListView anywhere in the screen's view tree; the result is null when the
     * screen has none.
     */
    private static ListView findList(Activity activity) {
        return (ListView) find(activity.getWindow().getDecorView());
    }

    /**
     * Depth-first search: a ListView is returned at once, a ViewGroup's children are searched in
     * order, and any other view yields null.
     */
    private static android.view.View find(android.view.View v) {
        if (v instanceof ListView)
            return v;
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                android.view.View f = find(((android.view.ViewGroup) v).getChildAt(i));
                if (f != null)
                    return f;
            }
        return null;
    }

    private static <T extends Activity> T start(Class<T> screen) {
        // A plain intent for the screen is enough, since none of these screens is given extras.
        T activity = Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen)).setup().get();
        // Idling after setup lets work the screen posted while starting run before the test
        // touches it.
        EngineScreens.idle();
        return activity;
    }

    private static void clickItem(ListView list, int position) {
        // performItemClick needs the item's view, taken as the list's child at the same index.
        // Child index equals position only while the list shows its first item at the top.
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        EngineScreens.idle();
    }

    /** One safety-camera item (shop id 42) with an expired trial licence and one one-time price. */
    private static byte[] catalog() {
        // The field order and widths must match what the app's catalogue reader expects; a missing
        // or extra field shifts every later value.
        return cat(ints(1), ints(1),
                string("Speed cameras Europe"), longs(42L), string("All of Europe"), ints(2), ints(0), ints(1), ints(1), ints(10), ints(10),
                ints(1), string("Speed cameras"), ints(2), ints(1), ints(0), ints(1), ints(1), ints(0), ints(0), longs(1700000000000L),
                string("Europe"), ints(0), ints(0),
                ints(0),
                ints(1), ints(12), string("9,99 EUR"), string("9,99 EUR"), ints(2),
                ints(0), ints(0), ints(1), ints(0), ints(0), ints(0));
    }

    private static byte[] string(String s) {
        // A string is a 4-byte length counted in bytes, not characters, followed by UTF-16 text in
        // the device's byte order. "Europe" gives a length of 12, then 12 bytes of text.
        byte[] text = s.getBytes(Charset.forName(ByteOrder.nativeOrder() == ByteOrder.LITTLE_ENDIAN ? "UTF-16LE" : "UTF-16BE"));
        return cat(ints(text.length), text);
    }

    private static byte[] ints(int v) {
        // ByteBuffer is big-endian by default, so order(nativeOrder) is needed to match the byte
        // order used for strings.
        return ByteBuffer.allocate(4).order(ByteOrder.nativeOrder()).putInt(v).array();
    }

    private static byte[] longs(long v) {
        return ByteBuffer.allocate(8).order(ByteOrder.nativeOrder()).putLong(v).array();
    }

    /**
     * Joins the parts in argument order into one array.
     */
    private static byte[] cat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts)
            out.write(p, 0, p.length);
        return out.toByteArray();
    }
}
