/*
 * Tests the settings hub: the version and device id texts, the three cards that each start their
 * own screen, and the monster switch that the main screen obeys. The test builds a main activity
 * with MainActivityTest.open in the same test, so the switch's effect is seen on a live screen at
 * the next tab change.
 */
package meteor.test.and.grade.internet.connection.speed.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.preferences.AppPreferences;
import sdk.measurement.core.DeviceIdHelper;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Test
    public void showsVersionAndDeviceIdOpensItsScreensAndTheMonsterSwitchRulesTheMainScreen() {
        SettingsActivity activity = Robolectric.setupActivity(SettingsActivity.class);
        // The device id text must equal DeviceIdHelper's value for the same context.
        assertTrue(((TextView) activity.findViewById(R.id.tvMeteorVersion)).getText().toString().startsWith("Version"));
        assertEquals(DeviceIdHelper.getDeviceId(activity),
                ((TextView) activity.findViewById(R.id.tvDeviceIdTime)).getText().toString());
        // cards and screens are parallel arrays, so card i must start screen i.
        int[] cards = {R.id.cardSettingsGeneral, R.id.cardSettingsDataCollection, R.id.cardSettingsMeteoricExperience};
        Class<?>[] screens = {SettingsGeneralActivity.class, SettingsDataCollectionActivity.class,
                SettingsMeteoricExperienceActivity.class};
        for (int i = 0; i < cards.length; i++) {
            activity.findViewById(cards[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }

        // Unchecking the switch writes the preference at once, and the main activity hides the
        // monster when a tab is next selected.
        activity.monsterSwitch.setChecked(false);
        assertFalse(AppPreferences.getInstance().isMonsterEnabled());
        MainActivity main = MainActivityTest.open();
        main.selectTab(1);
        assertEquals(View.GONE, main.monsterController.monsterView.getVisibility());
        // Tapping the visibility label turns the setting back on, and the next tab change shows
        // the monster again.
        activity.findViewById(R.id.tvMonsterVisibility).performClick();
        assertTrue(AppPreferences.getInstance().isMonsterEnabled());
        main.selectTab(2);
        assertEquals(View.VISIBLE, main.monsterController.monsterView.getVisibility());
    }
}
