@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_RECEIVER_TYPE")
package unnamed

import kotlinx.coroutines.flow.internal.AbortFlowException

fun AbortFlowException.checkOwnership(owner: ValueCollector<*>) {
    // Compares by identity, so only the very same collector object counts as the owner.
    if (this.owner !== owner) throw this // rethrow if owner is not matched
}
