/*
 * Pairs a toggle's TextView with the ResultFilter it stands for; FilterClickListener hands a list
 * of these to MapAndStatsFragment.selectFilterFrom.
 */
package app.speedtest.model;

import android.widget.TextView;

import meteor.test.and.grade.internet.connection.speed.preferences.AppPreferences.ResultFilter;

/** A toggle of the map's result filter. */
public class FilterButton {
    public final TextView view;
    public final ResultFilter filter;

    public FilterButton(TextView view, ResultFilter filter) {
        this.view = view;
        this.filter = filter;
    }
}
