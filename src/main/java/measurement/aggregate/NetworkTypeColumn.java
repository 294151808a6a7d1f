/*
 * Supplies the network-type tables' schema through DbColumn; four of its names match
 * CompositeColumn constants.
 */
package measurement.aggregate;

import database.DbColumn;

/**
 * Columns of network_type_hour and network_type_day: how many composite rows (SAMPLES) had a
 * network state in a time bucket.
 */
public enum NetworkTypeColumn implements DbColumn {
   TIME(INTEGER),
   NETWORK_TYPE(TEXT),
   NETWORK_TYPE_INT(INTEGER),
   SS_STATE(INTEGER),
   SS_ROAMING(INTEGER),
   SAMPLES(INTEGER);

   public final String type;

   NetworkTypeColumn(String type) {
      this.type = type;
   }

   @Override
   public String type() {
      return this.type;
   }
}
