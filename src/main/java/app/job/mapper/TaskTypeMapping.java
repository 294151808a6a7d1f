package app.job.mapper;

import app.sdk.core.job.task.TaskType;

/**
 * Switch lookup table mapping {@link TaskType} ordinals to case labels.
 */
public final class TaskTypeMapping {

    /**
     * This array is indexed by TaskType ordinal, and each listed constant gets a distinct label
     * from 1 to 9. Any constant not listed keeps 0, which matches no label.
     */
    public static final int[] $SwitchMap$app$sdk$core$job$task$TaskType = new int[TaskType.values().length];

    static {
        $SwitchMap$app$sdk$core$job$task$TaskType[TaskType.DOWNLOAD_SPEED.ordinal()] = 1;
        $SwitchMap$app$sdk$core$job$task$TaskType[TaskType.UPLOAD_SPEED.ordinal()] = 2;
        $SwitchMap$app$sdk$core$job$task$TaskType[TaskType.UDP.ordinal()] = 3;
        $SwitchMap$app$sdk$core$job$task$TaskType[TaskType.VIDEO.ordinal()] = 4;
        $SwitchMap$app$sdk$core$job$task$TaskType[TaskType.LATENCY.ordinal()] = 5;
        $SwitchMap$app$sdk$core$job$task$TaskType[TaskType.CORE.ordinal()] = 6;
        $SwitchMap$app$sdk$core$job$task$TaskType[TaskType.UPDATE_CONFIG.ordinal()] = 7;
        $SwitchMap$app$sdk$core$job$task$TaskType[TaskType.VALID_LOCATION.ordinal()] = 8;
        $SwitchMap$app$sdk$core$job$task$TaskType[TaskType.SEND_RESULTS.ordinal()] = 9;
    }
}
