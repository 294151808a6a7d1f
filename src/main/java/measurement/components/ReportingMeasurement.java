package measurement.components;

import android.content.Context;

import app.config.Config;
import database.DbColumn;

/**
 * What the row reports on: the instruction's name and the version of the settings it ran under.
 */
public class ReportingMeasurement extends Component {
   public enum Field implements DbColumn {
      NAME(TEXT),
      CONFIG_VERSION(INTEGER);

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

   public ReportingMeasurement(Config.Settings settings) {
      this.settings = settings;
   }

   @Override
   public ComponentState read(Context context) {
      return new State().put(Field.NAME, this.instruction.name).put(Field.CONFIG_VERSION, this.settings.json.optInt("version"));
   }
}
