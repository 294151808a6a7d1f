/*
 * Starts a test by clicking the fragment's start button in code, so the button's own click
 * listener runs exactly as it would for a user tap.
 */
package meteor.test.and.grade.internet.connection.speed.main;

import meteor.test.and.grade.internet.connection.speed.activities.MainActivity;

/** Starts a test on the speed test tab, as its start button would. */
public class TestStartRunnable implements Runnable {

    public final MainActivity activity;

    public TestStartRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Does nothing when the fragment or its start button has not been created yet.
        if (activity.speedTestFragment != null && activity.speedTestFragment.startButton != null) {
            activity.speedTestFragment.startButton.performClick();
        }
    }
}
