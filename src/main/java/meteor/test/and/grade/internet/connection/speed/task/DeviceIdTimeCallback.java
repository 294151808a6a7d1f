/*
 * A Kotlin () -> Unit written in Java, so Kotlin code can accept it as a callback; invoking it
 * asks the service to update the device id time.
 */
package meteor.test.and.grade.internet.connection.speed.task;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import meteor.test.and.grade.internet.connection.speed.migration.ShareDeviceIdTimeService;

/**
 * Runs when the SDK has been initialised: the service then copies the device id time.
 */
public class DeviceIdTimeCallback implements Function0<Unit> {

    public final ShareDeviceIdTimeService service;

    public DeviceIdTimeCallback(ShareDeviceIdTimeService service) {
        this.service = service;
    }

    @Override
    public Unit invoke() {
        service.updateDeviceIdTime();
        // Java has to return a value here, so Unit.INSTANCE stands in for Kotlin's absence of a
        // result.
        return Unit.INSTANCE;
    }
}
