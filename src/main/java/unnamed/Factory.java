/*
 * The returned object is untyped, so callers cast it themselves.
 */
package unnamed;

/**
 * Creates an object from the dependencies held by a container.
 */
public interface Factory {
    Object create(DependencyContainer container);
}
