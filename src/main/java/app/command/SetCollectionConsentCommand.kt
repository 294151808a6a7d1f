/*
 * Records the user's collection consent in the consent store and, only while the SDK is enabled,
 * reschedules every task. The boolean travels in the parcel as an int.
 */
package app.command

import android.os.Parcel
import android.os.Parcelable
import app.device.Bootstrap
import app.execution.pipeline.TaskJob

data class SetCollectionConsentCommand(val consentGiven: Boolean): TaskJob, Parcelable {

    override val persistent = true

    override fun run() {
        // Consent is stored even when the SDK is disabled; only the reschedule step is skipped in
        // that case.
        Bootstrap.consentStore.setUserConsent(consentGiven)

        // Reschedule all tasks if the SDK is enabled
        if (Bootstrap.configRepository.isEnabled) {
            Bootstrap.taskScheduler.rescheduleAll()
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // True is written as 1 and false as 0, and `createFromParcel` reads any nonzero int back
        // as true.
        parcel.writeInt(if (consentGiven) 1 else 0)
    }

    override fun describeContents() = 0

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<SetCollectionConsentCommand> = object : Parcelable.Creator<SetCollectionConsentCommand> {

            override fun createFromParcel(parcel: Parcel): SetCollectionConsentCommand {
                return SetCollectionConsentCommand(consentGiven = parcel.readInt() != 0)
            }

            override fun newArray(size: Int): Array<SetCollectionConsentCommand?> = arrayOfNulls(size)
        }
    }
}
