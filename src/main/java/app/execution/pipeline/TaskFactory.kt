/*
 * Builds a Task for a given type. A configured task whose name matches the type is mapped from the
 * back config; otherwise a custom task is built around a single job. A schedule passed in always
 * replaces the resulting task's schedule.
 */
package app.execution.pipeline

import app.job.JobFactory
import app.job.JobType
import app.job.execution.Task
import app.location.data.SdkConfigRepository
import app.location.maps.EventType
import app.location.maps.TriggerFactory
import app.metrics.maps.Mapper
import c.e.b.e.schedule.Schedule
import app.task.store.DeviceBootTimeTracker
import app.task.store.JobResultRepositoryApi
import app.task.store.Storable
import java.util.Locale

/**
 * Generates the tasks for the SDK
 */
@Suppress("LongParameterList")
class TaskFactory(
    private val triggerFactory: TriggerFactory,
    val jobFactory: JobFactory,
    private val jobResultRepository: JobResultRepositoryApi,
    val dateTimeRepository: DeviceBootTimeTracker,
    private val configRepository: Storable,
    private val taskMapper: Mapper<app.model.Task, Task>
) {
    fun createTask(taskId: Long?, taskType: String, jobName: String?, schedule: Schedule?): Task {
        // The cast needs the config repository to be an SdkConfigRepository, otherwise it throws
        // ClassCastException. A null back config falls through to the custom path.
        val backConfig = (configRepository as SdkConfigRepository).backConfig

        // The first configured task with the requested type
        val jsonTask: app.model.Task? =
            backConfig?.taskGroup?.tasks?.firstOrNull { task -> task.name == taskType }

        var task: Task? = jsonTask?.let {
            taskMapper.map(it)
        }

        // taskId and jobName are used only here, so a matching config task ignores them.
        if (task == null) {
            if (jobName.isNullOrEmpty()) {
                throw IllegalArgumentException("Trying to get a custom taskType with no job specified")
            }

            // Custom tasks run on screen on and are interrupted on screen off, and the id defaults
            // to the current time. For example, job name SEND_RESULTS gives the name
            // custom-send_results. JobType.valueOf throws if the name is not a JobType constant.
            task = Task(
                taskId = taskId ?: dateTimeRepository.currentTime(),
                taskName = "custom-$jobName".lowercase(Locale.getDefault()),
                schedule = schedule ?: Schedule.getDefault(),
                executeTriggers = arrayListOf(triggerFactory.createTrigger(EventType.SCREEN_ON)),
                interruptionTriggers = arrayListOf(triggerFactory.createTrigger(EventType.SCREEN_OFF)),
                jobs = arrayListOf(jobFactory.createJob(JobType.valueOf(jobName))),
                jobResultRepository = jobResultRepository
            )
        }
        return task.copy(schedule = schedule ?: task.schedule)
    }
}
