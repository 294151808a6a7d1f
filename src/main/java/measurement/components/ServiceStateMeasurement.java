package measurement.components;

import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

import database.DbColumn;

/**
 * The service state of each SIM. Its state is the StateIdData that tells a new composite state from
 * an unchanged one.
 */
public class ServiceStateMeasurement extends ManagerComponent {
   public enum Field implements DbColumn {
      SS_STATE(INTEGER),
      SS_ROAMING(INTEGER),
      SS_OPERATOR(TEXT);

      public final String type;

      Field(String type) {
         this.type = type;
      }

      @Override
      public String type() {
         return this.type;
      }
   }

   @Override
   public ComponentState read(TelephonyManager manager) {
      // Given even when the service state can't be read, since every snapshot needs a state id.
      ServiceState state;
      try {
         state = manager.getServiceState();
      } catch (SecurityException e) {
         state = null;
      }

      if (state == null) {
         return new StateIdData();
      }

      return new StateIdData().put(Field.SS_STATE, state.getState()).put(Field.SS_ROAMING, state.getRoaming()).put(Field.SS_OPERATOR, state.getOperatorNumeric());
   }
}
