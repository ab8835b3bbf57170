package com.zenrelor.maps5.mvc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;

import com.zenrelor.maps5.R;
import com.zenrelor.maps5.standin.DeviceRunner;
import com.zenrelor.maps5.standin.EngineStandIn;
import com.zenrelor.maps5.standin.ScreenModel;
import com.zenrelor.maps5.util.CommonUIConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The engine's dialogs, messages and yes/no confirmations. */
@RunWith(DeviceRunner.class)
public class GenericDialogTest extends EngineScreenTest {
    private static final String NATIVE = "com.zenrelor.maps5.engine.Native";

    /**
     * Runs pending UI work first, so a dialog posted by the engine is shown before it is read.
     */
    private static Dialog shown() {
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("dialog shown", dialog != null && dialog.isShowing());
        return dialog;
    }

    @Test
    public void answerToDialogReachesEngine() throws Exception {
        long viewId = EngineStandIn.openDialog(new ScreenModel("Route").message("Avoid the ferry?").button("Yes").button("No"));

        AlertDialog dialog = (AlertDialog) shown();
        assertTrue(withText(dialog.getWindow().getDecorView(), "Avoid the ferry?") != null);
        // The negative button is the second one, "No", so the engine gets index 1.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertCall("jniNotifyButtonPressed", viewId, 1);
        assertFalse(dialog.isShowing());
        // The listener ids only need to be distinct; each test picks its own.
        questionIsAnswered(78);
    }

    @Test
    public void dialogClosedByEngineIsDismissedOnce() throws Exception {
        long viewId = EngineStandIn.openDialog(new ScreenModel("Downloading").message("Please wait").button("Hide"));
        Dialog dialog = shown();

        // Closed twice by the engine, the dialog is dismissed and the engine is told only once.
        EngineStandIn.callJava("com.zenrelor.maps5.mvc.GenericDialog", "closeDialog", viewId);
        EngineStandIn.callJava("com.zenrelor.maps5.mvc.GenericDialog", "closeDialog", viewId);
        idle();
        assertFalse(dialog.isShowing());
        assertEquals(1, EngineStandIn.calls("jniNotifyClosedDialog").size());
        assertEquals(viewId, EngineStandIn.lastCall("jniNotifyClosedDialog").args[0]);
        questionIsAnswered(79);
    }

    /** An answered or closed dialog no longer holds the map: the engine's next question shows and is answered. */
    private static void questionIsAnswered(int listenerId) throws Exception {
        EngineStandIn.callJava(NATIVE, "OnYesNoConfirmation", listenerId, "Share your position?");
        AlertDialog question = (AlertDialog) shown();
        assertTrue(withText(question.getWindow().getDecorView(), "Share your position?") != null);
        question.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertCall("JNIConfirmCommonUIOperation", listenerId, CommonUIConstants.TConfirmationType.ECTNegative.ordinal());
    }

    @Test
    public void linkInDialogOpensInBrowser() throws Exception {
        ScreenModel model = new ScreenModel("Terms").message("<a href=\"www.maps.example/terms\">Terms</a> of use")
                .button("Accept").button("Decline");
        // With a check box, the message is shown in the tosMessage view tapped below.
        model.checkBox = "I agree";
        EngineStandIn.openDialog(model);
        Dialog dialog = shown();

        View terms = dialog.findViewById(R.id.tosMessage);
        long now = SystemClock.uptimeMillis();
        // A touch at (1, 1) lands on the start of the message, where the link text is.
        terms.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        terms.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://www.maps.example/terms", browser.getDataString());
        // One tap opens one page.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void engineMessageIsShown() throws Exception {
        // DisplayMessage shows the engine's text in a dialog.
        EngineStandIn.callJava(NATIVE, "DisplayMessage", 0, "Map update ready");
        Dialog dialog = shown();
        assertTrue(withText(dialog.getWindow().getDecorView(), "Map update ready") != null);
    }

    @Test
    public void yesNoAnswerReachesEngine() throws Exception {
        EngineStandIn.callJava(NATIVE, "OnYesNoConfirmation", 77, "Delete all favourites?");
        AlertDialog dialog = (AlertDialog) shown();
        assertTrue(withText(dialog.getWindow().getDecorView(), "Delete all favourites?") != null);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button sends the listener id 77 with the ECTPositive ordinal.
        assertCall("JNIConfirmCommonUIOperation", 77, CommonUIConstants.TConfirmationType.ECTPositive.ordinal());
    }
}
