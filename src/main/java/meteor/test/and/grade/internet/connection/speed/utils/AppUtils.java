/*
 * Static helpers shared across screens. The tracking and theme decisions read AppPreferences. The
 * HTML helpers turn markup into text whose links go to an InternalLinkHandler. The remaining
 * helpers wrap system services, settings screens and unit conversion, and ValueRange is a small
 * accumulator of min, max and spread.
 */
package meteor.test.and.grade.internet.connection.speed.utils;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.Settings;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.TypedValue;
import android.view.View;

import androidx.fragment.app.Fragment;

import java.util.Random;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.preferences.AppPreferences;
import meteor.test.and.grade.internet.connection.speed.ui.InternalLinkHandler;
import meteor.test.and.grade.internet.connection.speed.ui.LinkClickListener;

public class AppUtils {

    public static Random random = new Random();

    /** Analytics and attribution run only after the agreement, and while data collection is on. */
    public static boolean isTrackingAllowed(Context context) {
        // The context is never read; the two stored flags decide. Because the agreement flag
        // defaults to false, a fresh install gets false.
        AppPreferences preferences = AppPreferences.getInstance();
        return preferences.isAgreementAccepted() && preferences.isDataCollectionEnabled();
    }

    /** Sets the theme of the chosen colour-blind mode; call it before super.onCreate. */
    public static void applyTheme(Activity activity) {
        AppPreferences preferences = AppPreferences.getInstance();
        int theme = R.style.AppTheme;
        // The chosen mode applies only while this separate on/off switch is true; with the switch
        // off, a saved mode is ignored.
        if (preferences.getPreferences().getBoolean("pref_is_color_blind_mode_on", false)) {
            switch (preferences.getColorBlindMode()) {
                case COLOR_BLIND_RED:
                    theme = R.style.AppTheme_RedBlind;
                    break;
                case COLOR_BLIND_BLUE:
                    theme = R.style.AppTheme_BlueBlind;
                    break;
                case COLOR_BLIND_GREEN:
                    theme = R.style.AppTheme_GreenBlind;
                    break;
                case COLOR_BLIND_MONOCHROME:
                    theme = R.style.AppTheme_Monochrome;
                    break;
                // COLOR_BLIND_NONE lands here and keeps AppTheme.
                default:
                    break;
            }
        }
        activity.setTheme(theme);
    }

    public static void startActivity(Activity activity, Intent intent, boolean animate) {
        if (animate) {
            // The two animations slide the new screen in from the right and the old one out to the
            // left.
            activity.startActivity(intent, ActivityOptions.makeCustomAnimation(activity,
                    R.anim.anim_slide_from_right, R.anim.anim_slide_to_left).toBundle());
        } else {
            activity.startActivity(intent);
        }
    }

    public static CharSequence toHtml(String html) {
        // Legacy mode separates block elements such as paragraphs with blank lines.
        return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
    }

    /** Hands every link of the text to the listener instead of the default URL handling. */
    public static CharSequence applyLinks(CharSequence text, LinkClickListener listener) {
        return replaceLinks(text, listener);
    }

    public static String unescapeHtml(String html) {
        // &amp; is replaced last so an escaped entity stays literal: &amp;lt; becomes &lt;, not <.
        return html.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&#39;", "'").replace("&amp;", "&");
    }

    public static Spanned fromHtml(String html, InternalLinkHandler handler) {
        return replaceLinks(toHtml(html), handler);
    }

    public static SpannableStringBuilder replaceLinks(CharSequence text, final InternalLinkHandler handler) {
        // Copies the text, then swaps every URLSpan for a ClickableSpan over the same range, so
        // all clicks reach the handler.
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        for (final URLSpan span : builder.getSpans(0, builder.length(), URLSpan.class)) {
            int start = builder.getSpanStart(span);
            int end = builder.getSpanEnd(span);
            // The URLSpan is removed so its default URL handling no longer runs; the new span
            // still reads the URL from the captured span.
            builder.removeSpan(span);
            // EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge of the link outside the link.
            builder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    handler.onLinkClicked(span.getURL());
                }
            }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }

    public static CharSequence getVersionText(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // Produces Version <name> (<code>); if the package cannot be found, the result is an
            // empty string.
            return "Version " + info.versionName + " (" + info.versionCode + ")";
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static void openDataSettings(Context context) {
        context.startActivity(new Intent(Settings.ACTION_DATA_USAGE_SETTINGS));
    }

    public static void openAppSettings(Activity activity) {
        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + activity.getPackageName())));
    }

    public static float dpToPx(Context context, float dp) {
        // Scales by the screen density: 8 dp at density 2.0 gives 16 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    public static boolean isGpsEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // A missing LocationManager counts as GPS being off.
        return manager != null && manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public static boolean isFragmentAttached(Fragment fragment) {
        // True only for a non-null fragment that is added and still has its activity.
        return fragment != null && fragment.isAdded() && fragment.getActivity() != null;
    }

    /** The range of the values recorded so far: their count, smallest value and spread. */
    public static class ValueRange {
        /**
         * All fields start at 0, so min and max mean nothing until count is above 0.
         */
        public long count;
        public long min;
        public long max;
        public long spread;

        public void record(long value) {
            // The count == 0 test lets the first value set both ends; a first value of 5 would
            // otherwise never replace the initial min of 0.
            if (count == 0 || value < min) {
                min = value;
            }
            if (count == 0 || value > max) {
                max = value;
            }
            // Recording 5, 2 and 9 leaves count 3, min 2, max 9 and spread 7.
            spread = max - min;
            count++;
        }
    }
}
