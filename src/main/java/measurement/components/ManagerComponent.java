/*
 * Caches one reading per TelephonyManager for each run. A get on statesByManager reads a manager
 * only the first time it is asked for and keeps what it got, and perform empties the cache before
 * handing on to Component.perform, so every run reads afresh. read(Context) reads the default
 * TelephonyManager, while subclasses supply read(TelephonyManager). The cache's get and the clear
 * in perform lock the same map, so a read through get and a clear never overlap.
 */
package measurement.components;

import android.content.Context;
import android.telephony.TelephonyManager;

import measurement.MeasurementInstruction;
import measurement.api.StateData;
import measurement.api.StatesByManagerProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * A component read per SIM: after perform, each TelephonyManager's state is read when first asked
 * for, then kept until the next perform. The latest state is the default manager's.
 */
public abstract class ManagerComponent extends Component implements StatesByManagerProvider {
   public final Map<TelephonyManager, StateData> statesByManager = new HashMap<TelephonyManager, StateData>() {
      @Override
      public synchronized StateData get(Object manager) {
         if (!this.containsKey(manager)) {
            ComponentState state = null;
            try {
               state = ManagerComponent.this.read((TelephonyManager) manager);
            } catch (SecurityException e) {
               // left out, like any state the app may not read
            }

            // Stored even when null, so a failed or denied read is not retried until the next
            // perform.
            this.put((TelephonyManager) manager, state);
         }

         return super.get(manager);
      }
   };

   public abstract ComponentState read(TelephonyManager manager);

   @Override
   public ComponentState read(Context context) {
      return this.read((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
   }

   @Override
   public void perform(MeasurementInstruction instruction) {
      synchronized (this.statesByManager) {
         this.statesByManager.clear();
      }

      super.perform(instruction);
   }

   @Override
   public Map<TelephonyManager, StateData> getStatesByManager() {
      return this.statesByManager;
   }
}
