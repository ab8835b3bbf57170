package com.zenrelor.maps5.mvc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.zenrelor.maps5.R;
import com.zenrelor.maps5.standin.DeviceRunner;
import com.zenrelor.maps5.standin.EngineStandIn;
import com.zenrelor.maps5.standin.ScreenModel;
import com.zenrelor.maps5.start.StartHost;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(DeviceRunner.class)
public class AboutActivityTest {

    @Test
    public void engineOpensAboutWithItsTextsAndHearsTheTaps() throws Exception {
        EngineScreens host = new EngineScreens().startToMap();
        // These stubbed answers are what the About view reads from the engine for its texts.
        EngineStandIn.answer("AboutViewData.jniGetAppName", "Maps");
        EngineStandIn.answer("AboutViewData.jniGetAppVersion", "Version 7.1.17 (%s)");
        EngineStandIn.answer("AboutViewData.jniGetThirdPartyLicensesText", "Third-party licences");
        EngineStandIn.answer("AboutViewData.jniGetSupportEmail", "help@maker.example");
        AboutActivity about = host.open("mvc.AboutViewData", new ScreenModel("About"), AboutActivity.class);

        assertEquals("Maps", text(about, R.id.about_text_app_name));
        // The version text from the engine carries a %s placeholder, and the program fills it in
        // with its own value, which the expected string pins down.
        assertEquals("Version 7.1.17 (516AAF6)", text(about, R.id.about_text_app_version));
        assertTrue(StartHost.visibleTexts(about.getWindow().getDecorView()).contains("help@maker.example"));

        about.findViewById(R.id.about_text_third_party_licenses).performClick();
        about.findViewById(R.id.about_text_contact_email).performClick();
        // Each link tap calls its own native method with the screen's view id as its first
        // argument.
        assertEquals(host.viewId, EngineStandIn.lastCall("jniNotifyTapThirdPartyLicenses").args[0]);
        assertEquals(host.viewId, EngineStandIn.lastCall("jniNotifyTapSupportEmail").args[0]);

        // The engine answers the e-mail tap by asking for a mail to its support address.
        EngineStandIn.callJava("com.zenrelor.maps5.mvc.AboutViewData", "sendEmail", host.viewId, "help@maker.example", "About");
        // The mail is started from other work, so this polls for up to 30 seconds for the started
        // intent.
        Intent chooser = EngineScreens.awaitStartedIntent();
        assertNotNull(chooser);
        // The started intent is a chooser; the send intent it offers is carried in EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[] { "help@maker.example" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

        EngineStandIn.callJava("com.zenrelor.maps5.mvc.AboutViewData", "releaseAboutView", host.viewId);
        // Releasing the view from the engine's side finishes the activity.
        assertTrue(about.isFinishing());
    }

    private static String text(AboutActivity about, int id) {
        return ((TextView) about.findViewById(id)).getText().toString();
    }
}
