/*
 * Reads the global airplane-mode setting into one column.
 */
package measurement.components;

import android.content.Context;
import android.provider.Settings;

import measurement.CompositeExtraColumn;

/**
 * Whether airplane mode is on.
 */
public class AirplaneModeMeasurement extends Component {
   public static class State extends ComponentState {
   }

   @Override
   public ComponentState read(Context context) {
      // A missing setting defaults to 0 and reads as off; the boolean is stored as 1 or 0.
      return new State().put(CompositeExtraColumn.AIRPLANE_MODE, Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) == 1);
   }
}
