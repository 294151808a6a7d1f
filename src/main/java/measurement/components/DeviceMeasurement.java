/*
 * Copies fixed Build constants into three columns, so every read on one device gives the same
 * state.
 */
package measurement.components;

import android.content.Context;
import android.os.Build;

import measurement.CompositeColumn;

/**
 * The device's maker, model and Android version.
 */
public class DeviceMeasurement extends Component {
   public static class State extends ComponentState {
   }

   @Override
   public ComponentState read(Context context) {
      return new State().put(CompositeColumn.DEVICE_MANUFACTURER, Build.MANUFACTURER).put(CompositeColumn.DEVICE_MODEL, Build.MODEL).put(CompositeColumn.DEVICE_SDK_INT, Build.VERSION.SDK_INT);
   }
}
