package measurement.components;

import android.content.Context;
import android.telephony.TelephonyManager;

import database.DbColumn;

/**
 * The phone's call state (TelephonyManager.CALL_STATE_*, idle 0).
 */
public class CallStateMeasurement extends Component {
   public enum Field implements DbColumn {
      CALL_STATE(INTEGER);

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
      TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
      return new State().put(Field.CALL_STATE, manager.getCallState());
   }
}
