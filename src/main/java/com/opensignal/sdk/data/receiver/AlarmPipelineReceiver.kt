/*
 * Turns a fired alarm back into a scheduling run: the extras bundle is mapped to a task name and
 * timing, the stored task of that name is looked up, and a copy of it enters the task scheduler's
 * flow.
 */
package com.opensignal.sdk.data.receiver

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import app.device.Bootstrap
import app.device.SdkLog
import app.events.maps.BundleJobScheduleConverter

/**
 * Receives the alarms AlarmManagerExecutionPipeline sets: the stored task named in the extras goes
 * back into the scheduler with the timing from the extras.
 */
class AlarmPipelineReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // Bootstrap is initialised before its repositories and scheduler are used below.
        Bootstrap.initialise(context.applicationContext as Application)
        // A missing bundle becomes an empty one, so mapBack always gets a Bundle.
        val bundle = intent.getBundleExtra("com.opensignal.sdk.data.receiver.SDK_INTENT_EXTRA_PIPELINE_DATA") ?: Bundle()
        val data = BundleJobScheduleConverter().mapBack(bundle)
        SdkLog.debug("AlarmPipelineReceiver", "Alarm for ${data.name}")
        // If no stored task has that name, the alarm is ignored.
        val task = Bootstrap.taskRepository.getScheduledTasks()
            .firstOrNull { it.taskName == data.name } ?: return
        // The stored task keeps its other fields and takes the schedule that scheduleOver returns
        // for its current one.
        Bootstrap.taskScheduler.beginScheduleFlow(task.copy(schedule = data.scheduleOver(task.schedule)))
    }
}
