package app.task.store

/**
 * Holds whether the user consented to data collection.
 */
interface Cancelable {
    fun hasUserConsented(): Boolean

    fun setUserConsent(hasConsented: Boolean)
}
