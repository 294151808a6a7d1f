package c.e.b.d.database

import app.metrics.maps.Mapper
import app.sdk.core.domain.model.Measurement
import app.sdk.core.domain.storage.entity.JobResultEntity

class ResultConverter : Mapper {
    override fun map(input: Any?): Measurement {
        // Throws ClassCastException for anything other than a JobResultEntity, null included.
        input as JobResultEntity
        return Measurement(
            jobId = input.name,
            eventType = "result",
            result = input.value,
            timestamp = input.timestamp
        )
    }
}
