/*
 * Serves two uses. A started intent carries one parcelled TaskJob, which runs on the call and sets
 * the restart mode. A bind returns a fresh binder from the binder factory, registered until
 * unbind. createIntent builds the intent that onStartCommand reads.
 */
package com.opensignal.sdk.data.task

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import app.device.Bootstrap
import app.device.SdkLog
import app.execution.pipeline.TaskJob

/**
 * Runs the command it is started with, and hands bound clients the job-result binder.
 */
class TaskSdkService : Service() {

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Bootstrap.initialise(application)
        // Without the SDK's class loader the parcelled TaskJob in the extras could not be
        // unmarshalled.
        intent?.setExtrasClassLoader(TaskJob::class.java.classLoader)
        val command = intent?.getParcelableExtra<TaskJob>(EXTRA_TASK_JOB)
        SdkLog.debug(TAG, "Run command: $command")
        // Runs synchronously on the thread that delivers onStartCommand; a null intent or a
        // missing job runs nothing and gives START_NOT_STICKY.
        command?.run()
        // A persistent command is delivered again if the process dies before it ran.
        return if (command?.persistent == true) START_REDELIVER_INTENT else START_NOT_STICKY
    }

    override fun onBind(intent: Intent): IBinder {
        Bootstrap.initialise(application)
        // Each bind registers the binder it returns, and onUnbind unregisters it.
        return Bootstrap.getBinderFactory().createBinder().also { Bootstrap.binderRegistry.registerBinder(it) }
    }

    override fun onUnbind(intent: Intent): Boolean {
        Bootstrap.binderRegistry.unregisterBinder()
        // False: onRebind is not requested.
        return false
    }

    companion object {
        private const val TAG = "TaskSdkService"
        private const val EXTRA_TASK_JOB = "com.opensignal.sdk.data.task.EXTRA_TASK_JOB"

        @JvmStatic
        fun createIntent(context: Context, taskJob: TaskJob): Intent =
            Intent(context, TaskSdkService::class.java).putExtra(EXTRA_TASK_JOB, taskJob)
    }
}
