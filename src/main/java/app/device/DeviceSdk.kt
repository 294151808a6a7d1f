/*
 * Answers which Android release the device runs by comparing the platform API level with fixed
 * version codes. Each check is inclusive, so a device exactly at that release returns true. The
 * checks do not depend on one another.
 */
package app.device

import android.os.Build

/** Provides information about the Android OS version on the device */
class DeviceSdk {

    val sdkInt: Int
        get() = Build.VERSION.SDK_INT

    fun isAtLeastQ(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
    }

    fun isAtLeastOreo(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
    }

    fun isAtLeastJellyBeanMr1(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
    }

    fun isAtLeastMarshmallow(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
    }

    fun isAtLeastLollipop(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
    }
}
