/*
 * Used by TriggerList for rows and by JobResultJsonConverter for JSON text.
 */
package app.metrics.maps

/**
 * A Mapper that also maps back: map(a) gives b, mapBack(b) gives a again.
 */
interface TwoWayMapper<A, B> : Mapper<A, B> {
    fun mapBack(input: B): A
}
