package app.task.store

import app.data.DataSource
import app.database.entity.JobResultEntity
import app.database.table.DatabaseTable
import com.app.sdk.common.result.JobResult
import app.metrics.maps.TwoWayMapper

/**
 * Keeps at most one written row per task id and job type: insert updates a matching row rather
 * than adding another.
 */
class JobResultRepository constructor(
    private val dataSource: DataSource,
    private val mapper: TwoWayMapper<JobResultEntity?, JobResult?>,
    private val jobResultsTasksTable: DatabaseTable<JobResultEntity>)

    : app.task.store.JobResultRepositoryApi {

    fun insert(result: JobResult): Long {
        synchronized(dataSource) {
            // The lookup and the write share one lock on dataSource, so two inserts for the same
            // task id and job type cannot both miss the existing row.
            val resultsByTaskId = dataSource.query(jobResultsTasksTable, listOf("task_id", "job_type"), listOf(result.taskId.toString(), result.resultType))
            // If the mapper yields null, nothing is written and -1 is returned.
            val jobResultEntity = mapper.mapBack(result) ?: return -1L

            val contentVal = jobResultsTasksTable.toContentValues(jobResultEntity)
            val existing = resultsByTaskId.firstOrNull()
            // When several rows share the task id and job type, only the first is updated.
            return if (existing != null) {
                dataSource.update(jobResultsTasksTable, contentVal, existing.id)
            }else {
                dataSource.insert(jobResultsTasksTable, contentVal)
            }
        }
    }

    override fun getAll(): List<JobResult> {
        val list = mutableListOf<JobResult>()
        // Entities the mapper turns into null are skipped, so the list can be shorter than the
        // table.
        synchronized(dataSource){ dataSource.queryAll(jobResultsTasksTable).forEach { entity ->
            mapper.map(entity)?.also { list.add(it) }
        } }
        return list
    }

    override fun deleteAll() {
        synchronized(dataSource){
            dataSource.deleteAll(jobResultsTasksTable)
        }
    }

    fun clear() = deleteAll()
}
