/*
 * Adds an eligibility check and an execute action to app visibility callbacks.
 */
package app.location.maps

import app.location.data.AppVisibilityRepository

interface ForegroundListener : AppVisibilityRepository.AppVisibilityListener {
    fun isEligible(): Boolean

    fun execute()
}
