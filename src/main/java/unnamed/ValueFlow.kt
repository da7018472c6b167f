/*
 * A suspending, covariant source: a flow of a subtype can be used wherever a flow of its supertype
 * is expected.
 */
package unnamed

/**
 * A cold stream of values of type T, handed one by one to the collector passed to collect.
 */
interface ValueFlow<out T> {
    suspend fun collect(collector: ValueCollector<T>)
}
