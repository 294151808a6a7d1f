/*
 * Builds, at class load, an array indexed by JobType ordinal whose listed constants get labels 1
 * to 9; any constant not listed keeps 0.
 */
package app.job;

/**
 * Switch lookup table mapping {@link JobType} ordinals to case labels.
 */
public final class TaskTypeOrdinals {

    /**
     * Sized from JobType.values(), so every constant has a slot.
     */
    public static final int[] jobTypeMap = new int[JobType.values().length];

    static {
        jobTypeMap[JobType.UPDATE_CONFIG.ordinal()] = 1;
        jobTypeMap[JobType.CORE.ordinal()] = 2;
        jobTypeMap[JobType.DOWNLOAD_SPEED.ordinal()] = 3;
        jobTypeMap[JobType.UPLOAD_SPEED.ordinal()] = 4;
        jobTypeMap[JobType.LATENCY.ordinal()] = 5;
        jobTypeMap[JobType.SEND_RESULTS.ordinal()] = 6;
        jobTypeMap[JobType.VALID_LOCATION.ordinal()] = 7;
        jobTypeMap[JobType.UDP.ordinal()] = 8;
        jobTypeMap[JobType.VIDEO.ordinal()] = 9;
    }
}
