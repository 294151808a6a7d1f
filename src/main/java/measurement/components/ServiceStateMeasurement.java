/*
 * Reads each SIM's ServiceState and packs its state, roaming flag and numeric operator into a
 * StateIdData, whose id later tells a changed state from an unchanged one.
 */
package measurement.components;

import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

import measurement.CompositeColumn;

/**
 * The service state of each SIM. Its state is the StateIdData that tells a new composite state from
 * an unchanged one.
 */
public class ServiceStateMeasurement extends ManagerComponent {
   @Override
   public ComponentState read(TelephonyManager manager) {
      // Given even when the service state can't be read, since every snapshot needs a state id.
      ServiceState state;
      try {
         state = manager.getServiceState();
      } catch (SecurityException e) {
         // A denied read is handled here, so an empty StateIdData is returned rather than the null
         // ManagerComponent would store.
         state = null;
      }

      if (state == null) {
         // An empty StateIdData still has an id, the one of its empty values.
         return new StateIdData();
      }

      return new StateIdData().put(CompositeColumn.SS_STATE, state.getState()).put(CompositeColumn.SS_ROAMING, state.getRoaming()).put(CompositeColumn.SS_OPERATOR, state.getOperatorNumeric());
   }
}
