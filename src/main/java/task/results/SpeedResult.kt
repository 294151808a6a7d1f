/*
 * Records one speed measurement for a task, with its kind, value and network operator. It can be
 * written to JSON or passed through a Parcel. writeToParcel and the creator must handle all eight
 * fields in the same order. The test kind crosses the Parcel as its enum position but goes into
 * JSON as its name.
 */
package task.results

import android.os.Parcel
import android.os.Parcelable
import com.app.sdk.common.result.JobResult
import org.json.JSONObject

data class SpeedResult(
        override val id: Long,
        override val taskId: Long,
        override val taskName: String,
        override val resultType: String,
        override val dataEndpoint: String?,
        val type: SpeedTestType,
        val speed: Long,
        val networkOperator:String
) : JobResult, Parcelable {

    enum class SpeedTestType {
        DOWNLOAD,
        UPLOAD,
        LATENCY,
        UDP,
        VIDEO
    }

    /**
     * The test kind goes into JSON as its name, for example "UPLOAD", not its position.
     */
    override fun toJson(): String = JSONObject().apply {
        put("id", id)
        put("task_id", taskId)
        put("task_name", taskName)
        put("result_type", resultType)
        put("data_end_point", dataEndpoint)
        put("type", type.name)
        put("speed", speed)
        put("network_operator", networkOperator)
    }.toString()

    /**
     * The test kind is written as its ordinal. Reordering the SpeedTestType constants would change
     * what existing parcels decode to, for example 1 meaning UPLOAD.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeLong(taskId)
        parcel.writeString(taskName)
        parcel.writeString(resultType)
        parcel.writeString(dataEndpoint)
        parcel.writeInt(type.ordinal)
        parcel.writeLong(speed)
        parcel.writeString(networkOperator)
    }

    override fun describeContents() = 0

    class SpeedResultCreator : Parcelable.Creator<SpeedResult> {
        override fun createFromParcel(parcel: Parcel): SpeedResult {
            with(parcel) {
                val id = readLong()
                val taskId = readLong()
                // Null required strings become empty strings, while dataEndpoint stays nullable.
                val taskName = readString() ?: ""
                val resultType = readString() ?: ""
                val dataEndpoint = readString()
                // A negative ordinal throws IllegalArgumentException. An ordinal of 5 or more
                // fails on the array lookup instead.
                val type = readInt().let {
                    if (it < 0) throw IllegalArgumentException("Unable to load enum")
                    SpeedTestType.values()[it]
                }
                val speed = readLong()
                val networkOperator = readString() ?: ""
                return SpeedResult(id, taskId, taskName, resultType, dataEndpoint, type, speed, networkOperator)
            }
        }

        override fun newArray(size: Int): Array<SpeedResult?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR = SpeedResultCreator()
    }

}
