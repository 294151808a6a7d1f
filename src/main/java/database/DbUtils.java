/*
 * Builds SQL text from DbColumn enums: comma-joined definitions for create statements, and one
 * alter statement per column for upgrades. It also presets a ContentValues with NULLs for
 * composite rows. The per-table wrappers only pick the enum, and callers run the statements.
 */
package database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import measurement.CompositeColumn;
import measurement.CompositeExtraColumn;
import measurement.aggregate.DataUseColumn;

import java.util.ArrayList;
import java.util.List;

/**
 * SQL helpers of the measurement database: column definitions and upgrade statements from the
 * column enums.
 */
public class DbUtils {
   /**
    * The database version in which the current columns came; an older database gets them added.
    */
   public static final int COLUMNS_VERSION = 3044000;

   public static void execSql(SQLiteDatabase db, String sql) {
      db.execSQL(sql);
   }

   /**
    * Starts a composite row with every column empty.
    */
   public static void prepareValues(ContentValues values) {
      // Every key starts as NULL, so columns no component wrote are stored as NULL; components'
      // values must be put afterwards to overwrite them.
      for (DbColumn column : CompositeColumn.values()) {
         values.putNull(column.name());
      }

      for (DbColumn column : CompositeExtraColumn.values()) {
         values.putNull(column.name());
      }
   }

   public static String columnDefinitions(DbColumn[] columns) {
      StringBuilder definitions = new StringBuilder();
      for (DbColumn column : columns) {
         // The separator goes before every entry but the first; for example, CellScanColumn gives
         // "TIME INTEGER, NAME TEXT", and an empty array gives an empty string.
         if (definitions.length() > 0) {
            definitions.append(", ");
         }

         definitions.append(column.name()).append(' ').append(column.type());
      }

      return definitions.toString();
   }

   public static String compositeColumnDefinitions() {
      return columnDefinitions(CompositeColumn.values());
   }

   public static String compositeExtraColumnDefinitions() {
      return columnDefinitions(CompositeExtraColumn.values());
   }

   public static String dataUseColumnDefinitions() {
      return columnDefinitions(DataUseColumn.values());
   }

   /**
    * Adds the columns that came after oldVersion, up to newVersion.
    */
   public static List<String> upgradeStatements(int newVersion, int oldVersion, String table, DbColumn[] columns) {
      List<String> statements = new ArrayList<>();
      // Only an upgrade that crosses COLUMNS_VERSION adds columns: from 3043000 to 3044000 every
      // column of the array gets an alter statement, and from 3044000 upward none does, so a later
      // upgrade does not add them twice.
      if (oldVersion < COLUMNS_VERSION && COLUMNS_VERSION <= newVersion) {
         for (DbColumn column : columns) {
            // The table name is concatenated unquoted.
            statements.add("alter table " + table + " add column " + column.name() + " " + column.type());
         }
      }

      return statements;
   }

   public static List<String> compositeUpgradeStatements(int newVersion, int oldVersion, String table) {
      return upgradeStatements(newVersion, oldVersion, table, CompositeColumn.values());
   }

   public static List<String> compositeExtraUpgradeStatements(int newVersion, int oldVersion, String table) {
      return upgradeStatements(newVersion, oldVersion, table, CompositeExtraColumn.values());
   }

   public static List<String> dataUseUpgradeStatements(int newVersion, int oldVersion, String table) {
      return upgradeStatements(newVersion, oldVersion, table, DataUseColumn.values());
   }
}
