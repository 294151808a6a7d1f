/*
 * Wraps one private SharedPreferences file with typed getters and setters, each with its own
 * default for a missing key. Writes use apply, so the in-memory value changes at once and the disk
 * write happens in the background. Callers reach it through the static instance, which is null
 * until something assigns it.
 */
package meteor.test.and.grade.internet.connection.speed.preferences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings and flags, kept in one SharedPreferences file.
 */
public class AppPreferences {

    public enum ColorBlindMode {
        COLOR_BLIND_NONE, COLOR_BLIND_RED, COLOR_BLIND_BLUE, COLOR_BLIND_GREEN, COLOR_BLIND_MONOCHROME
    }

    public enum ConsentState {
        /**
         * These ints are what the data collection service receives, with ON as 1.
         */
        OFF(0), ON(1);

        public final int consent;

        ConsentState(int consent) {
            this.consent = consent;
        }
    }

    public enum ResultFilter {
        /**
         * Filters are stored as these ints, and getResultFilter maps them back.
         */
        ALL(0), BEST(1), WORST(2);

        public final int value;

        ResultFilter(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /** Made by DependencyContainer.init when the application starts. */
    public static AppPreferences instance;

    public final SharedPreferences preferences;

    public AppPreferences(Context context) {
        preferences = context.getSharedPreferences("app_preferences", Context.MODE_PRIVATE);
    }

    public static AppPreferences getInstance() {
        // Returns whatever was assigned last, or null before the first assignment.
        return instance;
    }

    public SharedPreferences getPreferences() {
        return preferences;
    }

    public void setFlag(String key) {
        // Always writes true; nothing in this class sets such a key back to false.
        preferences.edit().putBoolean(key, true).apply();
    }

    public boolean isAgreementAccepted() {
        return preferences.getBoolean("pref_agreement_accepted", false);
    }

    public void setAgreementAccepted() {
        setFlag("pref_agreement_accepted");
    }

    public boolean isDataCollectionEnabled() {
        // Defaults to true, so collection counts as on until it is turned off. On a fresh install
        // it is the agreement flag, which defaults to false, that keeps tracking off.
        return preferences.getBoolean("pref_data_collection_enabled", true);
    }

    public void setDataCollectionEnabled(boolean enabled) {
        preferences.edit().putBoolean("pref_data_collection_enabled", enabled).apply();
    }

    public boolean isMonsterEnabled() {
        return preferences.getBoolean("pref_monster_enabled", true);
    }

    public void setMonsterEnabled(boolean enabled) {
        preferences.edit().putBoolean("pref_monster_enabled", enabled).apply();
    }

    public void setUserHasRated() {
        setFlag("pref_monster_dialog_rated");
    }

    public boolean isRatingEnabled() {
        return true;
    }

    /** There is no purchase in this app, so nothing is ever unlocked. */
    public boolean isProUnlocked() {
        return false;
    }

    public boolean isSwipeEnabled() {
        return preferences.getBoolean("pref_swipe_tabs", true);
    }

    public boolean isDrawerEnabled() {
        return preferences.getBoolean("pref_swipe_menu", true);
    }

    public int getMapType() {
        return preferences.getInt("pref_map_type", 1);
    }

    public ResultFilter getResultFilter() {
        int value = preferences.getInt("pref_map_filter", ResultFilter.ALL.value);
        // A stored number that matches no filter falls through to ALL: 2 gives WORST, while 7
        // gives ALL.
        for (ResultFilter filter : ResultFilter.values()) {
            if (filter.value == value) {
                return filter;
            }
        }
        return ResultFilter.ALL;
    }

    public ColorBlindMode getColorBlindMode() {
        // The mode is stored by constant name; a stored name that matches no constant makes
        // valueOf throw IllegalArgumentException.
        return ColorBlindMode.valueOf(preferences.getString("pref_color_blind_mode",
                ColorBlindMode.COLOR_BLIND_NONE.name()));
    }

    public void setColorBlindMode(ColorBlindMode mode) {
        preferences.edit().putString("pref_color_blind_mode", mode.name()).apply();
    }
}
