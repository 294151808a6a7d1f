package c.e.b.d.database

import app.metrics.maps.Mapper
import app.sdk.core.domain.model.Measurement
import app.database.entity.JobEntity

class RecordConverter : Mapper<JobEntity, Measurement> {
    override fun map(input: JobEntity): Measurement {
        // A schedule time of -1 or below falls back to the starting time. For example, -1 uses
        // startingExecuteTime, while 0 is kept.
        val timestamp = if (input.scheduleTime > -1) input.scheduleTime else input.startingExecuteTime
        return Measurement(
            jobId = input.name,
            eventType = "",
            result = input.state,
            timestamp = timestamp
        )
    }
}
