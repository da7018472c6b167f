/*
 * The three dependencies are set once in the constructor and exposed as public final fields. The
 * class adds no behaviour and cannot be subclassed, so each reference stays fixed for the object's
 * lifetime.
 */
package unnamed;

/**
 * Holds the three dependencies ComponentFactory gives it.
 */
public final class ViewModel {
    public final CameraCapability cameraCapability;
    public final TranslationHistory translationHistory;
    public final ImageProcessor imageProcessor;

    public ViewModel(CameraCapability cameraCapability, TranslationHistory translationHistory, ImageProcessor imageProcessor) {
        this.cameraCapability = cameraCapability;
        this.translationHistory = translationHistory;
        this.imageProcessor = imageProcessor;
    }
}
