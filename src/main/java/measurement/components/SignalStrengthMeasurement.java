/*
 * Reads each SIM's SignalStrength and records its overall level and the dBm of the first entry in
 * its cell strength list.
 */
package measurement.components;

import android.telephony.CellSignalStrength;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import measurement.CompositeColumn;

import java.util.List;

/**
 * The signal strength of each SIM.
 */
public class SignalStrengthMeasurement extends ManagerComponent {
   public static class State extends ComponentState {
   }

   @Override
   public ComponentState read(TelephonyManager manager) {
      SignalStrength strength = manager.getSignalStrength();
      if (strength == null) {
         // No signal info gives no state, which ManagerComponent stores as null.
         return null;
      }

      List<CellSignalStrength> strengths = strength.getCellSignalStrengths();
      // With no cell strengths the dBm column is put as null; when there are several, only the
      // first counts.
      return new State().put(CompositeColumn.SIG_LEVEL, strength.getLevel()).put(CompositeColumn.SIG_DBM, strengths.isEmpty() ? null : strengths.get(0).getDbm());
   }
}
