/*
 * Turns a result's stored coordinates into a map position and refuses those that cannot be placed.
 */
package app.speedtest.model.validation;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;

import app.speedtest.model.SpeedTest;

/** Whether a result can go on the map. */
public class ResultChecker {
    /** The place of the result, or null when it has none (0, 0 or out of range). */
    public static LatLng check(Context context, SpeedTest speedTest) {
        // 0, 0 is the unset default, so it counts as missing; (91, 10) is out of range; (-33.9,
        // 151.2) passes.
        if ((speedTest.latitude == 0 && speedTest.longitude == 0) || Math.abs(speedTest.latitude) > 90
                || Math.abs(speedTest.longitude) > 180) {
            return null;
        }
        return new LatLng(speedTest.latitude, speedTest.longitude);
    }
}
