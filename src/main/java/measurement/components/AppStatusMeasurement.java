package measurement.components;

import android.content.Context;
import android.content.pm.PackageManager;

import database.DbColumn;

/**
 * The app's version, and whether the instruction ran in the background.
 */
public class AppStatusMeasurement extends Component {
   public enum Field implements DbColumn {
      APP_VERSION_CODE(INTEGER),
      APP_IS_BACKGROUND(INTEGER);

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
      Long version = null;
      try {
         version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).getLongVersionCode();
      } catch (PackageManager.NameNotFoundException e) {
         // no version
      }

      return new State().put(Field.APP_VERSION_CODE, version).put(Field.APP_IS_BACKGROUND, this.instruction.isBackground);
   }
}
