/*
 * Converts stored job rows into runnable Task objects and back. The trigger and job columns hold
 * comma-separated names. TriggerFactory and JobFactory turn those names into objects, the schedule
 * columns are gathered into a Schedule, and the state string becomes a Task.State. mapBack
 * reverses each step, writing names in the form map parses. Every Task built here receives the
 * same JobResultRepositoryApi instance.
 */
package app.job.mapper

import app.database.entity.JobEntity
import app.job.JobFactory
import app.job.JobType
import app.job.execution.Task
import app.location.maps.EventType
import app.location.maps.TriggerFactory
import app.metrics.maps.TwoWayMapper
import c.e.b.e.schedule.Schedule
import app.task.store.JobResultRepositoryApi
import app.trigger.Trigger

class JobMapper(
    val triggerFactory: TriggerFactory,
    val jobFactory: JobFactory,
    val jobResultRepository: JobResultRepositoryApi
    ) : TwoWayMapper<JobEntity, Task> {

    override fun map(input: JobEntity): Task {
        // Both trigger columns use the comma-separated format that joinTriggerNames writes.
        val triggers = parseTriggers(input.executeTriggers)
        val interruptionTriggers = parseTriggers(input.interruptionTriggers)
        // the seventh schedule parameter keeps its default value
        val schedule =
            Schedule(input.initialDelay, input.repeatPeriod, input.repeatCount,
                input.startingExecuteTime,
                input.lastSuccessfulExecuteTime, input.scheduleTime,
                currentExecutionCount = input.currentExecuteCount, backoffEnabled = input.backoffEnabled,
                rescheduleForTriggers = input.rescheduleForTriggers, manualExecution = input.manualExecution,
                consentRequired = input.consentRequired)

        // Every comma-separated entry goes through JobType.valueOf with no blank filtering, and
        // valueOf throws for any entry that is not a JobType constant. Job order in the column is
        // kept in the list.
        val jobs = input.jobs.split(",").map { jobFactory.createJob(JobType.valueOf(it)) }

        // Task.State.valueOf throws if the stored state does not name a Task.State constant.
        return Task(input.id, input.name, input.dataEndpoint, triggers, interruptionTriggers, schedule, jobs,
            jobResultRepository, Task.State.valueOf(input.state))
    }

    /**
     * Jobs are written by name and read back through JobType.valueOf, so a job's name must equal
     * its JobType name for the row to round-trip.
     */
    override fun mapBack(input: Task): JobEntity {
        // run lets the builder below read the task's members unqualified, and schedule is pulled
        // out once for the many schedule fields.
        return input.run {
            val schedule = this.schedule
            JobEntity(
                id = taskId,
                name = taskName,
                dataEndpoint = dataEndpoint,
                executeTriggers = joinTriggerNames(executeTriggers),
                interruptionTriggers = joinTriggerNames(interruptionTriggers),
                initialDelay = schedule.initialDelayInMillis,
                repeatPeriod = schedule.repeatPeriodInMillis,
                repeatCount = schedule.repeatCount,
                jobs = jobs.joinToString(",", transform = JobNameSelector),
                startingExecuteTime = schedule.startingExecutionTime,
                lastSuccessfulExecuteTime = schedule.lastSuccessfulExecutionTime,
                scheduleTime = schedule.scheduleExecutionTime,
                currentExecuteCount = schedule.currentExecutionCount,
                state = state.name,
                backoffEnabled = schedule.backoffEnabled,
                rescheduleForTriggers = schedule.rescheduleForTriggers,
                manualExecution = schedule.manualExecution,
                consentRequired = schedule.consentRequired
            )
        }
    }

    /**
     * Joins each trigger's dataType name with commas, which is the format parseTriggers reads. An
     * empty list gives an empty string.
     */
    fun joinTriggerNames(triggers: List<Trigger>): String {
        return triggers.joinToString(",", transform = NameSelector)
    }

    /**
     * Splits on commas and drops blank pieces, so an empty column yields an empty list. A column
     * with two names and an empty slot between them yields two triggers. A name that is not an
     * EventType constant makes valueOf throw.
     */
    fun parseTriggers(triggers: String): List<Trigger> {
        return triggers.split(",").filter { it.isNotBlank() }.map {
            triggerFactory.create(EventType.valueOf(it))
        }
    }
}
