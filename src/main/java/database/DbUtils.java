package database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import measurement.aggregate.DataUseColumn;
import measurement.components.AirplaneModeMeasurement;
import measurement.components.AppStatusMeasurement;
import measurement.components.BatteryMeasurement;
import measurement.components.CallStateMeasurement;
import measurement.components.CellInfoMeasurement;
import measurement.components.CellLocationMeasurement;
import measurement.components.ConnectivityMeasurement;
import measurement.components.DataUsageMeasurement;
import measurement.components.DeviceMeasurement;
import measurement.components.LocationMeasurement;
import measurement.components.MemoryMeasurement;
import measurement.components.MobileDataMeasurement;
import measurement.components.NetworkCapabilitiesMeasurement;
import measurement.components.NetworkTypeMeasurement;
import measurement.components.PowerStateMeasurement;
import measurement.components.RadioMeasurement;
import measurement.components.ReportingMeasurement;
import measurement.components.ScheduledMeasurement;
import measurement.components.ScreenMeasurement;
import measurement.components.ServiceStateMeasurement;
import measurement.components.SignalStrengthMeasurement;
import measurement.components.SimMeasurement;
import measurement.components.StorageMeasurement;
import measurement.components.SystemMeasurement;
import measurement.components.TimeZoneMeasurement;
import measurement.components.WifiInfoMeasurement;
import measurement.components.WifiMeasurement;

import java.util.ArrayList;
import java.util.List;

/**
 * SQL helpers of the measurement database: column definitions and upgrade statements from the
 * column enums. The composite_measurements columns are the components' own.
 */
public class DbUtils {
   /**
    * The database version in which the current columns came; an older database gets them added.
    */
   public static final int COLUMNS_VERSION = 3044000;
   public static final DbColumn[][] COMPOSITE = {SystemMeasurement.Field.values(), LocationMeasurement.Field.values(),
           ServiceStateMeasurement.Field.values(), SignalStrengthMeasurement.Field.values(), CellInfoMeasurement.Field.values(),
           NetworkTypeMeasurement.Field.values(), DeviceMeasurement.Field.values(), ScreenMeasurement.Field.values(),
           CallStateMeasurement.Field.values(), BatteryMeasurement.Field.values(), ConnectivityMeasurement.Field.values(),
           WifiMeasurement.Field.values(), DataUsageMeasurement.Field.values(), AppStatusMeasurement.Field.values(),
           PowerStateMeasurement.Field.values()};
   public static final DbColumn[][] COMPOSITE_EXTRA = {SimMeasurement.Field.values(), StorageMeasurement.Field.values(),
           WifiInfoMeasurement.Field.values(), ReportingMeasurement.Field.values(), MobileDataMeasurement.Field.values(),
           RadioMeasurement.Field.values(), ScheduledMeasurement.Field.values(), TimeZoneMeasurement.Field.values(),
           AirplaneModeMeasurement.Field.values(), CellLocationMeasurement.Field.values(),
           NetworkCapabilitiesMeasurement.Field.values(), MemoryMeasurement.Field.values()};

   public static void execSql(SQLiteDatabase db, String sql) {
      db.execSQL(sql);
   }

   /**
    * Starts a composite row with every column empty.
    */
   public static void prepareValues(ContentValues values) {
      for (DbColumn[] columns : COMPOSITE) {
         for (DbColumn column : columns) {
            values.putNull(column.name());
         }
      }

      for (DbColumn[] columns : COMPOSITE_EXTRA) {
         for (DbColumn column : columns) {
            values.putNull(column.name());
         }
      }
   }

   public static String columnDefinitions(DbColumn[] columns) {
      StringBuilder definitions = new StringBuilder();
      for (DbColumn column : columns) {
         if (definitions.length() > 0) {
            definitions.append(", ");
         }

         definitions.append(column.name()).append(' ').append(column.type());
      }

      return definitions.toString();
   }

   public static String columnDefinitions(DbColumn[][] groups) {
      StringBuilder definitions = new StringBuilder();
      for (DbColumn[] columns : groups) {
         definitions.append(definitions.length() > 0 ? ", " : "").append(columnDefinitions(columns));
      }

      return definitions.toString();
   }

   public static String compositeColumnDefinitions() {
      return columnDefinitions(COMPOSITE);
   }

   public static String compositeExtraColumnDefinitions() {
      return columnDefinitions(COMPOSITE_EXTRA);
   }

   public static String dataUseColumnDefinitions() {
      return columnDefinitions(DataUseColumn.values());
   }

   /**
    * Adds the columns that came after oldVersion, up to newVersion.
    */
   public static List<String> upgradeStatements(int newVersion, int oldVersion, String table, DbColumn[] columns) {
      List<String> statements = new ArrayList<>();
      if (oldVersion < COLUMNS_VERSION && COLUMNS_VERSION <= newVersion) {
         for (DbColumn column : columns) {
            statements.add("alter table " + table + " add column " + column.name() + " " + column.type());
         }
      }

      return statements;
   }

   public static List<String> compositeUpgradeStatements(int newVersion, int oldVersion, String table) {
      List<String> statements = new ArrayList<>();
      for (DbColumn[] columns : COMPOSITE) {
         statements.addAll(upgradeStatements(newVersion, oldVersion, table, columns));
      }

      return statements;
   }

   public static List<String> compositeExtraUpgradeStatements(int newVersion, int oldVersion, String table) {
      List<String> statements = new ArrayList<>();
      for (DbColumn[] columns : COMPOSITE_EXTRA) {
         statements.addAll(upgradeStatements(newVersion, oldVersion, table, columns));
      }

      return statements;
   }

   public static List<String> dataUseUpgradeStatements(int newVersion, int oldVersion, String table) {
      return upgradeStatements(newVersion, oldVersion, table, DataUseColumn.values());
   }
}
