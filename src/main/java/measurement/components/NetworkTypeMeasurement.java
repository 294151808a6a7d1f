package measurement.components;

import android.telephony.TelephonyManager;

import database.DbColumn;

/**
 * The network type of each SIM, as its name and its TelephonyManager number.
 */
public class NetworkTypeMeasurement extends ManagerComponent {
   public enum Field implements DbColumn {
      NETWORK_TYPE(TEXT),
      NETWORK_TYPE_INT(INTEGER);

      public final String type;

      Field(String type) {
         this.type = type;
      }

      @Override
      public String type() {
         return this.type;
      }
   }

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
      return new State().put(Field.NETWORK_TYPE, type >= 0 && type < NAMES.length ? NAMES[type] : "UNKNOWN").put(Field.NETWORK_TYPE_INT, type);
   }
}
