/*
 * Stand-in for ML Kit's Japanese text recognizer options, which can't be had here.
 */
package unnamed;

public final class JapaneseOptions implements RecognizerOptions {

    @Override
    public String[] getLanguages() {
        return new String[]{"jpn"};
    }

    public static final class Builder {
        public JapaneseOptions build() {
            return new JapaneseOptions();
        }
    }
}
