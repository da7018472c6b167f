/*
 * Provides two ways to get objects. The nested builder's build returns a new AppComponent. The
 * shared factory's create builds a ViewModel from a camera capability, a translation history and
 * an image processor, all looked up in the container.
 */
package unnamed;

public final class ComponentFactory implements Factory {
    public static final ComponentFactory INSTANCE = new ComponentFactory();

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Builds the application's AppComponent.
     */
    public static final class Builder {
        public AppComponent build() {
            return new AppComponent();
        }
    }

    @Override
    public final Object create(DependencyContainer container) {
        return new ViewModel(container.get(CameraCapability.class), container.get(TranslationHistory.class), container.get(ImageProcessor.class));
    }
}
