/*
 * Checks that the service's list of telephony managers follows the READ_PHONE_STATE permission.
 * Without the permission the list holds only the default manager. With it the list holds one
 * manager per active subscription, in subscription order. A second call returns the same list.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import app.AppState;
import app.support.ServiceRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ApiLevel24ServiceTest {
    @Test
    public void eachActiveSimGetsItsOwnManagerOnceThePhoneStateMayBeRead() {
        Application context = RuntimeEnvironment.getApplication();
        ApiLevel24Service service = new ApiLevel24Service(ServiceRegistry.Holder.instance, new AppState(context));
        // Two active subscriptions, ids 1 and 2, are registered before the first call, so the
        // one-manager answer comes from the missing permission and not from a lack of SIMs.
        shadowOf((SubscriptionManager) context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE)).setActiveSubscriptionInfos(
                SubscriptionInfoBuilder.newBuilder().setId(1).buildSubscriptionInfo(),
                SubscriptionInfoBuilder.newBuilder().setId(2).buildSubscriptionInfo());

        // without the permission, only the default manager
        assertEquals(1, service.getTelephonyManagers(context).size());

        // The default manager's shadow maps ids 1 and 2 to these two shadow-built managers, so the
        // expected list can be compared by identity.
        TelephonyManager first = Shadow.newInstanceOf(TelephonyManager.class);
        TelephonyManager second = Shadow.newInstanceOf(TelephonyManager.class);
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(manager).setTelephonyManagerForSubscriptionId(1, first);
        shadowOf(manager).setTelephonyManagerForSubscriptionId(2, second);
        shadowOf(context).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        assertEquals(Arrays.asList(first, second), service.getTelephonyManagers(context));
        // A repeated call must give the same two managers in the same order, and no more.
        assertEquals(Arrays.asList(first, second), service.getTelephonyManagers(context));
    }
}
