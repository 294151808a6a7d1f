/*
 * Maps JobEntity rows to and from a jobs table whose name is passed in, so one schema can back
 * several tables. Three places must agree: toContentValues writes each field to its snake_case
 * column, fromCursor reads those columns back by name, and createTableSql declares them. A field
 * added to JobEntity has to appear in all three. Trigger and job lists are stored as the
 * comma-separated text JobMapper produces.
 */
package app.job.table

import android.content.ContentValues
import android.database.Cursor
import app.database.entity.JobEntity
import app.database.table.DatabaseTable

class JobTable(name: String) :
    DatabaseTable<JobEntity>() {

    /**
     * Taken unchanged from the constructor and spliced as-is into the create statement.
     */
    override val tableName: String = name

    override fun toContentValues(item: JobEntity): ContentValues {
        return ContentValues().apply {
            put("id", item.id)
            put("name", item.name)
            put("execute_triggers", item.executeTriggers)
            put("interruption_triggers", item.interruptionTriggers)
            put("initial_delay", item.initialDelay)
            put("repeat_period", item.repeatPeriod)
            put("repeat_count", item.repeatCount)
            put("jobs", item.jobs)
            put("starting_execute_time", item.startingExecuteTime)
            put("last_successful_execute_time", item.lastSuccessfulExecuteTime)
            put("schedule_time", item.scheduleTime)
            put("current_execute_count", item.currentExecuteCount)
            // These flags are put as Booleans, which SQLite stores as 1 or 0 in the INTEGER
            // columns, and fromCursor reads them with getBoolean.
            put("backoff_enabled", item.backoffEnabled)
            put("reschedule_for_triggers", item.rescheduleForTriggers)
            put("manual_execution", item.manualExecution)
            put("manual_execution", item.manualExecution)
            put("consent_required", item.consentRequired)
            // data_endpoint is the only text column without NOT NULL, and fromCursor keeps a null
            // value as null.
            put("data_endpoint", item.dataEndpoint)
            put("state", item.state)
        }
    }

    /**
     * Column order here need not match toContentValues or fromCursor, because both work by column
     * name.
     */
    override fun createTableSql(): String = StringBuilder().append("create table ")
        .append(tableName)
        .append(" ")
        .append("(id INTEGER PRIMARY KEY, ")
        .append("name TEXT NOT NULL, ")
        .append("data_endpoint TEXT, ")
        .append("execute_triggers TEXT NOT NULL, ")
        .append("interruption_triggers TEXT NOT NULL, ")
        .append("initial_delay INTEGER, ")
        .append("repeat_period INTEGER, ")
        .append("repeat_count INTEGER, ")
        .append("jobs TEXT NOT NULL, ")
        .append("starting_execute_time INTEGER, ")
        .append("last_successful_execute_time INTEGER, ")
        .append("schedule_time INTEGER, ")
        .append("current_execute_count INTEGER, ")
        .append("backoff_enabled INTEGER, ")
        .append("reschedule_for_triggers INTEGER, ")
        .append("manual_execution INTEGER, ")
        .append("consent_required INTEGER, ")
        .append("state TEXT);")
        .toString()

    /**
     * Null text columns other than data_endpoint become empty strings. JobMapper parses these
     * strings later. Empty trigger columns give empty trigger lists there, while an empty jobs or
     * state value makes a valueOf call throw.
     */
    override fun fromCursor(cursor: Cursor): JobEntity {
        return JobEntity(
            id = getLong("id", cursor),
            name = getString("name", cursor) ?: "",
            dataEndpoint = getString("data_endpoint", cursor),
            executeTriggers = getString("execute_triggers", cursor) ?: "",
            interruptionTriggers = getString("interruption_triggers", cursor) ?: "",
            initialDelay = getLong("initial_delay", cursor),
            repeatPeriod = getLong("repeat_period", cursor),
            repeatCount = getInt("repeat_count", cursor),
            jobs = getString("jobs", cursor) ?: "",
            startingExecuteTime = getLong("starting_execute_time", cursor),
            lastSuccessfulExecuteTime = getLong("last_successful_execute_time", cursor),
            scheduleTime = getLong("schedule_time", cursor),
            currentExecuteCount = getInt("current_execute_count", cursor),
            backoffEnabled = getBoolean("backoff_enabled", cursor),
            rescheduleForTriggers = getBoolean("reschedule_for_triggers", cursor),
            manualExecution = getBoolean("manual_execution", cursor),
            consentRequired = getBoolean("consent_required", cursor),
            state = getString("state", cursor) ?: ""
        )
    }
}
