/*
 * Reads three TelephonyManager values per SIM: phone type, data connection state and data
 * activity.
 */
package measurement.components;

import android.telephony.TelephonyManager;

import measurement.CompositeExtraColumn;

/**
 * The radio of each SIM: phone type, data connection state and data activity.
 */
public class RadioMeasurement extends ManagerComponent {
   public static class State extends ComponentState {
   }

   @Override
   public ComponentState read(TelephonyManager manager) {
      // All three are kept as the raw int constants of TelephonyManager, not as names.
      return new State().put(CompositeExtraColumn.RADIO_PHONE_TYPE, manager.getPhoneType()).put(CompositeExtraColumn.RADIO_DATA_STATE, manager.getDataState()).put(CompositeExtraColumn.RADIO_DATA_ACTIVITY, manager.getDataActivity());
   }
}
