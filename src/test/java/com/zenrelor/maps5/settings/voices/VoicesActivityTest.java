/*
 * Exercises the voices screen opened from the navigation settings: picking an installed voice,
 * opening the shop catalog, downloading, deleting and cancelling downloads. Engine answers feed
 * the installed list, and callJavaOn plays the engine's callbacks into VoicesManager's instance,
 * so each test decides when the catalog opens and when a download moves on. Each voice record is a
 * long id, a display name, a language, a file name and an int that is 1 in the installed constants
 * and 0 in the shop ones. Row positions in the expandable list count header and group rows as well
 * as voices.
 */
package com.zenrelor.maps5.settings.voices;

import static com.zenrelor.maps5.settings.SettingsHost.key;
import static com.zenrelor.maps5.settings.SettingsHost.lastArg;
import static com.zenrelor.maps5.settings.SettingsHost.list;
import static com.zenrelor.maps5.settings.SettingsHost.preference;
import static com.zenrelor.maps5.settings.SettingsHost.preferences;
import static com.zenrelor.maps5.settings.SettingsHost.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.widget.ExpandableListView;
import android.widget.RadioButton;

import com.zenrelor.maps5.R;
import com.zenrelor.maps5.settings.EditSettingsActivity;
import com.zenrelor.maps5.settings.SettingsHost;
import com.zenrelor.maps5.standin.DeviceRunner;
import com.zenrelor.maps5.standin.EngineStandIn;
import com.zenrelor.maps5.util.icons.states.ShopItemState;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(DeviceRunner.class)
public class VoicesActivityTest {

    /**
     * Ben appears twice with the same id 2, shop-only and installed, so one voice can be followed
     * from the shop into the installed list.
     */
    private static final Object[] ANNA = { 1L, "Anna", "English", "anna.vox", 1 };
    private static final Object[] BEN_IN_SHOP = { 2L, "Ben", "English", "ben.vox", 0 };
    private static final Object[] BEN = { 2L, "Ben", "English", "ben.vox", 1 };
    private static final Object[] CARL_IN_SHOP = { 3L, "Carl", "English", "carl.vox", 0 };

    /** The navigation settings' voice item opens the voices screen. */
    private static VoicesActivity openVoices(SettingsHost host) {
        EditSettingsActivity navigation = host.openSettings(R.xml.settings_navigation);
        tap(navigation, preference(navigation, R.string.settings_voiceLanguage));
        // The voice entry starts the voices screen as a new activity, which the host hands back.
        return host.next(VoicesActivity.class);
    }

    private static ExpandableListView listOf(VoicesActivity voices) {
        return (ExpandableListView) voices.findViewById(android.R.id.list);
    }

    @Test
    public void chooseAnInstalledVoiceAndDownloadAnother() throws Exception {
        SettingsHost host = new SettingsHost().startToMap();
        EngineStandIn.answer("JNIGetDownloadedVoices", list(new Object[][] { ANNA }));
        VoicesActivity voices = openVoices(host);

        // The installed voices, Anna among them; the user picks her.
        ExpandableListView installed = listOf(voices);
        // Group 0 of the installed list holds the voices.
        AvailableVoicesAdapter adapter = (AvailableVoicesAdapter) installed.getExpandableListAdapter();
        assertEquals("Anna", ((VoiceItem) adapter.getChild(0, 0)).displayName);
        // The radio button comes from a fresh child view the adapter builds with no convert view,
        // and is clicked there.
        RadioButton anna = (RadioButton) adapter.getChildView(0, 0, true, null, installed).findViewById(R.id.voice_selected_radio);
        anna.performClick();
        SettingsHost.idle();
        assertEquals("anna.vox", preferences().getString(key(R.string.settings_voiceLanguage), null));
        assertEquals("anna.vox", lastArg("JNISetVoice", 0));
        // Picking a voice by hand leaves the automatic choice unchecked.
        assertFalse(((RadioButton) voices.findViewById(R.id.rb_automatic)).isChecked());

        // Download: the engine answers with its catalog, the shop list.
        voices.findViewById(R.id.btn_download).performClick();
        // The button asks the engine for the catalog once; the shop list appears only when the
        // callback below arrives.
        assertEquals(1, EngineStandIn.calls("JNIOpenVoicesCatalog").size());
        // Plays the catalog callback with a first argument of 0 and a shop list where Anna is
        // installed and Ben is not.
        EngineStandIn.callJavaOn(VoicesManager.getInstance(), "onVoicesCatalogOpened", 0, list(new Object[][] { ANNA, BEN_IN_SHOP }));
        SettingsHost.idle();
        assertEquals(voices.getString(R.string.eStrDownload), voices.getTitle().toString());

        // The user taps Ben (row 2: the group, Anna, Ben); the engine downloads him.
        ExpandableListView shop = listOf(voices);
        shop.performItemClick(null, 2, shop.getItemIdAtPosition(2));
        SettingsHost.idle();
        // Ben's id reaches the engine as the long 2.
        assertEquals(2L, lastArg("JNIDownloadVoiceItem", 0));
        // Ben is looked up by id in the shop adapter's model, so the later callbacks are checked
        // on that same item.
        VoiceItem ben = ((ShopVoicesAdapter) shop.getExpandableListAdapter()).getModel().getItemById(2);
        assertTrue(ben.getState().isType(ShopItemState.State.DOWNLOADING));
        // Progress of 50, then completion with 0, arrive for id 2; completion marks the content
        // available and the state downloaded.
        EngineStandIn.callJavaOn(VoicesManager.getInstance(), "onVoiceDownloadProgress", 2L, 50);
        EngineStandIn.callJavaOn(VoicesManager.getInstance(), "onVoiceDownloadCompleted", 2L, 0);
        assertTrue(ben.isContentAvailable);
        assertTrue(ben.getState().isType(ShopItemState.State.DOWNLOADED));

        // Back in the installed list, Ben is there.
        EngineStandIn.answer("JNIGetDownloadedVoices", list(new Object[][] { ANNA, BEN }));
        // Back from the shop returns to the installed list rather than closing the screen, and the
        // list is read again from the engine answer set just before.
        voices.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(2, listOf(voices).getExpandableListAdapter().getChildrenCount(0));
    }

