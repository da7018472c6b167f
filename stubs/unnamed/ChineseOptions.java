/*
 * Stand-in for ML Kit's Chinese (simplified) text recognizer options, which can't be had here.
 */
package unnamed;

public final class ChineseOptions implements RecognizerOptions {

    @Override
    public String[] getLanguages() {
        return new String[]{"chi_sim"};
    }

    public static final class Builder {
        public ChineseOptions build() {
            return new ChineseOptions();
        }
    }
}
