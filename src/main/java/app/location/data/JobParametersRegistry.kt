/*
 * Holds job parameters in a map keyed by Long, with no locking of its own.
 */
package app.location.data

import android.app.job.JobParameters
import app.task.store.JobStore

class JobParametersRegistry : JobStore {
    val jobParameters = HashMap<Long, JobParameters>()
}
