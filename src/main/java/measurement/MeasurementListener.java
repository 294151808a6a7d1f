/*
 * Callback with no arguments: a listener reads the new state itself.
 */
package measurement;

public interface MeasurementListener {
   void onMeasurementUpdated();
}
