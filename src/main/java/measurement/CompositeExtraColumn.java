/*
 * Keeps the later composite columns in their own enum, so compositeExtraUpgradeStatements adds
 * exactly these to an older table. As in CompositeColumn, each constant's name is the SQL column
 * and ContentValues key.
 */
package measurement;

import database.DbColumn;

/**
 * The composite_measurements columns added after CompositeColumn's, each written by the component
 * named above it.
 */
public enum CompositeExtraColumn implements DbColumn {
   // SimMeasurement
   SIM_STATE(INTEGER),
   SIM_OPERATOR(TEXT),
   SIM_COUNTRY(TEXT),

   // StorageMeasurement
   STORAGE_FREE(INTEGER),
   STORAGE_TOTAL(INTEGER),

   // WifiInfoMeasurement
   WIFI_RSSI(INTEGER),
   WIFI_LINK_SPEED(INTEGER),
   WIFI_FREQUENCY(INTEGER),

   // ReportingMeasurement
   NAME(TEXT),
   CONFIG_VERSION(INTEGER),

   // MobileDataMeasurement
   MOBILE_DATA_ENABLED(INTEGER),
   MOBILE_DATA_ROAMING(INTEGER),

   // RadioMeasurement
   RADIO_PHONE_TYPE(INTEGER),
   RADIO_DATA_STATE(INTEGER),
   RADIO_DATA_ACTIVITY(INTEGER),

   // ScheduledMeasurement
   SCHEDULED_TIME(INTEGER),
   SCHEDULED_ACTIVE(INTEGER),
   DUPLICATE_CHECK_METHOD(INTEGER),

   // TimeZoneMeasurement
   TZ_ID(TEXT),
   TZ_OFFSET(INTEGER),

   // AirplaneModeMeasurement
   AIRPLANE_MODE(INTEGER),

   // CellLocationMeasurement
   CL_LAC(INTEGER),
   CL_CID(INTEGER),

   // NetworkCapabilitiesMeasurement
   NC_DOWN_KBPS(INTEGER),
   NC_UP_KBPS(INTEGER),
   NC_VALIDATED(INTEGER),
   NC_NOT_METERED(INTEGER),

   // MemoryMeasurement
   MEM_AVAILABLE(INTEGER),
   MEM_TOTAL(INTEGER),
   MEM_LOW(INTEGER);

   /**
    * The SQL type given at declaration; columnDefinitions and upgradeStatements read it through
    * type().
    */
   public final String type;

   CompositeExtraColumn(String type) {
      this.type = type;
   }

   @Override
   public String type() {
      return this.type;
   }
}
