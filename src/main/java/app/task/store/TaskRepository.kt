/*
 * Keeps tasks in two database tables, one for running tasks and one for scheduled tasks, and uses
 * taskMapper to turn each Task into a JobEntity and back. The running table is emptied at
 * construction, so its rows only reflect work added since then. Each method that reads or writes
 * dataSource holds the dataSource lock, so each multi-step sequence runs without interleaving with
 * other holders of that lock. Scheduled rows are replaced by name or by id, while running rows are
 * checked by name and removed by id.
 */
package app.task.store

import android.database.sqlite.SQLiteException
import app.data.DataSource
import app.database.entity.JobEntity
import app.database.table.DatabaseTable
import app.device.SdkLog
import app.job.execution.Task
import app.metrics.maps.TwoWayMapper
import app.trigger.Trigger

class TaskRepository constructor(
    private val dataSource: DataSource,
    private val taskMapper: TwoWayMapper<JobEntity, Task>,
    private val currentlyRunningTasksTable: DatabaseTable<JobEntity>,
    private val scheduledTasksTable: DatabaseTable<JobEntity>
) : TaskRepositoryApi {

    /**
     * Any rows left in the running table are dropped before a method can read them, so
     * isTaskRunning starts out false for every task.
     */
    init {
        dataSource.deleteAll(currentlyRunningTasksTable)
    }

    fun addRunningTask(task: Task): Long  {
        synchronized(dataSource){
            SdkLog.debug("DatabaseTaskRepository", "[${task.taskName}:${task.taskId}] Add to currently running tasks")
            val jobEntity = taskMapper.mapBack(task)
            val contentValues = currentlyRunningTasksTable.toContentValues(jobEntity)
            return dataSource.insert(currentlyRunningTasksTable, contentValues)
        }
    }

    /**
     * Both ids are deleted from the scheduled table before newTask is inserted, so newTask is left
     * with a single row even if it was already stored; the deletion counts are only logged.
     */
    fun replaceTask(oldTask: Task, newTask: Task): Long {
        synchronized(dataSource){
            val removedOld = dataSource.delete(scheduledTasksTable, oldTask.taskId)
            SdkLog.debug("DatabaseTaskRepository", "[${oldTask.taskName}:${oldTask.taskId}] Removed old - $removedOld")
            val removedNew = dataSource.delete(scheduledTasksTable, newTask.taskId)
            SdkLog.debug("DatabaseTaskRepository", "[${newTask.taskName}:${newTask.taskId}] Removed new - $removedNew")
            val jobEntity = taskMapper.mapBack(newTask)
            val contentValues = scheduledTasksTable.toContentValues(jobEntity)
            return dataSource.insert(scheduledTasksTable, contentValues)
        }
    }

    fun addOrReplaceTask(task: Task): Long {
        synchronized(dataSource){
            val jobEntity = taskMapper.mapBack(task)

            // When a scheduled task has the same name, its row is deleted along with any row under
            // this task's id. Only the first row with that name is found, so other rows with the
            // same name stay.
            val taskToDelete = findTaskByName(task)
            if(taskToDelete != null) {
                try {
                    dataSource.delete(scheduledTasksTable, taskToDelete.taskId)
                    dataSource.delete(scheduledTasksTable, task.taskId)
                }
                catch (e: SQLiteException){
                    SdkLog.error("DatabaseTaskRepository", "Task to add: $task")
                    SdkLog.error("DatabaseTaskRepository", "Task to update: $taskToDelete")
                    SdkLog.error("DatabaseTaskRepository", e)
                }
            }
            val contentValues = scheduledTasksTable.toContentValues(jobEntity)
            return dataSource.insert(scheduledTasksTable, contentValues)
        }
    }

    fun getExecuteCount(task: Task): Int {
        synchronized(dataSource){
            // -1 means no scheduled row has this task's id.
            return dataSource.findById(scheduledTasksTable, task.taskId)?.currentExecuteCount
                ?: -1
        }
    }

    fun findTaskByName(task: Task): Task? {
        // The lock is reentrant, so addOrReplaceTask can call this method while it already holds
        // the lock.
        synchronized(dataSource){
            val tasksWithName = dataSource.query(scheduledTasksTable, listOf("name"), listOf(task.taskName))
            // Only the first row whose name matches is mapped; an empty result gives null.
            return if(tasksWithName.isEmpty()) null else taskMapper.map(tasksWithName.first())
        }
    }

    override fun isTaskRunning(task: Task): Boolean {
        synchronized(dataSource){
            // The match is by name, not id, so a running row with another id but the same name
            // makes this true.
            val alreadyRunning = dataSource.queryAll(currentlyRunningTasksTable).any { it.name == task.taskName }
            SdkLog.debug("DatabaseTaskRepository", "[${task.taskName}:${task.taskId}] Task is running : $alreadyRunning")
            return alreadyRunning
        }
    }

    /**
     * Drops every running-task row, as at construction.
     */
    override fun flush() {
        synchronized(dataSource) {
            dataSource.deleteAll(currentlyRunningTasksTable)
        }
    }

    fun removeRunningTask(task: Task): Int {
        synchronized(dataSource){
            return dataSource.delete(currentlyRunningTasksTable, task.taskId)
        }
    }

    fun removeScheduledTask(task: Task): Int {
        synchronized(dataSource){
            return dataSource.delete(scheduledTasksTable, task.taskId)
        }
    }

    fun getRunningTasks(): List<Task> {
        synchronized(dataSource){
            val list = mutableListOf<Task>()
            dataSource.queryAll(currentlyRunningTasksTable).forEach { list.add(taskMapper.map(it)) }
            return list
        }
    }

    fun getScheduledTasks(): List<Task> {
        synchronized(dataSource){
            val list = mutableListOf<Task>()
            dataSource.queryAll(scheduledTasksTable).forEach { list.add(taskMapper.map(it)) }
            return list
        }
    }


    /**
     * Counts trigger occurrences, not tasks. Example: one task lists t once in executeTriggers and
     * once in interruptionTriggers, and another lists t once, which gives 3. Reads only the given
     * list and takes no lock.
     */
    fun countMatchingTags(tasksSet: List<Task>, t: Trigger): Int {
        return tasksSet
            .map { task ->
                task.executeTriggers.count { it == t } +
                        task.interruptionTriggers.count { it == t }
            }
            .sum()
    }

}
