/*
 * Reads one TelephonyManager's cell location into an area code and a cell id.
 */
package measurement.components;

import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import measurement.CompositeExtraColumn;

/**
 * The GSM/UMTS/LTE cell of each SIM: area code and cell id.
 */
public class CellLocationMeasurement extends ManagerComponent {
   public static class State extends ComponentState {
   }

   @Override
   public ComponentState read(TelephonyManager manager) {
      CellLocation location = manager.getCellLocation();
      // A null location or any non-GSM kind, such as CdmaCellLocation, gives no state, so neither
      // column is put.
      if (!(location instanceof GsmCellLocation)) {
         return null;
      }

      return new State().put(CompositeExtraColumn.CL_LAC, ((GsmCellLocation) location).getLac()).put(CompositeExtraColumn.CL_CID, ((GsmCellLocation) location).getCid());
   }
}
