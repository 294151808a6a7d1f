package app.job;

/**
 * Switch lookup table mapping {@link TaskType} ordinals to case labels.
 */
public final class TaskTypeOrdinals {

    /**
     * This table has the same shape as TaskTypeMapping but a different label order: UPDATE_CONFIG
     * is 1 here and 7 there, so the two are not interchangeable.
     */
    public static final int[] $SwitchMap$app$sdk$core$job$task$TaskType = new int[JobType.values().length];

    static {
        $SwitchMap$app$sdk$core$job$task$TaskType[JobType.UPDATE_CONFIG.ordinal()] = 1;
        $SwitchMap$app$sdk$core$job$task$TaskType[JobType.CORE.ordinal()] = 2;
        $SwitchMap$app$sdk$core$job$task$TaskType[JobType.DOWNLOAD_SPEED.ordinal()] = 3;
        $SwitchMap$app$sdk$core$job$task$TaskType[JobType.UPLOAD_SPEED.ordinal()] = 4;
        $SwitchMap$app$sdk$core$job$task$TaskType[JobType.LATENCY.ordinal()] = 5;
        $SwitchMap$app$sdk$core$job$task$TaskType[JobType.SEND_RESULTS.ordinal()] = 6;
        $SwitchMap$app$sdk$core$job$task$TaskType[JobType.VALID_LOCATION.ordinal()] = 7;
        $SwitchMap$app$sdk$core$job$task$TaskType[JobType.UDP.ordinal()] = 8;
        $SwitchMap$app$sdk$core$job$task$TaskType[JobType.VIDEO.ordinal()] = 9;
    }
}
