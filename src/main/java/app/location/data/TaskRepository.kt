/*
 * Builds one flat list of measurements from three tables, in order: currently running jobs,
 * scheduled jobs and job results. Rows from the first two tables go through the same task mapper
 * and are then tagged through eventType with their table name, so callers can tell them apart.
 * Result rows keep whatever eventType the result mapper sets. Every call reads all rows of each
 * table, and an empty table adds nothing.
 */
package app.location.data

import app.sdk.core.domain.model.Measurement
import app.metrics.maps.Mapper
import app.data.DataSource
import app.database.entity.JobEntity
import app.database.entity.JobResultEntity
import app.database.table.DatabaseTable
import app.task.store.Retryable
import app.util.CommonUtils

class TaskRepository(
    val dataSource: DataSource,
    val taskMapper: Mapper<JobEntity, Measurement>,
    val jobResultMapper: Mapper<JobResultEntity, Measurement>,
    val currentlyRunningTasksTable: DatabaseTable<JobEntity>,
    val scheduledTasksTable: DatabaseTable<JobEntity>,
    val jobResultsTable: DatabaseTable<JobResultEntity>
) : Retryable {
    override fun getAllTasks(): List<Measurement> {
        var allTasks = mutableListOf<Measurement>()

        val currentlyRunningTasks = CommonUtils.queryAll(dataSource, currentlyRunningTasksTable)
        val currentlyRunningMeasurements = currentlyRunningTasks
            .map { taskMapper.map(it) }
            .map { it.copy(eventType = TABLE_CURRENTLY_RUNNING_TASKS) }

        allTasks.addAll(currentlyRunningMeasurements)


        val scheduledTasks = CommonUtils.queryAll(dataSource, scheduledTasksTable)
        val scheduledTaskMeasurements = scheduledTasks
            .map { taskMapper.map(it) }
            .map { it.copy(eventType = TABLE_SCHEDULED_TASKS) }

        allTasks.addAll(scheduledTaskMeasurements)


        val completedTaskResults = CommonUtils.queryAll(dataSource, jobResultsTable)
        val completedTaskResultMeasurements = completedTaskResults.map { jobResultMapper.map(it) }

        allTasks.addAll(completedTaskResultMeasurements)

        return allTasks

    }

    companion object {
        private const val TABLE_CURRENTLY_RUNNING_TASKS = "currently_running_tasks"
        private const val TABLE_SCHEDULED_TASKS = "scheduled_tasks"
    }
}
