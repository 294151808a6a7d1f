/*
 * Stamps each reading with the wall clock time and the elapsed time since boot.
 */
package measurement.components;

import android.content.Context;
import android.os.SystemClock;

import measurement.CompositeColumn;

/**
 * The time of the reading (TIME, epoch ms) and the time since boot.
 */
public class SystemMeasurement extends Component {
   public static class State extends ComponentState {
   }

   @Override
   public ComponentState read(Context context) {
      // elapsedRealtime counts deep sleep too and, unlike currentTimeMillis, does not jump when
      // the clock is set.
      return new State().put(CompositeColumn.TIME, System.currentTimeMillis()).put(CompositeColumn.SYS_UPTIME, SystemClock.elapsedRealtime());
   }
}
