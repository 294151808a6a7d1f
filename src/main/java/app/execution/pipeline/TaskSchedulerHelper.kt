/*
 * Routes task start, stop and reschedule requests either to the JobScheduler executor service or
 * to TaskSdkService as a command intent. shouldUseJobScheduler picks the route on each call.
 */
package app.execution.pipeline

import android.content.Context
import app.command.FlushCommand
import app.command.ResetSessionCommand
import app.command.SetCollectionConsentCommand
import app.device.Bootstrap
import com.opensignal.sdk.data.task.JobSchedulerTaskExecutorService
import com.opensignal.sdk.data.task.TaskSdkService

object TaskSchedulerHelper {
    fun shouldUseJobScheduler(): Boolean {
        // JobScheduler is used only when the SDK is enabled and the hourly maximum collection
        // period is zero or negative.
        return (Bootstrap.sdkConfig.isEnabled && Bootstrap.config.hourlyMaxCollectionPeriodMilliseconds <= 0)
    }

    fun rescheduleTaskExecution(context: Context) {
        if (shouldUseJobScheduler()) {
            JobSchedulerTaskExecutorService.rescheduleTaskExecution(context)
        } else {
            context.startService(TaskSdkService.createIntent(context, FlushCommand()))
        }
    }

    fun stopTaskExecution(context: Context, cancelFutureTasks: Boolean) {
        // A request to cancel future tasks while the SDK is enabled also goes to the JobScheduler
        // service, even when an hourly period is set.
        if (shouldUseJobScheduler() || (cancelFutureTasks && Bootstrap.sdkConfig.isEnabled)) {
            JobSchedulerTaskExecutorService.stopTaskExecution(context)
        } else {
            context.startService(TaskSdkService.createIntent(context, ResetSessionCommand()))
        }
    }

    fun startTaskExecution(context: Context, isEnabled: Boolean) {
        if (shouldUseJobScheduler()) {
            JobSchedulerTaskExecutorService.startTaskExecution(context, isEnabled)
        } else {
            context.startService(TaskSdkService.createIntent(context, SetCollectionConsentCommand(isEnabled)))
        }
    }
}
