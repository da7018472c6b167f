/*
 * Singleton with one helper that names an object by its runtime class.
 */
package unnamed

internal object DebugNames {
    /**
     * The simple name of the object's class, as used in toString of the classes here.
     */
    fun simpleClassName(obj: Any): String = obj::class.java.simpleName
}
