/*
 * Names each kind of system broadcast that ReceiverFactory turns into its own receiver.
 */
package app.state.maps

enum class BroadcastReceiverType {
    BATTERY_STATE,
    CALL_STATE,
    DEVICE_SHUTDOWN,
    POWER_STATE,
    SCREEN_STATE,
    WIFI_STATE
}
