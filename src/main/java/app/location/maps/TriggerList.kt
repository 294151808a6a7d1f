/*
 * Reads and writes registered triggers in the trigger table through the shared DataSource,
 * converting rows with the two-way mapper. A trigger's nameHash serves as its row id for lookup
 * and deletion.
 */
package app.location.maps

import app.data.DataSource
import app.database.entity.TriggerEntity
import app.database.table.DatabaseTable
import app.metrics.maps.TwoWayMapper
import app.trigger.Trigger
import app.trigger.TriggerDataSource

/**
 * The registered triggers, one row per event type in the triggers table.
 */
class TriggerList(
    private val dataSource: DataSource,
    private val triggerMapper: TwoWayMapper<TriggerEntity, Trigger>,
    private val triggerTable: DatabaseTable<TriggerEntity>
) : TriggerDataSource {

    fun allTriggers(): List<Trigger> = dataSource.queryAll(triggerTable).map { triggerMapper.map(it) }

    fun containsTrigger(trigger: Trigger) = dataSource.findById(triggerTable, trigger.nameHash()) != null

    /**
     * Maps the trigger back to its entity and stores that entity's content values as a new row.
     */
    fun addTrigger(trigger: Trigger) = dataSource.insert(triggerTable, triggerTable.toContentValues(triggerMapper.mapBack(trigger)))

    fun removeTrigger(trigger: Trigger) = dataSource.delete(triggerTable, trigger.nameHash())
}
