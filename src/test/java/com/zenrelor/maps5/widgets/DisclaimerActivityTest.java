/*
 * Opens DisclaimerActivity through its showDisclaimer entry point and checks what each way of
 * closing reports to the listener. The Recorder listener gathers answers in a static list that is
 * cleared before each test, so the order of open and close steps in a test is the order of the
 * list. The second test covers the fallbacks: a default title, a page with no text that closes at
 * once, and creating the activity without a listener.
 */
package com.zenrelor.maps5.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import com.zenrelor.maps5.R;
import com.zenrelor.maps5.mvc.EngineScreens;
import com.zenrelor.maps5.standin.DeviceRunner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(DeviceRunner.class)
public class DisclaimerActivityTest {
    /**
     * Static because each page gets a new Recorder and all of them must report to one shared
     * place. It is cleared in setUp because it outlives a test.
     */
    private static final List<Boolean> answers = new ArrayList<Boolean>();
    private EngineScreens host;

    private static final class Recorder implements DisclaimerActivity.IDisclaimerResultListener {
        public void onDisclaimerResult(boolean accepted) {
            answers.add(accepted);
        }
    }

    @Before
    public void startToMap() throws Exception {
        answers.clear();
        host = new EngineScreens().startToMap();
    }

    @Test
    public void acceptDenyAndBackReachTheListener() {
        DisclaimerActivity page = open(R.string.eStrTempTermsConditions, R.string.eStrTempLegalNotices);
        assertEquals(page.getString(R.string.eStrTempTermsConditions), page.getTitle().toString());
        assertEquals(page.getString(R.string.eStrTempLegalNotices),
                ((TextView) page.findViewById(R.id.txtDisclaimer)).getText().toString());
        page.findViewById(R.id.btnAccept).performClick();
        assertTrue(page.isFinishing());

        open(R.string.eStrTempTermsConditions, R.string.eStrTempLegalNotices).findViewById(R.id.btnDeny).performClick();
        page = open(R.string.eStrTempTermsConditions, R.string.eStrTempLegalNotices);
        // onKeyDown must consume the back key by returning true and must close the page; this
        // counts as a refusal.
        assertTrue(page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(page.isFinishing());
        // Accept, deny and back, in that order: back reports false, just like deny.
        assertEquals(Arrays.asList(true, false, false), answers);
    }

    @Test
    public void missingTitleTextOrListener() {
        // No title: the default one; no text: the page closes without asking.
        DisclaimerActivity page = open(-1, -1);
        assertEquals(page.getString(R.string.eStrDisclaimer), page.getTitle().toString());
        assertTrue(page.isFinishing());
        assertTrue(answers.isEmpty());

        Intent noListener = new Intent(host.map, DisclaimerActivity.class);
        noListener.putExtra(DisclaimerActivity.DISCLAIMER_TEXT, R.string.eStrTempLegalNotices);
        try {
            // The activity is created straight from an intent with text but no listener, bypassing
            // showDisclaimer, and onCreate must throw with this exact message.
            Robolectric.buildActivity(DisclaimerActivity.class, noListener).create();
            fail("a disclaimer without a listener must not open");
        } catch (RuntimeException expected) {
            assertEquals("IDisclaimerResultListener must be defined", expected.getMessage());
        }
    }

    private DisclaimerActivity open(int title, int text) {
        DisclaimerActivity.showDisclaimer(host.map, title, text, new Recorder());
        // Checks that the intent showDisclaimer started resolves against the manifest before the
        // activity is built.
        assertNotNull("declared", host.map.getPackageManager().resolveActivity(
                shadowOf(host.map).peekNextStartedActivity(), 0));
        return host.next(DisclaimerActivity.class);
    }
}
