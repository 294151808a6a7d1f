package app.logging.listener;

/**
 * Marker interface for SDK listeners that receive error reports.
 */
public interface SdkListener {

}
