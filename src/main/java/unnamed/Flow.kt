/*
 * collect suspends, so it runs only inside a coroutine.
 */
package unnamed

/**
 * Untyped stream: collect hands each value to the collector's emit.
 */
interface Flow {
    suspend fun collect(collector: FlowCollector)
}
