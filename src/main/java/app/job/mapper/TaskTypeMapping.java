package app.job.mapper;

import app.job.JobType;

/**
 * Switch lookup table mapping {@link TaskType} ordinals to case labels.
 */
public final class TaskTypeMapping {

    /**
     * This array is indexed by TaskType ordinal, and each listed constant gets a distinct label
     * from 1 to 9. Any constant not listed keeps 0, which matches no label.
     */
    public static final int[] $SwitchMap$app$sdk$core$job$task$TaskType = new int[JobType.values().length];

    static {
        $SwitchMap$app$sdk$core$job$task$TaskType[JobType.DOWNLOAD_SPEED.ordinal()] = 1;
        $SwitchMap$app$sdk$core$job$task$TaskType[JobType.UPLOAD_SPEED.ordinal()] = 2;
        $SwitchMap$app$sdk$core$job$task$TaskType[JobType.UDP.ordinal()] = 3;
        $SwitchMap$app$sdk$core$job$task$TaskType[JobType.VIDEO.ordinal()] = 4;
        $SwitchMap$app$sdk$core$job$task$TaskType[JobType.LATENCY.ordinal()] = 5;
        $SwitchMap$app$sdk$core$job$task$TaskType[JobType.CORE.ordinal()] = 6;
        $SwitchMap$app$sdk$core$job$task$TaskType[JobType.UPDATE_CONFIG.ordinal()] = 7;
        $SwitchMap$app$sdk$core$job$task$TaskType[JobType.VALID_LOCATION.ordinal()] = 8;
        $SwitchMap$app$sdk$core$job$task$TaskType[JobType.SEND_RESULTS.ordinal()] = 9;
    }
}
