/*
 * Tests the agreement screen. Its terms text holds three clickable spans, none of them a URLSpan;
 * the first opens a web page and the third opens the data-collection settings. Agreeing stores
 * acceptance, forwards to the main screen and finishes the activity. One test wires in the
 * collection service's binder so that agreeing hands consent to the SDK. Another checks that a
 * colour-blind choice changes the resolved theme colour.
 */
package meteor.test.and.grade.internet.connection.speed.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.device.Bootstrap;
import app.routine.ModeController;
import app.task.TaskQueue;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.preferences.AppPreferences;
import meteor.test.and.grade.internet.connection.speed.utils.ThemeColors;
import sdk.core.DataCollector;
import sdk.measurement.core.service.DataCollectionService;

@RunWith(RobolectricTestRunner.class)
public class AgreementActivityTest {

    /**
     * Asserts that no URLSpan is present and returns the clickable spans, so every link click runs
     * the activity's own handler.
     */
    public static ClickableSpan[] links(AgreementActivity activity) {
        Spanned text = (Spanned) ((TextView) activity.findViewById(R.id.descriptionAgreement)).getText();
        assertEquals(0, text.getSpans(0, text.length(), URLSpan.class).length);
        return text.getSpans(0, text.length(), ClickableSpan.class);
    }

    @Test
    public void termsShowWithLinksAndAgreeEnablesDataCollectionAndOpensMain() {
        // Collection starts off here, so the later assertion shows that agreeing turned it on.
        AppPreferences.getInstance().setDataCollectionEnabled(false);
        AgreementActivity activity = Robolectric.setupActivity(AgreementActivity.class);
        ClickableSpan[] links = links(activity);
        assertEquals(3, links.length);

        // onClick is called with a null view, so the link's handler must not need it.
        links[0].onClick(null);
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(browser.getDataString().startsWith("https://"));

        activity.findViewById(R.id.buttonAgree).performClick();
        assertTrue(AppPreferences.getInstance().isAgreementAccepted());
        assertTrue(AppPreferences.getInstance().isDataCollectionEnabled());
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void freshAgreeGivesTheConsentToTheCollectionServiceAndTheSdk() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        // The SDK is initialised and the service's binder is mapped to its component before the
        // activity starts, so a bind made by the click reaches this service.
        Bootstrap.INSTANCE.initialise(application);
        DataCollectionService service = Robolectric.setupService(DataCollectionService.class);
        shadowOf(application).setComponentNameAndServiceForBindService(
                new ComponentName(application, DataCollectionService.class), service.onBind(null));
        AgreementActivity activity = Robolectric.setupActivity(AgreementActivity.class);
        assertFalse(DataCollector.isConsentGiven());

        activity.findViewById(R.id.buttonAgree).performClick();
        // The click's work passes through the main looper and then the task queue; the test waits
        // for a task enqueued after that work.
        ShadowLooper.idleMainLooper();
        CountDownLatch done = new CountDownLatch(1);
        TaskQueue.InstanceHolder.INSTANCE.enqueue(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertTrue(DataCollector.isConsentGiven());
        // The mode controller's mode must equal the consent value of ConsentState.ON.
        assertEquals(AppPreferences.ConsentState.ON.consent, ModeController.InstanceHolder.INSTANCE.mode);
        // One unbound connection shows that the service was bound and then released.
        assertEquals(1, shadowOf(application).getUnboundServiceConnections().size());
    }

    @Test
    public void aStartAfterTheAgreementWasAcceptedOpensMain() {
        // With the agreement already accepted, creating the activity alone forwards to the main
        // screen and finishes, with no click.
        AppPreferences.getInstance().setAgreementAccepted();
        AgreementActivity activity = Robolectric.setupActivity(AgreementActivity.class);
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void internalLinkOpensDataCollectionSettingsWhoseChoiceAgreeKeeps() {
        AgreementActivity activity = Robolectric.setupActivity(AgreementActivity.class);
        // The third link opens the data-collection settings with EXTRAS_ORIGIN set to AGREEMENT.
        links(activity)[2].onClick(null);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsDataCollectionActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals("AGREEMENT", settings.getStringExtra("EXTRAS_ORIGIN"));

        // The user turned data collection off there: agreeing keeps it off.
        AppPreferences.getInstance().setDataCollectionEnabled(false);
        activity.findViewById(R.id.buttonAgree).performClick();
        assertTrue(AppPreferences.getInstance().isAgreementAccepted());
        assertFalse(AppPreferences.getInstance().isDataCollectionEnabled());
        // With collection off, agreeing gives the SDK no consent.
        assertFalse(DataCollector.isConsentGiven());
    }

    @Test
    public void colourBlindModeAppliesItsTheme() {
        // The granted-permission attribute resolves to the normal colour, and to the blue-blind
        // colour once that mode is on.
        int granted = R.attr.settings_text_permission_granted;
        AgreementActivity normal = Robolectric.setupActivity(AgreementActivity.class);
        assertEquals(normal.getColor(R.color.permission_granted), ThemeColors.INSTANCE.getColor(normal, granted));

        // The on flag is written straight into the shared preferences under its key, and the mode
        // is chosen before the second activity is created, so it starts with both.
        AppPreferences.getInstance().getPreferences().edit().putBoolean("pref_is_color_blind_mode_on", true).apply();
        AppPreferences.getInstance().setColorBlindMode(AppPreferences.ColorBlindMode.COLOR_BLIND_BLUE);
        AgreementActivity blueBlind = Robolectric.setupActivity(AgreementActivity.class);
        assertEquals(blueBlind.getColor(R.color.permission_granted_blue_blind),
                ThemeColors.INSTANCE.getColor(blueBlind, granted));
    }
}
