package app.task.store

import android.content.BroadcastReceiver
import app.state.maps.BroadcastReceiverType

/**
 * Holds the broadcast receiver registered for each receiver type.
 */
interface Repository {
    fun register(receiverType: BroadcastReceiverType, receiver: BroadcastReceiver)

    fun unregister(receiverType: BroadcastReceiverType)

    fun getReceiver(receiverType: BroadcastReceiverType): BroadcastReceiver?
}
