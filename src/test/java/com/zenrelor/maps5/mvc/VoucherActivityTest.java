/*
 * Opens the voucher screen from the map with a code preset by the engine and checks how the code
 * fields are filled and what the continue button sends through jniDidPushButton. A 16-character
 * preset is split into four-character fields, a shorter one is not shown, and the typed fields are
 * joined unpadded. In both cases assertRefusalShown expects a showing dialog with the
 * activation-failed text.
 */
package com.zenrelor.maps5.mvc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;

import com.zenrelor.maps5.R;
import com.zenrelor.maps5.standin.DeviceRunner;
import com.zenrelor.maps5.standin.EngineStandIn;
import com.zenrelor.maps5.standin.ScreenModel;
import com.zenrelor.maps5.start.StartHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(DeviceRunner.class)
public class VoucherActivityTest {
    private EngineScreens host;

    @Before
    public void startToMap() throws Exception {
        host = new EngineScreens().startToMap();
    }

    @Test
    public void presetCodeGoesToTheEngineWhichRefusesIt() throws Exception {
        EngineStandIn.answer("VoucherViewData.jniGetVoucherCode", "ABCDEFGHIJKLMNOP");
        EngineStandIn.answer("VoucherViewData.jniGetButtonLabel", "Activate");
        VoucherActivity voucher = host.open("mvc.VoucherViewData", new ScreenModel("Voucher"), VoucherActivity.class);
        // A 16-character preset fills the fields four characters each, so the third field holds
        // characters 9 to 12, IJKL.
        assertEquals("IJKL", field(voucher, R.id.voucher_code3));

        voucher.findViewById(R.id.continue_button).performClick();

        // args[1] carries the code; the other arguments are not checked.
        assertEquals("ABCDEFGHIJKLMNOP", EngineStandIn.lastCall("jniDidPushButton").args[1]);
        assertRefusalShown();
    }

    @Test
    public void partOfACodeIsSentAsTypedAndRefused() throws Exception {
        EngineStandIn.answer("VoucherViewData.jniGetVoucherCode", "ABCD");
        VoucherActivity voucher = host.open("mvc.VoucherViewData", new ScreenModel("Voucher"), VoucherActivity.class);
        // A 4-character preset is not spread over the fields, so the first one stays empty.
        assertEquals("", field(voucher, R.id.voucher_code1));

        ((EditText) voucher.findViewById(R.id.voucher_code1)).setText("WXYZ");
        ((EditText) voucher.findViewById(R.id.voucher_code2)).setText("12");
        // Fields 3 and 4 stay empty, so only WXYZ and 12 are joined.
        voucher.findViewById(R.id.continue_button).performClick();

        // The typed pieces are joined in field order with nothing added: "WXYZ" + "12" gives
        // "WXYZ12", although that is shorter than a full code.
        assertEquals("WXYZ12", EngineStandIn.lastCall("jniDidPushButton").args[1]);
        assertRefusalShown();
    }

    private static void assertRefusalShown() {
        // idle lets queued work run so the refusal dialog exists before the latest dialog is
        // looked up.
        EngineScreens.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(StartHost.visibleTexts(dialog.getWindow().getDecorView())
                .contains(RuntimeEnvironment.getApplication().getString(R.string.eNStrActivationFailed)));
    }

    private static String field(VoucherActivity voucher, int id) {
        return ((EditText) voucher.findViewById(id)).getText().toString();
    }
}
