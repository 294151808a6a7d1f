/*
 * Keeps the start time of the last daily collection in the private "routines" preferences and
 * measures the gap to the clock.
 */
package app.collect;

import android.content.Context;
import android.content.SharedPreferences;

import app.AppContext;
import app.config.Config;

/**
 * The daily collection is due once a day: 24 hours after the last one started.
 */
public class DailyCheck {
    public static final long DAY_MS = 24L * 60 * 60 * 1000;

    public static SharedPreferences preferences() {
        return AppContext.context.getSharedPreferences("routines", Context.MODE_PRIVATE);
    }

    public static boolean isDue(Config config) {
        // With nothing stored the time reads as 0, so the first check is due. A stored 1000 with a
        // current time of 86,401,000 gives exactly DAY_MS, which counts as due.
        return System.currentTimeMillis() - preferences().getLong("daily_last_run", 0L) >= DAY_MS;
    }

    public static void markStarted() {
        preferences().edit().putLong("daily_last_run", System.currentTimeMillis()).apply();
    }
}
