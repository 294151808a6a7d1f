/*
 * Handles the check-usage button on the data-usage dialog. A click logs an analytics event, sets
 * that dialog's preference flag when the don't-show-again box is ticked, and then opens the system
 * data settings using the fragment's context.
 */
package app.speedtest.stats;

import android.view.View;
import android.widget.CheckBox;

import meteor.test.and.grade.internet.connection.speed.preferences.AppPreferences;
import meteor.test.and.grade.internet.connection.speed.utils.Analytics;
import meteor.test.and.grade.internet.connection.speed.utils.AppUtils;

public class DataUsageConfirmListener implements View.OnClickListener {
    public final SpeedTestFragment speedTestFragment;
    public final CheckBox dontShowAgainBox;

    public DataUsageConfirmListener(SpeedTestFragment speedTestFragment, CheckBox box) {
        this.speedTestFragment = speedTestFragment;
        this.dontShowAgainBox = box;
    }

    @Override
    public void onClick(View v) {
        Analytics.INSTANCE.trackEvent("speedtest_fragment", "monster_dialog_data_usage", "check_usage", null);

        // The box is read when the button is clicked, so its state at that moment decides whether
        // the flag is set before settings open.
        if (dontShowAgainBox.isChecked()) {
            AppPreferences.getInstance().setFlag("pref_monster_dialog_data_usage");
        }

        AppUtils.openDataSettings(speedTestFragment.getContext());
    }
}
