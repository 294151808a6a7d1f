/*
 * Stores a single consent flag in the given SharedPreferences under one fixed key; it reads as
 * false until set, and writes are applied asynchronously through apply().
 */
package app.location.data

import android.content.SharedPreferences
import app.task.store.Cancelable

class ConsentStorage(
    val preferences: SharedPreferences
) : Cancelable {

    override fun hasUserConsented(): Boolean {
        return this.preferences.getBoolean("userHasConsentedToDatcollection", false)
    }

    override fun setUserConsent(hasConsented: Boolean) {
        this.preferences
            .edit()
            .putBoolean("userHasConsentedToDatcollection", hasConsented)
            .apply()
    }
}
