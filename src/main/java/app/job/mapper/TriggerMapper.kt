/*
 * Converts between stored trigger rows and Trigger objects. A row keeps only the event type name,
 * and TriggerFactory rebuilds the trigger from it.
 */
package app.job.mapper

import app.database.entity.TriggerEntity
import app.location.maps.EventType
import app.location.maps.TriggerFactory
import app.metrics.maps.TwoWayMapper
import app.trigger.Trigger

class TriggerMapper(val triggerFactory: TriggerFactory) :
    TwoWayMapper<TriggerEntity, Trigger> {

    override fun map(input: TriggerEntity): Trigger {
        return triggerFactory.create(EventType.valueOf(input.name))
    }

    override fun mapBack(input: Trigger): TriggerEntity {
        return TriggerEntity(input.nameHash(), input.dataType().name)
    }
}
