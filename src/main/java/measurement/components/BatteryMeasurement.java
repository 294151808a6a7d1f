package measurement.components;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import database.DbColumn;

/**
 * The battery level in percent, its status and what it is plugged into, from the sticky battery broadcast.
 */
public class BatteryMeasurement extends Component {
   public enum Field implements DbColumn {
      BATTERY_LEVEL(INTEGER),
      BATTERY_STATUS(INTEGER),
      BATTERY_PLUGGED(INTEGER);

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
      Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
      if (battery == null) {
         return null;
      }

      int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
      return new State().put(Field.BATTERY_LEVEL, scale > 0 ? battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100 / scale : null)
              .put(Field.BATTERY_STATUS, battery.getIntExtra(BatteryManager.EXTRA_STATUS, -1)).put(Field.BATTERY_PLUGGED, battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1));
   }
}
