/*
 * Stand-in for ML Kit's on-device translator, which can't be had here. Translates with the small
 * WordTable; words it lacks pass through unchanged.
 */
package unnamed;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class Translator {
    private final TranslatorOptions options;

    Translator(TranslatorOptions options) {
        this.options = options;
    }

    public Task<String> translate(String text) {
        return Tasks.forResult(WordTable.translate(text, options.sourceLanguage, options.targetLanguage));
    }
}
