/*
 * A stateless function object that maps each BaseJob to its name.
 */
package app.job.mapper

import app.job.base.BaseJob

/**
 * Used as the joinToString transform that stores a task's jobs by name.
 */
object JobNameSelector : (BaseJob) -> CharSequence {
    override fun invoke(job: BaseJob) = job.name
}
