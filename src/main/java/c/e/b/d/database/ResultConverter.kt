/*
 * Maps a stored job result row to a Measurement with event type result, copying name, data and
 * time unchanged.
 */
package c.e.b.d.database

import app.metrics.maps.Mapper
import app.sdk.core.domain.model.Measurement
import app.database.entity.JobResultEntity

class ResultConverter : Mapper<JobResultEntity, Measurement> {
    override fun map(input: JobResultEntity): Measurement {
        return Measurement(
            jobId = input.taskName,
            eventType = "result",
            result = input.data,
            timestamp = input.timeInMillis
        )
    }
}
