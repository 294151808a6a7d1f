/*
 * Defines the broadcast_receivers table. It writes an entity into ContentValues and reads it back
 * from a Cursor, both by column name.
 */
package app.job.table

import android.content.ContentValues
import android.database.Cursor
import app.database.entity.BroadcastReceiverEntity
import app.database.table.DatabaseTable

class BroadcastReceiverTable : DatabaseTable<BroadcastReceiverEntity>() {

    override val tableName: String = "broadcast_receivers"

    override fun toContentValues(item: BroadcastReceiverEntity): ContentValues {
        return ContentValues().apply {
            put("id", item.id)
            put("name", item.name)
        }
    }

    override fun fromCursor(cursor: Cursor): BroadcastReceiverEntity {
        // A null name is read back as an empty string rather than null.
        return BroadcastReceiverEntity(
            getLong("id", cursor),
            getString("name", cursor) ?: ""
        )
    }

    /**
     * Both columns are NOT NULL. The stored id is the hash-derived value from
     * BroadcastReceiverMapper.
     */
    override fun createTableSql(): String = "create table $tableName " +
            "(id TEXT NOT NULL PRIMARY KEY, " +
            "name TEXT NOT NULL);"
}
