/*
 * Reads the default TimeZone's id and its offset from UTC at the current instant.
 */
package measurement.components;

import android.content.Context;

import measurement.CompositeExtraColumn;

import java.util.TimeZone;

/**
 * The device's time zone and its current offset from UTC.
 */
public class TimeZoneMeasurement extends Component {
   public static class State extends ComponentState {
   }

   @Override
   public ComponentState read(Context context) {
      TimeZone zone = TimeZone.getDefault();
      // The offset includes daylight saving and is in ms, e.g. 3600000 for one hour ahead of UTC.
      return new State().put(CompositeExtraColumn.TZ_ID, zone.getID()).put(CompositeExtraColumn.TZ_OFFSET, zone.getOffset(System.currentTimeMillis()));
   }
}
