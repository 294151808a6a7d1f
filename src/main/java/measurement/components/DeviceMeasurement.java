package measurement.components;

import android.content.Context;
import android.os.Build;

import database.DbColumn;

/**
 * The device's maker, model and Android version.
 */
public class DeviceMeasurement extends Component {
   public enum Field implements DbColumn {
      DEVICE_MANUFACTURER(TEXT),
      DEVICE_MODEL(TEXT),
      DEVICE_SDK_INT(INTEGER);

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
      return new State().put(Field.DEVICE_MANUFACTURER, Build.MANUFACTURER).put(Field.DEVICE_MODEL, Build.MODEL).put(Field.DEVICE_SDK_INT, Build.VERSION.SDK_INT);
   }
}
