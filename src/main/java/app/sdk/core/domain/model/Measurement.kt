/*
 * Carries a job id, an event type, a result string and a timestamp as an immutable data class that
 * can travel in a Parcel; CREATOR rebuilds it from what writeToParcel wrote.
 */
package app.sdk.core.domain.model

import android.os.Parcel
import android.os.Parcelable

/**
 * One row of the task listing: a task or a result, with the table or kind it comes from.
 */
data class Measurement(
    val jobId: String,
    val eventType: String,
    val result: String,
    val timestamp: Long
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(jobId)
        parcel.writeString(eventType)
        parcel.writeString(result)
        parcel.writeLong(timestamp)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Measurement> {
            // Reads back in write order, three strings and then the long; a null string comes back
            // as an empty one.
            override fun createFromParcel(parcel: Parcel) = Measurement(
                parcel.readString() ?: "", parcel.readString() ?: "", parcel.readString() ?: "", parcel.readLong()
            )

            override fun newArray(size: Int): Array<Measurement?> = arrayOfNulls(size)
        }
    }
}
