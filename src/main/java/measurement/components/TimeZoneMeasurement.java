package measurement.components;

import android.content.Context;

import database.DbColumn;

import java.util.TimeZone;

/**
 * The device's time zone and its current offset from UTC.
 */
public class TimeZoneMeasurement extends Component {
   public enum Field implements DbColumn {
      TZ_ID(TEXT),
      TZ_OFFSET(INTEGER);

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

   @Override
   public ComponentState read(Context context) {
      TimeZone zone = TimeZone.getDefault();
      return new State().put(Field.TZ_ID, zone.getID()).put(Field.TZ_OFFSET, zone.getOffset(System.currentTimeMillis()));
   }
}
