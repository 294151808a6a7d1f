/*
 * Generic two-method callback that SyncServiceConnection uses to report the lifecycle of a bound
 * service.
 */
package meteor.test.and.grade.internet.connection.speed.service;

/**
 * Told when a bound service connects (with the service) and when it goes away.
 */
public interface ServiceCallback<T> {
    void onConnected(T service);

    void onDisconnected();
}
