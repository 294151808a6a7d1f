/*
 * Builds a new JsonJobResultBinder over the given repository on each call.
 */
package app.binder

import android.os.IBinder
import app.task.store.Retryable

class TaskBinderFactory(private val taskInfoRepository: Retryable) {

    fun createBinder(): IBinder = JsonJobResultBinder(taskInfoRepository)
}
