/*
 * Reads each SIM's state constant, operator code and country ISO code from its TelephonyManager.
 */
package measurement.components;

import android.telephony.TelephonyManager;

import measurement.CompositeExtraColumn;

/**
 * The SIM of each TelephonyManager: its state, operator and country.
 */
public class SimMeasurement extends ManagerComponent {
   public static class State extends ComponentState {
   }

   @Override
   public ComponentState read(TelephonyManager manager) {
      // If any of these reads throws SecurityException, ManagerComponent stores null for this
      // manager.
      return new State().put(CompositeExtraColumn.SIM_STATE, manager.getSimState()).put(CompositeExtraColumn.SIM_OPERATOR, manager.getSimOperator()).put(CompositeExtraColumn.SIM_COUNTRY, manager.getSimCountryIso());
   }
}
