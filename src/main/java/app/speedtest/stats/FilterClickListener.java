/*
 * Ties one filter button to its position in a list shared by all such listeners. A click passes
 * the fragment, the list and that index to MapAndStatsFragment.selectFilterFrom.
 */
package app.speedtest.stats;

import android.view.View;

import java.util.List;

import app.speedtest.model.FilterButton;

/** Selects the filter at index. */
public class FilterClickListener implements View.OnClickListener {
    public final MapAndStatsFragment fragment;
    public final List<FilterButton> filterButtons;
    public final int index;

    public FilterClickListener(MapAndStatsFragment fragment, List<FilterButton> filterButtons, int index) {
        this.fragment = fragment;
        this.filterButtons = filterButtons;
        this.index = index;
    }

    @Override
    public void onClick(View v) {
        MapAndStatsFragment.selectFilterFrom(fragment, filterButtons, index);
    }
}
