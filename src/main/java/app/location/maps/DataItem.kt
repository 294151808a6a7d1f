/*
 * Keeps one trigger listener and, on updateDataSource, passes itself to that listener's
 * checkTriggers; with no listener set, the call does nothing.
 */
package app.location.maps

import app.trigger.TriggerDataSource
import app.trigger.TriggerSlot

/**
 * A source of trigger data. When its state changes it asks its listener, the scheduler, to check
 * the triggers again.
 */
abstract class DataItem : TriggerDataSource {
    private var slotListener: TriggerSlot.TriggerListener? = null

    open fun getListener(): TriggerSlot.TriggerListener? = slotListener

    open fun setListener(listener: TriggerSlot.TriggerListener?) {
        slotListener = listener
    }

    /**
     * Reads and writes go through the open accessors, so a subclass that overrides them also
     * changes what updateDataSource notifies.
     */
    var triggerListener: TriggerSlot.TriggerListener?
        get() = getListener()
        set(value) = setListener(value)

    fun updateDataSource() {
        getListener()?.checkTriggers(this)
    }
}
