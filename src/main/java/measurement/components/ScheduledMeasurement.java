package measurement.components;

import android.content.Context;

import app.config.Config;
import database.DbColumn;

/**
 * When the instruction was scheduled, whether it was active, and the duplicate check the settings ask for.
 */
public class ScheduledMeasurement extends Component {
   public enum Field implements DbColumn {
      SCHEDULED_TIME(INTEGER),
      SCHEDULED_ACTIVE(INTEGER),
      DUPLICATE_CHECK_METHOD(INTEGER);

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

   public final Config.Settings settings;

   public ScheduledMeasurement(Config.Settings settings) {
      this.settings = settings;
   }

   @Override
   public ComponentState read(Context context) {
      return new State().put(Field.SCHEDULED_TIME, this.instruction.time).put(Field.SCHEDULED_ACTIVE, this.instruction.isActive)
              .put(Field.DUPLICATE_CHECK_METHOD, this.settings.json.optInt("duplicate_check_method"));
   }
}
