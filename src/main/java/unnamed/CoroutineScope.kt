package unnamed

/**
 * The receiver a coroutine body runs in; StateLambda takes it as its first argument.
 */
interface CoroutineScope
