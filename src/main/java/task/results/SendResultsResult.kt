/*
 * Builds the result of a send-results job from a task id and name. The id is taken from the clock,
 * and the type is fixed to the send-results job type. The result can be written to JSON or passed
 * through a Parcel, and only the task id and name cross the Parcel.
 */
package task.results

import android.os.Parcel
import android.os.Parcelable
import app.job.JobType
import com.app.sdk.common.result.JobResult
import org.json.JSONObject

class SendResultsResult(
    override val taskId: Long,
    override val taskName: String
) : JobResult, Parcelable {

    /**
     * Set when the object is built, so a copy rebuilt from a Parcel gets a new id.
     */
    override val id: Long = System.currentTimeMillis()
    override val resultType: String = JobType.SEND_RESULTS.name
    override var dataEndpoint: String? = null

    override fun toJson(): String = JSONObject().apply {
        put("id", id)
        put("task_id", taskId)
        put("task_name", taskName)
        put("result_type", resultType)
        put("data_end_point", dataEndpoint)
    }.toString()

    /**
     * The id and endpoint are not written, so they are lost on the way through a Parcel; the
     * creator below must read the fields in this same order.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(taskId)
        parcel.writeString(taskName)
    }

    override fun describeContents() = 0

    class SendResultsResultCreator : Parcelable.Creator<SendResultsResult> {
        /**
         * A null name read back from the Parcel becomes an empty string.
         */
        override fun createFromParcel(parcel: Parcel): SendResultsResult = SendResultsResult(parcel.readLong(), parcel.readString() ?: "")

        override fun newArray(size: Int): Array<SendResultsResult?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR = SendResultsResultCreator()
    }

}
