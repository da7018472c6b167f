/*
 * A FlowCollector that throws NullPointerException on every emitted value.
 */
package unnamed

class ThrowingEmitterTwo : FlowCollector {
    override suspend fun emit(value: Any?) {
        throw NullPointerException()
    }
}
