/*
 * A collector typed to Nothing, so no value can ever reach emit.
 */
package unnamed

class DummyFlowCollector : ValueCollector<Nothing> {
    override suspend fun emit(value: Nothing) {
        throw NullPointerException()
    }
}
