/*
 * Closes the rate dialog and opens the feedback screen, passing along the number of stars the user
 * chose.
 */
package meteor.test.and.grade.internet.connection.speed.main;

import android.content.Intent;
import android.view.View;

import meteor.test.and.grade.internet.connection.speed.activities.MainActivity;
import meteor.test.and.grade.internet.connection.speed.activities.MessageMonsterActivity;

/** "Rate" in the rate-us dialog: sends the chosen stars through the feedback screen. */
public class RateListener implements View.OnClickListener {

    public final MainActivity activity;

    public RateListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.dialog.dismiss();
        Intent intent = new Intent(activity, MessageMonsterActivity.class);
        // The count is sent as the RATING_VALUE extra. It is read from the activity's rateDialog
        // at click time, so it is whichever star was tapped last.
        intent.putExtra("RATING_VALUE", activity.rateDialog.rating);
        activity.startActivity(intent);
    }
}
