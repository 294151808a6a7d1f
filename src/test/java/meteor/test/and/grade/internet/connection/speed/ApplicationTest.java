/*
 * Checks that the Robolectric-created Application registers itself as the instance and sets up the
 * dependency container with the preferences singleton. It also checks that tracking starts only
 * after the agreement is accepted and data collection is enabled, judged by log output under the
 * two tracking tags.
 */
package meteor.test.and.grade.internet.connection.speed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import meteor.test.and.grade.internet.connection.speed.preferences.AppPreferences;

@RunWith(RobolectricTestRunner.class)
public class ApplicationTest {

    @Test
    public void startInitialisesDependenciesAndStartsTrackingOnlyWhenAllowed() {
        Application application = (Application) RuntimeEnvironment.getApplication();
        assertSame(application, Application.instance);
        assertNotNull(DependencyContainer.getInstance().preferences);
        assertSame(AppPreferences.getInstance(), DependencyContainer.getInstance().preferences);
        // First start: the agreement is not accepted yet, so neither AppsFlyer nor Firebase start.
        assertTrue(ShadowLog.getLogsForTag("AppsFlyer").isEmpty());
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").isEmpty());

        AppPreferences.getInstance().setAgreementAccepted();
        AppPreferences.getInstance().setDataCollectionEnabled(false);
        // onCreate is called again by hand to rerun the start with the changed preferences; an
        // accepted agreement with collection off must still log nothing.
        application.onCreate();
        assertTrue(ShadowLog.getLogsForTag("AppsFlyer").isEmpty());

        AppPreferences.getInstance().setDataCollectionEnabled(true);
        application.onCreate();
        assertFalse(ShadowLog.getLogsForTag("AppsFlyer").isEmpty());
        // Index 1 is read, so at least two entries must exist under that tag, and the second must
        // begin with 'tracking started'.
        assertTrue(ShadowLog.getLogsForTag("AppsFlyer").get(1).msg.startsWith("tracking started"));
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").get(0).msg.startsWith("started"));
    }
}
