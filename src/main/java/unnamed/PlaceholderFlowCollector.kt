/*
 * Another collector typed to Nothing, so emit can never receive a value.
 */
package unnamed

class PlaceholderFlowCollector: ValueCollector<Nothing> {
    override suspend fun emit(value: Nothing) {
        throw NullPointerException()
    }
}
