package measurement.components;

import android.app.ActivityManager;
import android.content.Context;

import database.DbColumn;

/**
 * Available and total memory, and whether the system counts it as low.
 */
public class MemoryMeasurement extends Component {
   public enum Field implements DbColumn {
      MEM_AVAILABLE(INTEGER),
      MEM_TOTAL(INTEGER),
      MEM_LOW(INTEGER);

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
      ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
      ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memory);
      return new State().put(Field.MEM_AVAILABLE, memory.availMem).put(Field.MEM_TOTAL, memory.totalMem).put(Field.MEM_LOW, memory.lowMemory);
   }
}
