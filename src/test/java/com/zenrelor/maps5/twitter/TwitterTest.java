package com.zenrelor.maps5.twitter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.zenrelor.maps5.standin.DeviceRunner;
import com.zenrelor.maps5.standin.EngineStandIn;
import com.zenrelor.maps5.start.StartHost;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import twitter4j.AlternativeHttpClientImpl;

/**
 * Twitter as the engine asks for it, against the stand-in Twitter server
 * (twitter4j.AlternativeHttpClientImpl). Twitter's sign-in page is the user's part: the test
 * follows Twitter's redirect to the app's callback address in the sign-in dialog.
 */
@RunWith(DeviceRunner.class)
public class TwitterTest {
    private static final String NATIVE = "com.zenrelor.maps5.engine.Native";
    private static final int TWITTER = 1;
    private static final String CONFIRMATION = "JNISendSocialNetworkConfirmation";

    private Activity map;
    private Dialog lastSignInDialog;

    @Before
    public void setUp() throws Exception {
        EngineStandIn.reset();
        map = new StartHost().startToMap(60000);
    }

    @Test
    public void engineSignsInAndPostsAStatus() throws Exception {
        EngineStandIn.callJava(NATIVE, "RequestSocialNetworkConfirmation", TWITTER, false);
        signInOnTwitterPage();
        waitFor(() -> EngineStandIn.lastCall(CONFIRMATION) != null);
        assertEquals("[true, 1, Stand-in User, standin_user, 1, standin_user@example.invalid]", Arrays.toString(EngineStandIn.lastCall(CONFIRMATION).args));

        // The app's Twitter keys are empty here, so its check of the stored sign-in fails and the
        // user signs in again before the status goes out.
        EngineStandIn.callJava(NATIVE, "PostSocialNetworkMessage", TWITTER, "On my way");
        signInOnTwitterPage();
        waitFor(() -> AlternativeHttpClientImpl.postedStatuses().contains("On my way"));
    }

    @Test
    public void engineIsToldNoWhenTheUserClosesTheSignInPage() throws Exception {
        EngineStandIn.callJava(NATIVE, "RequestSocialNetworkConfirmation", TWITTER, false);
        waitForSignInDialog().onBackPressed();
        waitFor(() -> EngineStandIn.lastCall(CONFIRMATION) != null);
        assertEquals("[false, 1, , , , ]", Arrays.toString(EngineStandIn.lastCall(CONFIRMATION).args));
        assertEquals(Collections.emptyList(), AlternativeHttpClientImpl.postedStatuses());
    }

    @Test
    public void engineAsksForTheTwitterAccountsOfTheDevice() throws Exception {
        // The Twitter app's account, whose authenticator asks the user before handing out a token.
        AccountManager accounts = AccountManager.get(RuntimeEnvironment.getApplication());
        shadowOf(accounts).addAuthenticator("com.twitter.android.auth.login");
        shadowOf(accounts).addAccount(new Account("jane", "com.twitter.android.auth.login"));

        EngineStandIn.callJava(NATIVE, "getTwitterAccounts");
        waitFor(() -> shadowOf(map).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult confirmation = shadowOf(map).getNextStartedActivityForResult();
        assertEquals(0, confirmation.requestCode);
    }

    /** The user signs in on Twitter's page in the app's dialog; Twitter sends the page to the app's callback. */
    private void signInOnTwitterPage() throws Exception {
        Dialog dialog = waitForSignInDialog();
        WebView page = findWebView(dialog.getWindow().getDecorView());
        String url = shadowOf(page).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://api.twitter.com/oauth/authenticate?oauth_token="));
        String callback = TwitterManager.CALLBACK_URL + "?oauth_token=" + Uri.parse(url).getQueryParameter("oauth_token") + "&oauth_verifier=verifier";
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, callback));
    }

    private Dialog waitForSignInDialog() throws Exception {
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof TwitterDialog && ShadowDialog.getLatestDialog() != lastSignInDialog
                && ShadowDialog.getLatestDialog().isShowing());
        lastSignInDialog = ShadowDialog.getLatestDialog();
        return lastSignInDialog;
    }

    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Runs the main looper until the condition holds (sign-in and posting run on worker threads). */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
