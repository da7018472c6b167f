/*
 * Subclasses decide what a finished or cancelled job triggers.
 */
package unnamed

/**
 * Invoked once a job is cancelled or completes; cause is null when it completed normally.
 */
internal abstract class CancelHandler {
    abstract fun invoke(cause: Throwable?)
}
