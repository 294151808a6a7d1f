/*
 * Acts as an IBinder stub for test listeners and as a JobResultCallback: started, success,
 * finished and failed job events are relayed to every registered OnJobResultTestListener, with
 * results sent as JSON. Each method locks the listener list, so relaying and adding or removing
 * listeners do not interleave.
 */
package app.binder

import app.device.SdkLog
import app.execution.pipeline.JobResultTestInterface
import app.execution.pipeline.OnJobResultTestListener
import app.task.store.Retryable
import com.app.sdk.common.result.JobResult
import app.job.result.JobResultCallback
import java.util.concurrent.CopyOnWriteArrayList

class JsonJobResultBinder(@JvmField val taskRepository: Retryable) :
    JobResultTestInterface.Stub(),
    JobResultCallback<JobResult> {

    /**
     * CopyOnWriteArrayList iterates a snapshot, so a listener removing itself during a callback
     * does not throw.
     */
    private var listeners = CopyOnWriteArrayList<OnJobResultTestListener>()

    override fun notifyJobSuccess(jobName: String, result: JobResult) {
        synchronized(listeners) {
            listeners.forEach { listener ->
                listener?.onJobSuccess(result.toJson())
            }
        }
    }

    override fun notifyJobFinished(taskName: String, result: JobResult) {
        synchronized(listeners) {
            listeners.forEach { listener ->
                listener?.onJobFinished(result.toJson())
            }
        }
    }

    override fun removeListener(listener: OnJobResultTestListener?) {
        synchronized(listeners) {
            SdkLog.debug(TAG, "removeListener")
            SdkLog.debug(TAG, "Before total listeners - ${listeners.size}")
            listeners.remove(listener)
            SdkLog.debug(TAG, "After total listeners - ${listeners.size}")
        }
    }

    override fun notifyJobStarted(taskName: String) {
        synchronized(listeners) {
            listeners.forEach { listener ->
                listener?.onJobStarted()
            }
        }
    }

    fun hasListener(listener: OnJobResultTestListener?) = synchronized(listeners) {
        listeners.contains(listener)
    }

    override fun notifyJobFailed(taskName: String, error: String) {
        synchronized(listeners) {
            listeners.forEach { listener ->
                listener?.onJobFailed(error)
            }
        }
    }

    override fun addListener(listener: OnJobResultTestListener?) {
        synchronized(listeners) {
            // hasListener takes the same lock again, which JVM monitors allow. Null and duplicate
            // listeners are ignored, so each listener gets an event at most once.
            if (listener != null && !hasListener(listener)) {
                listeners.add(listener)
            }
        }
    }

    companion object {
        const val TAG = "JsonJobResultBinder"
    }
}
