/*
 * Installs a state on the current thread; updateThreadContext returns the old state, which
 * restoreThreadContext takes back.
 */
package unnamed

import kotlin.coroutines.CoroutineContext

internal interface ThreadContextElement<S> : CoroutineContext.Element {
    fun updateThreadContext(context: CoroutineContext): S
    fun restoreThreadContext(context: CoroutineContext, oldState: S)
}
