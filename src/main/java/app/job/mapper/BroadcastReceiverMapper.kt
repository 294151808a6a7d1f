/*
 * Converts between stored broadcast receiver rows and BroadcastReceiverType constants, matching
 * them by constant name.
 */
package app.job.mapper

import app.database.entity.BroadcastReceiverEntity
import app.metrics.maps.TwoWayMapper
import app.state.maps.BroadcastReceiverType

class BroadcastReceiverMapper : TwoWayMapper<BroadcastReceiverEntity, BroadcastReceiverType> {

    override fun map(input: BroadcastReceiverEntity): BroadcastReceiverType {
        return BroadcastReceiverType.valueOf(input.name)
    }

    override fun mapBack(input: BroadcastReceiverType): BroadcastReceiverEntity {
        // The id is the name's String hash widened to Long, so a given type always gets the same
        // id.
        return BroadcastReceiverEntity(input.name.hashCode().toLong(), input.name)
    }
}
