/*
 * Wraps a Context and reports whether READ_PHONE_STATE is granted to this app or its caller.
 * current() builds a new wrapper from AppContext on every call.
 */
package app;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * The app's state as the measurements need it: its context, and whether the phone state permission
 * is granted (asked each time, since the user may grant it later).
 */
public class AppState {
   public final Context context;

   public AppState(Context context) {
      this.context = context;
   }

   public boolean canReadPhoneState() {
      // A null context counts as not granted instead of throwing.
      return this.context != null
              && this.context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
   }

   public static AppState current() {
      return new AppState(AppContext.context);
   }
}
