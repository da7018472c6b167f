/*
 * emit suspends, so it is called from a coroutine, such as the one running Flow.collect.
 */
package unnamed

/**
 * Receives the values of an untyped Flow; a value may be null.
 */
interface FlowCollector {
    suspend fun emit(value: Any?)
}
