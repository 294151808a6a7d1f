/*
 * Template for simple components: subclasses implement read, and perform stores the instruction,
 * calls read with the app context and keeps the result for getLatestState.
 */
package measurement.components;

import android.content.Context;

import app.AppContext;
import measurement.MeasurementInstruction;
import app.measurement.MeasurementType;
import measurement.api.MeasurementComponent;
import measurement.api.StateData;

/**
 * Base of the composite measurement's components: perform reads the component's state from its
 * Android API and keeps it as the latest. A state that the app may not read is left out.
 */
public abstract class Component implements MeasurementComponent {
   public MeasurementInstruction instruction;
   public StateData latestState;

   public abstract ComponentState read(Context context);

   @Override
   public void perform(MeasurementInstruction instruction) {
      // Set first because read implementations use this.instruction, for its name and background
      // flag.
      this.instruction = instruction;
      try {
         this.latestState = this.read(AppContext.context);
      } catch (SecurityException e) {
         // A permission failure leaves latestState null; other exceptions pass to the caller.
         this.latestState = null;
      }
   }

   @Override
   public StateData getLatestState() {
      return this.latestState;
   }

   @Override
   public int getPriority() {
      // Defaults to priority 0 and type CORE unless a subclass overrides.
      return 0;
   }

   @Override
   public MeasurementType getType() {
      return MeasurementType.CORE;
   }
}
