/*
 * Stand-in for ML Kit's on-device translator, which can't be had here. Translates with the small
 * WordTable; words it lacks pass through unchanged. As ML Kit's, a translation fails while either
 * language's model is not downloaded (in DataClient's store).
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
        if (!DataClient.getInstance().has(options.sourceLanguage) || !DataClient.getInstance().has(options.targetLanguage)) {
            return Tasks.forException(new IllegalStateException("Translation model not downloaded"));
        }
        // Done on return, where ML Kit's translation completes later on a worker thread.
        return Tasks.forResult(WordTable.translate(text, options.sourceLanguage, options.targetLanguage));
    }

    /** Holds nothing to release: the word table is shared. */
    public void close() {
    }
}
