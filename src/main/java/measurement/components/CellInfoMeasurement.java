package measurement.components;

import android.telephony.CellInfo;
import android.telephony.TelephonyManager;

import database.DbColumn;

import java.util.List;

/**
 * The cells each SIM sees: how many, and the kind of the registered one.
 */
public class CellInfoMeasurement extends ManagerComponent {
   public enum Field implements DbColumn {
      CI_CELLS(INTEGER),
      CI_REGISTERED_TYPE(TEXT);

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
      List<CellInfo> cells = manager.getAllCellInfo();
      if (cells == null) {
         return null;
      }

      String registered = null;
      for (CellInfo cell : cells) {
         if (cell.isRegistered()) {
            registered = cell.getClass().getSimpleName();
         }
      }

      return new State().put(Field.CI_CELLS, cells.size()).put(Field.CI_REGISTERED_TYPE, registered);
   }
}
