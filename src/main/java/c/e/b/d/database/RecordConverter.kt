package c.e.b.d.database

import app.metrics.maps.Mapper
import app.sdk.core.domain.model.Measurement
import app.sdk.core.domain.storage.entity.JobEntity

class RecordConverter : Mapper {
    override fun map(input: Any?): Measurement {
        input as JobEntity
        // A timestamp of -1 or below falls back to createdAt. For example, -1 uses createdAt,
        // while 0 is kept.
        val timestamp = if (input.timestamp > -1) input.timestamp else input.createdAt
        return Measurement(
            jobId = input.name,
            eventType = "",
            result = input.value,
            timestamp = timestamp
        )
    }
}
