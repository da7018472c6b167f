/*
 * Stand-in for ML Kit's text recognition entry point, which can't be had here: gives a
 * TextRecognizer for the options.
 */
package unnamed;

public final class TextRecognizerFactory {

    private TextRecognizerFactory() {
    }

    public static TextRecognizer getClient(RecognizerOptions options) {
        return new TextRecognizer(options);
    }
}
