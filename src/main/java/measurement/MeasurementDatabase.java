/*
 * Owns the SQLite database behind the measurements: composite rows, cell scans, and hourly and
 * daily aggregate tables. getInstance lazily builds the singleton, whose constructor creates the
 * open helper, and then opens a writable database that the instance methods use. updateAggregates
 * folds a range of composite rows into the network type and data use aggregates, rebuilding each
 * through a temporary table, then prunes aggregate rows past their retention. The helper creates
 * six tables on first open, and on a version change it applies upgrade statements, or drops and
 * recreates everything if one fails.
 */
package measurement;

import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.AppContext;
import database.DbUtils;
import measurement.aggregate.NetworkTypeColumn;
import measurement.api.DatabaseAccess;
import measurement.api.StateData;
import measurement.components.CellScanMeasurement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MeasurementDatabase implements DatabaseAccess {
   public static MeasurementDatabase instance;
   public static SQLiteDatabase database;
   /**
    * Static singleton state; the constructor assigns helper, and database is opened from it.
    */
   public static MeasurementDatabase.MeasurementDbHelper helper;

   public MeasurementDatabase() {
      helper = new MeasurementDatabase.MeasurementDbHelper(AppContext.context);
   }

   /**
    * Rebuilds one data use table by merging its existing rows with new per-bucket minima and
    * maxima of the cumulative byte counters found in composite rows minId through maxId.
    */
   public static void updateDataUseAggregate(SQLiteDatabase db, int minId, int maxId, String table, MeasurementDatabase.TimeBucket bucket) {
      long bucketMillis = 86400000L;
      if (bucket.ordinal() == 0) {
         bucketMillis = 3600000L;
      }

      String tempTable = table + "_temp";
      DbUtils.execSql(db, "drop table if exists " + tempTable + ";");
      // The temporary copy starts with every existing aggregate row, so earlier buckets survive
      // the rebuild.
      DbUtils.execSql(db, "create table " + tempTable + " as select _id, TIME, NETWORK_CONNECTION_TYPE, DIRECTION, MIN, MAX, TOTAL from " + table + ";");
      Map<String, String> directions = new HashMap<>();
      directions.put(TransferDirection.UPLOAD.name(), "TX");
      directions.put(TransferDirection.DOWNLOAD.name(), "RX");
      Map<String, String> connectionTypes = new HashMap<>();
      connectionTypes.put("0", "CELL");
      connectionTypes.put("1", "WIFI");

      // Four inserts, one per direction and connection pair; for example UPLOAD with CELL reads
      // DT_TOT_TX_BYTES_CELL. TIME is floored to the start of its bucket: with hourly buckets a
      // TIME of 7,500,000 becomes 3,600,000 * 2 = 7,200,000. TOTAL is left null here and computed
      // during the merge.
      for (String direction : directions.keySet()) {
         for (String connectionType : connectionTypes.keySet()) {
            String connectionName = connectionTypes.get(connectionType);
            String directionCode = directions.get(direction);
            DbUtils.execSql(db, "insert into " + tempTable + " select null,  " + Math.round(bucketMillis) + "*(cast(TIME/" + bucketMillis + " as integer)),  " + connectionType + " as NETWORK_CONNECTION_TYPE,  \"" + direction + "\" as DIRECTION,  min(DT_TOT_" + directionCode + "_BYTES_" + connectionName + "),  max(DT_TOT_" + directionCode + "_BYTES_" + connectionName + "),  null from composite_measurements where _id>=" + minId + " and _id<=" + maxId + " group by 2,3,4;");
         }
      }

      DbUtils.execSql(db, "delete from " + table + ";");
      // A bucket that already had a row and got new rows is one bucket: its smallest MIN and largest
      // MAX.
      String buckets = "(select TIME, NETWORK_CONNECTION_TYPE, DIRECTION, min(MIN) as MIN, max(MAX) as MAX from " + tempTable + " group by 1, 2, 3)";
      // Each bucket is joined to the bucket just before it. MIN becomes the previous bucket's MAX
      // when there is one, and TOTAL is MAX minus that baseline, except that a previous MAX larger
      // than the current MAX makes the bucket's own MIN the baseline. Example: previous MAX 1000
      // with bucket MIN 1200 and MAX 1500 gives TOTAL 500; previous MAX 2000 gives 1500 - 1200 =
      // 300.
      DbUtils.execSql(db, "insert into " + table + " (_id, TIME, NETWORK_CONNECTION_TYPE, DIRECTION, MIN, MAX, TOTAL) select null, bbb.TIME, bbb.NETWORK_CONNECTION_TYPE, bbb.DIRECTION, case when aaa.MAX is null then bbb.MIN else aaa.MAX end, bbb.MAX, bbb.MAX - (case when (aaa.MAX is null or (aaa.MAX>bbb.MAX)) then bbb.MIN else aaa.MAX end) from " + buckets + " bbb " + " left join " + " " + buckets + " aaa on bbb.time = aaa.time+" + bucketMillis + " and bbb.DIRECTION = aaa.DIRECTION " + " and bbb.NETWORK_CONNECTION_TYPE = " + "aaa.NETWORK_CONNECTION_TYPE " + " group by 2,3,4;");
      DbUtils.execSql(db, "drop table " + tempTable + ";");
   }

   /**
    * Keeps rows from the last 31 days for tables with one-day buckets and from the last day for
    * any other bucket size, then vacuums to reclaim space. Works on the static database field
    * rather than a passed handle.
    */
   public final void deleteOldRows(String table, long bucketMillis) {
      long now = System.currentTimeMillis();
      long cutoff;
      if (bucketMillis == 86400000L) {
         // daily rows are kept for 31 days
         cutoff = now - 31L * 86400000L;
      } else {
         cutoff = now - 86400000L;
      }

      DbUtils.execSql(database, "delete from " + table + " where " + NetworkTypeColumn.TIME + "< " + cutoff);
      DbUtils.execSql(database, "vacuum;");
   }

   /**
    * Creates the instance first because its constructor assigns helper; the separate null check
    * also reopens the database when an instance exists but database is still null.
    */
   public static MeasurementDatabase getInstance() {
      if (instance == null || database == null) {
         synchronized (MeasurementDatabase.class) {
            if (instance == null) {
               instance = new MeasurementDatabase();
            }

            if (database == null) {
               database = helper.getWritableDatabase();
            }
         }
      }

      return instance;
   }

   @Override
   public SQLiteDatabase getDatabase() {
      return database;
   }

   /**
    * Writes each scan as one cell_scan row from its own column values; returns this for chaining.
    */
   public MeasurementDatabase insertCellScans(List<StateData> scans) {
      for (StateData scan : scans) {
         ContentValues values = scan.toContentValues(new ContentValues());
         database.insert("cell_scan", null, values);
      }

      return this;
   }

   /**
    * Values pass through DbUtils.prepareValues before the snapshot adds its columns, and then
    * become one composite_measurements row.
    */
   public MeasurementDatabase insertMeasurement(StateSnapshot snapshot) {
      ContentValues values = new ContentValues();
      DbUtils.prepareValues(values);
      snapshot.toContentValues(values);
      database.insert("composite_measurements", null, values);
      return this;
   }

   /**
    * Rejects an inverted range but allows minId equal to maxId for a single row. Aggregates are
    * rebuilt before pruning, so merged rows older than the retention window are then removed.
    */
   public void updateAggregates(SQLiteDatabase db, int minId, int maxId) {
      if (minId > maxId) {
         throw new IllegalStateException("updateAggregateDbs: min>max");
      }

      updateNetworkTypeAggregate(db, minId, maxId, "network_type_day", MeasurementDatabase.TimeBucket.DAY);
      updateNetworkTypeAggregate(db, minId, maxId, "network_type_hour", MeasurementDatabase.TimeBucket.HOUR);
      updateDataUseAggregate(db, minId, maxId, "data_use_day", MeasurementDatabase.TimeBucket.DAY);
      updateDataUseAggregate(db, minId, maxId, "data_use_hour", MeasurementDatabase.TimeBucket.HOUR);
      this.deleteOldRows("network_type_day", 86400000L);
      this.deleteOldRows("network_type_hour", 3600000L);
      this.deleteOldRows("data_use_day", 86400000L);
      this.deleteOldRows("data_use_hour", 3600000L);
   }

   /**
    * Counts composite rows in minId through maxId per time bucket and network type, state and
    * roaming values, skipping rows whose CALL_STATE is 1 or more while still counting rows with no
    * CALL_STATE. The counts are merged with existing rows by summing SAMPLES per group: an hour
    * bucket holding 4 samples that gets 3 new matching rows ends with 7.
    */
   public final void updateNetworkTypeAggregate(SQLiteDatabase db, int minId, int maxId, String table, MeasurementDatabase.TimeBucket bucket) {
      long bucketMillis = 86400000L;
      if (bucket.ordinal() == 0) {
         bucketMillis = 3600000L;
      }

      String tempTable = table + "_temp";
      DbUtils.execSql(db, "drop table if exists " + tempTable + ";");
      DbUtils.execSql(db, "create table if not exists " + tempTable + " as select _id, TIME, NETWORK_TYPE, NETWORK_TYPE_INT, SS_STATE, SS_ROAMING, SAMPLES from " + table + ";");
      StringBuilder insert = new StringBuilder();
      insert.append("insert into ");
      insert.append(tempTable);
      insert.append(" select ");
      insert.append("null");
      insert.append(",");
      insert.append(Math.round(bucketMillis));
      insert.append("*(cast(");
      insert.append(NetworkTypeColumn.TIME);
      insert.append("/");
      insert.append(bucketMillis);
      insert.append(" as integer)), ");
      insert.append(NetworkTypeColumn.NETWORK_TYPE);
      insert.append(", ");
      insert.append(NetworkTypeColumn.NETWORK_TYPE_INT);
      insert.append(", ");
      insert.append(NetworkTypeColumn.SS_STATE);
      insert.append(", ");
      insert.append(NetworkTypeColumn.SS_ROAMING);
      insert.append(", count(*) from composite_measurements where _id>=");
      insert.append(minId);
      insert.append(" and _id<=");
      insert.append(maxId);
      insert.append(" and (");
      insert.append("CALL_STATE");
      insert.append("<1 or ");
      insert.append("CALL_STATE");
      insert.append(" is null) group by 2,3,4,5,6;");
      DbUtils.execSql(db, insert.toString());
      DbUtils.execSql(db, "delete from " + table + ";");
      DbUtils.execSql(db, "insert into " + table + " (_id, TIME,NETWORK_TYPE,NETWORK_TYPE_INT,SS_STATE,SS_ROAMING,SAMPLES)  select null," + NetworkTypeColumn.TIME + ", " + NetworkTypeColumn.NETWORK_TYPE + ", " + NetworkTypeColumn.NETWORK_TYPE_INT + ", " + NetworkTypeColumn.SS_STATE + ", " + NetworkTypeColumn.SS_ROAMING + ", sum(" + NetworkTypeColumn.SAMPLES + ") from " + tempTable + " group by 2,3,4,5,6;");
      DbUtils.execSql(db, "drop table " + tempTable + ";");
   }

   /**
    * The aggregate methods test for ordinal 0, so only HOUR selects one-hour buckets; DAY and
    * ALL_TIME both give one-day buckets.
    */
   public enum TimeBucket {
      HOUR,
      DAY,
      ALL_TIME;

      TimeBucket() {
      }
   }

   /**
    * Opens the database named measurements at schema version 3044000; a different stored version
    * triggers onUpgrade or onDowngrade on the next open.
    */
   public static class MeasurementDbHelper extends SQLiteOpenHelper {
      public MeasurementDbHelper(Context context) {
         super(context, "measurements", null, 3044000);
      }

      /**
       * Calls execSQL directly, so a failing statement throws SQLException into onUpgrade's
       * recovery.
       */
      public final void executeAll(SQLiteDatabase db, List<String> statements) {
         for (String statement : statements) {
            db.execSQL(statement);
         }
      }

      @Override
      public void onCreate(SQLiteDatabase db) {
         List<String> statements = new ArrayList<>();
         StringBuilder cellScan = new StringBuilder("create table cell_scan (_id INTEGER PRIMARY KEY AUTOINCREMENT,");
         cellScan.append(DbUtils.columnDefinitions(CellScanColumn.values()) + ", " + DbUtils.columnDefinitions(CellScanMeasurement.Field.values()));
         cellScan.append(" )");
         statements.add(cellScan.toString());
         StringBuilder composite = new StringBuilder();
         composite.append("create table composite_measurements (_id INTEGER PRIMARY KEY AUTOINCREMENT,");
         composite.append(DbUtils.compositeColumnDefinitions());
         composite.append(",");
         composite.append(DbUtils.compositeExtraColumnDefinitions());
         composite.append(" )");
         statements.add(composite.toString());
         StringBuilder networkTypeColumns = new StringBuilder();
         networkTypeColumns.append(" (_id INTEGER PRIMARY KEY AUTOINCREMENT,");
         networkTypeColumns.append(DbUtils.columnDefinitions(NetworkTypeColumn.values()));
         networkTypeColumns.append(" )");
         String networkTypeSchema = networkTypeColumns.toString();
         StringBuilder networkTypeHour = new StringBuilder();
         networkTypeHour.append("create table ");
         networkTypeHour.append("network_type_hour");
         networkTypeHour.append(networkTypeSchema);
         statements.add(networkTypeHour.toString());
         StringBuilder networkTypeDay = new StringBuilder();
         networkTypeDay.append("create table ");
         networkTypeDay.append("network_type_day");
         networkTypeDay.append(networkTypeSchema);
         statements.add(networkTypeDay.toString());
         StringBuilder dataUseColumns = new StringBuilder();
         dataUseColumns.append(" (_id INTEGER PRIMARY KEY AUTOINCREMENT,");
         dataUseColumns.append(DbUtils.dataUseColumnDefinitions());
         dataUseColumns.append(" )");
         String dataUseSchema = dataUseColumns.toString();
         StringBuilder dataUseHour = new StringBuilder();
         dataUseHour.append("create table ");
         dataUseHour.append("data_use_hour");
         dataUseHour.append(dataUseSchema);
         statements.add(dataUseHour.toString());
         StringBuilder dataUseDay = new StringBuilder();
         dataUseDay.append("create table ");
         dataUseDay.append("data_use_day");
         dataUseDay.append(dataUseSchema);
         statements.add(dataUseDay.toString());

         for (String statement : statements) {
            DbUtils.execSql(db, statement);
         }
      }

      @Override
      public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
         this.onUpgrade(db, oldVersion, newVersion);
      }

      @Override
      public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
         StringBuilder message = new StringBuilder();
         message.append("onUpgrade() called with: db = [");
         message.append(db);
         message.append("], oldVersion = [");
         message.append(oldVersion);
         message.append("], newVersion = [");
         message.append(newVersion);
         message.append("]");
         String logMessage = message.toString();
         // Composite table statements run first, then those for cell_scan, the aggregates and the
         // wifi_scan drop; they run in order, so statements before a failure are already applied.
         List<String> statements = DbUtils.compositeUpgradeStatements(newVersion, oldVersion, "composite_measurements");
         statements.addAll(DbUtils.compositeExtraUpgradeStatements(newVersion, oldVersion, "composite_measurements"));

         try {
            this.executeAll(db, statements);
            this.executeAll(db, DbUtils.upgradeStatements(newVersion, oldVersion, "cell_scan", CellScanMeasurement.Field.values()));
            this.executeAll(db, DbUtils.upgradeStatements(newVersion, oldVersion, "network_type_hour", NetworkTypeColumn.values()));
            this.executeAll(db, DbUtils.upgradeStatements(newVersion, oldVersion, "network_type_day", NetworkTypeColumn.values()));
            this.executeAll(db, DbUtils.dataUseUpgradeStatements(newVersion, oldVersion, "data_use_hour"));
            this.executeAll(db, DbUtils.dataUseUpgradeStatements(newVersion, oldVersion, "data_use_day"));
            StringBuilder dropWifiScan = new StringBuilder();
            dropWifiScan.append("drop table if exists ");
            dropWifiScan.append("wifi_scan");
            DbUtils.execSql(db, dropWifiScan.toString());
         } catch (SQLException e) {
            // on failure, drop everything and recreate the schema
            String[] tables = new String[]{"wifi_scan", "cell_scan", "composite_measurements", "network_type_hour", "network_type_day", "data_use_hour", "data_use_day"};
            int count = tables.length;

            for (int index = 0; index < count; ++index) {
               DbUtils.execSql(db, "drop table if exists " + tables[index]);
            }

            this.onCreate(db);
         }
      }
   }
}
