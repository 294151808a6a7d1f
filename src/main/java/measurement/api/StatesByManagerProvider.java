/*
 * Exposes one state per TelephonyManager, keyed by that manager.
 */
package measurement.api;

import android.telephony.TelephonyManager;

import java.util.Map;

public interface StatesByManagerProvider {
   Map<TelephonyManager, StateData> getStatesByManager();
}
