/*
 * Collects a component's values in ContentValues through chained put calls and copies them into a
 * row.
 */
package measurement.components;

import android.content.ContentValues;

import database.DbColumn;
import measurement.api.StateData;

/**
 * The values a component read, by column. Each component has its own subclass, since a snapshot
 * keeps one state per class.
 */
public class ComponentState implements StateData {
   public final ContentValues values = new ContentValues();

   public ComponentState put(DbColumn column, Object value) {
      String key = column.name();
      // Conversions: null becomes NULL, Boolean becomes 1 or 0, Integer and Long are kept, any
      // other Number becomes a double (a float accuracy of 12.5 becomes 12.5), and anything else
      // becomes its toString text.
      if (value == null) {
         this.values.putNull(key);
      } else if (value instanceof Boolean) {
         this.values.put(key, (Boolean) value ? 1 : 0);
      } else if (value instanceof Integer) {
         this.values.put(key, (Integer) value);
      } else if (value instanceof Long) {
         this.values.put(key, (Long) value);
      } else if (value instanceof Number) {
         this.values.put(key, ((Number) value).doubleValue());
      } else {
         this.values.put(key, value.toString());
      }

      return this;
   }

   @Override
   public ContentValues toContentValues(ContentValues values) {
      // putAll overwrites keys the target already holds, such as the NULLs that prepareValues set.
      values.putAll(this.values);
      return values;
   }
}
