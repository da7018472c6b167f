/*
 * A Flow whose collect always throws NullPointerException and emits nothing.
 */
package unnamed

class CollectorStubTwo : Flow {
    override suspend fun collect(collector: FlowCollector) {
        throw NullPointerException()
    }
}
