/*
 * Declares delayed task scheduling, runnable wrapping, thread parking and unparking, work start
 * and stop, and a nanosecond clock.
 */
package unnamed

interface DelayedScheduler {
    fun scheduleDelayed(task: Any, delay: Long)

    fun wrapRunnable(runnable: Runnable): Runnable

    fun park()

    fun unpark()

    fun setThread(thread: Thread?)

    fun startWork()

    fun stopWork()

    fun nanoTime(): Long
}
