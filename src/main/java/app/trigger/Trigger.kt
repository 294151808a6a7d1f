/*
 * Base for conditions over a DataItem; subclasses supply the event type and current match.
 */
package app.trigger

import app.location.maps.EventType
import app.location.maps.DataItem

abstract class Trigger(
        val triggerDataSource: DataItem
) {
    abstract fun dataType(): EventType
    abstract fun isMatched(): Boolean
    fun nameHash() = dataType().name.hashCode().toLong()
}
