/*
 * Lets listeners subscribe to and unsubscribe from measurement updates.
 */
package measurement;

public interface MeasurementListenable {
   void addListener(MeasurementListener listener);

   void removeListener(MeasurementListener listener);
}
