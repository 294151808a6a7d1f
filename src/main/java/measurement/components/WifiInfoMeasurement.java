/*
 * Reads the current Wi-Fi connection's RSSI, link speed and frequency from WifiManager, giving no
 * state when no connection info is returned.
 */
package measurement.components;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import measurement.CompositeExtraColumn;

/**
 * The connected Wi-Fi network's signal, link speed and frequency.
 */
public class WifiInfoMeasurement extends Component {
   public static class State extends ComponentState {
   }

   @Override
   public ComponentState read(Context context) {
      WifiInfo info = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
      if (info == null) {
         // No state is recorded for this component when WifiManager gives no info.
         return null;
      }

      // Values are stored as WifiInfo gives them: RSSI in dBm, link speed in Mbps, frequency in
      // MHz.
      return new State().put(CompositeExtraColumn.WIFI_RSSI, info.getRssi()).put(CompositeExtraColumn.WIFI_LINK_SPEED, info.getLinkSpeed()).put(CompositeExtraColumn.WIFI_FREQUENCY, info.getFrequency());
   }
}
