package measurement.components;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import database.DbColumn;

/**
 * Free and total bytes of the data partition.
 */
public class StorageMeasurement extends Component {
   public enum Field implements DbColumn {
      STORAGE_FREE(INTEGER),
      STORAGE_TOTAL(INTEGER);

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
      StatFs stats = new StatFs(Environment.getDataDirectory().getPath());
      return new State().put(Field.STORAGE_FREE, stats.getAvailableBytes()).put(Field.STORAGE_TOTAL, stats.getTotalBytes());
   }
}
