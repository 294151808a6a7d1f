package app.net.tests.maps;

import app.net.tests.NetworkTest.TestType;

// Ordinal lookup used by switch statements over TestType
public final class TestTypeSwitchMap {
    /**
     * Constants not assigned below keep 0, which no case uses; case numbers start at 1.
     */
    public static final int[] testTypeMap = new int[TestType.values().length];
    static {
        testTypeMap[TestType.DOWNLOAD.ordinal()] = 1;
        testTypeMap[TestType.UPLOAD.ordinal()] = 2;
        testTypeMap[TestType.LATENCY.ordinal()] = 3;
        testTypeMap[TestType.UDP.ordinal()] = 4;
        testTypeMap[TestType.VIDEO.ordinal()] = 5;
    }
}
