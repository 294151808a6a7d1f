package com.measurement.sdk.tests.settings;

/**
 * Demo switches of the measurement SDK's test screens.
 */
public class DemoPreferences {
    /** Set when the user asked from the drawer for a speed test to run. */
    public static boolean runSpeedTest;
}
