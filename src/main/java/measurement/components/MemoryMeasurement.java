/*
 * Reads the system memory figures through ActivityManager.getMemoryInfo into one state of three
 * columns.
 */
package measurement.components;

import android.app.ActivityManager;
import android.content.Context;

import measurement.CompositeExtraColumn;

/**
 * Available and total memory, and whether the system counts it as low.
 */
public class MemoryMeasurement extends Component {
   public static class State extends ComponentState {
   }

   @Override
   public ComponentState read(Context context) {
      // getMemoryInfo fills this object in place, so a fresh one is made on each read.
      ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
      ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memory);
      // availMem and totalMem are in bytes; lowMemory is the system's own low-memory flag.
      return new State().put(CompositeExtraColumn.MEM_AVAILABLE, memory.availMem).put(CompositeExtraColumn.MEM_TOTAL, memory.totalMem).put(CompositeExtraColumn.MEM_LOW, memory.lowMemory);
   }
}
