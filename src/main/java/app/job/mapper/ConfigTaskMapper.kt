/*
 * Maps one config task to a Task. Each trigger string becomes an EventType and then a trigger, and
 * each job spec becomes a job. The schedule fields are copied one to one. Ids come from a counter
 * seeded once from the time source.
 */
package app.job.mapper

import app.job.JobFactory
import app.job.execution.Task
import app.location.maps.EventType
import app.location.maps.TriggerFactory
import app.metrics.maps.Mapper
import app.task.store.DeviceBootTimeTracker
import app.task.store.JobResultRepositoryApi
import c.e.b.e.schedule.Schedule
import java.util.concurrent.atomic.AtomicLong

/**
 * Builds a runnable task from a task of the back config: its jobs from JobFactory, its triggers
 * from TriggerFactory. Each task gets a new id that is unique in the process and lies below the
 * clock, so it never meets the id of a custom task, which is the current time.
 */
class ConfigTaskMapper(
    private val triggerFactory: TriggerFactory,
    private val jobFactory: JobFactory,
    private val jobResultRepository: JobResultRepositoryApi,
    dateTimeRepository: DeviceBootTimeTracker
) : Mapper<app.model.Task, Task> {

    /**
     * Seeded once. With a seed of 10,000 the first task gets 9,999 and the next 9,998, so ids fall
     * while the clock rises.
     */
    private val ids = AtomicLong(dateTimeRepository.currentTime())

    override fun map(input: app.model.Task): Task {
        val schedule = input.schedule
        return Task(
            taskId = ids.decrementAndGet(),
            taskName = input.name,
            dataEndpoint = input.dataEndpoint,
            executeTriggers = input.executionTriggers.map { triggerFactory.create(EventType.valueOf(it)) },
            interruptionTriggers = input.interruptionTriggers.map { triggerFactory.create(EventType.valueOf(it)) },
            schedule = Schedule(
                initialDelayInMillis = schedule.initialDelayInMs,
                repeatPeriodInMillis = schedule.repeatPeriodInMs,
                repeatCount = schedule.repeatCount,
                backoffEnabled = schedule.backoffEnabled,
                manualExecution = schedule.manualExecution,
                consentRequired = schedule.consentRequired
            ),
            jobs = input.jobs.map { jobFactory.createJob(it) },
            jobResultRepository = jobResultRepository
        )
    }
}
