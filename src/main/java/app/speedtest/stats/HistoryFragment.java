/*
 * Lists all stored results, two lines each: date and time above, speeds and latency below.
 * onCreateView builds an adapter over items and fills it with reloadHistory, which reads every row
 * from the database synchronously. onAttach announces the fragment to a FragmentHost, which can
 * set the listener for taps.
 */
package app.speedtest.stats;

import android.content.Context;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import app.speedtest.model.SpeedTest;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase;
import meteor.test.and.grade.internet.connection.speed.listeners.FragmentHost;
import meteor.test.and.grade.internet.connection.speed.listeners.SpeedTestSelectionListener;
import meteor.test.and.grade.internet.connection.speed.models.SpeedTestItem;

/**
 * The history tab: the stored results, newest first. A tap hands the result to
 * speedTestSelectionListener.
 */
public class HistoryFragment extends Fragment {
    /**
     * Null until the host sets it; taps are ignored until then.
     */
    public SpeedTestSelectionListener speedTestSelectionListener;
    /**
     * Shared with the adapter and changed in place, so notifyDataSetChanged is all the adapter
     * needs.
     */
    public final List<SpeedTestItem> items = new ArrayList<>();
    public ArrayAdapter<SpeedTestItem> adapter;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof FragmentHost) {
            ((FragmentHost) context).onFragmentAttached(this);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_history, container, false);
        ListView listView = rootView.findViewById(R.id.historyList);
        listView.setEmptyView(rootView.findViewById(R.id.historyEmpty));
        // ArrayAdapter fills text1 with the item's toString; getView then overwrites both lines.
        adapter = new ArrayAdapter<SpeedTestItem>(inflater.getContext(), android.R.layout.simple_list_item_2,
                android.R.id.text1, items) {
            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                // Below, the date and time follow the device locale and its 12/24-hour setting,
                // and speeds in kbit/s are divided by 1000, so 16777 is passed as 16.777.
                SpeedTest speedTest = getItem(position).speedTest;
                ((TextView) view.findViewById(android.R.id.text1)).setText(
                        DateFormat.getDateFormat(getContext()).format(speedTest.time) + " "
                                + DateFormat.getTimeFormat(getContext()).format(speedTest.time));
                ((TextView) view.findViewById(android.R.id.text2)).setText(getString(R.string.history_values,
                        speedTest.downloadSpeed / 1000.0, speedTest.uploadSpeed / 1000.0, speedTest.latency));
                return view;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (speedTestSelectionListener != null) {
                    // position indexes items directly, since that is the adapter's own list.
                    speedTestSelectionListener.onSpeedTestSelected(items.get(position));
                }
            }
        });
        // Fills the list as soon as the adapter exists.
        reloadHistory();
        return rootView;
    }

    /** Reads the stored results again, newest first. */
    public void reloadHistory() {
        // Before onCreateView there is no adapter and nothing to fill.
        if (adapter == null) {
            return;
        }
        items.clear();
        // time ≥ 0 takes every row, newest time first and the highest id first on ties.
        for (SpeedTest speedTest : SpeedTestDatabase.getInstance(getContext()).speedTestDao().speedTestsSince(0L)) {
            items.add(new SpeedTestItem(speedTest));
        }
        adapter.notifyDataSetChanged();
    }
}
