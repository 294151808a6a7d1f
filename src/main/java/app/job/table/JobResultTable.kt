/*
 * Maps JobResultEntity to and from the job_results table. toContentValues writes one column per
 * field, fromCursor reads the same columns back by name, and createTableSql gives the schema they
 * must agree with.
 */
package app.job.table

import android.content.ContentValues
import android.database.Cursor
import app.database.entity.JobResultEntity
import app.database.table.DatabaseTable

internal class JobResultTable() : DatabaseTable<JobResultEntity>() {

    override val tableName: String = "job_results"

    override fun toContentValues(item: JobResultEntity): ContentValues {
        return ContentValues().apply {
            put("id", item.id)
            put("task_id", item.taskId)
            put("task_name", item.taskName)
            put("job_type", item.jobType)
            // Holds the time JobResultMapper takes from DeviceBootTimeTracker when it builds the
            // entity.
            put("time_in_millis", item.timeInMillis)
            put("data", item.data)
        }
    }

    /**
     * Null text columns come back as empty strings, so task_name, job_type and data are never null
     * in the entity.
     */
    override fun fromCursor(cursor: Cursor): JobResultEntity {
        return JobResultEntity(
            getLong("id", cursor),
            getLong("task_id", cursor),
            getString("task_name", cursor) ?: "",
            getString("job_type", cursor) ?: "",
            getLong("time_in_millis", cursor),
            getString("data", cursor) ?: ""
        )
    }

    /**
     * Because id is INTEGER PRIMARY KEY, SQLite uses it as the rowid. time_in_millis is the only
     * column declared nullable.
     */
    override fun createTableSql(): String {
        return "create table $tableName " +
                "(id INTEGER PRIMARY KEY, " +
                "task_id INTEGER NOT NULL, " +
                "task_name TEXT NOT NULL, " +
                "job_type TEXT NOT NULL, " +
                "time_in_millis INTEGER, " +
                "data TEXT NOT NULL);"
    }
}
