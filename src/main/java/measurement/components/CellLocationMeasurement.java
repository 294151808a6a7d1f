package measurement.components;

import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import database.DbColumn;

/**
 * The GSM/UMTS/LTE cell of each SIM: area code and cell id.
 */
public class CellLocationMeasurement extends ManagerComponent {
   public enum Field implements DbColumn {
      CL_LAC(INTEGER),
      CL_CID(INTEGER);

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
      CellLocation location = manager.getCellLocation();
      if (!(location instanceof GsmCellLocation)) {
         return null;
      }

      return new State().put(Field.CL_LAC, ((GsmCellLocation) location).getLac()).put(Field.CL_CID, ((GsmCellLocation) location).getCid());
   }
}
