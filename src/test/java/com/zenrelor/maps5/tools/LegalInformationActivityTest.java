/*
 * Opens the legal-information list on top of the map and checks how its rows turn into engine URL
 * lookups and web pages. The JNIGetURL answer returns a page only for id 2. Row 1, which asks for
 * id 2, therefore opens the web view, while row 0, which asks for id 1, gets null and opens
 * nothing. With no active network, a tap asks nothing of the engine and shows a dialog that leads
 * to the wireless settings. Both tests share the activity built in openLegalInformation.
 */
package com.zenrelor.maps5.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrelor.maps5.R;
import com.zenrelor.maps5.mvc.EngineScreens;
import com.zenrelor.maps5.standin.DeviceRunner;
import com.zenrelor.maps5.standin.EngineStandIn;
import com.zenrelor.maps5.widgets.WebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(DeviceRunner.class)
public class LegalInformationActivityTest {
    private static final String PRIVACY_PAGE = "https://legal.maps.example/privacy";
    private EngineScreens host;
    private LegalInformationActivity legal;

    @Before
    public void openLegalInformation() throws Exception {
        host = new EngineScreens().startToMap();
        // The engine has a page for URL id 2 only.
        EngineStandIn.answer("JNIGetURL", args -> Integer.valueOf(2).equals(args[0]) ? PRIVACY_PAGE : null);
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, LegalInformationActivity.class);
        // resolveActivity finds the activity only if the manifest declares it.
        assertNotNull("declared", app.getPackageManager().resolveActivity(intent, 0));
        legal = Robolectric.buildActivity(LegalInformationActivity.class, intent).setup().get();
        // Runs the work posted while the screen set up, before any test taps.
        EngineScreens.idle();
    }

    @Test
    public void tappedPageOpensTheEnginesAddressInTheWebView() {
        assertEquals(legal.getString(R.string.eStrTempTermsPrivacyNotices), legal.getTitle().toString());
        assertEquals(legal.getString(R.string.eStrTempTermsConditions), rowText(0));
        assertEquals(legal.getString(R.string.eStrTempPrivacyPolicy), rowText(1));
        assertEquals(legal.getString(R.string.eStrTempLegalNotices), rowText(2));

        tap(1);
        // Row 1 asks the engine for id 2 and row 0 for id 1, so each row asks for its position
        // plus one.
        assertEquals(2, EngineStandIn.lastCall("JNIGetURL").args[0]);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        // peek leaves the intent queued; resolving it checks that its target is declared.
        assertNotNull("declared", legal.getPackageManager().resolveActivity(started, 0));
        WebViewActivity page = host.next(WebViewActivity.class);
        assertEquals(legal.getString(R.string.eStrTempPrivacyPolicy), page.getTitle().toString());
        ViewGroup container = page.findViewById(R.id.web_view_container);
        // The web view is taken as the container's last child.
        WebView webView = (WebView) container.getChildAt(container.getChildCount() - 1);
        assertEquals(PRIVACY_PAGE, shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void noEngineAddressOpensNothingAndNoConnectionOffersTheSettings() {
        tap(0);
        assertEquals(1, EngineStandIn.lastCall("JNIGetURL").args[0]);
        // A null address starts nothing.
        assertNull(EngineScreens.startedIntent());

        Application app = RuntimeEnvironment.getApplication();
        // Removes the active network and then sends the connectivity broadcast, so the screen's
        // listener sees the change before the tap.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        EngineScreens.idle();
        // Clears the recorded calls, so the null below proves that this tap made no lookup at all.
        EngineStandIn.reset();
        tap(1);
        assertNull(EngineStandIn.lastCall("JNIGetURL"));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertEquals(legal.getString(R.string.eStrErrMsgKNoConnection),
                shadowOf(dialog).getMessage().toString());
        // The positive button opens the system wireless settings.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        EngineScreens.idle();
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, EngineScreens.startedIntent().getAction());
    }

    /**
     * Builds the row view straight from the adapter instead of the laid-out list, so it works
     * whether or not the row is on screen.
     */
    private String rowText(int position) {
        ListView list = legal.findViewById(R.id.dummy_list);
        return ((TextView) list.getAdapter().getView(position, null, list)
                .findViewById(R.id.list_item_text)).getText().toString();
    }

    private void tap(int position) {
        ListView list = legal.findViewById(R.id.dummy_list);
        // No row view is passed, and the position doubles as the item id; idle then runs whatever
        // the click posted.
        list.performItemClick(null, position, position);
        EngineScreens.idle();
    }
}
