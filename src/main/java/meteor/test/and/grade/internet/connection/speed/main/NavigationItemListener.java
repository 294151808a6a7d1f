/*
 * Forwards every drawer menu selection to the activity's selectDrawerItem.
 */
package meteor.test.and.grade.internet.connection.speed.main;

import android.view.MenuItem;

import androidx.annotation.NonNull;

import com.google.android.material.navigation.NavigationView;

import meteor.test.and.grade.internet.connection.speed.activities.MainActivity;

public class NavigationItemListener implements NavigationView.OnNavigationItemSelectedListener {

    public final MainActivity activity;

    public NavigationItemListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
        activity.selectDrawerItem(menuItem);
        // Returning true marks the item as handled for any menu id, so the drawer displays it as
        // the selected item.
        return true;
    }
}
