package app.job.mapper;

import app.job.JobType;

/**
 * Switch lookup table mapping {@link JobType} ordinals to case labels.
 */
public final class TaskTypeMapping {

    /**
     * This array is indexed by JobType ordinal, and each listed constant gets a distinct label
     * from 1 to 9. Any constant not listed keeps 0, which matches no label.
     */
    public static final int[] jobTypeMap = new int[JobType.values().length];

    static {
        jobTypeMap[JobType.DOWNLOAD_SPEED.ordinal()] = 1;
        jobTypeMap[JobType.UPLOAD_SPEED.ordinal()] = 2;
        jobTypeMap[JobType.UDP.ordinal()] = 3;
        jobTypeMap[JobType.VIDEO.ordinal()] = 4;
        jobTypeMap[JobType.LATENCY.ordinal()] = 5;
        jobTypeMap[JobType.CORE.ordinal()] = 6;
        jobTypeMap[JobType.UPDATE_CONFIG.ordinal()] = 7;
        jobTypeMap[JobType.VALID_LOCATION.ordinal()] = 8;
        jobTypeMap[JobType.SEND_RESULTS.ordinal()] = 9;
    }
}
