/*
 * Keeps one broadcast receiver per BroadcastReceiverType in a map guarded by its own lock.
 * Registering a type again replaces the earlier receiver, unregistering an absent type changes
 * nothing, and looking one up returns null.
 */
package app.location.data

import android.content.BroadcastReceiver
import app.state.maps.BroadcastReceiverType
import app.task.store.Repository

class BroadcastReceiverRegistry : Repository {
    val receivers = HashMap<BroadcastReceiverType, BroadcastReceiver>()

    override fun register(receiverType: BroadcastReceiverType, receiver: BroadcastReceiver) {
        synchronized(receivers) {
            receivers.put(receiverType, receiver)
        }
    }

    override fun unregister(receiverType: BroadcastReceiverType) {
        synchronized(receivers) {
            receivers.remove(receiverType)
        }
    }

    override fun getReceiver(receiverType: BroadcastReceiverType): BroadcastReceiver? {
        synchronized(receivers) {
            return receivers[receiverType]
        }
    }
}
