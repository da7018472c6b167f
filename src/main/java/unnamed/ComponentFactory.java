package unnamed;

/**
 * Stateless; each create call returns a new ViewModel.
 */
public final class ComponentFactory implements Factory {
    public static final ComponentFactory INSTANCE = new ComponentFactory();

    @Override
    public final Object create(DependencyContainer container) {
        return new ViewModel(container.get(CameraCapability.class), container.get(TranslationHistory.class), container.get(ImageProcessor.class));
    }
}
