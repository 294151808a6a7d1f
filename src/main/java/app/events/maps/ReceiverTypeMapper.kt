/*
 * Maps each EventType to the BroadcastReceiverType whose receiver reports it. Paired states share
 * one receiver type: on and off, connected and disconnected, low and ok. Any other event type logs
 * a debug line and maps to null.
 */
package app.events.maps

import app.device.SdkLog
import app.location.maps.EventType
import app.metrics.maps.Mapper
import app.state.maps.BroadcastReceiverType

class ReceiverTypeMapper: Mapper<EventType, BroadcastReceiverType?> {
    override fun map(valueToBeMapped: EventType): BroadcastReceiverType? {
        return when(valueToBeMapped) {
            EventType.WIFI_ON, EventType.WIFI_OFF, EventType.WIFI_CONNECTED, EventType.WIFI_DISCONNECTED -> BroadcastReceiverType.WIFI_STATE
            EventType.POWER_CONNECTED, EventType.POWER_DISCONNECTED -> BroadcastReceiverType.POWER_STATE
            EventType.DEVICE_SHUTDOWN -> BroadcastReceiverType.DEVICE_SHUTDOWN
            EventType.BATTERY_LOW, EventType.BATTERY_OK -> BroadcastReceiverType.BATTERY_STATE
            EventType.SCREEN_ON, EventType.SCREEN_OFF -> BroadcastReceiverType.SCREEN_STATE
            EventType.ON_CALL, EventType.NOT_ON_CALL -> BroadcastReceiverType.CALL_STATE
            else -> {
                SdkLog.debug(TAG, "$valueToBeMapped not mapped to ReceiverType")
                null
            }
        }
    }

    companion object {
        private const val TAG = "ReceiverTypeMapper"
    }
}
