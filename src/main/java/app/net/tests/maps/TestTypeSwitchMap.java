/*
 * Maps the five listed SpeedTestType constants to case numbers 1 to 5 by ordinal, so
 * DOWNLOAD.ordinal() indexes to 1; unlisted constants read 0.
 */
package app.net.tests.maps;

import task.results.SpeedResult.SpeedTestType;

// Ordinal lookup used by switch statements over SpeedTestType
public final class TestTypeSwitchMap {
    public static final int[] testTypeMap = new int[SpeedTestType.values().length];
    static {
        testTypeMap[SpeedTestType.DOWNLOAD.ordinal()] = 1;
        testTypeMap[SpeedTestType.UPLOAD.ordinal()] = 2;
        testTypeMap[SpeedTestType.LATENCY.ordinal()] = 3;
        testTypeMap[SpeedTestType.UDP.ordinal()] = 4;
        testTypeMap[SpeedTestType.VIDEO.ordinal()] = 5;
    }
}
