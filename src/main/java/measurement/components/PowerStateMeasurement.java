/*
 * Reads the power saving and device idle flags from PowerManager into one state.
 */
package measurement.components;

import android.content.Context;
import android.os.PowerManager;

import measurement.CompositeColumn;

/**
 * Whether power saving and idle (doze) mode are on.
 */
public class PowerStateMeasurement extends Component {
   public static class State extends ComponentState {
   }

   @Override
   public ComponentState read(Context context) {
      PowerManager manager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
      // Each flag is stored in its own column; either may be on while the other is off.
      return new State().put(CompositeColumn.POWER_SAVE_MODE, manager.isPowerSaveMode()).put(CompositeColumn.POWER_IDLE_MODE, manager.isDeviceIdleMode());
   }
}
