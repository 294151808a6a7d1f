/*
 * Tests the data collection screen end to end. Turning collection on shows an agreement dialog,
 * agreeing gives consent through the collection service, and switching off withdraws it. Bootstrap
 * is initialised first because consent goes through objects it builds. The service is created by
 * Robolectric and registered as the bind target for its component, so the screen's bind calls
 * reach a real binder.
 */
package meteor.test.and.grade.internet.connection.speed.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.preferences.AppPreferences;
import app.device.Bootstrap;
import sdk.core.DataCollector;
import sdk.measurement.core.service.DataCollectionService;

@RunWith(RobolectricTestRunner.class)
public class SettingsDataCollectionActivityTest {

    @Test
    public void turningOnAsksTheAgreementWhoseAgreeGivesConsentThroughTheServiceAndOffWithdrawsIt() {
        Application application = RuntimeEnvironment.getApplication();
        // What the device id time migration enqueued at the app's start does first.
        Bootstrap.INSTANCE.initialise(application);
        // Any bindService call for DataCollectionService's component receives this service's
        // onBind binder.
        DataCollectionService service = Robolectric.setupService(DataCollectionService.class);
        shadowOf(application).setComponentNameAndServiceForBindService(
                new ComponentName(application, DataCollectionService.class), service.onBind(null));
        // The setting starts off so that tapping the title turns it on.
        AppPreferences.getInstance().setDataCollectionEnabled(false);
        SettingsDataCollectionActivity activity = Robolectric.setupActivity(SettingsDataCollectionActivity.class);
        assertFalse(activity.dataSwitch.isChecked());

        activity.contributionTitle.performClick();
        // The preference is already on before the agreement is answered.
        assertTrue(AppPreferences.getInstance().isDataCollectionEnabled());
        Dialog agreement = ShadowDialog.getLatestDialog();
        assertTrue(agreement.isShowing());
        Spanned terms = (Spanned) ((TextView) agreement.findViewById(R.id.descriptionAgreement)).getText();
        // The agreement without its link to this very screen.
        assertEquals(2, terms.getSpans(0, terms.length(), ClickableSpan.class).length);

        agreement.findViewById(R.id.buttonAgree).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(agreement.isShowing());
        assertTrue(DataCollector.isConsentGiven());
        // After agreeing, the dialog is gone, consent is given, and exactly one service connection
        // has been unbound.
        assertEquals(1, shadowOf(application).getUnboundServiceConnections().size());

        // Toggling the switch off clears the preference, and after idling consent is withdrawn as
        // well.
        activity.dataSwitch.toggle();
        ShadowLooper.idleMainLooper();
        assertFalse(AppPreferences.getInstance().isDataCollectionEnabled());
        assertFalse(DataCollector.isConsentGiven());
    }
}
