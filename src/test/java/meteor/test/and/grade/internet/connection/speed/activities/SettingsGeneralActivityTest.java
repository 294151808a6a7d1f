/*
 * Tests the general settings. Switches write AppPreferences at once, and the color blind mode
 * group is visible only while its switch is on. The location row shows the permission state and
 * opens the system's app details screen. The row rereads the permission when the activity gets its
 * result back, so the test grants the permission before replaying onActivityResult.
 */
package meteor.test.and.grade.internet.connection.speed.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.preferences.AppPreferences;

@RunWith(RobolectricTestRunner.class)
public class SettingsGeneralActivityTest {

    @Test
    public void switchesStoreTheirSettings() {
        SettingsGeneralActivity activity = Robolectric.setupActivity(SettingsGeneralActivity.class);
        // After the title tap and the switch toggle, both the swipe and the drawer settings read
        // false.
        activity.findViewById(R.id.tvSwipeBetweenTabsTitle).performClick();
        activity.swipeMenuSwitch.toggle();
        assertFalse(AppPreferences.getInstance().isSwipeEnabled());
        assertFalse(AppPreferences.getInstance().isDrawerEnabled());

        // The mode group stays hidden until the color blind switch is on.
        assertEquals(View.GONE, activity.colorBlindLayout.getVisibility());
        activity.colorBlindSwitch.toggle();
        assertEquals(View.VISIBLE, activity.colorBlindLayout.getVisibility());
        activity.colorModesGroup.check(R.id.rbGreenBlind);
        assertEquals(AppPreferences.ColorBlindMode.COLOR_BLIND_GREEN, AppPreferences.getInstance().getColorBlindMode());
    }

    @Test
    public void permissionRowsShowTheStateAndOpenTheAppSettings() {
        SettingsGeneralActivity activity = Robolectric.setupActivity(SettingsGeneralActivity.class);
        TextView location = activity.findViewById(R.id.tvLocationStatus);
        // With no permission granted, the row shows the off text in the denied color.
        assertEquals(activity.getString(R.string.location_access_is_off), location.getText().toString());
        assertEquals(activity.getColor(R.color.permission_denied), location.getCurrentTextColor());

        activity.locationPermissionButton.performClick();
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        // The button opens this app's details page in system settings, addressed by a package:
        // URI, and waits for a result.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertEquals("package:" + activity.getPackageName(), settings.intent.getDataString());

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Replaying the result with the same request code makes the row recheck the permission. It
        // now shows on, and the button offers to deny it.
        activity.onActivityResult(settings.requestCode, 0, null);
        assertEquals(activity.getString(R.string.location_access_is_on), location.getText().toString());
        assertEquals(activity.getString(R.string.settings_deny_permission), activity.locationPermissionButton.getText().toString());
    }
}
