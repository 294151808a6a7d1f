package measurement.components;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

import database.DbColumn;

/**
 * Whether mobile data and data roaming are switched on.
 */
public class MobileDataMeasurement extends Component {
   public enum Field implements DbColumn {
      MOBILE_DATA_ENABLED(INTEGER),
      MOBILE_DATA_ROAMING(INTEGER);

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
      ContentResolver resolver = context.getContentResolver();
      return new State().put(Field.MOBILE_DATA_ENABLED, Settings.Global.getInt(resolver, "mobile_data", 1) == 1)
              .put(Field.MOBILE_DATA_ROAMING, Settings.Global.getInt(resolver, Settings.Global.DATA_ROAMING, 0) == 1);
   }
}
