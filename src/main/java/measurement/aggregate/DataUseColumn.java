/*
 * Supplies the data-use tables' schema through DbColumn, where each constant's name is the column
 * name.
 */
package measurement.aggregate;

import database.DbColumn;

/**
 * Columns of data_use_hour and data_use_day: per time bucket, connection type (0 cell, 1 Wi-Fi) and
 * direction, the smallest and largest byte counter and the bytes used.
 */
public enum DataUseColumn implements DbColumn {
   TIME(INTEGER),
   NETWORK_CONNECTION_TYPE(INTEGER),
   /**
    * DIRECTION is the only TEXT column; the others are INTEGER.
    */
   DIRECTION(TEXT),
   MIN(INTEGER),
   MAX(INTEGER),
   TOTAL(INTEGER);

   public final String type;

   DataUseColumn(String type) {
      this.type = type;
   }

   @Override
   public String type() {
      return this.type;
   }
}
