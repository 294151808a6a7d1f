/*
 * Stores one row per visible cell. read builds a state for every cell with the scan's time and
 * instruction name, keeps the list in scans and returns the first. perform then inserts the list
 * through MeasurementDatabase when the instruction asks to save.
 */
package measurement.components;

import android.content.Context;
import android.os.Build;
import android.telephony.CellInfo;
import android.telephony.TelephonyManager;

import database.DbColumn;
import measurement.CellScanColumn;
import measurement.MeasurementDatabase;
import measurement.MeasurementInstruction;
import measurement.api.StateData;

import java.util.ArrayList;
import java.util.List;

/**
 * Every cell the phone sees, one cell_scan row each. Not part of the composite measurement: perform
 * stores the scan itself, and the latest state is the first cell.
 */
public class CellScanMeasurement extends Component {
   /**
    * Per-cell columns of cell_scan, added next to CellScanColumn's shared ones.
    */
   public enum Field implements DbColumn {
      CELL_TYPE(TEXT),
      CELL_REGISTERED(INTEGER),
      CELL_DBM(INTEGER),
      CELL_LEVEL(INTEGER);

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

   /**
    * Set by each read that completes; insertCellScans receives this list.
    */
   public List<StateData> scans = new ArrayList<>();

   @Override
   public void perform(MeasurementInstruction instruction) {
      // super.perform sets the instruction and runs read, which refills scans before the insert
      // below.
      super.perform(instruction);
      if (instruction.saveToDb && !this.scans.isEmpty()) {
         MeasurementDatabase.getInstance().insertCellScans(this.scans);
      }
   }

   @Override
   public ComponentState read(Context context) {
      List<StateData> scans = new ArrayList<>();
      // One timestamp for all cells ties them to the same scan.
      long time = System.currentTimeMillis();
      List<CellInfo> cells = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getAllCellInfo();
      // A null cell list is treated as empty, which leaves scans empty and inserts nothing.
      for (CellInfo cell : cells == null ? new ArrayList<CellInfo>() : cells) {
         ComponentState state = new State().put(CellScanColumn.TIME, time).put(CellScanColumn.NAME, this.instruction.name)
                 .put(Field.CELL_TYPE, cell.getClass().getSimpleName()).put(Field.CELL_REGISTERED, cell.isRegistered());
         // CellInfo.getCellSignalStrength exists from API 30; below that, the dBm and level keys
         // are not put.
         if (Build.VERSION.SDK_INT >= 30) {
            state.put(Field.CELL_DBM, cell.getCellSignalStrength().getDbm()).put(Field.CELL_LEVEL, cell.getCellSignalStrength().getLevel());
         }

         scans.add(state);
      }

      this.scans = scans;
      // Every entry is a State, so the cast holds.
      return scans.isEmpty() ? null : (ComponentState) scans.get(0);
   }
}
