package app;

/**
 * The context the routine engine runs in: the same field as AppContext.context.
 */
public class DeviceIdHelper extends AppContext {
}
