package scheduling.model

import c.e.b.e.schedule.Schedule

/**
 * A null schedule is carried through the converters by leaving out every schedule key.
 */
data class JobScheduleData(val id: Long, val name: String, val schedule: Schedule?)
