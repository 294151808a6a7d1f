/*
 * Reads one TelephonyManager's cell list into a count and the registered cell's class name.
 */
package measurement.components;

import android.telephony.CellInfo;
import android.telephony.TelephonyManager;

import measurement.CompositeColumn;

import java.util.List;

/**
 * The cells each SIM sees: how many, and the kind of the registered one.
 */
public class CellInfoMeasurement extends ManagerComponent {
   public static class State extends ComponentState {
   }

   @Override
   public ComponentState read(TelephonyManager manager) {
      List<CellInfo> cells = manager.getAllCellInfo();
      // A null list gives no state, while an empty one gives 0 cells.
      if (cells == null) {
         return null;
      }

      String registered = null;
      // The last registered cell in the list wins, giving a name such as CellInfoLte; with none
      // registered, the type is NULL.
      for (CellInfo cell : cells) {
         if (cell.isRegistered()) {
            registered = cell.getClass().getSimpleName();
         }
      }

      return new State().put(CompositeColumn.CI_CELLS, cells.size()).put(CompositeColumn.CI_REGISTERED_TYPE, registered);
   }
}
