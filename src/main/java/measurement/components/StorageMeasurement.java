/*
 * Reads free and total bytes of the partition under Environment.getDataDirectory through StatFs.
 */
package measurement.components;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import measurement.CompositeExtraColumn;

/**
 * Free and total bytes of the data partition.
 */
public class StorageMeasurement extends Component {
   public static class State extends ComponentState {
   }

   @Override
   public ComponentState read(Context context) {
      StatFs stats = new StatFs(Environment.getDataDirectory().getPath());
      // getAvailableBytes counts only the space apps may use, which can be less than the truly
      // free space.
      return new State().put(CompositeExtraColumn.STORAGE_FREE, stats.getAvailableBytes()).put(CompositeExtraColumn.STORAGE_TOTAL, stats.getTotalBytes());
   }
}
