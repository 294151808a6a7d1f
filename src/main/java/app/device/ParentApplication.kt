/*
 * Reads details of the host application from its own Context: package name, version code and
 * target SDK level. Both numeric properties ask the PackageManager for the host's own package on
 * every access. If that lookup fails, they log the error, send a message to the crash reporter and
 * return -1 instead of throwing.
 */
package app.device

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import c.e.b.d.crash.CrashReporter
import app.logging.listener.SdkListener

/** Provides information about the (parent) application that is embedding the SDK */
class ParentApplication(
    val context: Context,
    val crashReporter: SdkListener
) {
    val packageName: String
    get() {
            return context.packageName
    }

    val versionCode: Int
        get() {
            var result: Int
            try {
                val packageInfo: PackageInfo =
                    context.packageManager.getPackageInfo(context.packageName, 0)
                result = packageInfo.versionCode
            } catch (e: PackageManager.NameNotFoundException) {
                // -1 marks a failed lookup, so callers must check for it before using the value.
                result = -1
                SdkLog.error(SOURCE, e, "Could not get client version code")
                (crashReporter as CrashReporter).report("Could not get client version code : $e")
            }
            return result
        }


    val targetSdkVersion: Int
        get() {
            var targetSdkVersion: Int
            try {
                val packageName = context.packageName
                val packageManager = context.packageManager
                val packageInfo = packageManager.getPackageInfo(packageName, 0)
                // The target SDK level is held on the ApplicationInfo, not on PackageInfo itself,
                // so it takes this extra step.
                targetSdkVersion = packageInfo.applicationInfo!!.targetSdkVersion
            } catch (e: PackageManager.NameNotFoundException) {
                targetSdkVersion = -1
                SdkLog.error(SOURCE, e, "Cannot get Container App target Sdk version.")
                (crashReporter as CrashReporter).report("Cannot get Container App target Sdk version : $e")
            }
            return targetSdkVersion
        }

    companion object {
        private const val SOURCE = "ParentApplication"
    }
}