    @Test
    public void requiredVoiceNotYetDownloaded() throws Exception {
        SettingsHost host = new SettingsHost().startToMap();
        // The engine reports that a voice file is required while none is installed.
        EngineStandIn.answer("JNIIsVoiceFileRequired", true);
        EngineStandIn.answer("JNIGetDownloadedVoices", list(new Object[][] {}));
        VoicesActivity voices = openVoices(host);

        // The catalog is asked for at once, and the empty installed list has no "automatic" row.
        assertEquals(1, EngineStandIn.calls("JNIOpenVoicesCatalog").size());
        assertEquals(0, listOf(voices).getExpandableListAdapter().getGroupCount());
        assertEquals(0, listOf(voices).getHeaderViewsCount());

        // Leaving without a download tells the engine so.
        voices.finish();
        assertEquals(false, lastArg("JNISetUserDownloadedVoice", 0));
    }

    /** The user deletes an installed voice: the engine deletes it; the wait dialog stays its second without holding the screen. */
    @Test
    public void deleteAnInstalledVoice() throws Exception {
        SettingsHost host = new SettingsHost().startToMap();
        EngineStandIn.answer("JNIGetDownloadedVoices", list(new Object[][] { ANNA, BEN }));
        VoicesActivity voices = openVoices(host);

        // Rows: the automatic choice, the group, Anna, Ben; a long press on Ben asks to delete him.
        ExpandableListView installed = listOf(voices);
        // The long-click listener is called directly, with no row view.
        installed.getOnItemLongClickListener().onItemLongClick(installed, null, 3, installed.getItemIdAtPosition(3));
        // Confirms the delete question; the dialog shown after it is the wait dialog.
        SettingsHost.confirm(ShadowDialog.getLatestDialog());
        Dialog wait = ShadowDialog.getLatestDialog();
        CountDownLatch deleted = new CountDownLatch(1);
        // The serial executor runs its tasks one at a time in order, so this count-down waits for
        // any task queued before it, such as background work the confirm started.
        AsyncTask.SERIAL_EXECUTOR.execute(deleted::countDown);
        // The wait is bounded so a stuck executor fails the test instead of hanging it.
        assertTrue(deleted.await(30, TimeUnit.SECONDS));
        // Idling runs what the background work posted back to the main thread.
        SettingsHost.idle();
        assertEquals(2L, lastArg("JNIDeleteVoiceItem", 0));
        assertEquals(1, installed.getExpandableListAdapter().getChildrenCount(0));
        // The delete is done but the wait dialog still shows; a second on the main looper closes
        // it.
        assertTrue(wait.isShowing());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(wait.isShowing());
    }

    /** Asked to cancel Ben's download the user says No; asked for Carl's, Yes cancels Carl's, not Ben's. */
    @Test
    public void yesInTheSecondCancelDialogCancelsTheVoiceJustTappedNotTheOneDeclinedBefore() throws Exception {
        SettingsHost host = new SettingsHost().startToMap();
        EngineStandIn.answer("JNIGetDownloadedVoices", list(new Object[][] { ANNA }));
        VoicesActivity voices = openVoices(host);
        voices.findViewById(R.id.btn_download).performClick();
        EngineStandIn.callJavaOn(VoicesManager.getInstance(), "onVoicesCatalogOpened", 0, list(new Object[][] { BEN_IN_SHOP, CARL_IN_SHOP }));
        SettingsHost.idle();

        // Both downloads start (rows 1 and 2: Ben, Carl); tapping a downloading row asks to cancel it.
        ExpandableListView shop = listOf(voices);
        // Rows 1 and 2 start Ben's and Carl's downloads; the third tap, on row 1 again, finds Ben
        // downloading and opens the cancel question, which is then declined.
        for (int row : new int[] { 1, 2, 1 }) {
            shop.performItemClick(null, row, shop.getItemIdAtPosition(row));
            SettingsHost.idle();
        }
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Carl is now downloading too, so this tap opens a second cancel question.
        shop.performItemClick(null, 2, shop.getItemIdAtPosition(2));
        SettingsHost.idle();
        SettingsHost.confirm(ShadowDialog.getLatestDialog());
        // Id 3 is Carl's, so only his download is cancelled.
        assertEquals(3L, lastArg("JNICancelVoiceDownload", 0));
    }
}
