/*
 * Checks runtime permissions through ContextCompat and treats only PERMISSION_GRANTED as held.
 */
package app.permission

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import app.contracts.Marker

/**
 * Answers whether the app holds a permission; location counts as held with fine or coarse.
 */
class PermissionChecker(private val context: Context) : Marker {

    fun hasPermission(permission: String): Boolean =
        ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED

    /**
     * Coarse is queried only when fine is missing, because || stops at the first true.
     */
    fun hasLocationPermission(): Boolean =
        hasPermission(Manifest.permission.ACCESS_FINE_LOCATION) ||
            hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
}
