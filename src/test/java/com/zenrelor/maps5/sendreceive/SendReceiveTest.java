/*
 * Covers places arriving and leaving by text message. receiveSms() builds an SMS PDU, broadcasts
 * SMS_RECEIVED, checks that SendReceiveManager was started and runs it by hand. EngineStandIn
 * answers JNIImportParseFormat with the one-place list from places(), and a notification must then
 * open EditFavouriteActivity with that landmark. sendPlace() opens a place's details, picks a
 * transport from dialog 1024 by its label, and returns the intent inside the chooser, whose body
 * comes from the engine answer built by strings(). A plain text never reaches the engine, and one
 * it cannot parse shows no notification.
 */
package com.zenrelor.maps5.sendreceive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.zenrelor.maps5.R;
import com.zenrelor.maps5.app.R66Application;
import com.zenrelor.maps5.map.data.R66Landmark;
import com.zenrelor.maps5.mvc.EngineScreens;
import com.zenrelor.maps5.search2.LocationDetailsActivity;
import com.zenrelor.maps5.search2.favourites.EditFavouriteActivity;
import com.zenrelor.maps5.standin.DeviceRunner;
import com.zenrelor.maps5.standin.EngineStandIn;
import com.zenrelor.maps5.standin.ShadowDeviceSmsManager;
import com.zenrelor.maps5.util.StreamWriter;
import com.zenrelor.maps5.widgets.ActionListOption;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(DeviceRunner.class)
public class SendReceiveTest {
    /**
     * Passed unchanged to the engine as the first argument of JNIImportParseFormat.
     */
    private static final String LANDMARK_SMS = "@R66L1;59.9139;10.7522;Oslo";
    private EngineScreens host;
    private Application app;

