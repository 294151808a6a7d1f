package measurement.api;

/**
 * A client told of each new measurement (see measurement.ClientHandle).
 */
public interface MeasurementClient {
}
