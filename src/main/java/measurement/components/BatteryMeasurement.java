/*
 * Reads the sticky ACTION_BATTERY_CHANGED intent and turns its extras into one state.
 */
package measurement.components;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import measurement.CompositeColumn;

/**
 * The battery level in percent, its status and what it is plugged into, from the sticky battery
 * broadcast.
 */
public class BatteryMeasurement extends Component {
   public static class State extends ComponentState {
   }

   @Override
   public ComponentState read(Context context) {
      // A null receiver returns the current sticky intent without registering anything; if there
      // is none, there is no state.
      Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
      if (battery == null) {
         return null;
      }

      int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
      // The percentage is an integer, rounded down: level 37 of scale 50 gives 74. A scale of 0 or
      // less stores NULL, and a missing status or plugged extra stores -1.
      return new State().put(CompositeColumn.BATTERY_LEVEL, scale > 0 ? battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100 / scale : null)
              .put(CompositeColumn.BATTERY_STATUS, battery.getIntExtra(BatteryManager.EXTRA_STATUS, -1)).put(CompositeColumn.BATTERY_PLUGGED, battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1));
   }
}
