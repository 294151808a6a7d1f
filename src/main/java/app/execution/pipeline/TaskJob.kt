package app.execution.pipeline

import android.os.Parcelable

//region pipeline
/**
 * Base interface for executing tasks
 */
interface TaskJob : Parcelable {
    /**
     * Whether or not this task should be run
     */
    val persistent: Boolean

    /**
     * Perform the execution of this job
     */
    fun run()
}
//endregion
