/*
 * Supplies the three tab fragments to the main ViewPager, with titles from TITLES, whose length is
 * the page count.
 */
package meteor.test.and.grade.internet.connection.speed.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.speedtest.stats.HistoryFragment;
import app.speedtest.stats.MapAndStatsFragment;
import app.speedtest.stats.SpeedTestFragment;

import meteor.test.and.grade.internet.connection.speed.Application;
import meteor.test.and.grade.internet.connection.speed.R;

/**
 * The main screen's three pages: speed test, map and stats, history.
 */
public class MainPagerAdapter extends FragmentPagerAdapter {

    /**
     * The order must match getItem's cases: speed test, map and stats, history.
     */
    public static final int[] TITLES = {R.string.tab_speed_test, R.string.tab_map_and_stats,
            R.string.tab_history};

    public MainPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                // A new fragment on each call; FragmentPagerAdapter calls getItem only when no
                // fragment for the position exists yet.
                return new SpeedTestFragment();
            case 1:
                return new MapAndStatsFragment();
            // Every position from 2 up gives the history page.
            default:
                return new HistoryFragment();
        }
    }

    @Override
    public int getCount() {
        return TITLES.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The title is looked up from the application context's resources by TITLES index.
        return Application.getAppContext().getString(TITLES[position]);
    }
}
