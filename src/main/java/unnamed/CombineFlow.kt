/*
 * Holds an array of source flows and a five-argument transform as public fields of a ValueFlow of
 * R.
 */
package unnamed

import kotlin.jvm.functions.Function5

class CombineFlow<R> : ValueFlow<R> {
    @JvmField
    var flows: Array<ValueFlow<*>>? = null

    @JvmField
    var transform: Function5<*, *, *, *, *, *>? = null

    override suspend fun collect(collector: ValueCollector<R>) {
        throw NullPointerException()
    }
}
