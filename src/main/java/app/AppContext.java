/*
 * A single static slot for the app Context. Any read before the service sets it sees null.
 */
package app;

import android.content.Context;

/**
 * The application context the measurement code reads its services from. The service that runs the
 * measurements sets it when it is created.
 */
public class AppContext {
   public static Context context;
}
