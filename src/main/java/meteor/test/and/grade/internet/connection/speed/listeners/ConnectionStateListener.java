/*
 * One callback carrying a single flag for whether the device is now connected.
 */
package meteor.test.and.grade.internet.connection.speed.listeners;

public interface ConnectionStateListener {
    void onConnectionChanged(boolean connected);
}
