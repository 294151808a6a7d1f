/*
 * Closes the activity's shared dialog and does nothing else; this listener writes no preference of
 * its own.
 */
package meteor.test.and.grade.internet.connection.speed.main;

import android.view.View;

import meteor.test.and.grade.internet.connection.speed.activities.MainActivity;

/** "Not now" in the rate-us dialog: closes it; the dialog may come back after seven days. */
public class NotNowListener implements View.OnClickListener {

    public final MainActivity activity;

    public NotNowListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.dialog.dismiss();
    }
}
