/*
 * Declares the composite row's schema in one enum. Each constant's name is both the column name
 * and the ContentValues key, and type is its SQL type. Declaration order is the order
 * columnDefinitions writes. Booleans are kept as INTEGER 0 or 1, and non-integer numbers as REAL,
 * as ComponentState converts them.
 */
package measurement;

import database.DbColumn;

/**
 * The composite_measurements columns, each written by the component named above it.
 */
public enum CompositeColumn implements DbColumn {
   // SystemMeasurement
   TIME(INTEGER),
   SYS_UPTIME(INTEGER),

   // LocationMeasurement
   LOC_LATITUDE(REAL),
   LOC_LONGITUDE(REAL),
   LOC_ACCURACY(REAL),
   LOC_PROVIDER(TEXT),
   /**
    * Milliseconds from the Location's getTime.
    */
   LOC_TIME(INTEGER),

   // ServiceStateMeasurement
   SS_STATE(INTEGER),
   SS_ROAMING(INTEGER),
   SS_OPERATOR(TEXT),

   // SignalStrengthMeasurement
   SIG_LEVEL(INTEGER),
   SIG_DBM(INTEGER),

   // CellInfoMeasurement
   CI_CELLS(INTEGER),
   CI_REGISTERED_TYPE(TEXT),

   // NetworkTypeMeasurement
   NETWORK_TYPE(TEXT),
   NETWORK_TYPE_INT(INTEGER),

   // DeviceMeasurement
   DEVICE_MANUFACTURER(TEXT),
   DEVICE_MODEL(TEXT),
   DEVICE_SDK_INT(INTEGER),

   // ScreenMeasurement
   SCREEN_ON(INTEGER),

   // CallStateMeasurement
   CALL_STATE(INTEGER),

   // BatteryMeasurement
   BATTERY_LEVEL(INTEGER),
   BATTERY_STATUS(INTEGER),
   BATTERY_PLUGGED(INTEGER),

   // ConnectivityMeasurement
   CONN_TYPE(INTEGER),
   CONN_CONNECTED(INTEGER),

   // WifiMeasurement
   WIFI_ENABLED(INTEGER),
   WIFI_STATE(INTEGER),

   // DataUsageMeasurement
   DT_TOT_RX_BYTES_CELL(INTEGER),
   DT_TOT_TX_BYTES_CELL(INTEGER),
   DT_TOT_RX_BYTES_WIFI(INTEGER),
   DT_TOT_TX_BYTES_WIFI(INTEGER),

   // AppStatusMeasurement
   APP_VERSION_CODE(INTEGER),
   APP_IS_BACKGROUND(INTEGER),

   // PowerStateMeasurement
   POWER_SAVE_MODE(INTEGER),
   POWER_IDLE_MODE(INTEGER);

   /**
    * Read through type(); a new constant takes one of DbColumn's type strings.
    */
   public final String type;

   CompositeColumn(String type) {
      this.type = type;
   }

   @Override
   public String type() {
      return this.type;
   }
}
