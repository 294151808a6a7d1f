/*
 * Lets registering code take the filter from the receiver itself, so a receiver and its actions
 * always travel together.
 */
package app.state.maps

import android.content.IntentFilter

/**
 * A receiver that knows the broadcasts it is registered for.
 */
interface FilteredReceiver {
    fun intentFilter(): IntentFilter
}
