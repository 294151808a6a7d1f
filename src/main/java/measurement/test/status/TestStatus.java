/*
 * Orders the speed test steps from not started to completed.
 */
package measurement.test.status;

/**
 * The steps of a speed test, in the order the engine walks them. error is set on the step that
 * failed.
 */
public enum TestStatus {
    NOT_STARTED,
    PRE_TEST_RUNNING,
    PING_RUNNING,
    DL_PREPARING,
    DL_STARTED,
    DL_RUNNING,
    UL_PREPARING,
    UL_STARTED,
    UL_RUNNING,
    JUST_COMPLETED,
    ALREADY_COMPLETED;

    /**
     * One field per constant, shared by all its users; it stays set until something clears it.
     */
    public boolean error;
}
