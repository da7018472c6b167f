/*
 * Stand-in for ML Kit's on-device translation entry point, which can't be had here: gives a
 * Translator for the options' language pair.
 */
package unnamed;

public final class TranslatorFactory {

    private TranslatorFactory() {
    }

    public static Translator getClient(TranslatorOptions options) {
        return new Translator(options);
    }
}
