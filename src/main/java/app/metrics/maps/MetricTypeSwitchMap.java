/*
 * Holds two separate ordinal-to-case tables for JobType, each mapping the same nine constants to 1
 * through 9, so two switch statements can each index their own array. Both are filled in the
 * static initializer on first use, and any JobType not listed reads 0.
 */
package app.metrics.maps;

import app.job.JobType;

// Ordinal lookups used by two switch statements over JobType
public final class MetricTypeSwitchMap {
    public static final int[] metricTypeMap = new int[JobType.values().length];
    public static final int[] secondMetricTypeMap;
    static {
        metricTypeMap[JobType.DOWNLOAD_SPEED.ordinal()] = 1;
        metricTypeMap[JobType.UPLOAD_SPEED.ordinal()] = 2;
        metricTypeMap[JobType.UDP.ordinal()] = 3;
        metricTypeMap[JobType.VIDEO.ordinal()] = 4;
        metricTypeMap[JobType.LATENCY.ordinal()] = 5;
        metricTypeMap[JobType.CORE.ordinal()] = 6;
        metricTypeMap[JobType.UPDATE_CONFIG.ordinal()] = 7;
        metricTypeMap[JobType.VALID_LOCATION.ordinal()] = 8;
        metricTypeMap[JobType.SEND_RESULTS.ordinal()] = 9;
        // As a blank final, secondMetricTypeMap must be assigned exactly once here before use; it
        // is a distinct array, so writing into one table leaves the other unchanged.
        secondMetricTypeMap = new int[JobType.values().length];
        secondMetricTypeMap[JobType.DOWNLOAD_SPEED.ordinal()] = 1;
        secondMetricTypeMap[JobType.UPLOAD_SPEED.ordinal()] = 2;
        secondMetricTypeMap[JobType.UDP.ordinal()] = 3;
        secondMetricTypeMap[JobType.VIDEO.ordinal()] = 4;
        secondMetricTypeMap[JobType.LATENCY.ordinal()] = 5;
        secondMetricTypeMap[JobType.CORE.ordinal()] = 6;
        secondMetricTypeMap[JobType.UPDATE_CONFIG.ordinal()] = 7;
        secondMetricTypeMap[JobType.VALID_LOCATION.ordinal()] = 8;
        secondMetricTypeMap[JobType.SEND_RESULTS.ordinal()] = 9;
    }
}
