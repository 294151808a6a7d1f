package app.execution.pipeline

import android.os.Parcelable

//region pipeline
/**
 * Base interface for executing tasks
 */
interface TaskJob : Parcelable {
    /**
     * Whether the command is delivered again when its process ends before it ran
     */
    val persistent: Boolean

    /**
     * Perform the execution of this job
     */
    fun run()
}
//endregion
