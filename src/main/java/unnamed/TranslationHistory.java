package unnamed;

/**
 * Dependency of ViewModel, looked up by its type in a DependencyContainer.
 */
public interface TranslationHistory {
}
