package measurement.components;

import android.content.Context;
import android.os.PowerManager;

import database.DbColumn;

/**
 * Whether the screen is on.
 */
public class ScreenMeasurement extends Component {
   public enum Field implements DbColumn {
      SCREEN_ON(INTEGER);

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
      return new State().put(Field.SCREEN_ON, manager.isInteractive());
   }
}
