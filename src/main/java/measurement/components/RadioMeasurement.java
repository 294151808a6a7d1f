package measurement.components;

import android.telephony.TelephonyManager;

import database.DbColumn;

/**
 * The radio of each SIM: phone type, data connection state and data activity.
 */
public class RadioMeasurement extends ManagerComponent {
   public enum Field implements DbColumn {
      RADIO_PHONE_TYPE(INTEGER),
      RADIO_DATA_STATE(INTEGER),
      RADIO_DATA_ACTIVITY(INTEGER);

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
   public ComponentState read(TelephonyManager manager) {
      return new State().put(Field.RADIO_PHONE_TYPE, manager.getPhoneType()).put(Field.RADIO_DATA_STATE, manager.getDataState()).put(Field.RADIO_DATA_ACTIVITY, manager.getDataActivity());
   }
}
