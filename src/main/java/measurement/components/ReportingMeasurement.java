/*
 * Records which instruction produced the row and the version number from the settings JSON passed
 * in at construction.
 */
package measurement.components;

import android.content.Context;

import app.config.Config;
import measurement.CompositeExtraColumn;

/**
 * What the row reports on: the instruction's name and the version of the settings it ran under.
 */
public class ReportingMeasurement extends Component {
   public static class State extends ComponentState {
   }

   public final Config.Settings settings;

   public ReportingMeasurement(Config.Settings settings) {
      this.settings = settings;
   }

   @Override
   public ComponentState read(Context context) {
      // optInt gives 0 when the settings JSON has no "version" or it is not a number.
      return new State().put(CompositeExtraColumn.NAME, this.instruction.name).put(CompositeExtraColumn.CONFIG_VERSION, this.settings.json.optInt("version"));
   }
}
