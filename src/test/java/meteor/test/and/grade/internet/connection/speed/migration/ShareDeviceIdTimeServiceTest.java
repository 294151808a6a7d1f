/*
 * Tests that the migration service copies the app's device id time into the SDK's device id store.
 * copies keeps only the service's log lines that announce a new SDK device id time, and that is
 * how the test sees the copy, which finishes later and off the calling thread. onHandleWork is
 * called directly, then the test polls up to 100 times at 50 ms intervals, idling the main looper,
 * for about five seconds.
 */
package meteor.test.and.grade.internet.connection.speed.migration;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import app.device.Bootstrap;
import sdk.measurement.core.DeviceIdHelper;

@RunWith(RobolectricTestRunner.class)
public class ShareDeviceIdTimeServiceTest {

    public static List<ShadowLog.LogItem> copies() {
        List<ShadowLog.LogItem> copies = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Meteor.ShareDeviceIdTimeService")) {
            if (item.msg.startsWith("New SDK device id time is")) {
                copies.add(item);
            }
        }
        return copies;
    }

    @Test
    public void copiesTheDeviceIdTimeIntoTheSdkStore() throws Exception {
        ShareDeviceIdTimeService service = Robolectric.buildService(ShareDeviceIdTimeService.class).create().get();
        service.onHandleWork(new Intent());
        // The copy runs once the SDK is initialised.
        for (int i = 0; i < 100 && copies().isEmpty(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        // Exactly one copy is logged, and the stored value equals DeviceIdHelper's value for the
        // service.
        assertEquals(1, copies().size());
        assertEquals(DeviceIdHelper.getDeviceIdTime(service), Bootstrap.INSTANCE.getDeviceIdStore().getDeviceIdTime());
    }
}
