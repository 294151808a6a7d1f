package app;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * What the app may read at one moment: the context and whether the phone state permission is
 * granted.
 */
public class AppState {
   public final Context context;
   public final boolean canReadPhoneState;

   public AppState(Context context) {
      this.context = context;
      this.canReadPhoneState = context != null
              && context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
   }

   public static AppState current() {
      return new AppState(AppContext.context);
   }
}
