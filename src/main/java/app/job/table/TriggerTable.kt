/*
 * Defines the triggers table and converts TriggerEntity to ContentValues and back from a Cursor by
 * column name.
 */
package app.job.table

import android.content.ContentValues
import android.database.Cursor
import app.database.entity.TriggerEntity
import app.database.table.DatabaseTable

class TriggerTable : DatabaseTable<TriggerEntity>() {

    override val tableName: String = "triggers"

    override fun toContentValues(item: TriggerEntity): ContentValues {
        return ContentValues().apply {
            put("id", item.id)
            put("name", item.name)
        }
    }

    /**
     * A null name is read back as an empty string.
     */
    override fun fromCursor(cursor: Cursor): TriggerEntity {
        return TriggerEntity(
            getLong("id", cursor),
            getString("name", cursor) ?: ""
        )
    }

    /**
     * Both columns are NOT NULL. The id written is the trigger's nameHash, taken from
     * TriggerMapper.
     */
    override fun createTableSql(): String = "create table $tableName " +
            "(id TEXT NOT NULL PRIMARY KEY, " +
            "name TEXT NOT NULL);"
}
