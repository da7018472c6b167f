/*
 * Stand-in for ML Kit's Latin-script text recognizer options, which can't be had here.
 */
package unnamed;

public final class LatinOptions implements RecognizerOptions {
    public static final LatinOptions DEFAULT_OPTIONS = new LatinOptions();

    @Override
    public String[] getLanguages() {
        return new String[0];
    }
}
