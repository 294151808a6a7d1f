/*
 * Builds the result of a config-update job from a task id and name. The id is taken from the
 * clock, and the type is fixed to the update-config job type. It is serialized to JSON or passed
 * through a Parcel that carries only the task id and name.
 */
package task.results

import android.os.Parcel
import android.os.Parcelable
import app.job.JobType
import com.app.sdk.common.result.JobResult
import org.json.JSONObject

class UpdateConfigResult(
        override val taskId: Long,
        override val taskName: String
) : JobResult, Parcelable {

    /**
     * Taken when the object is built, so each copy rebuilt from a Parcel gets a fresh id.
     */
    override val id: Long = System.currentTimeMillis()
    override val resultType: String = JobType.UPDATE_CONFIG.name
    override var dataEndpoint: String? = null

    override fun toJson(): String = JSONObject().apply {
        put("id", id)
        put("task_id", taskId)
        put("task_name", taskName)
        put("result_type", resultType)
        put("data_end_point", dataEndpoint)
    }.toString()

    /**
     * The id and endpoint are not written, so a rebuilt copy starts with a new id and a null
     * endpoint.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(taskId)
        parcel.writeString(taskName)
    }

    override fun describeContents() = 0

    class UpdateConfigResultCreator : Parcelable.Creator<UpdateConfigResult> {
        /**
         * A null name in the Parcel throws NullPointerException here; the send-results creator
         * uses an empty string instead.
         */
        override fun createFromParcel(parcel: Parcel): UpdateConfigResult = UpdateConfigResult(parcel.readLong(), parcel.readString()!!)

        override fun newArray(size: Int): Array<UpdateConfigResult?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR = UpdateConfigResultCreator()
    }

}
