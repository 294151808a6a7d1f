package measurement.components;

import android.content.Context;
import android.net.wifi.WifiManager;

import database.DbColumn;

/**
 * Whether Wi-Fi is on, and its WifiManager state.
 */
public class WifiMeasurement extends Component {
   public enum Field implements DbColumn {
      WIFI_ENABLED(INTEGER),
      WIFI_STATE(INTEGER);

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

   @Override
   public ComponentState read(Context context) {
      WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
      return new State().put(Field.WIFI_ENABLED, manager.isWifiEnabled()).put(Field.WIFI_STATE, manager.getWifiState());
   }
}
