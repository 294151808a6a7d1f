/*
 * Gathers the component states of one instruction and flattens them into a single row through
 * toContentValues.
 */
package measurement;

import android.content.ContentValues;

import measurement.api.StateData;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The states of all components at one moment, keyed by state class, under the instruction's name.
 */
public class StateSnapshot implements StateData {
   public final String name;
   public final Map<Class<?>, StateData> states;

   public StateSnapshot(StateSnapshot.Builder builder) {
      this.name = builder.name;
      // The builder's map is kept, not copied, so later puts to the builder show here.
      this.states = builder.states;
   }

   @Override
   public ContentValues toContentValues(ContentValues values) {
      // In insertion order, so a later state overwrites an earlier one's value for the same
      // column; name itself is not written.
      for (StateData state : this.states.values()) {
         state.toContentValues(values);
      }

      return values;
   }

   public static class Builder {
      public String name;
      public final Map<Class<?>, StateData> states = new LinkedHashMap<>();
   }
}
