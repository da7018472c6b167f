/*
 * Stand-in for ML Kit's Korean and Devanagari text recognizer options, which can't be had here.
 */
package unnamed;

public final class ScriptOptions implements RecognizerOptions {

    @Override
    public String[] getLanguages() {
        // One fixed pair; ML Kit splits scripts.
        return new String[]{"kor", "hin"};
    }

    public static final class Builder {
        public ScriptOptions build() {
            return new ScriptOptions();
        }
    }
}
