/*
 * Holds an ordered list of measurement listeners and calls each one on update; the copy-on-write
 * list lets notification run while listeners are added or removed.
 */
package measurement;

import java.util.concurrent.CopyOnWriteArrayList;

public abstract class ListenerRegistry implements MeasurementListenable {
   public final CopyOnWriteArrayList<MeasurementListener> listeners = new CopyOnWriteArrayList<>();

   @Override
   public void addListener(MeasurementListener listener) {
      if (listener == null) {
         return;
      }

      // Null is ignored and duplicates are skipped, so each listener is called once per update.
      if (!this.listeners.contains(listener)) {
         this.listeners.add(listener);
      }
   }

   public void notifyListeners() {
      for (MeasurementListener listener : this.listeners) {
         listener.onMeasurementUpdated();
      }
   }

   @Override
   public void removeListener(MeasurementListener listener) {
      if (listener == null) {
         return;
      }

      if (this.listeners.contains(listener)) {
         this.listeners.remove(listener);
      }
   }
}
