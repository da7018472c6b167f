package unnamed;

/**
 * Hands out the dependency registered for a type.
 */
public interface DependencyContainer {
    <T> T get(Class<T> type);
}
