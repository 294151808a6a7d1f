package measurement.components;

import android.telephony.CellSignalStrength;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import database.DbColumn;

import java.util.List;

/**
 * The signal strength of each SIM.
 */
public class SignalStrengthMeasurement extends ManagerComponent {
   public enum Field implements DbColumn {
      SIG_LEVEL(INTEGER),
      SIG_DBM(INTEGER);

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
      SignalStrength strength = manager.getSignalStrength();
      if (strength == null) {
         return null;
      }

      List<CellSignalStrength> strengths = strength.getCellSignalStrengths();
      return new State().put(Field.SIG_LEVEL, strength.getLevel()).put(Field.SIG_DBM, strengths.isEmpty() ? null : strengths.get(0).getDbm());
   }
}
