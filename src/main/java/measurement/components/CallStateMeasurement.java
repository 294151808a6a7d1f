/*
 * Reads the current call state from the TelephonyManager into one column.
 */
package measurement.components;

import android.content.Context;
import android.telephony.TelephonyManager;

import measurement.CompositeColumn;

/**
 * The phone's call state (TelephonyManager.CALL_STATE_*, idle 0).
 */
public class CallStateMeasurement extends Component {
   public static class State extends ComponentState {
   }

   @Override
   public ComponentState read(Context context) {
      TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
      // If this needs a permission the app lacks, Component.perform catches the SecurityException
      // and leaves the state out.
      return new State().put(CompositeColumn.CALL_STATE, manager.getCallState());
   }
}
