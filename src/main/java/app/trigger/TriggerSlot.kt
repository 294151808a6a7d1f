/*
 * Holds the listener that registered triggers' data sources receive.
 */
package app.trigger

class TriggerSlot {
    var listener: TriggerListener? = null

    interface TriggerListener {
        fun checkTriggers(dataSource: TriggerDataSource)
    }
}
