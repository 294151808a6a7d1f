/*
 * Records the current instruction's scheduled time and active flag, plus the
 * duplicate_check_method number from the settings JSON given at construction.
 */
package measurement.components;

import android.content.Context;

import app.config.Config;
import measurement.CompositeExtraColumn;

/**
 * When the instruction was scheduled, whether it was active, and the duplicate check the settings
 * ask for.
 */
public class ScheduledMeasurement extends Component {
   public static class State extends ComponentState {
   }

   public final Config.Settings settings;

   public ScheduledMeasurement(Config.Settings settings) {
      this.settings = settings;
   }

   @Override
   public ComponentState read(Context context) {
      // A missing or non-numeric duplicate_check_method reads as 0 through optInt; time and
      // isActive are copied as the instruction holds them.
      return new State().put(CompositeExtraColumn.SCHEDULED_TIME, this.instruction.time).put(CompositeExtraColumn.SCHEDULED_ACTIVE, this.instruction.isActive)
              .put(CompositeExtraColumn.DUPLICATE_CHECK_METHOD, this.settings.json.optInt("duplicate_check_method"));
   }
}
