/*
 * Three outcomes let a caller tell a refusal apart from a closed channel.
 */
package unnamed

/**
 * Outcome of Channel.tryEnqueue: the element was enqueued, it was refused, or the channel is closed.
 */
internal enum class ChannelResult {
    SUCCESS,
    FAILED,
    CLOSED
}
