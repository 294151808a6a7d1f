package app.job.execution;

import static org.junit.Assert.assertEquals;

import android.app.AlarmManager;
import android.content.Intent;
import android.os.Bundle;
import app.events.maps.BundleJobScheduleConverter;
import org.robolectric.shadows.ShadowAlarmManager;
import android.os.Looper;
import android.view.Display;
import android.view.WindowManager;
import android.content.Context;
import app.location.maps.EventType;
import c.e.b.e.schedule.Schedule;
import java.util.Collections;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class TaskSchedulerTest {
    EngineFixture f = new EngineFixture();

    Task task(String name, Schedule schedule, List<app.trigger.Trigger> execute, List<app.trigger.Trigger> interrupt, String... jobs) {
        java.util.ArrayList<app.job.base.BaseJob> list = new java.util.ArrayList<>();
        for (String job : jobs) list.add(f.jobFactory.createJob(job));
        return new Task(f.clock.currentTime(), name, "/" + name, execute, interrupt, schedule, list, f.jobResultRepository, Task.State.READY, false);
    }

    void waitFor(java.util.function.BooleanSupplier condition, long ms) throws Exception {
        for (long t = 0; t < ms && !condition.getAsBoolean(); t += 50) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void coreAndDownloadRunAndLeaveResults() throws Exception {
        f.consent.setUserConsent(true);
        f.scheduler.beginScheduleFlow(task("speed", new Schedule(), Collections.emptyList(), Collections.emptyList(), "CORE", "DOWNLOAD_SPEED"), null, false);
        waitFor(() -> f.jobResultRepository.getAll().size() == 2, 9000);
        assertEquals(2, f.jobResultRepository.getAll().size());
    }

    /** Runs three times, each run under a new task id, and is then left alone. */
    @Test
    public void repeatingTaskRunsAgain() throws Exception {
        f.consent.setUserConsent(true);
        f.scheduler.beginScheduleFlow(task("core", new Schedule(0L, 100L, 3, -1L, -1L, -1L, -1L, 0, false, false, false, true), Collections.emptyList(), Collections.emptyList(), "CORE"), null, false);
        waitFor(() -> f.jobResultRepository.getAll().size() == 3, 5000);
        assertEquals(3, f.jobResultRepository.getAll().size());
        assertEquals(3, f.taskRepository.getScheduledTasks().get(0).getSchedule().getCurrentExecutionCount());
        waitFor(() -> false, 400);
        assertEquals(3, f.jobResultRepository.getAll().size());
    }

    @Test
    public void screenOnTriggerWaitsForBroadcast() throws Exception {
        f.consent.setUserConsent(true);
        Display display = ((WindowManager) f.context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Shadows.shadowOf(display).setState(Display.STATE_OFF);
        f.scheduler.beginScheduleFlow(task("screen", new Schedule(), Collections.singletonList(f.triggerFactory.create(EventType.SCREEN_ON)),
                Collections.emptyList(), "CORE"), null, false);
        waitFor(() -> false, 500);
        assertEquals(0, f.jobResultRepository.getAll().size());
        assertEquals(Task.State.WAITING_FOR_TRIGGERS, f.taskRepository.getScheduledTasks().get(0).getState());
        f.context.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        waitFor(() -> f.jobResultRepository.getAll().size() == 1, 3000);
        assertEquals(1, f.jobResultRepository.getAll().size());
    }

    @Test
    public void interruptionTriggerStopsRunningTask() throws Exception {
        f.consent.setUserConsent(true);
        f.scheduler.beginScheduleFlow(task("speed", new Schedule(), Collections.singletonList(f.triggerFactory.create(EventType.SCREEN_ON)),
                Collections.singletonList(f.triggerFactory.create(EventType.SCREEN_OFF)), "DOWNLOAD_SPEED"), null, false);
        waitFor(() -> false, 1000);
        assertEquals(1, f.taskRepository.getRunningTasks().size());
        f.context.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        waitFor(() -> f.taskRepository.getRunningTasks().isEmpty(), 3000);
        assertEquals(0, f.taskRepository.getRunningTasks().size());
        waitFor(() -> false, 5000);
        assertEquals(0, f.jobResultRepository.getAll().size());
    }

    /** After a run, a task repeating every minute waits on the long pipeline, its schedule in the alarm's extras. */
    @Test
    public void longRepeatWaitsOnAlarmWithItsSchedule() throws Exception {
        f.consent.setUserConsent(true);
        f.scheduler.beginScheduleFlow(task("core", new Schedule(0L, 60000L, -1, -1L, -1L, -1L, -1L, 0, false, false, false, true),
                Collections.emptyList(), Collections.emptyList(), "CORE"), null, false);
        ShadowAlarmManager alarms = Shadows.shadowOf((AlarmManager) f.context.getSystemService(Context.ALARM_SERVICE));
        waitFor(() -> alarms.peekNextScheduledAlarm() != null, 3000);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        Bundle extras = Shadows.shadowOf(alarm.operation).getSavedIntent().getBundleExtra("com.opensignal.sdk.data.receiver.SDK_INTENT_EXTRA_PIPELINE_DATA");
        Schedule schedule = new BundleJobScheduleConverter().mapBack(extras).getSchedule();
        assertEquals(1, schedule.getCurrentExecutionCount());
        assertEquals(schedule.getScheduleExecutionTime(), alarm.triggerAtTime);
        assertEquals(60000L, schedule.getScheduleExecutionTime() - schedule.getLastSuccessfulExecutionTime());
    }

    /** A stored task reads back with its triggers, jobs and schedule. */
    @Test
    public void storedTaskReadsBackWhole() {
        Schedule schedule = new Schedule(5L, 60000L, 3, 10L, 20L, 30L, -1L, 2, true, false, false, true);
        Task task = task("both", schedule, Collections.singletonList(f.triggerFactory.create(EventType.WIFI_CONNECTED)),
                Collections.singletonList(f.triggerFactory.create(EventType.POWER_DISCONNECTED)), "CORE", "VIDEO");
        f.taskRepository.addOrReplaceTask(task);
        Task stored = f.taskRepository.findTaskByName(task);
        assertEquals(schedule, stored.getSchedule());
        assertEquals(EventType.WIFI_CONNECTED, stored.getExecuteTriggers().get(0).dataType());
        assertEquals(EventType.POWER_DISCONNECTED, stored.getInterruptionTriggers().get(0).dataType());
        assertEquals("VIDEO", stored.getJobs().get(1).getName());
        assertEquals(2, f.taskRepository.getTaskPriority(task));
    }

    /** Backoff holds a task 12 h after its start unless Wi-Fi and power are both on, and 42 h unless Wi-Fi is on. */
    @Test
    public void backoffWindowFollowsWifiAndPower() {
        long now = f.clock.currentTime();
        Task started13h = task("b", new Schedule(0L, 0L, -1, now - 13 * 3600000L, -1L, -1L, -1L, 0, true, false, false, false),
                Collections.emptyList(), Collections.emptyList(), "CORE");
        f.charging.setCharging(true);
        f.networkState.setCachedWifiState(true);
        assertEquals(false, f.executionChecker.shouldBackoff(started13h));
        f.charging.setCharging(false);
        assertEquals(true, f.executionChecker.shouldBackoff(started13h));
        Task started43h = started13h.copy(started13h.getTaskId(), "b", null, Collections.emptyList(), Collections.emptyList(),
                started13h.getSchedule().copy(0L, 0L, -1, now - 43 * 3600000L, -1L, -1L, -1L, 0, true, false, false, false),
                started13h.getJobs(), f.jobResultRepository, Task.State.READY, false);
        assertEquals(false, f.executionChecker.shouldBackoff(started43h));
        f.networkState.setCachedWifiState(false);
        assertEquals(true, f.executionChecker.shouldBackoff(started43h));
    }

    @Test
    public void consentRequiredTaskWaitsForConsent() throws Exception {
        Task task = task("core", new Schedule(), Collections.emptyList(), Collections.emptyList(), "CORE");
        assertEquals(ExecutionState.DO_NOT_HAVE_CONSENT, f.executionChecker.getExecutionState(task, false));
        f.scheduler.beginScheduleFlow(task, null, false);
        waitFor(() -> false, 300);
        assertEquals(0, f.jobResultRepository.getAll().size());
        f.consent.setUserConsent(true);
        f.scheduler.rescheduleStoredTasks();
        waitFor(() -> f.jobResultRepository.getAll().size() == 1, 3000);
        assertEquals(1, f.jobResultRepository.getAll().size());
    }
}
