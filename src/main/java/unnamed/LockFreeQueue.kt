/*
 * Thread-safe queue whose offer and poll check overridable full and empty flags before touching
 * the underlying queue.
 */
package unnamed

import java.util.concurrent.ConcurrentLinkedQueue

/**
 * Unbounded queue on a lock-free ConcurrentLinkedQueue. Subclasses may report it as always
 * empty or full; offer then refuses while full and poll gives null while empty.
 */
internal open class LockFreeQueue<E : Any> {
    private val queue = ConcurrentLinkedQueue<E>()

    open val isAlwaysEmpty: Boolean get() = false

    open val isEmpty: Boolean get() = queue.isEmpty()

    open val isAlwaysFull: Boolean get() = false

    open val isFull: Boolean get() = false

    /**
     * When isFull is true, the element is never offered and false is returned.
     */
    fun offer(element: E): Boolean = !isFull && queue.offer(element)

    /**
     * A subclass that reports empty hides any queued elements from poll.
     */
    fun poll(): E? = if (isEmpty) null else queue.poll()
}
