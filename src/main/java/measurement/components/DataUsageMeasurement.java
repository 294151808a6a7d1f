/*
 * Reads four TrafficStats counters into the data-usage columns.
 */
package measurement.components;

import android.content.Context;
import android.net.TrafficStats;

import measurement.CompositeColumn;

/**
 * The bytes received and sent since boot, over the mobile network and over the rest (Wi-Fi).
 */
public class DataUsageMeasurement extends Component {
   public static class State extends ComponentState {
   }

   @Override
   public ComponentState read(Context context) {
      long rxCell = TrafficStats.getMobileRxBytes();
      long txCell = TrafficStats.getMobileTxBytes();
      // The non-mobile counts are derived: a total of 1,500,000 received minus 400,000 mobile
      // gives 1,100,000 in the Wi-Fi column.
      return new State().put(CompositeColumn.DT_TOT_RX_BYTES_CELL, rxCell).put(CompositeColumn.DT_TOT_TX_BYTES_CELL, txCell)
              .put(CompositeColumn.DT_TOT_RX_BYTES_WIFI, TrafficStats.getTotalRxBytes() - rxCell).put(CompositeColumn.DT_TOT_TX_BYTES_WIFI, TrafficStats.getTotalTxBytes() - txCell);
   }
}
