/*
 * Reads each SIM's network type through its TelephonyManager and stores both the raw number and a
 * readable name looked up in NAMES.
 */
package measurement.components;

import android.telephony.TelephonyManager;

import measurement.CompositeColumn;

/**
 * The network type of each SIM, as its name and its TelephonyManager number.
 */
public class NetworkTypeMeasurement extends ManagerComponent {
   public static class State extends ComponentState {
   }

   /**
    * By TelephonyManager.NETWORK_TYPE_* number.
    */
   public static final String[] NAMES = {"UNKNOWN", "GPRS", "EDGE", "UMTS", "CDMA", "EVDO_0", "EVDO_A", "1xRTT", "HSDPA",
           "HSUPA", "HSPA", "IDEN", "EVDO_B", "LTE", "EHRPD", "HSPAP", "GSM", "TD_SCDMA", "IWLAN", "LTE_CA", "NR"};

   @Override
   public ComponentState read(TelephonyManager manager) {
      int type = manager.getNetworkType();
      // NAMES has 21 entries, numbers 0 to 20; anything outside falls back to "UNKNOWN" while the
      // raw number is still kept, e.g. 13 gives "LTE" and 13.
      return new State().put(CompositeColumn.NETWORK_TYPE, type >= 0 && type < NAMES.length ? NAMES[type] : "UNKNOWN").put(CompositeColumn.NETWORK_TYPE_INT, type);
   }
}
