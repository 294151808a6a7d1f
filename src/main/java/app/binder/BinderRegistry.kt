/*
 * Holds at most one IBinder between registerBinder and unregisterBinder; getResultBinder returns
 * it as a JobResultCallback, or null when none is set or it does not implement one.
 */
package app.binder

import android.os.IBinder
import app.device.SdkLog
import com.app.sdk.common.result.JobResult
import app.job.result.JobResultCallback

class BinderRegistry {
    private var binder: IBinder? = null

    fun registerBinder(binder: IBinder) {
        SdkLog.debug(TAG, "register binder")
        this.binder = binder
    }

    fun unregisterBinder() {
        SdkLog.debug(TAG, "unregistering binder")
        this.binder = null
    }

    fun getResultBinder() = binder as? JobResultCallback<JobResult>?

    private companion object {
        const val TAG = "BinderRegistry"
    }
}
