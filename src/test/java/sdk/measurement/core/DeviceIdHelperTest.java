package sdk.measurement.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.concurrent.ExecutorService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceIdHelperTest {
    @Test
    public void theDeviceIdIsMadeOnceAndReadBackFromTheStore() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        DeviceIdHelper.keyValueRepository = null;
        DeviceIdHelper.installationInfoRepository = null;
        String id = DeviceIdHelper.getDeviceId(context);
        assertTrue(id, id.matches("\\d+_[0-9A-Za-z]{8}"));

        // a new process reads the stored id, once it is written
        ((ExecutorService) DeviceIdHelper.keyValueRepository.executor).submit(() -> { }).get();
        DeviceIdHelper.keyValueRepository = null;
        DeviceIdHelper.installationInfoRepository = null;
        assertEquals(id, DeviceIdHelper.getDeviceIdTime(context));
    }
}
