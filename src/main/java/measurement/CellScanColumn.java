/*
 * Supplies cell_scan's shared columns through DbColumn: each constant's name is the column name
 * and type its SQL type.
 */
package measurement;

import database.DbColumn;

/**
 * The cell_scan columns shared by every cell of one scan (the cells' own are
 * CellScanMeasurement.Field).
 */
public enum CellScanColumn implements DbColumn {
   TIME(INTEGER),
   NAME(TEXT);

   public final String type;

   CellScanColumn(String type) {
      this.type = type;
   }

   @Override
   public String type() {
      return this.type;
   }
}
