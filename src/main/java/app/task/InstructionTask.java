/*
 * Wraps a measurement instruction as a Runnable so it can be queued. When run, it passes the
 * instruction to its own measurement, which must be a MeasurementComponent or the cast fails.
 */
package app.task;

import measurement.MeasurementInstruction;
import measurement.api.MeasurementComponent;

/**
 * Performs an instruction's measurement.
 */
public class InstructionTask implements Runnable {
    public final MeasurementInstruction instruction;

    public InstructionTask(MeasurementInstruction instruction) {
        this.instruction = instruction;
    }

    @Override
    public void run() {
        ((MeasurementComponent) instruction.measurement).perform(instruction);
    }
}
