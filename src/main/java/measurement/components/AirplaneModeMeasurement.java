package measurement.components;

import android.content.Context;
import android.provider.Settings;

import database.DbColumn;

/**
 * Whether airplane mode is on.
 */
public class AirplaneModeMeasurement extends Component {
   public enum Field implements DbColumn {
      AIRPLANE_MODE(INTEGER);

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
      return new State().put(Field.AIRPLANE_MODE, Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) == 1);
   }
}
