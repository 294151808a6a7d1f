package measurement.components;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import database.DbColumn;

/**
 * The connected Wi-Fi network's signal, link speed and frequency.
 */
public class WifiInfoMeasurement extends Component {
   public enum Field implements DbColumn {
      WIFI_RSSI(INTEGER),
      WIFI_LINK_SPEED(INTEGER),
      WIFI_FREQUENCY(INTEGER);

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
      WifiInfo info = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
      if (info == null) {
         return null;
      }

      return new State().put(Field.WIFI_RSSI, info.getRssi()).put(Field.WIFI_LINK_SPEED, info.getLinkSpeed()).put(Field.WIFI_FREQUENCY, info.getFrequency());
   }
}
