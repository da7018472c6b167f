/*
 * Wraps a failure cause with a handled flag that can be set only once: tryMarkHandled moves
 * _handled from 0 to 1 through the shared companion field updater, so of several callers only the
 * first gets true, and isHandled reads the flag. A failure built with handled = true starts at 1,
 * so tryMarkHandled on it always returns false.
 */
package unnamed

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater

/**
 * _handled is volatile because tryMarkHandled uses CAS
 */
open class HandledFailure(
    @JvmField val cause: Throwable,
    handled: Boolean = false
) {

    @Volatile
    private var _handled: Int = if (handled) 1 else 0

    val isHandled: Boolean get() = _handled != 0

    fun tryMarkHandled(): Boolean {
        return handledUpdater.compareAndSet(this, 0, 1)
    }

    override fun toString(): String = "${DebugNames.simpleClassName(this)}[$cause]"

    companion object {
        @JvmField
        val handledUpdater: AtomicIntegerFieldUpdater<HandledFailure> =
            AtomicIntegerFieldUpdater.newUpdater(HandledFailure::class.java, "_handled")
    }
}
