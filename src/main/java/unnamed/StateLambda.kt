/*
 * A suspend lambda taking a CoroutineScope, whose invoke and invokeSuspend both throw
 * NullPointerException. Creating it as a coroutine, or resuming one, therefore fails at once.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda

@Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
internal class StateLambda protected constructor() :
    SuspendLambda(0), Function2<CoroutineScope, Continuation<Unit>, Any?> {

    override fun invokeSuspend(result: Result<Any?>): Any? {
        throw NullPointerException()
    }

    override fun invoke(scope: CoroutineScope, continuation: Continuation<Unit>): Any? {
        throw NullPointerException()
    }
}
