/*
 * Stand-in for ML Kit's text recognizer options interface, which can't be had here: names the
 * Tesseract languages (besides English, which every recognizer reads) a recognizer uses.
 */
package unnamed;

public interface RecognizerOptions {
    String[] getLanguages();
}
