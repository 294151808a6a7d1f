/*
 * Routes a clicked link by its prefix. A URL starting with internal: opens the data collection
 * settings screen. Any other URL goes to ACTION_VIEW, so the system picks an app to open it.
 */
package meteor.test.and.grade.internet.connection.speed.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import meteor.test.and.grade.internet.connection.speed.activities.SettingsDataCollectionActivity;

/**
 * Opens the links of a text: the app's internal link opens the data collection settings, any
 * other link the browser.
 */
public class InternalLinkHandler {

    public final Activity activity;

    public InternalLinkHandler(Activity activity) {
        this.activity = activity;
    }

    public static boolean isInternal(String url) {
        // Only the prefix is checked; whatever follows it is ignored, so every internal link leads
        // to the same screen.
        return url.startsWith("internal:");
    }

    public void onLinkClicked(String url) {
        if (isInternal(url)) {
            activity.startActivity(new Intent(activity, SettingsDataCollectionActivity.class));
        } else {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }
}
