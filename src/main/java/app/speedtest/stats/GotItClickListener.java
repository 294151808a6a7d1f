/*
 * Handles the got-it button on the data-usage dialog. A click logs an analytics event and, when
 * the don't-show-again box is ticked, sets the same preference flag as DataUsageConfirmListener,
 * without opening any settings screen.
 */
package app.speedtest.stats;

import android.view.View;
import android.widget.CheckBox;

import meteor.test.and.grade.internet.connection.speed.preferences.AppPreferences;
import meteor.test.and.grade.internet.connection.speed.utils.Analytics;

public class GotItClickListener implements View.OnClickListener {
    public final CheckBox dontShowAgainBox;

    public GotItClickListener(SpeedTestFragment speedTestFragment, CheckBox box) {
        this.dontShowAgainBox = box;
    }

    @Override
    public void onClick(View v) {
        Analytics.INSTANCE.trackEvent("speedtest_fragment", "monster_dialog_data_usage", "got_it", null);

        if (dontShowAgainBox.isChecked()) {
            AppPreferences.getInstance().setFlag("pref_monster_dialog_data_usage");
        }
    }
}
