package unnamed

internal open class ImmediateQueue<E : Any> : LockFreeQueue<E>() {

    /** This queue is always empty */
    final override val isAlwaysEmpty: Boolean get() = true

    /**
     * Reports empty and full at the same time, whatever has been added.
     */
    final override val isEmpty: Boolean get() = true

    /** This queue is always full */
    final override val isAlwaysFull: Boolean get() = true

    final override val isFull: Boolean get() = true
}
