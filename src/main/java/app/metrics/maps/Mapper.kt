package app.metrics.maps

interface Mapper<I, O> {
    fun map(input: I): O
}
