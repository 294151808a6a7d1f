/*
 * Shows the speed test tab's monster dialog again through the activity's fragment, but only while
 * that tab is the current one.
 */
package meteor.test.and.grade.internet.connection.speed.main;

import meteor.test.and.grade.internet.connection.speed.activities.MainActivity;
import meteor.test.and.grade.internet.connection.speed.listeners.DialogShower;

/** The monster's dialog of the speed test tab, shown again when the screen comes back. */
public class MonsterDialogListener implements DialogShower {

    public final MainActivity activity;

    public MonsterDialogListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void show() {
        // Tab index 0 is taken as the speed test tab; when another tab is current or the fragment
        // does not exist yet, the call does nothing.
        if (activity.currentTab == 0 && activity.speedTestFragment != null) {
            activity.speedTestFragment.showMonsterDialog();
        }
    }
}
