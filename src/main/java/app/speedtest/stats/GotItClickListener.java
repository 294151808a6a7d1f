package app.speedtest.stats;

import android.view.View;
import android.widget.CheckBox;

import app.speedtest.manager.AppPreferences;
import app.speedtest.util.Analytics;

/**
 * Handles the got_it choice of the data-usage dialog. When the box is ticked it stores
 * pref_monster_dialog_data_usage.
 */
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
