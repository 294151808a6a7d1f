package meteor.test.and.grade.internet.connection.speed.migration;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import b.g.d.e_2;
import meteor.test.and.grade.internet.connection.speed.task.DeviceIdTimeCallback;
import sdk.core.common.DeviceIdHelper;
import app.util.CommonUtils;
import sdk.core.data.collection.DataCollector;
import app.device.Bootstrap;

public class ShareDeviceIdTimeService extends e_2 {

    /**
     * Every request reuses job id 1234 and an intent with no extras, because a(Intent) never reads
     * the intent.
     */
    public static void enqueueDeviceIdTimeUpdate(Context context) {
        e_2.a(
                context,
                new ComponentName(context, ShareDeviceIdTimeService.class),
                1234,
                new Intent(context, ShareDeviceIdTimeService.class)
        );
    }

    @Override
    public void a(Intent intent) {
        CommonUtils.logDebug("ShareDeviceIdTimeService", "Starting share device id time service");

        CommonUtils.initialise(
                DataCollector.instance,
                this,
                "zenZPqKaIPC8UCQBYwNHruaNUgWVYrVsHyGQUAzC52s9hDGiy3hv2HxumymERGq46R4d+uMlgcly0Z9GKSGS+gePBnxLWT+afPNdB3F84W6CL8V6M4fOqaZchd1ie5W7fzlk80OiWNXIpTGR1FvYM1Z2VklMUMgxV6UbNZOOoUz4I95JUIFJzN+SLc69kapG/SzkbG40lnHJhYzT+yXIn8LVF4SUectiG7tL+4tYlBmMy91xkNptQq9e1qWM8Ed9PIkZYCBvj4KVckqdLAAYcXTM/Y4T4o85hJfvY4gGHR6Z9RX+uUX4uqQ440EqkzzJD4ZL6RJuRVXuGhSRT5KmngVYNycsIze/i4Hi3aE8L6OH8aGaqhftlJQc9qdyalNlI33UCxUhnalFqGCSzwmqc9QSxRuzQteASJL3Q9dwiuzCsGGbk1z5eQCX9GiI5iNz2hotMuNSW4lV0T+HoRd+CGSHxO7SshOV/6XlvbTgmlz2LASsBvixZ/bo57FL3GsrSeSupYMDxJag50Q6A150G02N8654MPirdKeGBzSw1nE=",
                new DeviceIdTimeCallback(ShareDeviceIdTimeService.this)
        );
    }

    public final e.h_2 updateDeviceIdTime(){
        // The value is read and logged before the null checks, so a null device id time still
        // shows in the log.
        String deviceIdTime = DeviceIdHelper.getDeviceIdTime(this);
        CommonUtils.logDebug("ShareDeviceIdTimeService", "Current SDK device id time is " + deviceIdTime);

        // Both checks run before the store is written, so a null value never reaches it. If the
        // reporting call returns, throw null raises a NullPointerException.
        if (DataCollector.instance == null) {
            e.k.b.e_2.a("$this$updateDeviceIdTime");
            throw null;
        }

        if (deviceIdTime == null) {
            e.k.b.e_2.a("deviceIdTime");
            throw null;
        }

        Bootstrap.INSTANCE.getDeviceIdStore()
                .setDeviceIdTime(deviceIdTime);

        CommonUtils.logDebug("ShareDeviceIdTimeService", "New SDK device id time is " +
                Bootstrap.INSTANCE.getDeviceIdStore().getDeviceIdTime());
        // Always returns null, so callers get no result.
        return null;
    }
}
