package measurement.components;

import android.content.Context;
import android.os.PowerManager;

import database.DbColumn;

/**
 * Whether power saving and idle (doze) mode are on.
 */
public class PowerStateMeasurement extends Component {
   public enum Field implements DbColumn {
      POWER_SAVE_MODE(INTEGER),
      POWER_IDLE_MODE(INTEGER);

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
      PowerManager manager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
      return new State().put(Field.POWER_SAVE_MODE, manager.isPowerSaveMode()).put(Field.POWER_IDLE_MODE, manager.isDeviceIdleMode());
   }
}
