package measurement.components;

import android.content.Context;
import android.os.SystemClock;

import database.DbColumn;

/**
 * The time of the reading (TIME, epoch ms) and the time since boot.
 */
public class SystemMeasurement extends Component {
   public enum Field implements DbColumn {
      TIME(INTEGER),
      SYS_UPTIME(INTEGER);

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
      return new State().put(Field.TIME, System.currentTimeMillis()).put(Field.SYS_UPTIME, SystemClock.elapsedRealtime());
   }
}
