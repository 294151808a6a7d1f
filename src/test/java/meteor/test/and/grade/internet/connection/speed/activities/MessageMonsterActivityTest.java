/*
 * Tests the feedback screen. send fills the text field, taps send, and returns the intent started
 * for result, or null when nothing was started. The @Before step registers an activity that
 * handles mailto ACTION_SENDTO, so the screen has a mail app to hand the message to. One test
 * covers plain feedback kinds, and the other covers the rating mode entered through the
 * RATING_VALUE extra.
 */
package meteor.test.and.grade.internet.connection.speed.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.preferences.AppPreferences;

@RunWith(RobolectricTestRunner.class)
public class MessageMonsterActivityTest {

    /**
     * Without a resolvable mailto handler, sending would find no activity to start.
     */
    @Before
    public void installEmailApp() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_SENDTO);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("mailto");
        ComponentName mailApp = new ComponentName("mail.app", "mail.app.Compose");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(mailApp);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(mailApp, filter);
    }

    public static ShadowActivity.IntentForResult send(MessageMonsterActivity activity, String text) {
        ((EditText) activity.findViewById(R.id.etFeedback)).setText(text);
        activity.findViewById(R.id.btSendFeedback).performClick();
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    @Test
    public void feedbackRefusesEmptyTextAndMailsTheChosenKind() {
        MessageMonsterActivity activity = Robolectric.setupActivity(MessageMonsterActivity.class);
        // Empty text starts nothing and sets an error on the input instead.
        assertNull(send(activity, ""));
        assertNotNull(activity.feedbackInput.getError());

        activity.optionsGroup.check(R.id.rbBug);
        Intent mail = send(activity, "The map is empty").intent;
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The subject follows the checked radio button, here the bug kind.
        assertEquals("Meteor - bug", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("The map is empty", mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void ratingModeMailsTheStarsGiven() {
        MessageMonsterActivity activity = Robolectric.buildActivity(MessageMonsterActivity.class,
                new Intent().putExtra("RATING_VALUE", 3)).setup().get();
        activity.findViewById(R.id.ratingStar5).performClick();
        Intent mail = send(activity, "Great").intent;
        assertEquals("Meteor - rating", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Rating value: 5\nGreat", mail.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(AppPreferences.getInstance().getPreferences().getBoolean("pref_monster_dialog_rated", false));
    }
}
