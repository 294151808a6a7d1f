/*
 * Reads PowerManager.isInteractive into a single SCREEN_ON column; the interactive state is what
 * counts as the screen being on.
 */
package measurement.components;

import android.content.Context;
import android.os.PowerManager;

import measurement.CompositeColumn;

/**
 * Whether the screen is on.
 */
public class ScreenMeasurement extends Component {
   public static class State extends ComponentState {
   }

   @Override
   public ComponentState read(Context context) {
      PowerManager manager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
      return new State().put(CompositeColumn.SCREEN_ON, manager.isInteractive());
   }
}
