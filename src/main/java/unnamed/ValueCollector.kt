/*
 * A suspending callback that is contravariant in T, so a collector of a supertype can take
 * narrower values.
 */
package unnamed

/**
 * Receives the values of a ValueFlow, one emit call per value.
 */
interface ValueCollector<in T> {
    suspend fun emit(value: T)
}
