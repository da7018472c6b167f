/*
 * Declares suspending element sending and closing with an optional cause.
 */
package unnamed

interface ChannelSender<E> {
    fun close(cause: Throwable? = null): Boolean

    suspend fun send(element: E)
}
