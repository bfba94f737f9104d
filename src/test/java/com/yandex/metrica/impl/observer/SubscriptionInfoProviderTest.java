/*
 * Checks that getActiveSubscriptionInfos turns each active SubscriptionInfo from the shadowed
 * SubscriptionManager into a SimSubscriptionInfo in the same order, with mcc and mnc as Integers,
 * roaming from the data-roaming flag and the carrier name, and that a null subscription list gives
 * an empty list.
 */
package com.yandex.metrica.impl.observer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.SubscriptionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSubscriptionManager;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionInfoProviderTest {

    @Test
    public void mapsActiveSubscriptionsInOrderAndNoneToEmpty() {
        Context c = RuntimeEnvironment.getApplication();
        // The shadow lets the test set the active subscriptions the real service would report.
        ShadowSubscriptionManager sm = shadowOf(c.getSystemService(SubscriptionManager.class));
        // The first SIM has a zero-padded mnc and a carrier name; the second has neither padding
        // nor a name.
        sm.setActiveSubscriptionInfos(
                SubscriptionInfoBuilder.newBuilder().setId(1).setMcc("250").setMnc("01")
                        .setDataRoaming(1).setCarrierName("MTS").buildSubscriptionInfo(),
                SubscriptionInfoBuilder.newBuilder().setId(2).setMcc("310").setMnc("260")
                        .setDataRoaming(0).buildSubscriptionInfo());
        List<SimSubscriptionInfo> l = SubscriptionInfoProvider.getActiveSubscriptionInfos(c);
        assertEquals(2, l.size());
        // mnc "01" is expected as the number 1, and data roaming 1 as true.
        check(l.get(0), 250, 1, true, "MTS");
        // No carrier name was set, so null is expected.
        check(l.get(1), 310, 260, false, null);

        // A null list, not an empty one, checks the null path.
        sm.setActiveSubscriptionInfoList(null);
        assertEquals(List.of(), SubscriptionInfoProvider.getActiveSubscriptionInfos(c));
    }

    private static void check(SimSubscriptionInfo s, int mcc, int mnc, boolean roaming, String name) {
        // Comparing boxed Integers makes assertEquals compare values, not overloads on int.
        assertEquals(Integer.valueOf(mcc), s.getMcc());
        assertEquals(Integer.valueOf(mnc), s.getMnc());
        assertEquals(roaming, s.isRoaming());
        assertEquals(name, s.getCarrierName());
    }
}
