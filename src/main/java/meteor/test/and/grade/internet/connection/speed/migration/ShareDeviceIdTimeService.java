/*
 * Copies the measurement SDK's device id time into the app's own device id store as background
 * work. A caller enqueues the job, and onHandleWork then initialises the SDK with the shared
 * collector, this service as context, the bundled secrets and a callback that holds this service.
 * updateDeviceIdTime reads the SDK value, checks it and writes it to the store.
 */
package meteor.test.and.grade.internet.connection.speed.migration;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import meteor.test.and.grade.internet.connection.speed.task.DeviceIdTimeCallback;
import sdk.measurement.core.DeviceIdHelper;
import app.util.CommonUtils;
import sdk.core.DataCollector;
import app.device.Bootstrap;

public class ShareDeviceIdTimeService extends JobIntentService {

    /** The SDK's secrets as the app is given them; the SDK does not open them itself. */
    public static final String SECRETS = "zenZPqKaIPC8UCQBYwNHruaNUgWGCmFaScJLDIzT21a8sBPsu1xt3UilfynRWVx00N1c+eNoyggs6N2TGXJL+akLVlfGWY+tiULxY4A08F1LD0Y6M0iVqpQmzh2lf0W2wskc70TwHKCBrFII2PnAI0Y6PxfJTKiuP7EzBZWSdMz6T56EOTKQvO+DSp83qgzL/TfnwW55kjWPhInC+lSUp3XIS6KWzplfH9yF+8jSwMpFb70hhYayNg8g4jTH1Bs2UMgJBLEkn0MRmxlnTFOYiOCB/T6C8n63cIjkW1eBNG9M4HL+rNT3piZ183MrtijGI7DB5NJiFMPkCuUBI9IordGFFgdcPoo/p2Dv6uT7R2BB2dRandecgOZo1slhrkDkE14TOoHnexdNhWZUgtsrf9DByAdjTgiHWRT5X8xparqEpZUeu5j9eIMK2HtX1oNp0stjRdBTX0zP6G+TmVm+ENKMkP4TmyIW/6EkepVffky9LUKdMnndB/yj64PO1EqsRwDfiHBZbDrr09Q4V468Q47M0111EQdehNqLHoYl8bP=";

    /**
     * Every request reuses job id 1234 and an intent with no extras, because onHandleWork never reads
     * the intent.
     */
    public static void enqueueDeviceIdTimeUpdate(Context context) {
        // JobIntentService expects one job id for all work on a service class, so the fixed id
        // keeps every request in the same queue.
        enqueueWork(
                context,
                new ComponentName(context, ShareDeviceIdTimeService.class),
                1234,
                new Intent(context, ShareDeviceIdTimeService.class)
        );
    }

    /**
     * JobIntentService runs this on a background thread, so a slow SDK initialise does not block
     * the UI thread.
     */
    @Override
    public void onHandleWork(@NonNull Intent intent) {
        CommonUtils.logDebug("ShareDeviceIdTimeService", "Starting share device id time service");

        // The callback gets a reference to this service, which lets it reach the service's public
        // methods.
        CommonUtils.initialise(
                DataCollector.instance,
                this,
                SECRETS,
                new DeviceIdTimeCallback(ShareDeviceIdTimeService.this)
        );
    }

    /**
     * Nothing in this file calls it; it must run after the SDK can report a device id time.
     */
    public final void updateDeviceIdTime(){
        String deviceIdTime = DeviceIdHelper.getDeviceIdTime(this);
        CommonUtils.logDebug("ShareDeviceIdTimeService", "Current SDK device id time is " + deviceIdTime);

        // Both checks run before the store is written, so a null value never reaches it.
        if (DataCollector.instance == null) {
            // Throwing here ends the call before the store is touched, so the stored time stays as
            // it was.
            throw new NullPointerException("$this$updateDeviceIdTime");
        }

        if (deviceIdTime == null) {
            throw new NullPointerException("deviceIdTime");
        }

        Bootstrap.INSTANCE.getDeviceIdStore()
                .setDeviceIdTime(deviceIdTime);

        // The value is read back from the store rather than reusing the local, so the log shows
        // what the store actually holds.
        CommonUtils.logDebug("ShareDeviceIdTimeService", "New SDK device id time is " +
                Bootstrap.INSTANCE.getDeviceIdStore().getDeviceIdTime());
    }
}
