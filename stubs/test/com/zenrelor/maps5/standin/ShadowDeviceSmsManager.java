/*
 * Stand-in for the phone's SMS service (the telephony service behind android.telephony.SmsManager),
 * not the real thing: Robolectric's ShadowSmsManager plus the phone's default SMS subscription,
 * which SmsManager asks that service for (getSubscriptionId, used by divideMessage) and which the
 * host lacks. The rest is left to Robolectric's own shadow. Use it with
 * @Config(shadows = ShadowDeviceSmsManager.class).
 */
package com.zenrelor.maps5.standin;

import android.telephony.SmsManager;
import android.telephony.SubscriptionManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSmsManager;

@Implements(SmsManager.class)
public class ShadowDeviceSmsManager extends ShadowSmsManager {

    @Implementation
    protected int getSubscriptionId() {
        return SubscriptionManager.getDefaultSmsSubscriptionId();
    }
}
