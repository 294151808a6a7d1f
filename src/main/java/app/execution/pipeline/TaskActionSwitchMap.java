/*
 * Maps each of the seven TaskAction constants to case numbers 1 to 7 through its ordinal, filled
 * once in the static initializer.
 */
package app.execution.pipeline;

import com.opensignal.sdk.data.task.JobSchedulerTaskExecutorService.TaskAction;

// Ordinal lookup used by switch statements over TaskAction
public final class TaskActionSwitchMap {
    /**
     * Sized by the constant count; a constant added later stays 0 and matches no case.
     */
    public static final int[] taskActionMap = new int[TaskAction.values().length];
    static {
        taskActionMap[TaskAction.SCHEDULE_TASK.ordinal()] = 1;
        taskActionMap[TaskAction.STOP_MONITORING.ordinal()] = 2;
        taskActionMap[TaskAction.INITIALISE_TASKS.ordinal()] = 3;
        taskActionMap[TaskAction.RESCHEDULE_TASKS.ordinal()] = 4;
        taskActionMap[TaskAction.SET_CONSENT.ordinal()] = 5;
        taskActionMap[TaskAction.ENABLE_SDK.ordinal()] = 6;
        taskActionMap[TaskAction.DISABLE_SDK.ordinal()] = 7;
    }
}
