package measurement.components;

import android.content.Context;
import android.net.TrafficStats;

import database.DbColumn;

/**
 * The bytes received and sent since boot, over the mobile network and over the rest (Wi-Fi).
 */
public class DataUsageMeasurement extends Component {
   public enum Field implements DbColumn {
      DT_TOT_RX_BYTES_CELL(INTEGER),
      DT_TOT_TX_BYTES_CELL(INTEGER),
      DT_TOT_RX_BYTES_WIFI(INTEGER),
      DT_TOT_TX_BYTES_WIFI(INTEGER);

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
      long rxCell = TrafficStats.getMobileRxBytes();
      long txCell = TrafficStats.getMobileTxBytes();
      return new State().put(Field.DT_TOT_RX_BYTES_CELL, rxCell).put(Field.DT_TOT_TX_BYTES_CELL, txCell)
              .put(Field.DT_TOT_RX_BYTES_WIFI, TrafficStats.getTotalRxBytes() - rxCell).put(Field.DT_TOT_TX_BYTES_WIFI, TrafficStats.getTotalTxBytes() - txCell);
   }
}
