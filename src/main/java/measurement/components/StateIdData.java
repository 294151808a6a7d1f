/*
 * The id is the int hash of the values' string form widened to long, so equal text gives equal
 * ids.
 */
package measurement.components;

/**
 * The service state of a SIM. Its id stands for the values, so that an unchanged state can be told
 * from a new one.
 */
public class StateIdData extends ComponentState {
   public long getStateId() {
      return this.values.toString().hashCode();
   }
}