    @Before
    public void startToMap() throws Exception {
        host = new EngineScreens().startToMap();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void aReceivedPlaceIsParsedByTheEngineAndOfferedInANotificationAndAPlaceIsSentBySms() throws Exception {
        // Registered before the SMS arrives, so the parse yields one landmark named Oslo.
        EngineStandIn.answer("JNIImportParseFormat", places("Oslo"));
        receiveSms(LANDMARK_SMS);

        EngineStandIn.Call parse = EngineStandIn.lastCall("JNIImportParseFormat");
        assertEquals(LANDMARK_SMS, parse.args[0]);
        assertEquals((byte) 1, parse.args[1]);
        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, shown.size());
        // The notification's PendingIntent keeps the activity intent it would start.
        Intent open = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertEquals(EditFavouriteActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("Oslo", ((R66Landmark) open.getSerializableExtra("LANDMARK")).getFormattedName());

        // Sending: the place's Send option offers the transports; SMS goes out with the engine's text.
        Intent sms = sendPlace(R.string.eStrViaTextMsg);
        assertEquals("vnd.android-dir/mms-sms", sms.getType());
        // The body starts with the text the engine answered in sendPlace().
        assertTrue(sms.getStringExtra("sms_body").startsWith("Oslo, Karl Johans gate 1"));
    }

    @Test
    @Config(shadows = ShadowDeviceSmsManager.class)
    public void aPlaceSentByMmsIsPaddedToAnMmsLength() throws Exception {
        Intent mms = sendPlace(R.string.eStrViaMMS);
        assertEquals("vnd.android-dir/mms-sms", mms.getType());
        // The engine's text is 24 characters, yet the body is 480 long, so the app pads it for
        // MMS.
        assertEquals(480, mms.getStringExtra("sms_body").length());
        assertTrue(mms.getStringExtra("sms_body").startsWith("Oslo, Karl Johans gate 1"));
    }

    /** A place's details, Send, then the transport labelled `via`: the intent handed to the messaging app. */
    private Intent sendPlace(int via) throws Exception {
        EngineStandIn.answer("JNIFormatLandmarkForMessage", strings("Oslo, Karl Johans gate 1"));
        R66Landmark place = new R66Landmark();
        place.formattedName = "Oslo";
        // The landmark is pushed before the details activity is built, which is started with a
        // bare intent.
        R66Application.getInstance().pushParameters(place);
        LocationDetailsActivity details = Robolectric.buildActivity(LocationDetailsActivity.class,
                new Intent(app, LocationDetailsActivity.class)).setup().get();
        // Dialog 1024 is the one whose list offers the transports.
        details.showDialog(1024);
        EngineScreens.idle();
        ListView transports = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Walks the list to the option whose label equals the string `via`; if none matches,
        // getItem runs past the end and the test fails.
        int option = 0;
        while (!details.getString(via).equals(((ActionListOption) transports.getAdapter().getItem(option)).getLabel())) {
            option++;
        }
        shadowOf(transports).performItemClick(option);
        // The transport's intent arrives wrapped in ACTION_CHOOSER.
        Intent chooser = EngineScreens.startedIntent();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void anSmsNotOfTheNavigatorAndAMalformedPlaceShowNothing() throws Exception {
        receiveSms("See you at 8");
        // A text the app does not recognize never reaches the engine.
        assertNull(EngineStandIn.lastCall("JNIImportParseFormat"));

        // The engine cannot parse the text: no landmark list, no notification.
        receiveSms("@R66L1;garbage");
        assertEquals("@R66L1;garbage", EngineStandIn.lastCall("JNIImportParseFormat").args[0]);
        assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
    }

    /** The platform's SMS_RECEIVED broadcast reaches the receiver, which starts the service. */
    private void receiveSms(String text) {
        // Carries the pdus array and the "3gpp" format that the platform puts on SMS_RECEIVED.
        Intent broadcast = new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[] { pdu("+4712345678", text) })
                .putExtra("format", "3gpp");
        // Cleared so the next started service is the one this SMS starts.
        shadowOf(app).clearStartedServices();
        app.sendBroadcast(broadcast);
        EngineScreens.idle();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(SendReceiveManager.class.getName(), service.getComponent().getClassName());
        // The service is created and run with flags 0 and start id 1, since the test starts it by
        // hand.
        Robolectric.buildService(SendReceiveManager.class, service).create().startCommand(0, 1);
        EngineScreens.idle();
    }

    /** A GSM SMS-DELIVER PDU without SMSC, in UCS-2. */
    private static byte[] pdu(String sender, String text) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The leading '+' is dropped; type 0x91 marks the number as international, and the length
        // byte counts digits, not bytes.
        String digits = sender.substring(1);
        out.write(0x00); // no SMSC
        out.write(0x04); // SMS-DELIVER
        out.write(digits.length());
        out.write(0x91); // international
        // Digits go two per byte, the first in the low nibble; an odd count pads the last high
        // nibble with 0xF. "4712345678" gives 74 21 43 65 87.
        for (int i = 0; i < digits.length(); i += 2) {
            int lo = digits.charAt(i) - '0';
            int hi = i + 1 < digits.length() ? digits.charAt(i + 1) - '0' : 0xF;
            out.write((hi << 4) | lo);
        }
        out.write(0x00); // PID
        out.write(0x08); // DCS: UCS-2
        byte[] scts = { 0x62, 0x21, 0x51, 0x01, 0x00, 0x00, 0x00 };
        out.write(scts, 0, scts.length);
        // UCS-2 is written as UTF-16BE; the length byte counts bytes, so "See you at 8" gives 24.
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        out.write(body.length);
        out.write(body, 0, body.length);
        return out.toByteArray();
    }

    private static byte[] strings(String... values) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        StreamWriter w = StreamWriter.getWriter(out, ByteOrder.nativeOrder());
        // Count first, then each string, in the order the app reads them.
        w.writeInt(values.length);
        for (String v : values) {
            w.writeString(v);
        }
        return out.toByteArray();
    }

    /** A landmark list as the engine hands it over: the count, then each place. */
    private static byte[] places(String name) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        StreamWriter w = StreamWriter.getWriter(out, ByteOrder.nativeOrder());
        // A sequential layout with no field names: the count of 1 heads the list, and adding or
        // dropping any write shifts every later field the app reads.
        w.writeInt(1);
        w.writeInt(0);
        w.writeInt(0);
        w.writeInt(0);
        w.writeDouble(59.9139);
        w.writeDouble(10.7522);
        w.writeDouble(0);
        w.writeString(name);
        for (int i = 0; i < 18; i++) {
            w.writeString(null);
        }
        w.writeInt(0);
        w.writeString(null);
        w.writeInt(0);
        w.writeInt(-1);
        w.writeInt(-1);
        w.writeString("1.5");
        w.writeString("km");
        w.writeString(name);
        w.writeString("Karl Johans gate 1");
        w.writeInt(1);
        w.writeString("Karl Johans gate 1");
        w.writeString("Karl Johans gate 1");
        return out.toByteArray();
    }
}
