/*
 * Runs under Robolectric and checks that DeviceIdHelper.getDeviceId gives an id made of digits, an
 * underscore and eight letters or digits, and that getDeviceIdTime and Bootstrap's repository
 * return that same id.
 */
package sdk.measurement.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.device.Bootstrap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceIdHelperTest {
    @Test
    public void theDeviceIdIsTheSdksDeviceIdTimeMadeOnce() {
        Context context = RuntimeEnvironment.getApplication();
        String id = DeviceIdHelper.getDeviceId(context);

        // The id doubles as the assertion message, so a failed match prints it.
        assertTrue(id, id.matches("\\d+_[0-9A-Za-z]{8}"));
        assertEquals(id, DeviceIdHelper.getDeviceIdTime(context));
        assertEquals(id, Bootstrap.INSTANCE.deviceIdRepository().getOrCreateDeviceId());
    }
}
