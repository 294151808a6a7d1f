/*
 * Handles the settings button on the map screen's no-permission card, opening the app's settings
 * through the activity hosting the given MapAndStatsFragment.
 */
package app.speedtest.stats;

import android.view.View;

import meteor.test.and.grade.internet.connection.speed.utils.AppUtils;

public class SettingsPermissionListener implements View.OnClickListener {
    public final MapAndStatsFragment statsFragment;

    public SettingsPermissionListener(MapAndStatsFragment mapAndStatsFragment) {
        statsFragment = mapAndStatsFragment;
    }

    @Override
    public void onClick(View v) {
        AppUtils.openAppSettings(statsFragment.getActivity());
    }
}
