/*
 * Hands out distinct, increasing numbers by atomically incrementing a volatile field. Because the
 * field starts at 1, the first call returns 2.
 */
package unnamed

import java.util.concurrent.atomic.AtomicLongFieldUpdater

internal class SequenceCounter {
    @Volatile
    private var number = 1L

    fun nextNumber(): Long {
        return NUMBER_UPDATER.incrementAndGet(this)
    }

    companion object {
        /**
         * The updater finds the field by name, so this string must match the volatile long field
         * above.
         */
        private val NUMBER_UPDATER =
            AtomicLongFieldUpdater.newUpdater(SequenceCounter::class.java, "number")
    }
}
