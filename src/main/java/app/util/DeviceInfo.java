/*
 * Builds a user-agent string from the app's package name and version and the device's Android
 * release and model.
 */
package app.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * The device and app a measurement runs on, as its HTTP user agent tells them.
 */
public class DeviceInfo {
   public final Context context;

   public DeviceInfo(Context context) {
      this.context = context;
   }

   public String getUserAgent() {
      // '?' stays as the version when the package lookup fails.
      String version = "?";
      try {
         version = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0).versionName;
      } catch (PackageManager.NameNotFoundException e) {
         // unknown version
      }

      // For package a.b, version 2.0, release 11 and model M, this gives a.b/2.0 (Linux;Android
      // 11) M.
      return this.context.getPackageName() + "/" + version + " (Linux;Android " + Build.VERSION.RELEASE + ") " + Build.MODEL;
   }
}
