/*
 * Builds and caches one Trigger per EventType. Each trigger is bound to the data item whose state
 * decides it and to a predicate that is read fresh on every isMatched call. Callers of create or
 * createTrigger share the cached instance, so a type yields the same Trigger object for the
 * factory's whole lifetime. The cache lock makes concurrent first requests for one type build a
 * single trigger.
 */
package app.location.maps

import android.content.Intent
import android.telephony.TelephonyManager
import app.location.data.CallStateInfo
import app.location.data.ChargingStateDataSource
import app.location.data.ContextInfo
import app.location.data.LocationExpiredDataSource
import app.location.data.LocationHasImprovedDataSource
import app.location.data.NetworkConnectionDataSource
import app.location.data.ScreenStateDataSource
import app.location.data.SdkDataSource
import app.location.data.WifiStateDataSource
import app.trigger.Trigger

/**
 * Gives one trigger per event type, matched against the data source that holds that state. Device
 * events (battery, shutdown) are read from the last action kept in deviceEvents, the location
 * events from their data sources; events without a state are matched whenever they are checked.
 */
class TriggerFactory(
    private val screenState: ScreenStateDataSource,
    private val chargingState: ChargingStateDataSource,
    private val wifiState: WifiStateDataSource,
    private val networkConnection: NetworkConnectionDataSource,
    private val callState: CallStateInfo,
    private val deviceEvents: ContextInfo,
    private val locationExpired: LocationExpiredDataSource,
    private val locationHasImproved: LocationHasImprovedDataSource,
    private val sdkDataSource: SdkDataSource
) {
    /**
     * Filled lazily by create, and entries are never removed, so a factory holds at most one
     * trigger per EventType value.
     */
    private val triggers = HashMap<EventType, Trigger>()

    fun createTrigger(eventType: EventType): Trigger = create(eventType)

    fun create(eventType: EventType): Trigger = synchronized(triggers) {
        triggers.getOrPut(eventType) {
            // As a when expression over the enum, it must cover every EventType, so a new constant
            // does not compile until it gets a branch here.
            when (eventType) {
                EventType.SCREEN_ON -> EventTrigger(eventType, screenState) { screenState.isScreenOn() }
                EventType.SCREEN_OFF -> EventTrigger(eventType, screenState) { !screenState.isScreenOn() }
                EventType.POWER_CONNECTED -> EventTrigger(eventType, chargingState) { chargingState.isCharging }
                EventType.POWER_DISCONNECTED -> EventTrigger(eventType, chargingState) { !chargingState.isCharging }
                EventType.WIFI_ON -> EventTrigger(eventType, wifiState) { wifiState.isWifiEnabled() }
                EventType.WIFI_OFF -> EventTrigger(eventType, wifiState) { !wifiState.isWifiEnabled() }
                EventType.WIFI_CONNECTED -> EventTrigger(eventType, networkConnection) { networkConnection.isNetworkConnected() }
                EventType.WIFI_DISCONNECTED -> EventTrigger(eventType, networkConnection) { !networkConnection.isNetworkConnected() }
                // A ringing call matches neither ON_CALL nor NOT_ON_CALL, because only OFFHOOK and
                // IDLE are tested.
                EventType.ON_CALL -> EventTrigger(eventType, callState) { callState.state == TelephonyManager.EXTRA_STATE_OFFHOOK }
                EventType.NOT_ON_CALL -> EventTrigger(eventType, callState) { callState.state == TelephonyManager.EXTRA_STATE_IDLE }
                EventType.BATTERY_LOW -> EventTrigger(eventType, deviceEvents) { deviceEvents.name == Intent.ACTION_BATTERY_LOW }
                // True for every last action other than ACTION_BATTERY_LOW, so after
                // ACTION_SHUTDOWN both BATTERY_OK and DEVICE_SHUTDOWN match.
                EventType.BATTERY_OK -> EventTrigger(eventType, deviceEvents) { deviceEvents.name != Intent.ACTION_BATTERY_LOW }
                EventType.DEVICE_SHUTDOWN -> EventTrigger(eventType, deviceEvents) { deviceEvents.name == Intent.ACTION_SHUTDOWN }
                EventType.LOCATION_EXPIRED -> EventTrigger(eventType, locationExpired) { locationExpired.hasExpired() }
                EventType.LOCATION_HAS_IMPROVED -> EventTrigger(eventType, locationHasImproved) { locationHasImproved.hasImproved() }
                // These types have no state to test, so isMatched is always true for them.
                EventType.DEVICE_BOOT, EventType.NETWORK_TRAFFIC, EventType.APP_LIFECYCLE ->
                    EventTrigger(eventType, sdkDataSource) { true }
            }
        }
    }

    /**
     * Adapts a predicate to Trigger: the type and the lambda are kept here, while the data item
     * goes to the Trigger constructor.
     */
    private class EventTrigger(
        private val eventType: EventType,
        dataSource: DataItem,
        private val matched: () -> Boolean
    ) : Trigger(dataSource) {
        override fun dataType() = eventType

        /**
         * Runs the lambda on each call, so the answer follows the data source's current state
         * rather than its state when the trigger was made.
         */
        override fun isMatched() = matched()
    }
}
