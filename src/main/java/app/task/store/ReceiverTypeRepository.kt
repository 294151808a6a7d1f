/*
 * Stores broadcast receiver types as database rows through dataSource, using mapper to turn each
 * type into an entity before it is written. A type counts as present when exactly one row has its
 * name, while removal deletes by the id of the mapped entity.
 */
package app.task.store

import app.data.DataSource
import app.database.entity.BroadcastReceiverEntity
import app.database.table.DatabaseTable
import app.device.SdkLog
import app.metrics.maps.TwoWayMapper
import app.state.maps.BroadcastReceiverType

class ReceiverTypeRepository constructor(
    private val dataSource: DataSource,
    private val mapper: TwoWayMapper<BroadcastReceiverEntity, BroadcastReceiverType>,
    private val databaseTable: DatabaseTable<BroadcastReceiverEntity>
) :
    app.task.store.ReceiverTypeRepositoryApi {

    fun addReceiver(receiverType: BroadcastReceiverType): Long {
        SdkLog.debug("DatabaseReceiverTypeRepository", "+++++++ Add receiver $receiverType")
        val entity = mapper.mapBack(receiverType)
        val contentValues = databaseTable.toContentValues(entity)
        return dataSource.insert(databaseTable, contentValues)
    }

    fun hasReceiver(receiverType: BroadcastReceiverType?): Boolean {
        return if(receiverType == null) false else  {
            val query = dataSource.query(databaseTable, listOf("name"), listOf(receiverType.name))
            // A type is present only when exactly one row matches; with no row or with two rows of
            // the same name, the result is false.
            query.size == 1
        }
    }

    fun removeReceiver(receiverType: BroadcastReceiverType): Int {
        SdkLog.debug("DatabaseReceiverTypeRepository", "------- Remove receiver $receiverType")
        val entity = mapper.mapBack(receiverType)
        // Returns the count that dataSource.delete reports for the mapped entity's id.
        return dataSource.delete(databaseTable, entity.id)
    }
}
