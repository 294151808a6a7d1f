/*
 * Reads two global settings through the ContentResolver and turns each into a boolean column.
 */
package measurement.components;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

import measurement.CompositeExtraColumn;

/**
 * Whether mobile data and data roaming are switched on.
 */
public class MobileDataMeasurement extends Component {
   public static class State extends ComponentState {
   }

   @Override
   public ComponentState read(Context context) {
      ContentResolver resolver = context.getContentResolver();
      // The fallbacks differ: a missing mobile_data setting counts as on (default 1), a missing
      // roaming one as off (default 0); any value but 1 is off.
      return new State().put(CompositeExtraColumn.MOBILE_DATA_ENABLED, Settings.Global.getInt(resolver, "mobile_data", 1) == 1)
              .put(CompositeExtraColumn.MOBILE_DATA_ROAMING, Settings.Global.getInt(resolver, Settings.Global.DATA_ROAMING, 0) == 1);
   }
}
