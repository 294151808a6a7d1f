package measurement.components;

import android.telephony.TelephonyManager;

import database.DbColumn;

/**
 * The SIM of each TelephonyManager: its state, operator and country.
 */
public class SimMeasurement extends ManagerComponent {
   public enum Field implements DbColumn {
      SIM_STATE(INTEGER),
      SIM_OPERATOR(TEXT),
      SIM_COUNTRY(TEXT);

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
      return new State().put(Field.SIM_STATE, manager.getSimState()).put(Field.SIM_OPERATOR, manager.getSimOperator()).put(Field.SIM_COUNTRY, manager.getSimCountryIso());
   }
}
