/*
 * A one-method interface for releasing something; a lambda can implement it directly.
 */
package unnamed

fun interface Disposable {
    public fun dispose(): Unit
}
