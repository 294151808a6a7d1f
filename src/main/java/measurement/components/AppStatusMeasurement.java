/*
 * Reads the package's long version code and copies the instruction's background flag into one
 * state.
 */
package measurement.components;

import android.content.Context;
import android.content.pm.PackageManager;

import measurement.CompositeColumn;

/**
 * The app's version, and whether the instruction ran in the background.
 */
public class AppStatusMeasurement extends Component {
   public static class State extends ComponentState {
   }

   @Override
   public ComponentState read(Context context) {
      Long version = null;
      try {
         version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).getLongVersionCode();
      } catch (PackageManager.NameNotFoundException e) {
         // no version
      }

      // A missing package leaves the version null, stored as NULL; Component.perform sets the
      // instruction before read runs.
      return new State().put(CompositeColumn.APP_VERSION_CODE, version).put(CompositeColumn.APP_IS_BACKGROUND, this.instruction.isBackground);
   }
}
