/*
 * Wraps the shared CORE measurement and forwards perform, state, priority and type to it. It adds
 * one Monitor whose instruction carries that same measurement. Building one initializes CORE
 * first, so every ContinuousMeasurement uses CORE's single instance rather than one of its own.
 */
package app.measurement.base;

import app.measurement.monitor.Monitor;
import measurement.MeasurementInstruction;
import app.measurement.MeasurementType;
import measurement.api.MeasurementComponent;
import measurement.api.StateData;

import java.util.Collections;
import java.util.Set;

/**
 * The core measurement kept running: its monitor performs it on each change of the network while
 * the routine is not interrupted; performing it takes one measurement.
 */
public class ContinuousMeasurement implements MeasurementComponent {
    public final MeasurementComponent measurement;
    public final Set<Monitor> monitors;

    public ContinuousMeasurement() {
        MeasurementType.CORE.init();
        this.measurement = (MeasurementComponent) MeasurementType.CORE.measurement;
        // The set is immutable and holds exactly one monitor, whose instruction is named
        // "continuous".
        this.monitors = Collections.singleton(new Monitor(new MeasurementInstruction("continuous", measurement, true)));
    }

    public Set<Monitor> getMonitors() {
        return monitors;
    }

    @Override
    public void perform(MeasurementInstruction instruction) {
        measurement.perform(instruction);
    }

    @Override
    public StateData getLatestState() {
        return measurement.getLatestState();
    }

    @Override
    public int getPriority() {
        return measurement.getPriority();
    }

    @Override
    public MeasurementType getType() {
        // Delegated like the other overrides, so it reports whatever type the core measurement
        // reports.
        return measurement.getType();
    }
}
